/*
 * Immutable snapshot of a clinical stability index response: its results, actions and swab index,
 * together with the time the message was made. Every constructor chains down to the four-field
 * one, and the timestamp is the current time whenever none is passed in.
 */
package it.norsalio.adl.core.engine.model;

import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexResponse;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import org.joda.time.DateTime;

public class AdcAImproveMessage {

    public final DateTime timestamp;
    public final AdcRestClinicalStabilityIndexResponse.Results results;
    public final AdcRestClinicalStabilityIndexResponse.Actions actions;
    public final AdcRestClinicalStabilityIndexResponse.SwabIndex swabIndex;

    public AdcAImproveMessage(DateTime timestamp, AdcRestClinicalStabilityIndexResponse.Results results, AdcRestClinicalStabilityIndexResponse.Actions actions, AdcRestClinicalStabilityIndexResponse.SwabIndex swabIndex) {
        this.timestamp = timestamp;
        this.results = results;
        this.actions = actions;
        this.swabIndex = swabIndex;
    }

    public AdcAImproveMessage(DateTime timestamp, AdcRestClinicalStabilityIndexResponse response) {
        // response must not be null; its three parts are stored by reference.
        this(timestamp, response.results, response.actions, response.swabIndex);
    }

    public AdcAImproveMessage(AdcRestClinicalStabilityIndexResponse response) {
        this(MmcTimeUtils.nowAsDateTime(), response);
    }

    public AdcAImproveMessage(AdcRestClinicalStabilityIndexResponse.Actions actions) {
        // In an actions-only message, results and swabIndex stay null, and toString prints null
        // for them.
        this(MmcTimeUtils.nowAsDateTime(), null, actions, null);
    }

    @Override
    public String toString() {
        return "AImproveMessage{" + 
                "timestamp: " + timestamp +
                ", " + results +
                ", " + actions +
                ", " + swabIndex +
                '}';
    }
}
