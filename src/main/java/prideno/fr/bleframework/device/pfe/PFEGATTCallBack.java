package prideno.fr.bleframework.device.pfe;

/**
 * Callbacks for commands received from the Kegel
 */
public abstract class PFEGATTCallBack {

    /**
     * Every hook is an empty default, so subclasses override only the ones they need.
     */
    public void onGetSerialNumber(String s) {}

    public void onGetBatteryLevel() {}

    public void onSetVibrationProgram() {}

    public void onSetIntensity() {}

    public void onSetVibration() {}

}
