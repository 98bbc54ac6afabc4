/*
 * Binds goal rows. Each row shows the goal's measure icon and label, and a gauge whose point size
 * follows the goal's percentage. The gauge colours flag a goal past its end date that missed its
 * target. A two-tab panel switches between the end and start date and value. Values are formatted
 * through a measure model derived from the goal, while the unit label comes from the app-wide
 * model's default measure for the goal type. Goals are sorted with the latest end date first.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcGoal;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

import java.util.Objects;

public class AdlGoalsAdapter extends MmcBaseRecyclerViewAdapter<AdcGoal, AdlGoalViewHolder> {

    /**
     * Scale from percent to gauge point size: 360 divided by 100, so roughly 3.6 per percent and a
     * full goal near 360.
     */
    private static final float TO_DEGREE = 360f / 100f;
    /**
     * Fetched from app state when the adapter is built and used here only to pick the unit label.
     */
    private final AdcMeasureModel settingsModel = AdcAppState.getMeasureModel();
    /**
     * Colours are resolved once in the constructor so that binding does no colour lookups.
     */
    private final int colorAlarm;
    private final int colorNormal;
    private final int colorBg;

    public AdlGoalsAdapter(AdcGoal[] data, Context context, int itemLayoutId) {
        super(data, context, itemLayoutId);
        this.colorAlarm = ContextCompat.getColor(context, R.color.gauge_point_alarm);
        this.colorNormal = ContextCompat.getColor(context, R.color.gauge_point_normal);
        this.colorBg = ContextCompat.getColor(context, R.color.gauge_stroke);
    }

    @NonNull
    @Override
    public AdlGoalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlGoalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdlGoalViewHolder holder, int position) {
        final AdcGoal goal = data.get(position);
        // Formatting model for this goal; the tab listener below captures it so that both tabs
        // format values the same way.
        final AdcMeasureModel.Measure model = AdcMeasureModel.fromGoal(goal);
        holder.gauge.invalidate();
        final AdcMeasureView.Type type = AdcMeasureView.Type.fromKey(goal.type.key);
        // The unit follows the default measure of the goal type in the app-wide model, not the
        // goal's own model.
        final String unit = getContext().getString(AdcMeasureView.Unit.fromKey(settingsModel.getMeasureFromDefaultModel(goal.type).unit.key).label);
        String value = AdcMeasureView.showValue(model, goal.getValueEnd());

        // Gauge style
        if (MmcTimeUtils.nowAsLocalDate().compareTo(goal.getWhenEnd()) > 0) {
            // Reached only when today is strictly after the end date; a goal still at 0 percent
            // then turns the stroke and both point ends to the alarm colour.
            if (goal.getPercentage() == 0) {
                holder.gauge.setStrokeColor(colorAlarm);
                holder.gauge.setPointStartColor(colorAlarm);
                holder.gauge.setPointEndColor(colorAlarm);
            } else {
                holder.gauge.setStrokeColor(colorBg);
                holder.gauge.setPointStartColor(colorNormal);
                // An overdue goal that progressed but stayed under 100, for example 60, ends in
                // the alarm colour; at 100 or more it stays normal.
                holder.gauge.setPointEndColor(goal.getPercentage() < 100 ? colorAlarm : colorNormal);
            }
        } else {
            // Up to and including the end date, the colours are normal whatever the percentage.
            holder.gauge.setStrokeColor(colorBg);
            holder.gauge.setPointStartColor(colorNormal);
            holder.gauge.setPointEndColor(colorNormal);
        }
        // The int cast truncates the product, so any fraction is dropped rather than rounded.
        holder.gauge.setPointSize((int) (TO_DEGREE * goal.getPercentage()));

        holder.measureIcon.setImageResource(type.icon);
        holder.measureLabel.setText(type.label);
        holder.dateLabel.setText(R.string.goal_date_end);
        holder.dateValue.setText(goal.getWhenEnd().toString(getContext().getString(R.string.mmc_date_format)));
        holder.amountLabel.setText(R.string.goal_value_end);
        // goal_text combines the formatted value and the unit label.
        holder.amountValue.setText(getContext().getString(R.string.goal_text, value, unit));

        // Holders are reused, so old listeners must go; otherwise a recycled row would also run
        // listeners capturing an earlier goal and could show that goal's data.
        holder.tabLayout.clearOnTabSelectedListeners();
        holder.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the end date and value; any other tab shows the start date and
                // value.
                if (tab.getPosition() == 0) {
                    holder.dateLabel.setText(R.string.goal_date_end);
                    holder.dateValue.setText(goal.getWhenEnd().toString(getContext().getString(R.string.mmc_date_format)));
                    holder.amountLabel.setText(R.string.goal_value_end);
                    String value = AdcMeasureView.showValue(model, goal.getValueEnd());
                    holder.amountValue.setText(getContext().getString(R.string.goal_text, value, unit));
                } else {
                    holder.dateLabel.setText(R.string.goal_date_start);
                    holder.dateValue.setText(goal.getWhenStart().toString(getContext().getString(R.string.mmc_date_format)));
                    holder.amountLabel.setText(R.string.goal_value_start);
                    String value = AdcMeasureView.showValue(model, goal.getValueStart());
                    holder.amountValue.setText(getContext().getString(R.string.goal_text, value, unit));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });

        // Resets a recycled row to tab 0. If tab 0 is already selected, TabLayout reports a
        // reselection rather than a selection, which is why the end values are also set directly
        // above. Throws if the layout has no tabs.
        Objects.requireNonNull(holder.tabLayout.getTabAt(0)).select();

    }

    @Override
    protected void setDefaultComparator() {
        // Arguments are swapped so that later end dates sort first.
        this.comparator = (goal1, goal2) -> goal2.getWhenEnd().compareTo(goal1.getWhenEnd());
    }

}
