/*
 * Holds the views of one goal row: a tab bar, date and amount labels with their values, a gauge
 * and a measure icon. Binding by the annotated ids fills the fields, and the goals adapter
 * rewrites them on each bind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;

import pl.pawelkleczkowski.customgauge.CustomGauge;

class AdlGoalViewHolder extends MmcBaseViewHolder {

    /**
     * Fields are package-private so that the binding class in the same package can assign and
     * clear them directly.
     */
    @BindView(R.id.goal_tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.goal_measure_label)
    TextView measureLabel;
    @BindView(R.id.goal_date_label)
    TextView dateLabel;
    @BindView(R.id.goal_date_value)
    TextView dateValue;
    @BindView(R.id.goal_amount_label)
    TextView amountLabel;
    @BindView(R.id.goal_amount_value)
    TextView amountValue;
    @BindView(R.id.goal_gauge_item)
    CustomGauge gauge;
    @BindView(R.id.goal_measure_icon)
    ImageView measureIcon;

    AdlGoalViewHolder(@NonNull View itemView) {
        super(itemView);
    }

}
