/*
 * Compresses a range of 16-bit samples into a packed bit stream, most significant bit first, that
 * the decoder in this package reads back. encode writes the first sample as an absolute value. For
 * each later sample it picks the cheapest code: a 4-bit small delta, a 5-bit run of repeats, a
 * 7-bit large delta or a 12-bit absolute value. Each helper builds a 2-bit token plus its payload
 * and passes them to appendBits, which packs them at a bit cursor. The output buffer, cursor and
 * overflow flag belong to the instance and are reset at the start of each encode call.
 */
package it.norsalio.adl.core.engine.model.metering.codec;

import java.util.Arrays;

public class EcgEncoder {

    /**
     * Holds 512 bytes, which is 4096 bits. The buffer is reused across calls, so each fresh byte
     * is assigned before any OR into it, and leftover bytes from an earlier call cannot leak in.
     */
    private final byte[] buffer = new byte[EcgCodecParams.COMPBUFFER_MAX_LEN];

    /**
     * Counts bits, not bytes; bufferIndex >> 3 is the byte being written and bufferIndex & 7 is
     * the bit offset inside it.
     */
    private int bufferIndex;
    /**
     * Once set, appendBits ignores all further input, and encode returns null instead of a
     * truncated stream.
     */
    private boolean overflow;

    public EcgEncoder() {
    }

    public byte[] encode(short[] rawData, int offset, int length) {
        // length is used as an exclusive end index, not as a count; an empty range such as offset
        // 0, length 0 returns null.
        if(offset < length) {
            bufferIndex = 0;
            overflow = false;

            int i = offset;
            int last;
            int delta;

            // The first sample must be absolute because runs and deltas build on the previous
            // sample, and the decoder rejects any other first token.
            encodeAbs(rawData[i]);
            while (i++ < length - 1) {
                last = i - 1;
                delta = rawData[i] - rawData[last];
                if (delta == 0) {
                    // Caps a run at 8 samples so that runLength - 1 fits in 3 bits. Example:
                    // samples 5,5,5,5 with length 4 give i = 1 and j = 4; i advances to 4, so 3
                    // repeats become encodeRun(3).
                    int j = (i + EcgCodecParams.RUNLENGTH_MAX_LEN < length) ? (i + EcgCodecParams.RUNLENGTH_MAX_LEN) : length;
                    while (i < j && rawData[i - 1] == rawData[i]) {
                        i++;
                    }

                    // A single repeat costs 4 bits as a zero small delta but 5 bits as a run.
                    if (i - last - 1 == 1) {
                        encodeDeltaSmall(0);
                    } else {
                        encodeRun(i - last - 1);
                    }
                    // step back so the loop increment lands on the first sample after the run
                    i--;
                } else if (delta > 0) {
                    // These thresholds match the signed payload ranges: [-2, 1] for small deltas
                    // and [-16, 15] for large ones. A jump of 20 falls back to a 12-bit absolute
                    // value.
                    if (delta <= 1) {
                        encodeDeltaSmall(delta);
                    } else if (delta <= 15) {
                        encodeDeltaLarge(delta);
                    } else {
                        encodeAbs(rawData[last + 1]);
                    }
                } else if (delta >= -2) {
                    encodeDeltaSmall(delta);
                } else if (delta >= -16) {
                    encodeDeltaLarge(delta);
                } else {
                    encodeAbs(rawData[last + 1]);
                }

            }

            if (!overflow) {
                // Rounds the bit count up to whole bytes, so 23 bits become 3 bytes. The padding
                // bits are zero, and fewer than 10 of them remain after a 00 token, so the decoder
                // stops there.
                return Arrays.copyOf(buffer, (bufferIndex + 7) >> 3);
            }
        }
        return null;
    }

    /**
     * Keeps only the low 10 bits, so the two extra high bits of the 12-bit code form token 00.
     * Example: -1 becomes 0x3FF, written as 00 1111111111.
     */
    private void encodeAbs(short value) {
        int i = EcgCodecParams.STOREABS_MAX_NBITS;
        int j = 0x00000000;
        while (i-- > 0) {
            j <<= 1;
            j += 1;
        }
        value = (short) (value & j);
        appendBits(value, EcgCodecParams.STOREABS_MAX_NBITS + 2);
    }

    private void encodeRun(int runLength) {
        // Token 01 followed by runLength - 1; a run of 8 is written as 7 | 8 = 01111.
        appendBits((short) ((runLength - 1) | 0x0008), EcgCodecParams.RUNLENGTH_MAX_NBITS + 2);
    }

    /**
     * Masks to 2 bits under token 10; a delta of -1 becomes 3, written as 1011, and the decoder
     * sign-extends it back.
     */
    private void encodeDeltaSmall(int value) {
        int i = EcgCodecParams.DELTA_S_MAX_NBITS;
        int j = 0x00000000;
        while (i-- > 0) {
            j <<= 1;
            j += 1;
        }
        value = value & j;
        appendBits((short) (value | (0x02 << EcgCodecParams.DELTA_S_MAX_NBITS)), EcgCodecParams.DELTA_S_MAX_NBITS + 2);
    }

    /**
     * Masks to 5 bits under token 11; a delta of -16 becomes 0x10, written as 1110000.
     */
    private void encodeDeltaLarge(int value) {
        int i = EcgCodecParams.DELTA_L_MAX_NBITS;
        int j = 0x00000000;
        while (i-- > 0) {
            j <<= 1;
            j += 1;
        }
        value = value & j;
        appendBits((short) (value | (0x03 << EcgCodecParams.DELTA_L_MAX_NBITS)), EcgCodecParams.DELTA_L_MAX_NBITS + 2);
    }

    private void appendBits(short value, int nbits) {
        if (overflow) return;

        int i = bufferIndex & 7;
        if (i > 0) {
            int j = 8 - i;
            if (j <= nbits) {
                // The high j bits of value fill the free low bits of the partly written byte.
                // Example: cursor 6 and nbits 12 put value's top 2 bits into byte 0, leaving 10
                // bits.
                buffer[bufferIndex >> 3] = (byte) (buffer[bufferIndex >> 3] | (byte) (value >>> (nbits - j)));
                bufferIndex += j;
                nbits -= j;
            } else {
                // The whole value fits in the free bits, so it is shifted up to sit just after the
                // bits already written.
                buffer[bufferIndex >> 3] = (byte) (buffer[bufferIndex >> 3] | (byte) (value << (j - nbits)));
                bufferIndex += nbits;
                nbits -= nbits;
            }
        }

        // The test is > 8 rather than >= 8, so an exact final byte is handled below with a shift
        // of 0.
        while (nbits > 8) {
            if ((buffer.length << 3) <= bufferIndex) {
                overflow = true;
                return;
            }
            buffer[bufferIndex >> 3] = (byte) (value >>> (nbits - 8));
            bufferIndex += 8;
            nbits -= 8;
        }

        if (nbits > 0) {
            if ((buffer.length << 3) <= bufferIndex) {
                overflow = true;
                return;
            }
            // The byte cast drops the higher bits of value already written, leaving the last nbits
            // at the top of a fresh byte.
            buffer[bufferIndex >> 3] = (byte) (value << (8 - nbits));
            bufferIndex += nbits;
        }
    }
}
