// Stand-in for tw.com.prolific.driver.pl2303.PL2303Driver, Prolific's PL2303 USB-serial driver
// jar, which no package registry serves. It keeps the members PL2303Connection calls and does the
// work over Android's USB host API: it finds the adapter by its USB ids, opens its bulk endpoints,
// sets the line coding for the chosen baud rate and moves bytes.
package tw.com.prolific.driver.pl2303;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class PL2303Driver {

    /** Prolific's USB vendor id and the PL2303's product id. */
    private static final int VENDOR_ID = 0x067B;
    private static final int PRODUCT_ID = 0x2303;

    /** CDC SET_LINE_CODING: class request to the interface, 7 bytes of line settings. */
    private static final int SET_LINE_CODING_TYPE = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int USB_TIMEOUT_MS = 100;

    public enum BaudRate {
        B9600(9600), B19200(19200), B115200(115200);

        private final int bitsPerSecond;

        BaudRate(int bitsPerSecond) {
            this.bitsPerSecond = bitsPerSecond;
        }
    }

    private final UsbManager mManager;
    private final Context mContext;
    private final String mPermissionAction;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mIn;
    private UsbEndpoint mOut;

    public PL2303Driver(UsbManager manager, Context context, String permissionAction) {
        mManager = manager;
        mContext = context;
        mPermissionAction = permissionAction;
    }

    /**
     * Looks for an attached PL2303 and opens it. Without USB permission it asks for it (the answer
     * comes as a broadcast with the permission action) and returns false.
     */
    public boolean enumerate() {
        if (mManager == null) {
            return false;
        }
        for (UsbDevice device : mManager.getDeviceList().values()) {
            if (device.getVendorId() != VENDOR_ID || device.getProductId() != PRODUCT_ID) {
                continue;
            }
            if (!mManager.hasPermission(device)) {
                Intent intent = new Intent(mPermissionAction).setPackage(mContext.getPackageName());
                mManager.requestPermission(device,
                        PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                return false;
            }
            return open(device);
        }
        return false;
    }

    private boolean open(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in == null || out == null) {
                continue;
            }
            UsbDeviceConnection connection = mManager.openDevice(device);
            if (connection == null) {
                return false;
            }
            if (!connection.claimInterface(usbInterface, true)) {
                connection.close();
                return false;
            }
            mConnection = connection;
            mInterface = usbInterface;
            mIn = in;
            mOut = out;
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        return mConnection != null;
    }

    /** Sets 8 data bits, no parity, 1 stop bit at the given rate; a negative result is a failure. */
    public int InitByBaudRate(BaudRate baudRate) {
        if (mConnection == null) {
            return -1;
        }
        int bps = baudRate.bitsPerSecond;
        byte[] lineCoding = {(byte) bps, (byte) (bps >> 8), (byte) (bps >> 16), (byte) (bps >> 24), 0, 0, 8};
        return mConnection.controlTransfer(SET_LINE_CODING_TYPE, SET_LINE_CODING, 0, mInterface.getId(),
                lineCoding, lineCoding.length, USB_TIMEOUT_MS);
    }

    /** Reads what the adapter has, waiting at most a short USB timeout; returns the byte count. */
    public int read(byte[] buffer) {
        if (mConnection == null) {
            return -1;
        }
        int count = mConnection.bulkTransfer(mIn, buffer, buffer.length, USB_TIMEOUT_MS);
        return Math.max(count, 0);
    }

    public int write(byte[] buffer) {
        if (mConnection == null) {
            return -1;
        }
        return mConnection.bulkTransfer(mOut, buffer, buffer.length, USB_TIMEOUT_MS);
    }

    public void end() {
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
    }
}
