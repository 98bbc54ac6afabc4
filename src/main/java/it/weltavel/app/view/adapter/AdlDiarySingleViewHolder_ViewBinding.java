/*
 * Fills the shared diary row fields from the item view and clears them again. Each lookup fails
 * with an exception naming the field when the ID is missing or the view has another type. unbind
 * can run only once.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlDiarySingleViewHolder_ViewBinding implements Unbinder {
    private AdlDiarySingleViewHolder target;

    public AdlDiarySingleViewHolder_ViewBinding(AdlDiarySingleViewHolder target, View source) {
        this.target = target;

        target.dateTime = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_date_time, "field 'dateTime'", TextView.class);
        target.medication = Utils.findRequiredViewAsType(source, R.id.diary_item_medication, "field 'medication'", ImageView.class);
        target.measure1 = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_1, "field 'measure1'", TextView.class);
    }

    @Override
    public void unbind() {
        AdlDiarySingleViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the target before clearing the fields makes any later unbind call fail at the
        // null check above.
        this.target = null;

        target.dateTime = null;
        target.medication = null;
        target.measure1 = null;
    }
}
