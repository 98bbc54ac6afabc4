/*
 * Adds nothing to the toolbar controller. The screen inherits logout, target and notification
 * handling unchanged.
 */
package it.weltavel.app.view.activity.controller;

public class AdlMeteringTemplatesActivityController extends AdlToolbarActivityController {

    public AdlMeteringTemplatesActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }
}
