package com.alrira.ch.bc1sdk;

import android.content.Context;

import com.alrira.ch.log.LogSystemCore;

import java.util.Date;

public class BC1LogSystem {

    /**
     * Level of log output
     */
    public enum LogLevel {
        LogLevelVerbose,
        LogLevelDebug,
        LogLevelInfo,
        LogLevelError
    }

    private static final String TAG =  BC1LogSystem.class.getSimpleName();

    private static BC1LogSystem instance = null;

    /**
     * This field is static, so all instances share one core logger; the constructor assigns it
     * only while it is still null.
     */
    private static LogSystemCore logSystem = null;

    private BC1LogSystem(Context context) {
        if (logSystem == null)
            logSystem = LogSystemCore.getInstance(context.getApplicationContext());
    }

    /**
     * get BC1LogSystem singleton instance
     */
    public static BC1LogSystem getInstance(Context context) {
        // Only the first caller's context is used; later context arguments are ignored.
        if (instance == null) {
            synchronized (BC1LogSystem.class) {
                if (instance == null) {
                    instance = new BC1LogSystem(context);
                }
            }
        }

        return instance;
    }

    /**
     * Add a custom message to the log
     * @param content message text
     */
    public void addLogString(String content) {
        // Each method returns quietly when no core logger was obtained; extractLogFromDate returns
        // an empty string in that case.
        if (logSystem == null)
            return;

        logSystem.writeLog(TAG, "addLogString", LogLevel.LogLevelInfo);
        // Caller text is logged at verbose level under the fixed tag "Custom Message".
        logSystem.writeLog("Custom Message", content, LogLevel.LogLevelVerbose);
    }

    /**
     * Extract log by date
     * @param from start date
     * @param to end date
     * @return log text, or an empty string when no log system is available
     */
    public String extractLogFromDate(Date from, Date to) {
        if (logSystem == null)
            return "";

        logSystem.writeLog(TAG, "extractLogFromDate", LogLevel.LogLevelInfo);
        // Both dates must be non-null, because toString is called on each before the load.
        logSystem.writeLog(TAG, String.format("start %s to %s", from.toString(), to.toString()), LogLevel.LogLevelDebug);
        return logSystem.loadLogFromDate(from, to);
    }

    /**
     * Set level of log output
     * @param level LogLevelVerbose, LogLevelDebug, LogLevelInfo, LogLevelError
     */
    public void setLogLevel(LogLevel level) {
        if (logSystem == null)
            return;

        logSystem.writeLog(TAG, "setLogLevel " + level.toString(), LogLevel.LogLevelInfo);
        logSystem.setLogLevel(level);
    }
}
