package it.norsalio.adl.core.engine.remote.data;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import org.joda.time.DateTime;

/**
 * Represents the synchronization state built from a server message
 */
public class AdcRestSyncState extends AdcRestServerMessage
{
    /**
     * True when the sessions are synchronized in continuous mode
     */
    public final boolean isContinuous;

    /**
     * The set of measures already sent to the remote system
     */
    public final long[] sentMeasures;

    /**
     * The set of notification acknowledges already sent to the remote system
     */
    public final long[] sentNotificationAcknowledges;

    /**
     * The terminal timestamp now
     */
    public final DateTime localNow;

    /**
     * The remote server now, taken from the source message
     */
    public final DateTime serverNow;

    /**
     * Creates a new synchronization state
     * @param message The message coming from the server
     * @param asContinuous True when the sessions are synchronized in continuous mode
     * @param measures The set of measures already sent
     * @param notifications The set of notification acknowledges already sent
     */
    public AdcRestSyncState(AdcRestServerMessage message, boolean asContinuous, long[] measures, long[] notifications)
    {
        // Copies the message fields by reference, so the arrays are shared with the source
        // message.
        super(message.uid, message.now, message.thresholds, message.reminders, message.goals, message.notifications, message.commands);
        this.isContinuous = asContinuous;
        this.sentMeasures = measures;
        this.sentNotificationAcknowledges = notifications;
        // Set when the state is built, so pairing it with serverNow captures the offset between
        // terminal and server clocks at that moment.
        this.localNow = MmcTimeUtils.nowAsDateTime();
        // Always equal to the inherited now. It is kept as a separately named value next to
        // localNow.
        this.serverNow = message.now;
    }
}
