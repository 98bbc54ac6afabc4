package it.weltavel.app.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import it.weltavel.app.R;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

/**
 * Base for single-measure diary lists: date-time format and check mark are loaded once, not per
 * row.
 */
public abstract class AdlDiarySingleAdapter<VH extends AdlDiarySingleViewHolder> extends MmcBaseRecyclerViewAdapter<AdcMeasureTemplate, VH> {

    final String dateTimeFormat;
    final Drawable checkMark;

    protected AdlDiarySingleAdapter(AdcMeasureTemplate[] data, Context context, int itemLayout) {
        super(data, context, itemLayout);

        this.dateTimeFormat = getContext().getString(R.string.date_time_format_diary);
        this.checkMark = ContextCompat.getDrawable(getContext(), R.drawable.mmc_ic_check_mark);
    }

    /**
     * Set the default comparator for this adapter.
     * The default comparator is used when first building the adapter.
     * Items are sorted by time, newest first.
     */
    @Override
    protected void setDefaultComparator() {
        // Newest first, because p2 is compared with p1; a null time throws.
        comparator = (p1, p2) -> p2.getWhen().compareTo(p1.getWhen());
    }
}
