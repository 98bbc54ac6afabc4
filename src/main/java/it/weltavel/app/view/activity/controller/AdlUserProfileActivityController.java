package it.weltavel.app.view.activity.controller;

/**
 * Adds nothing to the toolbar controller behaviour.
 */
public class AdlUserProfileActivityController extends AdlToolbarActivityController {

    public AdlUserProfileActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }
}
