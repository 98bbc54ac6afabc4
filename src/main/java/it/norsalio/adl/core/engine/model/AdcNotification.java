/*
 * Models a reminder or recall for a user, deserialized by Jackson from its remote id, two times,
 * type, description and metadata entries. The constructor derives a kind from the two times, and a
 * local database id can be attached later through setId. getProposalId searches the metadata for a
 * proposal id, but only for recall notifications. The nested Meta and Key types carry the metadata
 * pairs, with Key mapping server key strings to constants.
 */
package it.norsalio.adl.core.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.joda.time.DateTime;

public class AdcNotification {

    public static final AdcNotification[] EMPTY_ARRAY = new AdcNotification[]{};

    /**
     * The notification identifier
     */
    public final long nid;

    /**
     * The user or patient id of this notification
     */
    public final long uid;

    /**
     * The date-time when the action required by this reminder (task) is to be performed
     */
    public final DateTime whenTodo;

    /**
     * The date-time when the user expects to be reminded for this action
     */
    public final DateTime whenRemember;

    /**
     * The type of notification, that can be a Recall or a simple Reminder
     */
    public final Type type;

    /**
     * The normal text description of the reminder
     */
    public final String description;

    /**
     * The metadata associated with the reminder
     */
    @JsonProperty(required = true, value = "metadata")
    public final Meta[] metas;

    /**
     * Specialize the reminder according to {@code whenTodo} and {@code whenRemember} values
     */
    @JsonIgnore
    public final Kind kind;

    /**
     * Corresponding database ID
     */
    @JsonIgnore
    private int id;

    @JsonCreator
    public AdcNotification(
            final @JsonProperty(required = true, value = "nid") long nid,
            final @JsonProperty(value = "uid") long uid,
            final @JsonProperty(required = true, value = "whenTodo") DateTime whenTodo,
            final @JsonProperty(required = true, value = "whenRemember") DateTime whenRemember,
            final @JsonProperty(required = true, value = "type") Type type,
            final @JsonProperty(required = true, value = "description") String description,
            final @JsonProperty(required = true, value = "metadata") Meta[] metas
    ) {
        this.nid = nid;
        this.uid = uid;
        this.whenTodo = whenTodo;
        this.whenRemember = whenRemember;
        this.type = type;
        this.description = description;
        this.metas = metas;

        this.kind = whenTodo.equals(whenRemember) ? Kind.Todo : Kind.Remember;
    }

    @JsonIgnore
    public int getId() {
        return id;
    }

    /**
     * The database id is set after construction and is excluded from JSON and from equality.
     */
    @JsonIgnore
    public void setId(int id) {
        this.id = id;
    }

    @JsonIgnore
    public String getProposalId() {
        // A Reminder never yields a proposal id, whatever its metadata holds.
        if (type != Type.Recall) {
            return null;
        }

        // Returns the value of the first ProposalId entry; for a Recall, metas must be non-null or
        // this loop throws.
        for (final Meta meta : metas) {
            if (meta.key == Meta.Key.ProposalId) {
                return meta.value;
            }
        }

        return null;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final AdcNotification notification = (AdcNotification) o;

        // uid, metas and the database id are ignored; hashCode hashes the same six fields, so the
        // two stay consistent.
        return nid == notification.nid
                && Objects.equals(whenTodo, notification.whenTodo)
                && Objects.equals(whenRemember, notification.whenRemember)
                && type == notification.type
                && kind == notification.kind
                && Objects.equals(description, notification.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nid, whenTodo, whenRemember, kind, type, description);
    }

    @Override
    public String toString() {
        return "Notification{" +
                "remoteId: " + nid +
                ", whenTodo: " + MmcTimeUtils.renderDateTime(whenTodo) +
                ", whenRemember: " + MmcTimeUtils.renderDateTime(whenRemember) +
                ", type: " + type +
                ", kind: " + kind +
                ", description: " + description +
                ", metas: " + Arrays.toString(metas) +
                "}";
    }

    public enum Type {
        Reminder("RMD"),
        Recall("RECALL");

        @JsonValue
        public final String key;

        Type(final String key) {
            this.key = key;
        }

        /**
         * Prints the constant name while JSON uses the key, so logs show Recall but the wire
         * carries RECALL.
         */
        @Override
        public String toString() {
            return name();
        }
    }

    public enum Kind {
        Todo, Remember
    }

    /**
     * Metadata associated with the {@link AdcNotification}
     */
    public static class Meta {

        @JsonProperty("key")
        public final Key key;

        @JsonProperty("value")
        public final String value;

        @JsonCreator
        public Meta(
                final @JsonProperty("key") Key key,
                final @JsonProperty("value") String value
        ) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "Meta{" +
                    "key: " + key +
                    ", value: " + value +
                    "}";
        }

        /**
         * The metadata keys used by the server-side
         */
        public enum Key {
            ProposalId("enelx.gluco.proposalId"),
            Type("it.weltavel.meta.measure.type"),
            Value("it.weltavel.meta.measure.value"),
            Unit("it.weltavel.meta.measure.unit"),
            When("it.weltavel.meta.measure.when"),
            ThresholdValue("it.weltavel.meta.measure.thresholdValue"),
            ThresholdLvL("it.weltavel.meta.measure.thresholdLvL");

            /**
             * Indexes the constants by their exact server key string.
             */
            private final static HashMap<String, Key> map = new HashMap<>();

            static {
                for (final Key key : Key.values()) {
                    map.put(key.key, key);
                }
            }

            @JsonValue
            public final String key;

            @JsonCreator
            Key(final String key) {
                this.key = key;
            }

            /**
             * Lookup is case-sensitive, and an unknown or null key gives null.
             */
            public static Key fromKey(final String key) {
                return map.get(key);
            }

            /**
             * The argument must be non-null.
             */
            public static String toKey(final Key key) {
                return key.key;
            }

            @Override
            public String toString() {
                // Returns the server key, not the constant name, so string forms match what the
                // server sends.
                return key;
            }
        }
    }
}
