/*
 * Timber tree whose empty log override discards every message and throwable.
 */
package it.norsalio.mmc.core.util.log;

import timber.log.Timber;

public class MmcReleaseTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
    }
}
