// Stand-in for NFCDriver (GlucoMen Areo NFC library, com.zcscompany.glucolib, served by no registry): reads the meter's
// memory from an NfcV (ISO 15693) tag with READ SINGLE BLOCK (flags 0x02, command 0x20, block),
// 4 bytes a block, laid out as this stand-in's own format (the meter's real one is not known):
//   blocks 0-1  bar code, 8 ASCII characters (trailing spaces or zeros dropped)
//   block 2     glucose result count G, ketone result count K, glucose unit (0 mg/dL, 1 mmol/L), 0
//   blocks 3..  G glucose results, then K ketone results, one block each: value as unsigned 16 bit
//               little endian (mg/dL; mmol/L in tenths), flags (bit 0 control solution, bit 1
//               before meal, bit 2 after meal), 0
// startReceive(attempts) reads on the calling thread's looper (the main looper if it has none),
// so the delegate hears from it after startReceive returns; a failed read is retried from the
// start up to attempts times in all, then reported as tagLost.
package com.zcscompany.glucolib;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NFCDriver {

    /** What the driver reports while it reads the meter. */
    public interface MeterDelegate {

        void downloadStart();

        void tagLost();

        void connected();

        /** The glucose results, oldest first. */
        void downloadComplete(List<ResultMeter> data);

        void countDownloaded(int count);

        void countDownloadedKet(int count);

        void lastIndexDownloaded(int index);

        void lastIndexDownloadedKet(int index);

        /** @return false to stop reading further glucose results */
        boolean downloadResult(ResultMeter resultMeter);

        /** @return false to stop reading further ketone results */
        boolean downloadResultKet(ResultMeter resultMeter);
    }

    private static final int HEADER_BLOCK = 2;
    private static final int FIRST_RESULT_BLOCK = 3;

    private final Tag tag;
    private final MeterDelegate delegate;
    private String barCode;

    public NFCDriver(Tag tag, MeterDelegate delegate) {
        this.tag = tag;
        this.delegate = delegate;
    }

    /** The meter's bar code, or null when the tag cannot be read. */
    public synchronized String getBarCode() {
        if (barCode == null) {
            NfcV nfcV = NfcV.get(tag);
            if (nfcV == null) {
                return null;
            }
            try {
                nfcV.connect();
                barCode = readBarCode(nfcV);
            } catch (IOException e) {
                return null;
            } finally {
                closeQuietly(nfcV);
            }
        }
        return barCode;
    }

    /** @throws IllegalArgumentException when the tag is not an NfcV tag */
    public void startReceive(final int attempts) {
        final NfcV nfcV = NfcV.get(tag);
        if (nfcV == null) {
            throw new IllegalArgumentException("Not an NfcV tag");
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> receive(nfcV, attempts));
    }

    private void receive(NfcV nfcV, int attempts) {
        for (int attempt = 1; attempt <= Math.max(1, attempts); attempt++) {
            try {
                nfcV.connect();
                delegate.connected();
                download(nfcV);
                return;
            } catch (IOException e) {
                // read again from the start
            } finally {
                closeQuietly(nfcV);
            }
        }
        delegate.tagLost();
    }

    private void download(NfcV nfcV) throws IOException {
        delegate.downloadStart();
        byte[] header = readBlock(nfcV, HEADER_BLOCK);
        int glucoseCount = header[0] & 0xFF;
        int ketoneCount = header[1] & 0xFF;
        boolean mmol = header[2] == 1;
        delegate.countDownloaded(glucoseCount);
        delegate.countDownloadedKet(ketoneCount);

        List<ResultMeter> glucose = new ArrayList<>();
        int last = -1;
        for (int i = 0; i < glucoseCount; i++) {
            ResultMeter result = toResult(readBlock(nfcV, FIRST_RESULT_BLOCK + i), mmol);
            last = i;
            glucose.add(result);
            if (!delegate.downloadResult(result)) {
                break;
            }
        }
        delegate.lastIndexDownloaded(last);

        last = -1;
        for (int i = 0; i < ketoneCount; i++) {
            ResultMeter result = toResult(readBlock(nfcV, FIRST_RESULT_BLOCK + glucoseCount + i), true);
            last = i;
            if (!delegate.downloadResultKet(result)) {
                break;
            }
        }
        delegate.lastIndexDownloadedKet(last);
        delegate.downloadComplete(glucose);
    }

    private static String readBarCode(NfcV nfcV) throws IOException {
        byte[] first = readBlock(nfcV, 0);
        byte[] second = readBlock(nfcV, 1);
        byte[] text = new byte[8];
        System.arraycopy(first, 0, text, 0, 4);
        System.arraycopy(second, 0, text, 4, 4);
        return new String(text, StandardCharsets.US_ASCII).replace('\0', ' ').trim();
    }

    private static ResultMeter toResult(byte[] block, boolean mmol) {
        int raw = (block[0] & 0xFF) | ((block[1] & 0xFF) << 8);
        ResultMeter result = new ResultMeter();
        result.um = mmol ? "mmol/L" : "mg/dL";
        result.value = mmol ? String.valueOf(raw / 10.0) : String.valueOf(raw);
        result.ctl = (block[2] & 0x01) != 0;
        result.fish = (block[2] & 0x02) != 0;
        result.fishBone = (block[2] & 0x04) != 0;
        return result;
    }

    /** READ SINGLE BLOCK; the answer is a flags byte (bit 0 set on error) and the block's 4 bytes. */
    private static byte[] readBlock(NfcV nfcV, int block) throws IOException {
        byte[] answer = nfcV.transceive(new byte[]{0x02, 0x20, (byte) block});
        if (answer == null || answer.length < 5 || (answer[0] & 0x01) != 0) {
            throw new IOException("Cannot read block " + block);
        }
        byte[] data = new byte[4];
        System.arraycopy(answer, 1, data, 0, 4);
        return data;
    }

    private static void closeQuietly(NfcV nfcV) {
        try {
            nfcV.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
