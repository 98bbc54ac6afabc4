/*
 * Holds the title and note views of one annotation row and wires their gestures. Tapping the title
 * shows or hides the note, and the note scrolls on its own inside the list. Clicks and long
 * presses are passed to the item listener with the row's current adapter position.
 */
package it.weltavel.app.view.adapter;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;
import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

class AdlAnnotationViewHolder extends MmcBaseViewHolder {

    @BindView(R.id.annotation_title) TextView title;
    @BindView(R.id.annotation_note) TextView note;

    AdlAnnotationViewHolder(View v, MmcOnItemClickedEventListener listener) {
        super(v, listener);

        // isShown() is true only when the note and all its ancestors are visible, so a visible
        // note is hidden and anything else is shown.
        title.setOnClickListener(v1 -> note.setVisibility(note.isShown() ? View.GONE : View.VISIBLE));

        title.setOnLongClickListener(v12 -> listener.onItemLongClicked(v12, getAdapterPosition()));

        // Set up note to be scrollable when longer than scroll area
        note.setMovementMethod(new ScrollingMovementMethod());
        note.setOnTouchListener((v14, event) -> {
            // The parent list is kept from taking over the touch, so drags reach the note's own
            // scrolling. Returning false lets the movement method and click handlers still receive
            // the event.
            v14.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });

        note.setOnClickListener(v13 -> listener.onItemClicked(v13, getAdapterPosition()));
        note.setOnLongClickListener(v15 -> listener.onItemLongClicked(v15, getAdapterPosition()));
    }
}
