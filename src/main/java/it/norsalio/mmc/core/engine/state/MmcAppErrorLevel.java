/*
 * Defines three error levels, each tied to a string id that is its JSON value and its parcel form.
 * Ids are mapped back to levels through a lookup table built once when the enum loads.
 */
package it.norsalio.mmc.core.engine.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;

public enum MmcAppErrorLevel implements Parcelable {
    Notify("NOTIFICATION"),
    Warning("WARNING"),
    Alert("ALERT");

    @JsonValue
    public final String id;
    private static final HashMap<String, MmcAppErrorLevel> map;

    @Override
    public String toString() {
        return id;
    }

    MmcAppErrorLevel(String id) {
        this.id = id;
    }

    static {
        map = new HashMap<>();
        for (MmcAppErrorLevel errorLevel : values())
            map.put(errorLevel.id, errorLevel);
    }

    public static MmcAppErrorLevel fromId(String id) {
        // Returns Warning for a null or unknown id, so fromId("INFO") gives Warning and a lookup
        // never yields null.
        return id != null && map.get(id) != null ? map.get(id) : Warning;
    }

    public static String toId(MmcAppErrorLevel level) {
        return level.id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
    }

    public static final Creator<MmcAppErrorLevel> CREATOR = new Creator<MmcAppErrorLevel>() {
        @Override
        public MmcAppErrorLevel createFromParcel(Parcel parcel) {
            return MmcAppErrorLevel.fromId(parcel.readString());
        }
        @Override
        public MmcAppErrorLevel[] newArray(int i) {
            return new MmcAppErrorLevel[i];
        }
    };
}
