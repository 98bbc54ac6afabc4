/*
 * Describes a care recipient that is either a single account or a group. It is built from JSON
 * through the annotated constructor and passed between Android components as a Parcelable. Its
 * Type enum maps short JSON ids to constants and records whether each one is a group. The parcel
 * code writes the type as that id and rebuilds it with fromId.
 */
package it.norsalio.adl.core.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

public class AdcCaringProxy implements Parcelable {

    public final long id;
    public final String label;
    public final String title;
    public final Type type;

    @SuppressWarnings("unused")
    @JsonCreator
    public AdcCaringProxy(@JsonProperty(required = true, value = "id") long id, @JsonProperty(required = true, value = "type") Type type, @JsonProperty(required = true, value = "label") String label, @JsonProperty(value = "title") String title) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.title = title;
    }

    @SuppressWarnings("unused")
    @JsonIgnore
    public boolean isGroup() {
        return type.isGroup();
    }

    /**
     * The negation of isGroup, so for any non-null type exactly one of the two is true.
     */
    @JsonIgnore
    public boolean isAccount() {
        return type.isAccount();
    }

    public enum Type {
        OrgOperator("OO", false),
        OrgUser("OU", false),
        OrgOperatorGroup("OOG", true),
        OrgUserGroup("OUG", true);

        /**
         * Filled by the static block below at class load; it is declared first so that it exists
         * when the block runs.
         */
        private static final HashMap<String, Type> map = new HashMap<>();

        static {
            for (Type type : values()) {
                map.put(type.id, type);
            }
        }

        @JsonValue
        public final String id;
        public final boolean group;

        Type(String id, boolean group) {
            this.id = id;
            this.group = group;
        }

        public boolean isGroup() {
            return group;
        }

        public boolean isAccount() {
            return !group;
        }

        public static Type fromId(String id) {
            // Returns null for an unknown id, and the parcel constructor then stores that null as
            // the type.
            return map.get(id);
        }

        public static String toId(Type type) {
            return type.id;
        }

        @Override
        public String toString() {
            // Returns the short id, so the outer toString shows type: OU rather than OrgUser.
            return id;
        }
    }

    @Override
    public String toString() {
        return "CaringProxy{" +
                "id: " + id +
                ", type: " + type +
                ", label: " + label +
                '}';
    }

    //=================================================================================================
    // PARCEL
    //=================================================================================================

    protected AdcCaringProxy(Parcel in) {
        // Reads in the same order writeToParcel writes (id, label, title, type id); changing
        // either order misreads every field after the change.
        id = in.readLong();
        label = in.readString();
        title = in.readString();
        type = Type.fromId(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(label);
        dest.writeString(title);
        // type must be non-null here, because its id is dereferenced.
        dest.writeString(type.id);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel; it delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<AdcCaringProxy> CREATOR = new Parcelable.Creator<AdcCaringProxy>() {
        @Override
        public AdcCaringProxy createFromParcel(Parcel in) {
            return new AdcCaringProxy(in);
        }

        @Override
        public AdcCaringProxy[] newArray(int size) {
            return new AdcCaringProxy[size];
        }
    };

}
