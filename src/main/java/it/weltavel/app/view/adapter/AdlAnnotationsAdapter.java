package it.weltavel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcAnnotation;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import timber.log.Timber;

/**
 * An adapter to use when showing the list of annotations.
 * It also reacts when a long-press gesture is performed on an annotation.
 *
 * @see AdcAnnotation
 * @see View
 */
public class AdlAnnotationsAdapter extends MmcBaseRecyclerViewAdapter<AdcAnnotation, AdlAnnotationViewHolder>
        implements MmcOnItemClickedEventListener {

    /**
     * Interface to handle the callback from the adapter.
     *
     * @see AlertDialog
     * @see AdcAnnotation
     */
    public interface OnAnnotationActionListener {

        /**
         * Called when the user picks the first menu entry.
         */
        void onAnnotationUpdate(AdcAnnotation annotation);

        /**
         * Called when the user picks the second menu entry.
         */
        void onAnnotationDelete(AdcAnnotation annotation);

    }

    private final OnAnnotationActionListener listener;

    /**
     * Constructor.
     *
     * @param data    the data set to show.
     * @param context the Android application context.
     */
    public AdlAnnotationsAdapter(AdcAnnotation[] data, Context context, int itemLayout, OnAnnotationActionListener listener) {
        // The adapter is its own item listener for every holder, so long-clicks reach
        // onItemLongClicked below.
        super(data, context, itemLayout);
        this.listener = listener;
    }

    /**
     * Set the default comparator for this adapter.
     * The default comparator is used when first building the adapter.
     * Items are sorted by date, newest first.
     */
    @Override
    protected void setDefaultComparator() {
        // Arguments are swapped so the later date sorts first; a null date throws.
        this.comparator = (annotation, annotation2) -> annotation2.date.compareTo(annotation.date);
    }

    /**
     * Return the view holder to show.
     *
     * @param parent   the parent ViewGroup.
     * @param viewType the view type.
     * @return a MmcBaseRecyclerViewHolder for the view item.
     * @see MmcBaseViewHolder
     * @see ViewGroup
     */
    @Override
    public AdlAnnotationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        // Passes this adapter, not the outside listener, so the adapter can build the action
        // dialog itself.
        return new AdlAnnotationViewHolder(view, this);
    }

    /**
     * Bind the item to the view at same position.
     *
     * @param holder   the default base view holder.
     * @param position the position of the item.
     * @see MmcBaseViewHolder
     */
    @Override
    public void onBindViewHolder(AdlAnnotationViewHolder holder, int position) {

        // Get the data model based on position
        AdcAnnotation item = data.get(position);

        // Both parts come from the same insertDt, so the title shows the insert time, not the
        // annotation date used for sorting.
        LocalDate date = MmcTimeUtils.toLocalDate(item.insertDt);
        LocalTime time = MmcTimeUtils.toLocalTime(item.insertDt);
        holder.title.setText(getContext().getString(R.string.annotation_title, item.operatorName, date.toString(getContext().getString(R.string.date_format_diary)),
                time.toString(getContext().getString(R.string.mmc_time_format))));
        // Rows are reused, so the note is collapsed on every bind; otherwise a note expanded
        // earlier would show on another item.
        holder.note.setVisibility(View.GONE);
        holder.note.setText(item.getNote());
    }

    @Override
    public boolean onItemLongClicked(View itemView, int position) {
        // The position comes from getAdapterPosition() and may be NO_POSITION (-1) while the list
        // is changing.
        final AdcAnnotation annotation = data.get(position);

        if (annotation != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.dialog_annotation_title)
                    .setItems(R.array.annotation_action_array, (dialog, which) -> {
                        // Indexes follow the order of annotation_action_array: 0 edits, 1 deletes.
                        // Reordering that array changes which action runs.
                        switch (which) {
                            case 0:
                                Timber.d("Edit the annotation.");
                                listener.onAnnotationUpdate(annotation);
                                break;
                            case 1:
                                Timber.d("Delete the annotation.");
                                listener.onAnnotationDelete(annotation);
                                break;
                            default:
                                Timber.d("Default");
                        }

                    });

            builder.create().show();

            // True consumes the long-press; false lets the system treat it as unhandled.
            return true;
        } else {
            Timber.w("Annotation at position %s is null", position);
            return false;
        }
    }

    /**
     * Short clicks on an annotation trigger no action.
     */
    @Override
    public void onItemClicked(View itemView, int position) {
        //Nothing to do here.
    }
}
