/*
 * Lists the app's current events in a RecyclerView and turns the user's actions on them into
 * controller requests. onCreate fills the adapter from AdcAppState with this activity as its
 * action listener, and onNewEvents replaces the items when a fresh array arrives; both toggle an
 * empty-list label. onEventAction shows progress and calls the controller for Handle, Read or
 * Delete. An OnUseAnnotation message is shown in a dialog by handleOtherMessages.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlEventsActivityController;
import it.weltavel.app.view.adapter.AdlEventsAdapter;
import it.weltavel.app.view.adapter.AdlFactsAdapter;
import it.weltavel.app.view.custom.AdlAnnotationDialog;
import it.norsalio.adl.core.engine.model.AdcAnnotation;
import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

import timber.log.Timber;

/**
 * Activity showing the list of events and handling
 * the actions the user takes on them.
 */

public class AdlEventsActivity extends AdlActivityToolbar<AdlEventsActivityController> implements AdlFactsAdapter.OnEventActionListener {

    // RecyclerView
    @BindView(R.id.list_view_rv)
    RecyclerView eventsRv;

    // Empty list label
    @BindView(R.id.list_view_empty_label)
    TextView emptyLabel;

    /**
     * Container used to manage the progress animation
     */
    @BindView(R.id.events_content)
    ConstraintLayout container;

    // Custom adapter
    private AdlEventsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the events held in AdcAppState at creation time; later arrays are applied through
        // onNewEvents.
        final AdcEvent[] events = AdcAppState.getEvents();

        // Init adapter
        adapter = new AdlEventsAdapter(events, this, R.layout.rv_item_event);

        // Init rv
        eventsRv.addItemDecoration(new MmcItemDecorator(10, 0));
        eventsRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter was given this activity as its listener, the role its
        // AdlFactsAdapter.OnEventActionListener implementation fills.
        eventsRv.setAdapter(adapter);

        // Adjust label visibility
        emptyLabel.setVisibility(events.length == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls the base implementation first, then swaps the adapter items and recomputes the empty
     * label the same way onCreate does, and finally ends the progress state.
     */
    @Override
    protected void onNewEvents(@NonNull AdcEvent[] events) {
        super.onNewEvents(events);

        // Update adapter
        adapter.setItems(events);

        // Adjust label visibility
        emptyLabel.setVisibility(events.length == 0 ? View.VISIBLE : View.GONE);

        showProgress(animatedView, false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.events_main;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_top_op_events;
    }

    @Override
    protected AdlEventsActivityController createController() {
        return new AdlEventsActivityController(this.messenger);
    }

    /**
     * A fact without an action is ignored and no progress is shown; each known action shows
     * progress on the container before handing the fact and ANIMATION_TIME to the controller.
     */
    @Override
    public void onEventAction(@NonNull AdcFact event) {
        Timber.d("onEventAction called: %s", event);

        AdcFact.Action action = event.getAction();

        if (action != null) {
            switch (action) {
                case Handle:
                    showProgress(container, true);
                    controller.handleEvent(event, ANIMATION_TIME);
                    break;

                case Read:
                    showProgress(container, true);
                    controller.readAnnotation(event, ANIMATION_TIME);
                    break;

                case Delete:
                    showProgress(container, true);
                    controller.deleteEvent(event, ANIMATION_TIME);
                    break;

                // Any other action value is only logged as a warning.
                default:
                    Timber.w("Unhandled action %s", action);
                    break;
            }
        }
    }

    @Override
    protected void handleOtherMessages(Message msg) {
        // An unknown msg.what throws; OnUseAnnotation is the only message acted on here, others
        // are logged.
        final AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }

        switch (message) {
            // Annotation read handler
            case OnUseAnnotation:
                // For this message msg.obj must be an AdcAnnotation, or the cast throws.
                final AdcAnnotation callout = (AdcAnnotation) msg.obj;

                // Show the dialog for the read annotation
                showProgress(animatedView, false);

                // The dialog cannot be cancelled by tapping outside; OK only dismisses it.
                showDialog(new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_annotation_title)
                        .setCancelable(false)
                        .setView(new AdlAnnotationDialog(this, callout))
                        .setPositiveButton(android.R.string.ok, null)
                );
                break;

            default:
                Timber.w("Unhandled message %s", message);
                break;
        }
    }
}
