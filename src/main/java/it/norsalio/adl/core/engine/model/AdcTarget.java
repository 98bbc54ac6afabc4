/*
 * Extends AdcIdentity with a local id and a display label, and implements Parcelable so a target
 * can pass between Android components. The public constructors take identity data from an
 * AdcIdentity or from explicit ids, and each one sets the local id to 1. The private constructors
 * accept any local id, which DEFAULT uses to get 0. Every constructor replaces groups with
 * NO_GROUPS. writeToParcel writes the superclass data first, then localId and label, and the
 * Parcel constructor reads them back in the same order.
 */
package it.norsalio.adl.core.engine.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AdcTarget extends AdcIdentity implements Parcelable {

    private final static String EMPTY_LABEL = "";
    /**
     * Shared default target with local id 0 and an empty label, built from AdcIdentity.DEFAULT.
     */
    public final static AdcTarget DEFAULT = new AdcTarget(0L, EMPTY_LABEL, AdcIdentity.DEFAULT);

    private long localId;
    private String label;

    /**
     * Every other constructor chains here, which is why group data from a source identity is never
     * kept.
     */
    private AdcTarget(long localId, String label, long patientId, long organizationId, Role role) {
        super(patientId, organizationId, NO_GROUPS, role);
        this.localId = localId;
        this.label = label;
    }

    public AdcTarget(String label, long remoteId, long orgId, Role role) {
        this(1, label, remoteId, orgId, role);
    }

    public AdcTarget(String label, AdcIdentity adcIdentity) {
        this(label, adcIdentity.getRemoteId(), adcIdentity.getOrgId(), adcIdentity.getRole());
    }

    public AdcTarget(AdcIdentity identity) {
        this(EMPTY_LABEL, identity);
    }

    private AdcTarget(long localId, String label, AdcIdentity identity) {
        this(localId, label, identity.getRemoteId(), identity.getOrgId(), identity.getRole());
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A null label becomes empty. The constructors store their label as given, so a label passed
     * to a constructor can still be null.
     */
    public void setLabel(String label) {
        this.label = label == null ? EMPTY_LABEL : label;
    }

    @Override
    public String toString() {
        return "Target{" +
                "label: " + (TextUtils.isEmpty(label) ? "null" : label) +
                ", localId: " + localId +
                ", remoteId: " + getRemoteId() +
                ", orgId: " + getOrgId() +
                ", role: " + getRole() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdcTarget that = (AdcTarget) o;

        // Two targets are equal when their local ids match and AdcIdentity.equals agrees. The
        // label is not compared.
        return localId == that.localId && super.equals(o);

    }

    /**
     * Reads must follow the exact order of writeToParcel: superclass data, then localId, then
     * label.
     */
    protected AdcTarget(Parcel in) {
        super(in);
        localId = in.readLong();
        label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(localId);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android uses this to rebuild targets and arrays of targets from a Parcel.
     */
    public static final Creator<AdcTarget> CREATOR = new Creator<AdcTarget>() {
        @Override
        public AdcTarget createFromParcel(Parcel in) {
            return new AdcTarget(in);
        }

        @Override
        public AdcTarget[] newArray(int size) {
            return new AdcTarget[size];
        }
    };
}
