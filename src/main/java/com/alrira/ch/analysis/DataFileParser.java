package com.alrira.ch.analysis;

import java.io.FileInputStream;
import java.io.IOException;

public class DataFileParser {
    private static final int HEADER_SIZE = 512;
    /**
     * Each sample takes five bytes holding three 12-bit readings.
     */
    private static final int BYTES_PER_SAMPLE = 5;
    private static final int TAIL_SIZE = 17;
    private final int channelIndex = 1;
    private final  int sampleRateCode = 99;
    private final int sessionLength = 116;
    private final int sensorCount = 128;

    private static final short SCALE_DIVISOR = 0x111; // divisor applied to raw sample values
    private static final short OFFSET_BIAS = 0x6B8;  // offset subtracted from raw sample values

    static class SampleBlock {
        public int startIndex = 0;
        public int length = 0;
        public int channel = 0;
        public float[][] values = null;

        public SampleBlock(int rowsNeeded) {
            values = new float[rowsNeeded][3]; // allocate x, y, and z readings.
        }

    }

    static class FileHeader {
        public String textR;
        public String textS;
        public String textT;
        public String textU;
        public String textV;
        public String textW;
        public String textX;
        public String textP;
        public String textQ;
        public String textO;
        public String textN;
        public String textM;
        public String textL;
        public String textK;
        public String deviceId;
        public String dateTime;
        public int recordingInterval;
        public String durationText;
        public int durationMinutes;
        public String textG;
        public String textF;
        public String textC;
        public String textB;
        public String textA;
    }

    class ChannelRecord {
        public float valueA = 0;
        public float valueB = 0;
        public float valueC = 0;
        public float valueD = 0;
        public float valueE = 0;
        public float valueF = 0;
        public byte[] payloadBytes;

        public ChannelRecord(int samples) {
             payloadBytes = new byte[samples];
        }
    };

    class SegmentRecord {
        public float valueA = 0;
        public float valueB = 0;
        public float valueC = 0;
        public float valueD = 0;
        public float valueE = 0;
        public float valueF = 0;
        public float valueG = 0;
        public float valueH = 0;
        public float valueI = 0;
        public float valueJ = 0;

        public byte[] payloadBytes;

        public SegmentRecord(int samples) {
            payloadBytes = new byte[samples];
        }


    };

    class MatrixRecord {
        public float valueA = 0;
        public float valueB = 0;
        public float valueC = 0;
        public float valueD = 0;
        public float valueE = 0;
        public float valueF = 0;
        public byte[][] payloadRows;

        public MatrixRecord(int channels) {
            // Every channel row is a fixed 25 bytes, whatever the sample count.
            payloadRows = new byte[channels][25];
        }
    }

    /**
     * This method is used to obtain the size of each sample not to be confused
     * with size of file record.
     *
     * @return BYTES_PER_SAMPLE
     */
    public static int getSampleSize() {
        return BYTES_PER_SAMPLE;
    }
    /**
     * This method reads the file header and populates the FileHeader object.
     * In this version, only the following information is needed:
     *  - device ID
     *  - date and time information
     *  - recording interval
     *  - recording duration
     *
     * @param fileStream - open data file input stream.
     * @return newHeader - a FileHeader object containing the file header information.
     */
    public static FileHeader parseHeader(FileInputStream fileStream) {
        FileHeader newHeader = new FileHeader(); // build new FileHeader.
        try {
            byte[] raw = new byte[HEADER_SIZE];
            String device;

            // The return value of read is ignored, so a short file leaves the rest of raw
            // zero-filled and parsing goes on.
            fileStream.read(raw, 0, HEADER_SIZE); // This will also increase file pointer by 512 bytes

            // interested in reading the following items only to get device ID, date and time, and record duration:
            int[] p = new int[6];
            String[] dev = new String[5];

            // Java bytes are signed, so every field is masked before use; the shifted top five
            // bits plus 0x40 give an upper-case letter code.
            p[0] = ((raw[4] & 0xF8) >> 3) + 0x40; // yields the device Major ID in ASCII
            p[1] = (raw[4] & 0x07) + (raw[5] & 0xF0); // yields the device minor ID
            p[2] = (raw[5] & 0x0F); // yields the device year built
            // raw[7] is masked, so a byte of 0x80 or above does not sign-extend and overwrite the
            // upper bits through the OR.
            p[3] = ((raw[6] & 0x3F) << 8) | (raw[7] & 0xFF); // 14-bit part id

            dev[0] = String.format("%02d", p[1]);
            dev[1] = String.format("%04d", p[3]);
            // Each format specifier carries an argument index and a conversion character, as
            // String.format requires.
            device = String.format("%1$c%2$S%3$d%4$s", (char)p[0], dev[0],  p[2], dev[1]);

            newHeader.deviceId = device;

            // Get the date info
            p[0] = (raw[8] & 0xFF) | (raw[9] & 0x0F) << 8; // Year
            p[1] = (raw[10] & 0x0F); // Month
            p[2] = (raw[11] & 0x1F); // Day
            p[3] = (raw[12] & 0x1F); // Hour
            p[4] = (raw[13] & 0x3F); // Minute
            p[5] = (raw[14] & 0x3F); // Second

            device = String.format("%1$d/%2$d/ %3$d@%4$d:%5$d:%6$d", p[0], p[1], p[2],
                                                                    p[3], p[4], p[5]);
            newHeader.dateTime = device;

            // The value is little-endian with the low byte at 16; both bytes are masked, so a
            // low byte of 0x80 or more keeps the result positive.
            p[0] = ((raw[17] & 0xFF) << 8) | (raw[16] & 0xFF); // Get recording interval.
            newHeader.recordingInterval = p[0];

            // get recording duration
            p[0] = ((raw[19] & 0xFF) << 8) |
                    (raw[18] & 0xFF); // 16-bit, in minutes, 1460=24:20
            // Using the header's own example, 1460 minutes gives 24 hours and 20 minutes.
            p[1] = p[0] / 60; // get number of hours
            p[2] = p[0] % 60; // number of minutes in remaining hours.

            // Only exactly 24 hours takes the day format.
            if(p[1] == 24) { // if 24 hours, show time in days format
                dev[0] = String.format("%02d", p[1]/24);
                dev[1]  =  String.format("%02d", p[2]);
                device = String.format("%1$s d: %2$s m", dev[0], dev[1]);
            }
            else { // format in hours and minutes
                dev[0] = String.format("%02d", p[1]);
                dev[1] = String.format("%02d", p[2]);
                device = String.format("%1$s h: %2$s m", dev[0], dev[1]);
            }
            // (p[1] * 60) + p[2] rebuilds the original minute count, e.g. 1460 for 24:20.
            newHeader.durationMinutes = (p[1] * 60) + p[2];

            newHeader.durationText = device;

        } catch (IOException e) {
            // We should show up here only if invalid file was selected.
            newHeader.deviceId = "--";
            newHeader.dateTime = "--";
            newHeader.recordingInterval = 0;
            newHeader.durationText = "--";
        }

        return newHeader;
    }

