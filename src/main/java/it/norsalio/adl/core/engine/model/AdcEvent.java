/*
 * Groups one user's facts into one list per fact type, held in an EnumMap so each type has at most
 * one list and iteration follows the declaration order of AdcFact.Type. Callers build the event,
 * then add lists with addFacts; getFactsCount, getFacts and getAllFacts read the map back.
 * Equality looks only at uid and the lists, while ordering uses uid alone.
 */
package it.norsalio.adl.core.engine.model;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * An EvenT that groups the facts of a user, divided by type.
 */
public class AdcEvent implements Comparable<AdcEvent> {

    public final static AdcEvent[] EMPTY_ARRAY = new AdcEvent[]{};

    /**
     * The user or patient id of this event
     */
    public final long uid;

    /**
     * The user or patient name of this event
     */
    public final String name;

    /**
     * The user or patient surname of this event
     */
    public final String surname;

    /**
     * The event last change time
     */
    public final DateTime lastChange;

    /**
     * Fact list divided by Type
     */
    private final EnumMap<AdcFact.Type, AdcFactsArrayList> factsMap;

    public AdcEvent(long uid, String name, String surname, DateTime lastChange) {
        this.uid = uid;
        this.name = name;
        this.surname = surname;
        this.lastChange = lastChange;
        this.factsMap = new EnumMap<>(AdcFact.Type.class);
    }

    // -------------------------------------------------------------------------------------
    // Facts

    public int getFactsCount() {
        if (factsMap.isEmpty()) {
            return 0;
        }

        // Sums each list's declared count rather than its size, so lists declaring 3 and 5 facts
        // give 8 even if fewer facts are actually loaded.
        int count = 0;

        for (final AdcFactsArrayList facts : factsMap.values()) {
            count += facts.getFactsCount();
        }

        return count;
    }

    public void addFacts(final AdcFactsArrayList facts) {
        // A second list of the same type replaces the first instead of merging with it.
        factsMap.put(facts.type, facts);
    }

    public AdcFactsArrayList getFacts(final AdcFact.Type type) {
        return factsMap.get(type);
    }

    public AdcFactsArrayList[] getAllFacts() {
        return factsMap.values().toArray(new AdcFactsArrayList[0]);
    }

    // -------------------------------------------------------------------------------------
    // Object

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final AdcEvent event = (AdcEvent) o;
        final List<AdcFactsArrayList> thisFacts = new ArrayList<>(factsMap.values());

        // Both value lists are sorted by type before comparing, so name, surname and lastChange
        // play no part in equality.
        Collections.sort(thisFacts);

        final List<AdcFactsArrayList> eventFacts = new ArrayList<>(event.factsMap.values());

        Collections.sort(eventFacts);

        return (uid == event.uid) && thisFacts.equals(eventFacts);
    }

    @Override
    public int compareTo(AdcEvent event) {
        // Orders events by ascending uid only, so two events with the same uid compare as 0 even
        // when their facts differ.
        return Long.compare(uid, event.uid);
    }

    @Override
    public String toString() {
        return "Event{" +
                "uid: " + uid +
                ", label: " + name + " " + surname +
                ", lastChange: " + MmcTimeUtils.renderDateTime(lastChange) +
                ", Map: " + factsMap +
                "}";
    }
}
