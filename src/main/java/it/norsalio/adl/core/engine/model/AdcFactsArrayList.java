package it.norsalio.adl.core.engine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ArrayList of FacTs corresponding to the same detected type
 */
public class AdcFactsArrayList extends ArrayList<AdcFact> implements Comparable<AdcFactsArrayList> {

    /**
     * The identifier of the subject to which the fact pertains
     */
    public final long uid;

    /**
     * The Subject label related to each fact
     */
    public final String label;

    /**
     * The Fact type common of each fact
     */
    public final AdcFact.Type type;

    /**
     * The number of stored facts related to this type of fact
     */
    private int factsCount;

    /**
     * The factsCount passed in is the server-side total for this type and is kept apart from the
     * elements actually added.
     */
    public AdcFactsArrayList(final long uid, final String label, final AdcFact.Type type, final int factsCount) {
        super();
        this.uid = uid;
        this.label = label;
        this.type = type;
        this.factsCount = factsCount;
    }

    public int getFactsCount() {
        return factsCount;
    }

    @Override
    public String toString() {
        return "FactsArrayList{" +
                "uid: " + uid +
                ", label: " + label +
                ", type: " + type +
                ", count: " + factsCount +
                ", ArrayList: " + super.toString() +
                "}";
    }

    /**
     * Two lists are equal when they share uid, type, declared count and the same facts, compared
     * after sorting newest first. The label is ignored. hashCode does not depend on the order of
     * the facts.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final AdcFactsArrayList list = (AdcFactsArrayList) o;
        final List<AdcFact> thisFacts = new ArrayList<>(this);
        final ArrayList<AdcFact> factsToCompare = new ArrayList<>(list);

        Collections.sort(thisFacts);
        Collections.sort(factsToCompare);

        return (uid == list.uid) && (type == list.type) && (factsCount == list.factsCount) && thisFacts.equals(factsToCompare);
    }

    @Override
    public int hashCode() {
        int result = (int) (uid ^ (uid >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + factsCount;
        int factsHash = 0;
        for (final AdcFact fact : this) {
            factsHash += (fact != null ? fact.hashCode() : 0);
        }
        return 31 * result + factsHash;
    }

    /**
     * Orders lists by the declaration order of their fact type.
     */
    @Override
    public int compareTo(final AdcFactsArrayList list) {
        return type.compareTo(list.type);
    }
}
