package it.norsalio.adl.core.engine.model.metering.codec;

/* This class defines the maximum number of bits to use for encoding samples with absolute values
 * and samples with relative values.
 */
public class EcgCodecParams {
    /**
     * Absolute samples keep only the low 10 bits, so values outside 0..1023 do not survive a round
     * trip unchanged.
     */
    static final int STOREABS_MAX_NBITS = 10;
    static final int DELTA_S_MAX_NBITS  = 2;
    static final int DELTA_L_MAX_NBITS  = 5;
    static final int RUNLENGTH_MAX_NBITS = 3;

    /**
     * The decoder returns null when a stream would produce more than this many samples.
     */
    public static final int MAX_NSAMPLES      = 256;
    // Size in bytes of the encoder output buffer
    static final int COMPBUFFER_MAX_LEN = MAX_NSAMPLES * 2;

    /**
     * With 2 bits the small delta range is -2..1; with 5 bits the large delta range is -16..15.
     */
    static final int DELTA_S_MAXINT = ((1 << (DELTA_S_MAX_NBITS - 1)) - 1);
    static final int DELTA_S_MININT = ((1 << (DELTA_S_MAX_NBITS - 1)) * -1);
    static final int DELTA_L_MAXINT = ((1 << (DELTA_L_MAX_NBITS - 1)) - 1);
    static final int DELTA_L_MININT = ((1 << (DELTA_L_MAX_NBITS - 1)) * -1);

    /**
     * A run token stores length minus one in 3 bits, so one token covers 1 to 8 repeats.
     */
    static final int RUNLENGTH_MAX_LEN = (1 << RUNLENGTH_MAX_NBITS);

}
