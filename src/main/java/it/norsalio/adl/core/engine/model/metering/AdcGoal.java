/*
 * Holds one patient goal for a measure type and unit, with start and end dates, start and end
 * values kept as strings, a progress percentage and the time of its last change. Jackson builds
 * instances through the annotated constructor. After that, goid, uid, type and unit are fixed,
 * while the other server fields change through setters. The local id and the sent flag are
 * excluded from JSON and set separately. Two goals are equal when goid and lastChange match, and
 * hashCode uses the same two fields.
 */
package it.norsalio.adl.core.engine.model.metering;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Contiene il modello di un goal di un parametro atro alla misurazione di un indicatore di riferimento da parte del paziente.
 * Ad un paziente possono corrispondere più goals anche dello stesso tipo ma che abbiano intervallo temporale diverso.
 * Per cui la loro identità è definita dal goal id.
 * Due oggetti uguali possono non fare riferimento allo stesso parametro su db.
 */
public class AdcGoal {

    //--------------------------------------
    // Constants
    //--------------------------------------

    public static final AdcGoal[] EMPTY_ARRAY = new AdcGoal[0];

    //--------------------------------------
    // Constructors
    //--------------------------------------

    @JsonCreator
    public AdcGoal(@JsonProperty(required = true, value = "goid") long goid,
                   @JsonProperty(required = true, value = "uid") long uid,
                   @JsonProperty(required = true, value = "type") AdcMeasure.Type type,
                   @JsonProperty(required = true, value = "unit") AdcMeasure.Unit unit,
                   @JsonProperty(required = true, value = "archived") boolean archived,
                   @JsonProperty(required = true, value = "whenStart") LocalDate whenStart,
                   @JsonProperty(required = true, value = "whenEnd") LocalDate whenEnd,
                   @JsonProperty(required = true, value = "valueStart") String valueStart,
                   @JsonProperty(required = true, value = "valueEnd") String valueEnd,
                   @JsonProperty(required = true, value = "percentage") double percentage,
                   @JsonProperty(required = true, value = "lastChange") DateTime lastChange) {
        // Every JSON property here is marked required. The local id is not a creator property, so
        // it stays 0 until setId is called.
        this.goid = goid;
        this.uid = uid;
        this.type = type;
        this.unit = unit;
        this.archived = archived;
        this.whenStart = whenStart;
        this.whenEnd = whenEnd;
        this.valueStart = valueStart;
        this.valueEnd = valueEnd;
        this.percentage = percentage;
        this.lastChange = lastChange;
    }

    //--------------------------------------
    // Public methods
    //--------------------------------------

    public long getId() {
        // Returns the local id, not the remote goid.
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public LocalDate getWhenStart() {
        return whenStart;
    }

    public void setWhenStart(LocalDate whenStart) {
        this.whenStart = whenStart;
    }

    public LocalDate getWhenEnd() {
        return whenEnd;
    }

    public void setWhenEnd(LocalDate whenEnd) {
        this.whenEnd = whenEnd;
    }

    public String getValueStart() {
        return valueStart;
    }

    public void setValueStart(String valueStart) {
        this.valueStart = valueStart;
    }

    public String getValueEnd() {
        return valueEnd;
    }

    public void setValueEnd(String valueEnd) {
        this.valueEnd = valueEnd;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public DateTime getLastChange() {
        return lastChange;
    }

    public void setLastChange(DateTime lastChange) {
        this.lastChange = lastChange;
    }

    public boolean isSent() {
        // Defaults to false and is neither written to nor read from JSON.
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    @Override public String toString() {
        // Dates are rendered through MmcTimeUtils instead of their own toString. The local id and
        // the sent flag are left out.
        return "Goal{" +
            "goid: " + goid +
            ", uid: " + uid +
            ", type: " + type +
            ", unit: " + unit +
            ", archived: " + archived +
            ", whenStart: " + MmcTimeUtils.renderDate(whenStart) +
            ", whenEnd: " + MmcTimeUtils.renderDate(whenEnd) +
            ", valueStart: " + valueStart +
            ", valueEnd: " + valueEnd +
            ", percentage: " + percentage +
            ", lastChange: " + MmcTimeUtils.renderDateTime(lastChange) +
            '}';
    }

    /**
     * Compares only goid and lastChange. Two copies with the same goid but different lastChange
     * are unequal, while copies that differ only in dates, values, percentage or archived state
     * are equal if lastChange matches.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        AdcGoal rhs = (AdcGoal) other;
        return this.goid == rhs.goid && this.lastChange.equals(rhs.lastChange);
    }

    /**
     * Uses exactly the fields that equals compares, so equal goals hash alike. The long goid is
     * folded by XOR of its two halves: goid 4294967298 (high half 1, low half 2) gives 3. The
     * result is then 31 * 3 plus the lastChange hash, or plus 0 when lastChange is null.
     */
    @Override
    public int hashCode() {
        int result = (int) (goid ^ (goid >>> 32));
        result = 31 * result + (lastChange != null ? lastChange.hashCode() : 0);
        return result;
    }

    //--------------------------------------
    // Instance fields
    //--------------------------------------
    @JsonIgnore
    private long id;
    /**
     * Chiave sul server remoto
     */
    public final long goid;
    /**
     * Goal type
     */
    public final AdcMeasure.Type type;
    /**
     * Goal unit
     */
    public final AdcMeasure.Unit unit;
    /**
     * Archived
     */
    private boolean archived;

    /**
     * Local flag excluded from JSON. It starts false and takes no part in equals, hashCode or
     * toString.
     */
    @JsonIgnore
    private boolean sent = false;
    /**
     * User ID
     */
    public final long uid;
    /**
     * When Start
     */
    private LocalDate whenStart;

    /**
     * When End
     */
    private LocalDate whenEnd;

    /**
     * Value Start
     */
    private String valueStart;
    /**
     * Value End
     */
    private String valueEnd;
    /**
     * Percentage
     */
    private double percentage;

    /**
     * Last Change
     */
    private DateTime lastChange;
}
