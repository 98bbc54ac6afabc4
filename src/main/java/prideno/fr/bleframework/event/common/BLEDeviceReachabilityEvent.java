package prideno.fr.bleframework.event.common;

/**
 * Stores the reachability of a given device
 */
public class BLEDeviceReachabilityEvent extends BLEEvent {
	private boolean reachable;
	
	/**
	 * One event carries a single reachable or unreachable state for the given mac.
	 */
	public BLEDeviceReachabilityEvent(String mac, boolean reachable) {
		super(mac);
		this.reachable = reachable;
	}
	
	public boolean isReachable() {
		return reachable;
	}
}
