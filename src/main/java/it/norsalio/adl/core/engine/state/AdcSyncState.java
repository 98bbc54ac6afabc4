/*
 * Holds an immutable snapshot of synchronization progress: two numeric ids for commands and
 * notifications, and three rendered timestamps for thresholds, reminders and goals. Jackson builds
 * instances through the annotated constructor. Every update method returns a new instance with one
 * field replaced and the other four copied across. The only mutable member is id, which is hidden
 * from JSON and set through setId. DEFAULT supplies zero ids and the rendering of time 0 for each
 * timestamp.
 */
package it.norsalio.adl.core.engine.state;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.Objects;

import org.joda.time.DateTime;

public class AdcSyncState {

    /*================================================================================================================*
    | Static Fields                                                                                                   |
    *=================================================================================================================*/

    public static final AdcSyncState DEFAULT = new AdcSyncState(
            0L,
            0L,
            MmcTimeUtils.render(0L),
            MmcTimeUtils.render(0L),
            MmcTimeUtils.render(0L));

    /*================================================================================================================*
    | State Fields                                                                                                    |
    *=================================================================================================================*/

    @JsonIgnore
    private long id = 1L;

    /**
     * The JSON property names match these field names. Because every creator property is declared
     * required, input that lacks any of the five names fails to deserialize rather than taking a
     * default.
     */
    public final long commands;
    public final long notifications;
    /**
     * Timestamps are kept as strings produced by MmcTimeUtils rather than as DateTime, so they
     * serialize as text and equals compares them as text.
     */
    public final String thresholds;
    public final String reminders;
    public final String goals;

    /*================================================================================================================*
     | Constructor / Destructor                                                                                        |
     *=================================================================================================================*/

    @JsonCreator
    public AdcSyncState(
            @JsonProperty(required = true, value = "commands") long commands,
            @JsonProperty(required = true, value = "notifications") long notifications,
            @JsonProperty(required = true, value = "thresholds") String thresholds,
            @JsonProperty(required = true, value = "reminders") String reminders,
            @JsonProperty(required = true, value = "goals") String goals) {
        this.commands = commands;
        this.notifications = notifications;
        this.thresholds = thresholds;
        this.reminders = reminders;
        this.goals = goals;
    }

    /*================================================================================================================*
     | Domain Accessors                                                                                                |
     *=================================================================================================================*/

    public AdcSyncState updateThresholdTimestamp(DateTime newTimestamp) {
        // Replaces only the thresholds timestamp, rendering newTimestamp through
        // MmcTimeUtils.renderDateTime. The receiver is left unchanged, so callers must keep the
        // returned object.
        return new AdcSyncState(
                commands,
                notifications,
                MmcTimeUtils.renderDateTime(newTimestamp),
                reminders,
                goals);
    }

    /**
     * Same pattern for reminders: a new instance with the other four fields copied.
     */
    public AdcSyncState updateReminderTimestamp(DateTime newTimestamp) {
        return new AdcSyncState(
                commands,
                notifications,
                thresholds,
                MmcTimeUtils.renderDateTime(newTimestamp),
                goals);
    }

    public AdcSyncState updateGoalTimestamp(DateTime newTimestamp) {
        return new AdcSyncState(
                commands,
                notifications,
                thresholds,
                reminders,
                MmcTimeUtils.renderDateTime(newTimestamp));
    }

    /**
     * Replaces the command id with newId; nothing checks that it increases, so a smaller value is
     * accepted as is.
     */
    public AdcSyncState updateCommandId(long newId) {
        return new AdcSyncState(
                newId,
                notifications,
                thresholds,
                reminders,
                goals);
    }

    public AdcSyncState updateNotificationId(long newId) {
        return new AdcSyncState(
                commands,
                newId,
                thresholds,
                reminders,
                goals);
    }

    /*================================================================================================================*
    | Repository Accessors                                                                                            |
    *=================================================================================================================*/

    public long getId() {
        // id starts at 1 on every instance and is not passed through the constructor. Objects from
        // DEFAULT, from Jackson or from any update method therefore all carry 1 until setId
        // changes it.
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /*================================================================================================================*
    | Object Methods                                                                                                  |
    *=================================================================================================================*/

    @Override
    public String toString() {
        // The printed label is SyncState, and id is left out.
        return "SyncState{" +
                "commands: " + commands +
                ", notifications: " + notifications +
                ", thresholds: " + thresholds +
                ", reminders: " + reminders +
                ", goals: " + goals +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdcSyncState that = (AdcSyncState) o;
        // Equality covers the five sync fields only, so two objects with different id values but
        // the same fields compare equal. Strings are compared with Objects.equals, so null
        // timestamps match each other.
        return commands == that.commands &&
                notifications == that.notifications &&
                Objects.equals(thresholds, that.thresholds) &&
                Objects.equals(reminders, that.reminders) &&
                Objects.equals(goals, that.goals);
    }
}
