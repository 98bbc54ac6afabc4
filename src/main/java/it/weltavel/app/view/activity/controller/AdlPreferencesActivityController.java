/*
 * Sends the user's checked measure preferences to the engine as an update command through the
 * messenger queue.
 */
package it.weltavel.app.view.activity.controller;

import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateMeasurePreferences;

import java.util.Map;

public class AdlPreferencesActivityController extends AdlToolbarActivityController {

    public AdlPreferencesActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }

    public void updateMeasurePreferences(final Map<String, Boolean> checkedPreferences){
        // The lambda captures the map reference, so edits made to it before the message runs are
        // what the command carries.
        messenger.queueMessage(() -> storeAndForward(new AdcCmdUpdateMeasurePreferences(checkedPreferences)));
    }
}
