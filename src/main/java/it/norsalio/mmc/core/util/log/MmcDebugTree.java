package it.norsalio.mmc.core.util.log;

import timber.log.Timber;

/**
 * Timber tree used in debug builds: logs every call to logcat, tagged with the calling class.
 */
public class MmcDebugTree extends Timber.DebugTree {
}
