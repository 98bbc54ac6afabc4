package com.velveria.pclinklibrary.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;
import com.velveria.pclinklibrary.connection.util.ConnectionManager;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.ExceedRetryTimesException;
import com.velveria.pclinklibrary.meter.record.BloodPressureRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;
import com.velveria.pclinklibrary.meter.util.MeterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import it.weltavel.app.AppTestRunner;

/**
 * A TD meter read over the Bluetooth link as AdcVelveriaInterface drives it: the SDK detects the
 * meter by its project code and parses the stored reading from the meter's replies.
 */
@RunWith(AppTestRunner.class)
public class MeterOverBluetoothTest {

    private final Map<Integer, int[]> replies = new HashMap<>();
    private Thread peer;
    private AndroidBluetoothConnection connection;

    @After
    public void tearDown() {
        if (connection != null) {
            connection.LeDisconnect();
        }
        if (peer != null) {
            peer.interrupt();
        }
    }

    @Test
    public void detectsTd3128AndReadsItsStoredPressure() throws Exception {
        replies.put(0x22, new int[] {0, 0, 0, 0});
        replies.put(0x24, new int[] {0x28, 0x31, 0x01, 0x01});      // project code 3128, one user
        replies.put(0x25, new int[] {0x6F, 0x30, 30, 8});           // 15 March 2024, 08:30
        replies.put(0x26, new int[] {128, 97, 82, 71});             // sys, MAP, dia, pulse
        connect();

        AbstractMeter meter = MeterManager.detectConnectedMeter(connection);
        assertTrue(meter instanceof TD3128);
        BloodPressureRecord record = (BloodPressureRecord) meter.getStorageDataRecord(0, PCLinkLibraryEnum.User.CurrentUser);

        assertEquals(128, record.getSystolicValue());
        assertEquals(82, record.getDiastolicValue());
        assertEquals(71, record.getPulseValue());
        Calendar time = Calendar.getInstance();
        time.setTime(record.getMeasureTime());
        assertEquals(2024, time.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, time.get(Calendar.MONTH));
        assertEquals(15, time.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
    }

    /** A meter with no stored reading does not answer 0x25; the app reconnects on this exception. */
    @Test
    public void silentMeterEndsInExceedRetryTimes() throws Exception {
        connect();
        AbstractMeter meter = new TD3128(connection, PCLinkLibraryEnum.MeterUsers.SingleUserTypeOne, 0, 0, 100, 2);
        try {
            meter.getStorageDataRecord(0, PCLinkLibraryEnum.User.CurrentUser);
            fail("no reply must end in ExceedRetryTimesException");
        } catch (ExceedRetryTimesException expected) {
        }
    }

    private void connect() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("TAIDOC TD3128");
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AndroidBluetoothConnection.SPP_UUID));
        startPeer(socket.getOutputStreamSink(), socket.getInputStreamFeeder());

        connection = ConnectionManager.createAndroidBluetoothConnection();
        connection.LeConnect(RuntimeEnvironment.getApplication(), device);
        long start = System.currentTimeMillis();
        while (connection.getState() != AndroidBluetoothConnection.STATE_CONNECTED) {
            assertTrue("link not up", System.currentTimeMillis() - start < 5000);
            Thread.sleep(5);
        }
        connection.LeConnected(device);
    }

    /** The meter's side: reads 8-byte command frames and answers those it has a reply for. */
    private void startPeer(InputStream fromHost, OutputStream toHost) {
        peer = new Thread(() -> {
            try {
                int[] frame = new int[8];
                while (!Thread.currentThread().isInterrupted()) {
                    for (int i = 0; i < frame.length; i++) {
                        frame[i] = fromHost.read();
                    }
                    int[] data = replies.get(frame[1]);
                    if (data != null) {
                        int[] reply = MeterCmdService.appendOneByteCheckSumToCmd(
                                new int[] {0x51, frame[1], data[0], data[1], data[2], data[3], 0xa3});
                        toHost.write(MeterCmdService.intArrayToByteArray(reply));
                        toHost.flush();
                    }
                }
            } catch (Exception ignored) {
                // the link was closed
            }
        });
        peer.setDaemon(true);
        peer.start();
    }
}
