// Stand-in for the XYZlife BC1 SDK's com.alrira.ch.log.LogSystemCore (missing from the vendored
// tree; BC1LogSystem is its public wrapper): keeps timestamped log lines at or above the set level
// in memory (the newest MAX_LINES), echoes them to the Android log and returns them by date.
package com.alrira.ch.log;

import android.content.Context;
import android.util.Log;

import com.alrira.ch.bc1sdk.BC1LogSystem;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

public class LogSystemCore {
    static final int MAX_LINES = 5000;
    private static LogSystemCore instance;

    private final Deque<Object[]> lines = new ArrayDeque<>();
    private BC1LogSystem.LogLevel level = BC1LogSystem.LogLevel.LogLevelVerbose;

    public static synchronized LogSystemCore getInstance(Context context) {
        if (instance == null) instance = new LogSystemCore();
        return instance;
    }

    public synchronized void setLogLevel(BC1LogSystem.LogLevel level) {
        this.level = level;
    }

    public synchronized void writeLog(String tag, String message, BC1LogSystem.LogLevel messageLevel) {
        if (messageLevel.ordinal() < level.ordinal()) return;
        Log.println(messageLevel == BC1LogSystem.LogLevel.LogLevelError ? Log.ERROR : Log.DEBUG, tag, message);
        lines.addLast(new Object[]{new Date(), messageLevel + " " + tag + ": " + message});
        if (lines.size() > MAX_LINES) lines.removeFirst();
    }

    /** The lines written from {@code from} to {@code to} (both included), one per line. */
    public synchronized String loadLogFromDate(Date from, Date to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        StringBuilder out = new StringBuilder();
        for (Object[] line : lines) {
            Date at = (Date) line[0];
            if (!at.before(from) && !at.after(to)) out.append(format.format(at)).append(' ').append(line[1]).append('\n');
        }
        return out.toString();
    }
}
