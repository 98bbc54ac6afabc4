package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlNotificationsActivityController;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class AdlNotificationsAdapter extends MmcBaseRecyclerViewAdapter<AdcNotification, AdlNotificationViewHolder> {

    private final AdlNotificationsActivityController controller;
    /**
     * A Joda pattern applied to local dates in both the title and the description.
     */
    private final String dateFormat;
    private final String timeFormat;

    public AdlNotificationsAdapter(AdcNotification[] items, AdlNotificationsActivityController controller, Context context, int layout) {
        super(items, context, layout);
        this.controller = controller;
        this.dateFormat = context.getString(R.string.notification_reminder_date_format);
        this.timeFormat = context.getString(R.string.notification_reminder_time_format);
    }

    @Override
    protected void setDefaultComparator() {
        // Compares n2 to n1, reversing the natural order, so later whenRemember values sort first.
        comparator = (n1, n2) -> n2.whenRemember.compareTo(n1.whenRemember);
    }

    @Override
    public AdlNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext())
                .inflate(viewType == 0 ? R.layout.rv_item_notification_remember : R.layout.rv_item_notification_todo,
                        parent, false);
        return new AdlNotificationViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).kind == AdcNotification.Kind.Todo ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(AdlNotificationViewHolder holder, int position) {
        AdcNotification item = data.get(position);

        holder.title.setText(buildTitle(item.whenRemember));
        holder.description.setText(buildDescription(item));
    }

    @Override
    public void removeItem(int position) {
        AdcNotification toDismiss = getItem(position);
        // A null item skips the acknowledgement, but the base removal is still called with the
        // same position.
        if (toDismiss != null) {
            controller.updateNotificationAcknowledges(toDismiss);
        }
        // The item is fetched before removal because the position no longer refers to it
        // afterwards.
        super.removeItem(position);
    }

    private String buildTitle(DateTime when) {
        // Converted to local time first, so both the date and the time parts follow the device
        // zone.
        LocalDateTime localDateTime = MmcTimeUtils.toLocal(when);
        return getContext().getString(R.string.notification_reminder_title,
                localDateTime.toString(dateFormat),
                localDateTime.toString(timeFormat));
    }

    private String buildDescription(AdcNotification n) {
        if (n.kind == AdcNotification.Kind.Todo) {
            return getContext().getString(R.string.notification_reminder_todo, n.description);
        } else {
            // remember kind
            LocalDate today = MmcTimeUtils.nowAsLocalDate();
            // todoDate
            LocalDate todoDate = MmcTimeUtils.toLocalDate(n.whenTodo);
            // todoTime
            LocalTime todoTime = MmcTimeUtils.toLocalTime(n.whenTodo);

            // Example: if today is the 10th, a whenTodo on the 10th uses the today text, the 11th
            // uses the tomorrow text, and the 12th or any earlier day uses the generic text with
            // the full date.
            if (today.equals(todoDate)) {
                return getContext().getString(R.string.notification_reminder_remember_today,
                        n.description, todoTime.toString(timeFormat));
            } else if (today.plusDays(1).equals(todoDate)) {
                return getContext().getString(R.string.notification_reminder_remember_tomorrow,
                        n.description, todoTime.toString(timeFormat));
            } else {
                return getContext().getString(R.string.notification_reminder_remember_generic,
                        n.description,
                        todoDate.toString(dateFormat),
                        todoTime.toString(timeFormat));
            }
        }
    }
}
