/*
 * Shows metering templates as a list in which taps toggle a selection that the adapter keeps
 * itself. A tap reaches onItemClicked through the view holder. It updates selectedItems, shows or
 * hides the floating action button, and rebinds every row so backgrounds match the selection.
 * Location may be selected next to one other template, but picking any other template drops the
 * previous one. getSelectedItems moves Location to the end before returning the internal list
 * itself.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.weltavel.app.R;
import it.norsalio.adl.core.view.model.AdcMeteringTemplateView;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

import java.util.ArrayList;
import java.util.List;

public class AdlMeteringTemplatesAdapter extends
        MmcBaseRecyclerViewAdapter<AdcMeteringTemplateView.Template, AdlMeteringTemplateViewHolder>
        implements MmcOnItemClickedEventListener {

    private final Drawable standardBg;
    private final Drawable selectedBg;

    private final FloatingActionButton fab;

    /**
     * Holds at most two entries with no duplicates, because every add is guarded by a contains
     * check or a clear: Location plus at most one other template.
     */
    private final List<AdcMeteringTemplateView.Template> selectedItems;

    /**
     * Stays null until the adapter is attached; until then the scroll after a selection is
     * skipped.
     */
    private RecyclerView recyclerView;

    public AdlMeteringTemplatesAdapter(AdcMeteringTemplateView.Template[] items, Context context, int layout,
            FloatingActionButton fab) {
        super(items, context, layout);

        this.standardBg = ContextCompat.getDrawable(getContext(), R.drawable.bg_list_item_dark);
        this.selectedBg = ContextCompat.getDrawable(getContext(), R.drawable.bg_list_item_selected);

        this.fab = fab;

        this.selectedItems = new ArrayList<>();
    }

    @Override
    public AdlMeteringTemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlMeteringTemplateViewHolder(view, this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(AdlMeteringTemplateViewHolder holder, int position) {
        AdcMeteringTemplateView.Template item = data.get(position);

        // The background is chosen from selectedItems on every bind, so the notifyDataSetChanged
        // call in onItemClicked is what brings the highlights up to date.
        holder.itemView.setBackground(selectedItems.contains(item) ? selectedBg : standardBg);

        // item.view.label and item.view.icon are resource ids, resolved here through the context.
        holder.label.setText(getContext().getString(item.view.label));
        holder.label.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(getContext(), item.view.icon),
                null, null, null);
    }

    @Override
    public void onItemClicked(View view, int position) {
        AdcMeteringTemplateView.Template item = getItem(position);

        // A null item leaves the selection, the button and the rows untouched.
        if (item != null) {

            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                // if 'Location' was already selected,
                // keep it in the top position of the list
                boolean forceLocationOnTop = selectedItems.contains(AdcMeteringTemplateView.Template.Location);

                // if the new item is a 'real' template...
                // ...unselect the others
                if (item != AdcMeteringTemplateView.Template.Location) {
                    // Example: with [Location, A] selected, tapping B sets the flag, clears the
                    // list, then adds Location and B, giving [Location, B]. Tapping Location with
                    // [A] selected skips the clear and gives [A, Location].
                    selectedItems.clear();
                }

                if (forceLocationOnTop) {
                    selectedItems.add(AdcMeteringTemplateView.Template.Location);
                }

                selectedItems.add(item);
            }

            // The button shows only when some template other than Location is selected; Location
            // on its own hides it.
            if (selectedItems.isEmpty() ||
                    (selectedItems.size() == 1 &&
                    selectedItems.contains(AdcMeteringTemplateView.Template.Location))) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
                if (recyclerView != null) {
                    // Scrolling to the tapped row keeps it on screen once the button appears.
                    recyclerView.scrollToPosition(position);
                }
            }

            // Every row is rebound because a single tap can change the backgrounds of up to three
            // rows.
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClicked(View view, int position) {
        // Returning false leaves long taps unconsumed.
        return false;
    }

    public List<AdcMeteringTemplateView.Template> getSelectedItems() {
        // just reorder the items in order to move 'Location' to the last position of the list
        if (selectedItems.contains(AdcMeteringTemplateView.Template.Location)) {
            selectedItems.remove(AdcMeteringTemplateView.Template.Location);
            selectedItems.add(AdcMeteringTemplateView.Template.Location);
        }
        return selectedItems;
    }

    @Override
    protected void setDefaultComparator() {
        // no sort required
    }

}
