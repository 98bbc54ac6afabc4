package it.norsalio.adl.core.engine.model.metering.codec;

import java.util.Arrays;

public class EcgDecoder {

    private final short[] buffer = new short[EcgCodecParams.MAX_NSAMPLES];

    private int bufferIndex;
    private int bitEnd;
    private int bitIndex;

    public EcgDecoder() {
    }

    /**
     * Decodes the bytes from startOffset up to endOffset. It returns null if the range is empty,
     * if a run or delta is cut short, or if the output would exceed MAX_NSAMPLES. A cut-off token
     * or absolute value ends decoding early and keeps the samples decoded so far.
     */
    public short[] decode(byte[] data, int startOffset, int endOffset) {
        if(startOffset < endOffset) {
            bufferIndex = 0;

            // Positions are counted in bits; for example, byte offset 3 becomes bit 24.
            bitIndex = (startOffset << 3);
            bitEnd = (endOffset << 3);

            int token;
            int delta;

            try {
                do {
                    try {
                        token = getBits(data, 2);
                    } catch (EcgCodecOverflowException e) {
                        // no token left: stop decoding and keep what was decoded
                        break;
                    }
                    // Each token starts with a 2-bit tag: 0 is an absolute value, 1 is a run, 2 is
                    // a small delta and 3 is a large delta.
                    if (token != 0 && bufferIndex == 0) {
                        return null;
                    }
                    switch (token) {
                        case 0:
                            int val;
                            try {
                                val = getBits(data, EcgCodecParams.STOREABS_MAX_NBITS);
                            } catch (EcgCodecOverflowException e) {
                                // truncated absolute value: stop decoding and keep what was decoded
                                bitIndex = bitEnd;
                                // This break only leaves the switch. Setting bitIndex to bitEnd
                                // first is what makes the do-while loop stop.
                                break;
                            }
                            if (buffer.length > bufferIndex) {
                                buffer[bufferIndex++] = (short) val;
                            } else {
                                return null;
                            }
                            break;

                        case 1:
                            // Runs and deltas repeat or adjust the previous sample. If one comes
                            // before any absolute value, decoding returns null before this point.
                            short last = buffer[bufferIndex - 1];
                            // The stored field is length minus one, so a field of 0 means one
                            // repeat.
                            int len = (getBits(data, EcgCodecParams.RUNLENGTH_MAX_NBITS) + 1);
                            while (len-- > 0) {
                                if (buffer.length > bufferIndex) {
                                    buffer[bufferIndex++] = last;
                                } else {
                                    return null;
                                }
                            }
                            break;

                        case 2:
                            short sample = buffer[bufferIndex - 1];
                            // Shifting left and then arithmetic right sign-extends the 2-bit
                            // field. For example, binary 11 becomes -1 and binary 10 becomes -2.
                            delta = (getBits(data, EcgCodecParams.DELTA_S_MAX_NBITS) << 32 - EcgCodecParams.DELTA_S_MAX_NBITS) >> 32 - EcgCodecParams.DELTA_S_MAX_NBITS;
                            if (buffer.length > bufferIndex) {
                                buffer[bufferIndex++] = (short) (sample + delta);
                            } else {
                                return null;
                            }
                            break;

                        case 3:
                            sample = buffer[bufferIndex - 1];
                            delta = (getBits(data, EcgCodecParams.DELTA_L_MAX_NBITS) << 32 - EcgCodecParams.DELTA_L_MAX_NBITS) >> 32 - EcgCodecParams.DELTA_L_MAX_NBITS;
                            if (buffer.length > bufferIndex) {
                                buffer[bufferIndex++] = (short) (sample + delta);
                            } else {
                                return null;
                            }
                            break;

                    }

                } while (bitIndex < bitEnd);

                // Returns a copy, because the internal buffer is reused on the next call.
                return Arrays.copyOf(buffer, bufferIndex);

            } catch (EcgCodecOverflowException e) {
                // truncated run or delta: the data is invalid
            }
        }
        return null;
    }

    /**
     * Reads len bits MSB-first starting at bitIndex and advances bitIndex. It throws instead of
     * reading past bitEnd, so bitIndex never goes beyond bitEnd.
     */
    private int getBits(byte[] data, int len) {
        int bits = 0;

        if (bitIndex + len > bitEnd) {
            throw new EcgCodecOverflowException("Bits not available.");
        }

        int bitOffset = bitIndex & 7;
        if (bitOffset > 0) {
            /* If bitIndex is 64, then bitOffset is 0, no alignment needed, no extra bits needed
             * If bitIndex is 65, then bitOffset is 1, align, (8 - 1): 7 extra bits needed
             * If bitIndex is 66, then bitOffset is 2, align, (8 - 2): 6 extra bits needed
             * If bitIndex is 67, then bitOffset is 3, align, (8 - 3): 5 extra bits needed
             * If bitIndex is 68, then bitOffset is 4, align, (8 - 4): 4 extra bits needed
             * If bitIndex is 69, then bitOffset is 5, align, (8 - 5): 3 extra bits needed
             * If bitIndex is 70, then bitOffset is 6, align, (8 - 6): 2 extra bits needed
             * If bitIndex is 71, then bitOffset is 7, align, (8 - 7): 1 extra bit needed
             *
             * If bitIndex is 72, then bitOffset is 0, no alignment needed, no extra bits needed
             */
            int bitsAvailable = 8 - bitOffset;

            // Takes the low bitsAvailable bits of the current partly consumed byte.
            bits = data[bitIndex >> 3] & EcgDecoder.leftByteMask[bitsAvailable];

            if (bitsAvailable > len) {
                // If the field ends inside this byte, the bits below the field are dropped.
                bits = bits >> bitsAvailable - len;
                bitsAvailable = len;
            }

            bitIndex += bitsAvailable;
            len -= bitsAvailable;
        }

        while (len >= 8) {
            bits = (bits << 8) | (data[bitIndex >> 3] & 255);
            bitIndex += 8;
            len -= 8;
        }

        if (len > 0) {
            // Takes the top len bits of the next byte. For example, when len is 3, the byte is
            // shifted right by 5.
            bits = (bits << len) | ((data[bitIndex >> 3] & 255) >> 8 - len);
            bitIndex += len;
        }

        return (bits);
    }

    private static final int[] leftByteMask = {
        0x00, 0x01, 0x03, 0x07, 0x0f, 0x1f, 0x3f, 0x7f, 0xff
    };
}
