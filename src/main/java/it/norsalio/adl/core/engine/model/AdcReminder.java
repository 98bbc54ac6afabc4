/*
 * Models a reminder schedule that Jackson builds from JSON. The schedule is a title, a begin date
 * with an optional end date, an optional days-of-week mask, one or more times of day and an int
 * dateInt. The reminder also carries locked and archived flags and a last-change stamp. The
 * predicate methods classify the schedule from these fields: single day when dateInt is 0 and
 * there is no mask, week-filtered when a mask is present and not all true, and a date interval
 * when dateInt is above 1. The id and sent fields are local only and excluded from JSON. NON_NULL
 * leaves null fields such as endDate out of the serialized form.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import it.norsalio.mmc.core.util.serialization.MmcDaysOfWeekDeserializer;
import it.norsalio.mmc.core.util.serialization.MmcDaysOfWeekSerializer;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcReminder {

    public static final AdcReminder[] EMPTY_ARRAY = new AdcReminder[0];
    /**
     * Reference mask with all seven days set, so that a full mask counts the same as having no
     * filter.
     */
    private final static boolean[] BOOLEANS_ALL = new boolean[]{true, true, true, true, true, true, true};

    /**
     * Local identifier, distinct from rid. JSON ignores it, so it stays 0 until setId is called.
     */
    @JsonIgnore
    private long id;

    @JsonIgnore
    private boolean sent = false;

    public final long rid;
    public final long uid;
    private String title;
    private LocalDate beginDate;
    private LocalDate endDate;

    /**
     * Custom serializers map this array to and from JSON. Null means no day filter.
     */
    @JsonDeserialize(using = MmcDaysOfWeekDeserializer.class)
    @JsonSerialize(using = MmcDaysOfWeekSerializer.class)
    private boolean[] daysOfWeek;
    private LocalTime[] times;
    /**
     * isSingleDay compares this to 0 and hasDateInterval compares it to 1. A value of 1 satisfies
     * neither.
     */
    private int dateInt;

    public final boolean locked;
    private boolean archived;
    private DateTime lastChange;

    /**
     * Only endDate and daysOfWeek may be absent from the JSON, and they stay null when missing.
     * The arrays are stored by reference, not copied.
     */
    @JsonCreator
    public AdcReminder(@JsonProperty(value = "rid", required = true) long rid,
                       @JsonProperty(value = "uid", required = true) long uid,
                       @JsonProperty(value = "title", required = true) String title,
                       @JsonProperty(value = "beginDate", required = true) LocalDate beginDate,
                       @JsonProperty(value = "endDate") LocalDate endDate,
                       @JsonProperty(value = "daysOfWeek") boolean[] daysOfWeek,
                       @JsonProperty(value = "times", required = true) LocalTime[] times,
                       @JsonProperty(value = "dateInt", required = true) int dateInt,
                       @JsonProperty(value = "locked", required = true) boolean locked,
                       @JsonProperty(value = "archived", required = true) boolean archived,
                       @JsonProperty(value = "lastChange", required = true) DateTime lastChange) {
        this.rid = rid;
        this.uid = uid;
        this.title = title;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.daysOfWeek = daysOfWeek;
        this.times = times;
        this.dateInt = dateInt;
        this.locked = locked;
        this.archived = archived;
        this.lastChange = lastChange;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public LocalDate getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(LocalDate beginDate) {
        this.beginDate = beginDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the internal array itself, so any change the caller makes to it changes this
     * reminder's mask.
     */
    public boolean[] getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(boolean[] daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public LocalTime[] getTimes() {
        return times;
    }

    public void setTimes(LocalTime[] times) {
        this.times = times;
    }

    public int getDateInt() {
        return dateInt;
    }

    public void setDateInt(int dateInt) {
        this.dateInt = dateInt;
    }

    public DateTime getLastChange() {
        return lastChange;
    }

    public void setLastChange(DateTime lastChange) {
        this.lastChange = lastChange;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * Both conditions must hold. For example, dateInt 0 with an all-true mask is not single day
     * because the mask is non-null.
     */
    public boolean isSingleDay() {
        return dateInt == 0 && daysOfWeek == null;
    }

    public boolean hasEndDate() {
        return endDate != null;
    }

    /**
     * Returns false when the mask is null or has all seven slots set. It returns true if any slot
     * is false; for example, a weekdays-only mask returns true. A mask whose length is not seven
     * also returns true, because Arrays.equals compares lengths.
     */
    public boolean isWeekFiltered() {
        return daysOfWeek != null && !Arrays.equals(daysOfWeek, BOOLEANS_ALL);
    }

    /**
     * For example, dateInt 2 returns true, while 0 or 1 returns false.
     */
    public boolean hasDateInterval() {
        return dateInt > 1;
    }

    /**
     * Reads times.length directly, so times must be non-null when this is called.
     */
    public boolean isSingleTime() {
        return times.length == 1;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * isEditable is always the negation of the final locked flag.
     */
    public boolean isEditable() {
        return !locked;
    }

    public boolean isActive() {
        return !archived;
    }

    @Override
    public String toString() {
        // endDate and daysOfWeek are guarded because they may be null. beginDate and lastChange
        // are passed straight to the render helpers.
        return "Reminder{" +
                "rid: " + rid +
                ", uid: " + uid +
                ", title: " + title +
                ", beginDate: " + MmcTimeUtils.renderDate(beginDate) +
                ", endDate: " + (endDate != null ? MmcTimeUtils.renderDate(endDate) : "null") +
                ", daysOfWeek: " + (daysOfWeek != null ? Arrays.toString(daysOfWeek) : "null") +
                ", times: " + Arrays.toString(times) +
                ", dateInt: " + dateInt +
                ", locked: " + locked +
                ", archived: " + archived +
                ", lastChange: " + MmcTimeUtils.renderDateTime(lastChange) +
                '}';
    }
}
