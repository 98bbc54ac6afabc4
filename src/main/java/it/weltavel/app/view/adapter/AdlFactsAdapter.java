/*
 * Shows the facts of one group and lets the user act on them through a long-press menu. Binding
 * formats each fact's time and value, colours the row by threshold level and, for facts that can
 * no longer be handled, says who handled them. The menu offered depends on whether the fact can
 * still be handled, was handled by the signed-in operator, or was handled by someone else. The
 * chosen action is stored on the fact and passed to the OnEventActionListener. The operator ID and
 * the default measure model are read once from app state at construction.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

import timber.log.Timber;

public class AdlFactsAdapter extends MmcBaseRecyclerViewAdapter<AdcFact, AdlFactViewHolder> implements MmcOnItemClickedEventListener {

    private final OnEventActionListener listener;

    private final String timestampFormat;

    private final Drawable alarmBg;
    private final Drawable notifyBg;
    private final Drawable normalBg;

    /**
     * Holds the remote ID of the signed-in account, compared with each fact's operator to tell the
     * user's own handling from other operators'.
     */
    private final long operatorId;

    /**
     * Supplies the unit label shown for every known measure type, whatever unit the fact itself
     * carries.
     */
    private final AdcMeasureModel defaultModel;

    AdlFactsAdapter(AdcFact[] data, Context context, int itemLayout, OnEventActionListener listener) {
        super(data, context, itemLayout);

        this.timestampFormat = context.getString(R.string.date_time_format_diary);
        this.alarmBg = ContextCompat.getDrawable(context, R.drawable.bg_list_item_alarm);
        this.notifyBg = ContextCompat.getDrawable(context, R.drawable.bg_list_item_notify);
        this.normalBg = ContextCompat.getDrawable(context, R.drawable.bg_list_item_dark_clear);
        // Construction fails with a NullPointerException when AdcAppState.getAccount() returns
        // null.
        this.operatorId = Objects.requireNonNull(AdcAppState.getAccount()).getRemoteId();
        this.defaultModel = AdcAppState.getMeasureModel();
        this.listener = listener;
    }

    @Override
    protected void setDefaultComparator() {
        // The arguments are swapped so later times sort first, putting the newest facts at the
        // top.
        this.comparator = (fact, t1) -> t1.when.compareTo(fact.when);
    }

    @Override
    public AdlFactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlFactViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(AdlFactViewHolder holder, int position) {
        AdcFact item = data.get(position);

        holder.timestamp.setText(MmcTimeUtils.toLocal(item.when).toString(timestampFormat));
        String value = item.value;
        // A reminder value that is not a number throws from Long.parseLong; a stored time 90
        // minutes in the past shows "90".
        if (item.type == AdcFact.Type.Reminder) {
            // Reminder values hold a timestamp: show the minutes elapsed since then
            value = String.valueOf(Minutes.minutesBetween(MmcTimeUtils.parse(Long.parseLong(item.value)), DateTime.now(DateTimeZone.UTC)).getMinutes());
        } else if (item.type == AdcFact.Type.Note || item.type == AdcFact.Type.MissingAdministration) {
            // Notes and missing administrations show no value text, though the unit handling below
            // still runs on the empty string.
            value = "";
        }

        // The fact type key is reused as a measure type key, and the model lookup below picks one
        // of three display forms.
        AdcMeasure.Type type = AdcMeasure.Type.fromKey(item.type.key);
        AdcMeasure.Unit unit = AdcMeasure.Unit.fromKey(item.unit);
        AdcMeasureModel.Measure measure = AdcMeasureModel.from(type, unit);

        // For a known measure, the value is formatted by the measure view and paired with the
        // default model's unit label, not the fact's own unit. For an unknown measure with a known
        // unit, the value and the raw unit text fill the two-argument user_event_text string.
        // Otherwise only the bare value is shown.
        if (measure != null) {
            holder.value.setText(getContext().getString(R.string.telemetry_measure_value_and_unit,
                    AdcMeasureView.showValue(measure, value),
                    getContext().getString(AdcMeasureView.Unit.fromKey(defaultModel.getMeasureFromDefaultModel(type).unit.key).label)
            ));
        } else if (unit != null) {
            holder.value.setText(getContext().getString(R.string.user_event_text, value, item.unit));
        } else {
            holder.value.setText(value);
        }

        // Alarm levels, high or low, get the alarm background, any other threshold gets the notify
        // one, and facts without a threshold get the normal one. Setting the background on every
        // bind replaces whatever a recycled row showed.
        holder.container.setBackground(item.hasThreshold() ? ((item.thresholdLvl == AdcMeasure.Threshold.Level.AlarmHi || item.thresholdLvl == AdcMeasure.Threshold.Level.AlarmLo) ? alarmBg : notifyBg) : normalBg);

        // Facts that can still be handled hide the handled line. The others must carry an operator
        // and show either the "handled by me" text or the operator's label.
        if (item.canBeHandled()) {
            holder.handled.setVisibility(View.GONE);
            holder.handled.setText(null);
        } else {
            holder.handled.setVisibility(View.VISIBLE);
            holder.handled.setText(Objects.requireNonNull(item.operator).id == operatorId ? getContext().getString(R.string.events_handled_by_me) : getContext().getString(R.string.events_handled_by, item.operator.label));
        }
    }


    /**
     * Builds one of three menus for the fact at position and returns true when a dialog is shown.
     * It returns false for a missing item, or for a non-note fact handled by another operator,
     * where no menu applies.
     */
    @Override
    public boolean onItemLongClicked(View view, int position) {
        AdcFact item = getItem(position);

        if (item != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // For a fact that can still be handled, menu indexes 0, 1 and 2 map to Handle, Delete
            // and Read, so both the note and the plain arrays must keep that order. Any other
            // index clears the action.
            if (item.canBeHandled()) {
                builder
                        .setTitle(R.string.events_action)
                        .setItems(item.type == AdcFact.Type.Note ? R.array.events_action_array_fact_note : R.array.events_action_array_fact, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    Timber.d("Handle the event.");
                                    item.setAction(AdcFact.Action.Handle);
                                    break;
                                case 1:
                                    Timber.d("Flag as managed.");
                                    item.setAction(AdcFact.Action.Delete);
                                    break;
                                case 2:
                                    Timber.d("Read the annotation.");
                                    item.setAction(AdcFact.Action.Read);
                                    break;
                                default:
                                    Timber.d("Default");
                                    item.setAction(null);
                            }

                            listener.onEventAction(item);
                        });
            } else if (Objects.requireNonNull(item.operator).id == operatorId) {
                builder
                        .setTitle(R.string.events_action)
                        .setItems(item.type == AdcFact.Type.Note ? R.array.events_action_array_managed_note : R.array.events_action_array_managed, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    Timber.d("Flag as managed.");
                                    item.setAction(AdcFact.Action.Delete);
                                    break;
                                case 1:
                                    Timber.d("Read the annotation.");
                                    item.setAction(AdcFact.Action.Read);
                                    break;
                                default:
                                    Timber.d("Default");
                            }

                            listener.onEventAction(item);
                        });
            } else {
                // Someone else's handled fact offers a menu only for notes, and every choice in
                // that menu reads the note.
                if (item.type != AdcFact.Type.Note) return false;

                builder
                        .setTitle(R.string.events_action)
                        .setItems(R.array.events_action_array_note, (dialog, which) -> {
                            item.setAction(AdcFact.Action.Read);

                            listener.onEventAction(item);
                        });
            }

            builder.create().show();
        } else {
            Timber.w("Fact at position %s is null", position);
            return false;
        }

        return true;
    }

    /**
     * Plain taps do nothing for facts; only long presses lead to actions.
     */
    @Override
    public void onItemClicked(View view, int position) {

    }

    /**
     * Receives a fact after its action field has been set from the menu choice.
     */
    public interface OnEventActionListener {
        void onEventAction(AdcFact fact);
    }

}
