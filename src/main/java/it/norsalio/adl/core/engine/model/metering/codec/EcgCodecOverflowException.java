/*
 * Unchecked exception that the decoder's bit reader throws when a read would run past the end of
 * the input.
 */
package it.norsalio.adl.core.engine.model.metering.codec;

public class EcgCodecOverflowException extends RuntimeException {

    public EcgCodecOverflowException() {
    }

    public EcgCodecOverflowException(String message) {
        super(message);
    }
}
