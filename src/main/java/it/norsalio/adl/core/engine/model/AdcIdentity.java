/*
 * Describes the signed-in identity: its remote id, organization, group ids and role, built from a
 * who-am-I response or restored from a Parcel. Only the group array can be replaced after
 * construction. The Parcelable methods write and read the fields in one fixed order, and the Role
 * enum converts between short keys and constants for both JSON and the Parcel.
 */
package it.norsalio.adl.core.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonValue;

import it.norsalio.adl.core.engine.remote.data.AdcRestWhoAmIResponse;

import java.util.Arrays;
import java.util.HashMap;

/**
 * An Identity with its organization, groups and role
 */
public class AdcIdentity implements Parcelable {

    /**
     * Empty group array shared by DEFAULT and any identity without groups.
     */
    public static final long[] NO_GROUPS = new long[]{};

    /**
     * The default identity
     */
    public final static AdcIdentity DEFAULT = new AdcIdentity(0, 0, NO_GROUPS, Role.None);

    /**
     * The remote identifier of the entity
     */
    private long remoteId;

    /**
     * The id of a subject's organization
     */
    private long orgId;

    private long[] groups;

    private Role role;

    public AdcIdentity(final long remoteId, final long orgId, final long[] groups, final Role role) {
        this.remoteId = remoteId;
        this.orgId = orgId;
        this.groups = groups;
        this.role = role;
    }

    public static AdcIdentity fromWhoAmI(final AdcRestWhoAmIResponse response) {
        // Copies uid, oid, groups and role from the response field by field; the response must be
        // non-null.
        return new AdcIdentity(response.uid, response.oid, response.groups, response.role);
    }

    public long getRemoteId() {
        return remoteId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setGroups(final long[] groups) {
        this.groups = groups;
    }

    public long[] getGroups() {
        return groups;
    }

    public Role getRole() {
        return role;
    }

    public boolean isOperator() {
        // True only for OrgOperator; OrgAdmin and SystemAdmin are not counted as operators.
        return role == Role.OrgOperator;
    }

    /**
     * Groups are left out of equality, so identities differing only in groups are equal. hashCode
     * uses the same fields as equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final AdcIdentity identity = (AdcIdentity) o;

        return (remoteId == identity.remoteId) && (orgId == identity.orgId) && (role == identity.role);
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by xoring its high and low halves, then combined using
        // the usual 31 multiplier.
        int result = (int) (remoteId ^ (remoteId >>> 32));
        result = 31 * result + (int) (orgId ^ (orgId >>> 32));
        result = 31 * result + (role != null ? role.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Identity{" +
                "remoteId: " + remoteId +
                ", orgId: " + orgId +
                ", groups: " + Arrays.toString(groups) +
                ", role: " + role +
                "}";
    }

    // Parcel

    protected AdcIdentity(Parcel in) {
        // Reads must follow the order of writeToParcel: remoteId, orgId, groups, then the role
        // key; changing one side without the other corrupts every later field.
        remoteId = in.readLong();
        orgId = in.readLong();
        groups = in.createLongArray();
        // A key unknown to Role maps to a null role.
        role = Role.fromKey(in.readString());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(remoteId);
        dest.writeLong(orgId);
        dest.writeLongArray(groups);
        // A null role is written as a null key and read back as a null role.
        dest.writeString(Role.toKey(role));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Android Parcel framework to rebuild single identities and arrays of them.
     */
    public static final Creator<AdcIdentity> CREATOR = new Creator<AdcIdentity>() {
        @Override
        public AdcIdentity createFromParcel(final Parcel in) {
            return new AdcIdentity(in);
        }

        @Override
        public AdcIdentity[] newArray(final int size) {
            return new AdcIdentity[size];
        }
    };

    /**
     * The identity role and responsibility
     */
    public enum Role {
        None("NO"),
        SystemAdmin("SA"),
        OrgAdmin("OA"),
        OrgOperator("OO"),
        OrgUser("OU");

        private static final HashMap<String, Role> map = new HashMap<>();

        static {
            for (final Role role : values()) {
                map.put(role.key, role);
            }
        }

        @JsonValue
        public final String key;

        Role(final String key) {
            this.key = key;
        }

        /**
         * Unknown or null keys return null rather than failing.
         */
        public static Role fromKey(final String key) {
            return map.get(key);
        }

        public static String toKey(final Role role) {
            // Accepts null, so writeToParcel can store an identity whose role is null.
            return role != null ? role.key : null;
        }
    }
}
