/*
 * Shows live measure readings in a list, one row per measure type, and tints each row by its
 * threshold state. The constructor picks a horizontal row layout for short lists and indexes the
 * base list's items by measure type. updateItems then changes those same item objects in place
 * from incoming measures and notifies the list, and clearItems blanks them. The map and the base
 * list refer to the same objects, so an update through the map is what the list shows.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

import java.util.EnumMap;
import java.util.List;
import java.util.Objects;

public class AdlTelemetryContinuousAdapter extends MmcBaseRecyclerViewAdapter<AdlTelemetryContinuousItem, AdlTelemetryContinuousViewHolder> {

    /**
     * Maps an engine measure type to its row item. Each key is converted from the item's view type
     * through its key, so two items with the same key leave only the later one in the map.
     */
    private final EnumMap<AdcMeasure.Type, AdlTelemetryContinuousItem> itemsMap = new EnumMap<>(AdcMeasure.Type.class);

    public AdlTelemetryContinuousAdapter(final AdlTelemetryContinuousItem[] array, final Context context) {

        // Three items pick the horizontal layout. Four or more items, or a null array, pick the
        // vertical one.
        super(array, context, (array != null && array.length < 4) ? R.layout.rv_item_telemetry_continuous_horizontal : R.layout.rv_item_telemetry_continuous_vertical);
        final List<AdlTelemetryContinuousItem> data = getItems();
        if (data != null && !data.isEmpty()) {
            for (final AdlTelemetryContinuousItem item : data) {
                itemsMap.put(AdcMeasure.Type.fromKey(item.type.key), item);
            }
        }
    }

    @Override
    protected void setDefaultComparator() {
        // No comparator needed here
    }

    @Override
    public AdlTelemetryContinuousViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlTelemetryContinuousViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdlTelemetryContinuousViewHolder holder, final int position) {

        final AdlTelemetryContinuousItem item = data.get(position);
        holder.measureLabel.setText(item.type.labelShort);
        holder.measureUnit.setText(item.unit.label);
        holder.measureValue.setText(item.getValue());
        // Alarm colour when the threshold reports alarm, notify colour for any other threshold,
        // transparent when there is none. requireNonNull only repeats the hasThreshold check.
        holder.measureItem.setBackgroundColor(ContextCompat.getColor(getContext(),
                item.hasThreshold() ? (Objects.requireNonNull(item.getThreshold()).isAlarm() ? R.color.measure_alarm : R.color.measure_notify) : R.color.transparent));
   }

    public void updateItems(final List<AdcMeasure> data) {
        // Index of the last matched item. It is used only when exactly one measure arrives.
        int found = -1;
        for (final AdcMeasure measure : data) {
            final AdlTelemetryContinuousItem item = itemsMap.get(measure.type);
            if (item != null) {
                item.setThreshold(measure.threshold);
                item.setValue(AdcMeasureView.showValue(measure));
                // indexOf relies on the item's equals, which compares type and unit.
                found = this.data.indexOf(item);
            }
        }
        // More than one measure refreshes the whole list; a single measure refreshes only its row.
        if (data.size() > 1) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(found);
        }
    }

    @Override
    public void clearItems() {
        // Resets the value and threshold so rows show blank on a transparent background, while
        // keeping the items for the next update.
        for (final AdlTelemetryContinuousItem item : data) {
            item.setValue(null);
            item.setThreshold(null);
        }
        notifyDataSetChanged();
    }

}
