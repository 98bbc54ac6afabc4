/*
 * Adds nothing to the toolbar controller it extends; all of its behaviour is inherited.
 */
package it.weltavel.app.view.activity.controller;

public class AdlQuestionsActivityController extends AdlToolbarActivityController {

    public AdlQuestionsActivityController(AdlActivityMessenger messenger) {
        super(messenger);
    }
}
