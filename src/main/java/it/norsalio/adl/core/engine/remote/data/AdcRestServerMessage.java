package it.norsalio.adl.core.engine.remote.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.adl.core.engine.model.AdcCommand;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.adl.core.engine.model.AdcReminder;
import it.norsalio.adl.core.engine.model.metering.AdcGoal;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.Arrays;

import org.joda.time.DateTime;

/**
 * Represents the REST response data when the system updates its state on the terminal
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcRestServerMessage
{
    /**
     * The server side account id for which this message is about
     */
    public final long uid;

    /**
     * The current server time
     */
    public final DateTime now;

    /**
     * Represents the new data coming from the server
     */
    public final AdcThreshold[] thresholds;
    /**
     * These hold the server's reminder, goal, notification and command updates. All are required
     * on deserialization.
     */
    public final AdcReminder[] reminders;
    public final AdcGoal[] goals;
    public final AdcNotification[] notifications;
    public final AdcCommand[] commands;

    /**
     * Creates a new server feedback object
     * @param accountId The server side account id for which this message is about
     * @param serverTime The current server time
     * @param thresholdUpdates The server threshold updates
     * @param reminderUpdates The server reminder updates
     * @param goalUpdates The server goal updates
     * @param notificationUpdates The server notification updates
     * @param commandUpdates The server command updates
     */
    @JsonCreator
    public AdcRestServerMessage(@JsonProperty(value = "uid", required = true) long accountId,
                                @JsonProperty(value = "now", required = true) DateTime serverTime,
                                @JsonProperty(value = "thresholds", required = true) AdcThreshold[] thresholdUpdates,
                                @JsonProperty(value = "reminders", required = true) AdcReminder[] reminderUpdates,
                                @JsonProperty(value = "goals", required = true) AdcGoal[] goalUpdates,
                                @JsonProperty(value = "notifications", required = true) AdcNotification[] notificationUpdates,
                                @JsonProperty(value = "commands", required = true) AdcCommand[] commandUpdates)
    {
        // With every array key required, the arrays are expected to be non-null, which isEmpty
        // depends on.
        this.uid = accountId;
        this.now = serverTime;
        this.thresholds = thresholdUpdates;
        this.reminders = reminderUpdates;
        this.goals = goalUpdates;
        this.notifications = notificationUpdates;
        this.commands = commandUpdates;
    }

    /**
     * True if this server message is empty, that is all the array properties are empty arrays
     * @return True if the message is empty, false otherwise
     */
    public boolean isEmpty()
    {
        // Throws a NullPointerException if any array is null. That can happen when the object is
        // built directly, or when the JSON holds an explicit null.
        return 0 == thresholds.length && 0 == reminders.length &&
               0 == goals.length && 0 == notifications.length &&
               0 == commands.length;
    }

    @Override
    public String toString()
    {
        // The server time is printed with MmcTimeUtils.renderDateTime; the arrays are printed in
        // full.
        return "RestServerMessage{" + "uid: " + uid + ", now: " + MmcTimeUtils.renderDateTime(now) +
               ", thresholds: " + Arrays.toString(thresholds) +
               ", reminders: " + Arrays.toString(reminders) +
               ", goals: " + Arrays.toString(goals) +
               ", notifications: " + Arrays.toString(notifications) +
               ", commands: " + Arrays.toString(commands) + '}';
    }
}
