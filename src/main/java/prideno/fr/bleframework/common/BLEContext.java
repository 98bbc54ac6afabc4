package prideno.fr.bleframework.common;

import android.content.Context;

/**
 * Provide context for your BLE Center when you use prideno.fr.bleframework to support BLE
 * services.
 */
public abstract class BLEContext {
    /**
    * The {@code Context} is necessary if you want to use prideno.fr.bleframework
    * with default flags.
    *
    * If you want to use a different set of flags call the function
    * {@link prideno.fr.bleframework.common.BLEContext#getBLECenter(Context,int)}
    *
    * @param context the base context for your application.
    * @return the singleton of BLECenter
    */
    public static BLECenter getBLECenter(Context context){
        // Every call re-runs the configuration on the one shared instance, so the latest context
        // passed in replaces the earlier one.
        BLECenter.INSTANCE.initBLEConfiguration(context);
        return BLECenter.INSTANCE;
    }

    /**
     * The {@code Context} is necessary if you want to use prideno.fr.bleframework
     * with a chosen set of flags.
     *
     * @param context the base context for your application.
     * @param flags define what kind of devices you want to support.
     *
     * @return  returns the singleton of {@code BLECenter}
     */
    public static BLECenter getBLECenter(Context context, int flags){
        // The flags reach the shared instance too, so a later call with other flags changes the
        // setup for every caller.
        BLECenter.INSTANCE.initBLEConfiguration(context,flags);
        return BLECenter.INSTANCE;
    }
}
