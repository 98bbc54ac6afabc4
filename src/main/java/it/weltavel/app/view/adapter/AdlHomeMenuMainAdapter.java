/*
 * Renders home menu entries as text rows with an icon at the start. Click handling goes to the
 * listener given at construction, which every view holder receives. Entries are ordered by their
 * position field in ascending order.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

public class AdlHomeMenuMainAdapter extends MmcBaseRecyclerViewAdapter<AdlHomeMenuMain, AdlHomeMenuMainViewHolder> {

    /**
     * Handed unchanged to every holder created; the constructor marks it non-null.
     */
    private final MmcOnItemClickedEventListener listener;

    public AdlHomeMenuMainAdapter(AdlHomeMenuMain[] data, Context context, @LayoutRes int itemLayout, @NonNull MmcOnItemClickedEventListener listener) {
        super(data, context, itemLayout);
        this.listener = listener;
    }

    @Override
    protected void setDefaultComparator() {
        // Subtraction gives the sign of the order, for example 2 minus 3 puts MeasuresNew before
        // Annotations.
        this.comparator = (menu1, menu2) -> menu1.position - menu2.position;
    }

    @NonNull
    @Override
    public AdlHomeMenuMainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlHomeMenuMainViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(AdlHomeMenuMainViewHolder holder, int position) {
        AdlHomeMenuMain item = data.get(position);
        holder.item.setText(getContext().getString(item.label));
        // The icon takes the left slot at its intrinsic size, and the top, right and bottom slots
        // are cleared.
        holder.item.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), item.icon), null, null, null);
    }

}
