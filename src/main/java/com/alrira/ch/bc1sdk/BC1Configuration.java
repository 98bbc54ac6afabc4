/*
 * Shared timing constants in milliseconds: zero delay, poll and retry intervals, short and long
 * timeouts.
 */
package com.alrira.ch.bc1sdk;

class BC1Configuration {

    public static final int NO_DELAY = 0;

    public static final int POLL_INTERVAL_MS = 300;

    public static final int RETRY_DELAY_MS = 200;

    public static final int TIMEOUT_MS = 1000;

    public static final int LONG_TIMEOUT_MS = 60000;
}
