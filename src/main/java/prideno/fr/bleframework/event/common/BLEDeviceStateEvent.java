package prideno.fr.bleframework.event.common;

/**
 * Stores the global state of a {@link BLEDevice}
 */
public class BLEDeviceStateEvent extends BLEEvent {
	/**
	 * GATT failure takes the value 0, which is also the int default, so a state that was never set
	 * reads as a failure.
	 */
	public static final int CONNECTION_STATE_GATT_FAILED = 0;
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTING = 3;
	public static final int CONNECTION_STATE_DISCONNECTED = 4;

	/**
	 * Ready-for-command is a separate state after connected, so connected alone does not mean
	 * commands can be sent.
	 */
	public static final int CONNECTION_STATE_READY_FOR_COMMAND = 5;
	
	private int connectionState;
	private int errCode;
	
	/**
	 * Constructor for {@link BLEDeviceStateEvent}
	 * @param mac mac address of the ble device
	 * @param connectionState connection state as defined in this class
	 */
	public BLEDeviceStateEvent(String mac, int connectionState) {
		super(mac);
		this.connectionState = connectionState;
	}
	
	/**
	 * Constructor for {@link BLEDeviceStateEvent} containing error code
	 * @param mac mac address of the ble device
	 * @param connectionState int connection state as defined in this class
	 * @param errCode int giving more information on why the event was triggered
	 */
	public BLEDeviceStateEvent(String mac, int connectionState, int errCode) {
		super(mac);
		this.connectionState = connectionState;
		this.errCode = errCode;
	}

	/**
	 * Gets the connection state
	 * @return connection state
	 */
	public int getConnectionState() {
		return connectionState;
	}

	/**
	 * Gets errCode if any is available
	 * @return int error code
	 */
	public int getErrCode() {
		// Returns 0 when no error code was supplied, which a caller cannot tell apart from an
		// explicit code of 0.
		return errCode;
	}
}
