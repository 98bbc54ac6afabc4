package com.alrira.ch.analysis;

/**
 * Decodes raw packets into 8 two-byte or 5 three-byte channels, with a 53-packet warm-up before
 * filtering.
 */
public class PacketDecoder {

	private static final float SAMPLE_OFFSET = -1.6F;
	private BandPassFirFilter calibrator = new BandPassFirFilter();
	private int packetCount = 0;

	public static int toUnsigned(byte b) {
		return b & 0xFF;
	}

	public void reset() {
		packetCount = 0;
	}

	/**
	 * Decodes a packet of at least 17 bytes into 8 channels of 2 bytes each,
	 * starting at index 1.
	 *
	 * @param enCodeChar  raw packet
	 * @param isBattery   {@code true} to run the calibration filter once the
	 *                    first 53 packets after a reset have passed; otherwise
	 *                    the values are only scaled by 0.81
	 * @return            8-element float array of amplitudes
	 */
	public float[] decodeEightChannels(byte[] enCodeChar, boolean isBattery) {

		float[] dfValue = new float[8];

		// Local limit shadowing the field; packets 1 to 53 after reset count as warm-up.
		int packetCount = 52;
		float bedOffset = -1.6f;
		float scaleFactor = 0.81f;

		// Both decoders advance the same counter, so mixing them shortens the warm-up of each.
		if (this.packetCount <= packetCount) {
			isBattery = false;
			this.packetCount++;
		}

		// Decoding uses coarse * 100 + fine, not a 16-bit join; 255 and 255 give 25755 / 1000 -
		// 1.6.
		dfValue[0] = (toUnsigned(enCodeChar[1])  * 100 + toUnsigned(enCodeChar[2]))  / 1000f + bedOffset;
		dfValue[1] = (toUnsigned(enCodeChar[3])  * 100 + toUnsigned(enCodeChar[4]))  / 1000f + bedOffset;
		dfValue[2] = (toUnsigned(enCodeChar[5])  * 100 + toUnsigned(enCodeChar[6]))  / 1000f + bedOffset;
		dfValue[3] = (toUnsigned(enCodeChar[7])  * 100 + toUnsigned(enCodeChar[8]))  / 1000f + bedOffset;
		dfValue[4] = (toUnsigned(enCodeChar[9])  * 100 + toUnsigned(enCodeChar[10])) / 1000f + bedOffset;
		dfValue[5] = (toUnsigned(enCodeChar[11]) * 100 + toUnsigned(enCodeChar[12])) / 1000f + bedOffset;
		dfValue[6] = (toUnsigned(enCodeChar[13]) * 100 + toUnsigned(enCodeChar[14])) / 1000f + bedOffset;
		dfValue[7] = (toUnsigned(enCodeChar[15]) * 100 + toUnsigned(enCodeChar[16])) / 1000f + bedOffset;

		if (isBattery) {
			for (int i = 0; i < 8; i++) {
				dfValue[i] = calibrator.filter(dfValue[i]);
			}
		} else {
			for (int i = 0; i < 8; i++) {
				dfValue[i] = scaleFactor * dfValue[i];
			}
		}

		return dfValue;
	}

	/**
	 * Decodes a packet of at least 16 bytes into 5 channels of three
	 * big-endian bytes each, starting at index 1.
	 *
	 * @param enCodeChar  the raw packet
	 * @param isBattery   {@code true} to run the calibration filter once the
	 *                    first 53 packets after a reset have passed; otherwise
	 *                    the values are only scaled by 0.81
	 * @return            5-element float array of amplitudes
	 */
	public float[] decodeFiveChannels(byte[] enCodeChar, boolean isBattery) {

		float[] temp = new float[5];

		int calibrationPacket = 52;
		float bedOffset = -1.6f;
		float scaleFactor = 0.81f;

		if (packetCount <= calibrationPacket) {
			isBattery = false;
			packetCount++;
		}

		// 24-bit big-endian value; for example 0x00, 0x03, 0xE8 give 1000 / 1000 - 1.6 = -0.6.
		temp[0] = (((enCodeChar[1] & 0xFF) << 16) + ((enCodeChar[2] & 0xFF) << 8) + (enCodeChar[3] & 0xFF)) / 1000f + bedOffset;
		temp[1] = (((enCodeChar[4] & 0xFF) << 16) + ((enCodeChar[5] & 0xFF) << 8) + (enCodeChar[6] & 0xFF)) / 1000f + bedOffset;
		temp[2] = (((enCodeChar[7] & 0xFF) << 16) + ((enCodeChar[8] & 0xFF) << 8) + (enCodeChar[9] & 0xFF)) / 1000f + bedOffset;
		temp[3] = (((enCodeChar[10] & 0xFF) << 16) + ((enCodeChar[11] & 0xFF) << 8) + (enCodeChar[12] & 0xFF)) / 1000f + bedOffset;
		temp[4] = (((enCodeChar[13] & 0xFF) << 16) + ((enCodeChar[14] & 0xFF) << 8) + (enCodeChar[15] & 0xFF)) / 1000f + bedOffset;

		if (isBattery) {
			for (int i = 0; i < 5; i++) {
				temp[i] = calibrator.filter(temp[i]);
			}
		} else {
			for (int i = 0; i < 5; i++) {
				temp[i] = scaleFactor * temp[i];
			}
		}

		return temp;
	}
}
