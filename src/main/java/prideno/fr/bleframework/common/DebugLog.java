/*
 * Writes debug lines to the Android log, gated by the on/off switch, the tag and the level limit
 * held in static fields of BLECenter.
 */
package prideno.fr.bleframework.common;

import android.util.Log;

/**
 * Used for debug only
 */
public class DebugLog {
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_DEBUG = 2;


    /**
     * Logs only when level is at or below BLECenter.DEBUG_LOG_LEVEL: with the limit at LEVEL_INFO
     * (1), a LEVEL_DEBUG (2) call is dropped.
     */
    public static void log(Object mObject, int level, String content){
        if(!BLECenter.DEBUG_LOG_ON){
            return;
        }

        String logTag;
        // A global tag wins; otherwise a String argument is the tag itself, else its class name,
        // so mObject must be non-null.
        if(BLECenter.DEBUG_LOG_TAG != null){
            logTag = BLECenter.DEBUG_LOG_TAG;
        } else {
            if(mObject instanceof String){
                logTag = (String)mObject;
            } else {
                logTag = null != mObject.getClass().getName() ?mObject.getClass().getName(): "TAG";
            }
        }

        if(level <= BLECenter.DEBUG_LOG_LEVEL){
            Log.e(logTag,"[UID:"+android.os.Process.myUid()+"PID:"+android.os.Process.myPid()+"TID:"+android.os.Process.myTid()+"] "+content);
        }
    }
}