    /**
     * This methods reads a specific page number and in the process supplies samples.
     *
     * @param fileStream open data file input stream
     * @param pageNumber index of the first sample to read
     * @param duration number of minutes to read
     * @param samplingRate samples per second, stored as the block's channel
     * @return the SampleBlock read; length and startIndex are -1 on failure
     */
    public static SampleBlock readSamples(FileInputStream fileStream, int pageNumber, int duration, int samplingRate) {

        // For example, 1 minute at 10 samples per second gives 600 samples, or 3000 bytes.
        int nSamples = duration * 60 * samplingRate;
        int nBytesToRead = BYTES_PER_SAMPLE * nSamples;
        // Byte offset of the requested sample in the file, counting the 512-byte header.
        int byteOffset = (pageNumber * BYTES_PER_SAMPLE) + HEADER_SIZE;

        byte[] raw = new byte[nBytesToRead];
        SampleBlock sample_block;

        sample_block = new SampleBlock(nSamples);

        try {
            // available() gives the bytes left from the current position, so the size check is
            // only right when the stream has not been read yet.
            int fAvail = fileStream.available(); // bytes remaining in the stream
            int fSize = fAvail - HEADER_SIZE - TAIL_SIZE; // size of data in file, excluding header & tail


            // Validate the requested page:
            if(pageNumber < 0 || pageNumber >= (fSize / BYTES_PER_SAMPLE )) {
                throw new IOException();
            }

            // Move the file position to the requested page, then fill raw from its start.
            fileStream.getChannel().position(byteOffset);
            fileStream.read(raw, 0, nBytesToRead);

            sample_block.length = nSamples;
            // Undoing the offset calculation gives back pageNumber.
            sample_block.startIndex = ((byteOffset - HEADER_SIZE) / BYTES_PER_SAMPLE);


            // Samples start at index 0;

            for(int i =0; i < nSamples; i++) {
                // The first reading combines byte 0 with the high nibble of byte 1; the bias is
                // subtracted and the result divided by the scale. Byte 0 is masked, so it does not
                // sign-extend.
                sample_block.values[i][0] = (((short)((raw[i*BYTES_PER_SAMPLE+0] & 0xFF) + (((short)raw[i*BYTES_PER_SAMPLE+1] & 0xF0) << 4)
                        - OFFSET_BIAS)) / (float)SCALE_DIVISOR) ;
                // The second reading combines byte 2 with the low nibble of byte 1.
                sample_block.values[i][1] = (((short)((raw[i*BYTES_PER_SAMPLE+2] & 0xFF) + (((short)raw[i*BYTES_PER_SAMPLE+1] & 0x0F) << 8)
                        - OFFSET_BIAS)) / (float)SCALE_DIVISOR);
                // The third reading combines byte 3 with the low nibble of byte 4; the high nibble
                // of byte 4 is not used.
                sample_block.values[i][2] = (((short)((raw[i*BYTES_PER_SAMPLE+3] & 0xFF) + (((short)raw[i*BYTES_PER_SAMPLE+4] & 0x0F) << 8)
                        - OFFSET_BIAS)) / (float)SCALE_DIVISOR);
            }


        } catch (IOException e) {
            // We should show up here only if invalid file was selected.
            sample_block.length = -1; // indicates a problem
            sample_block.startIndex = -1;
        }

        // Set on both the success and the failure path, so the channel always holds the requested
        // sampling rate.
        sample_block.channel = samplingRate;
        return sample_block;
    }

    public static short getScaleDivisor() {
        return SCALE_DIVISOR;
    }

    public static short getOffsetBias() { return OFFSET_BIAS; }

}
