/*
 * Extends the shared diary row binding. The superclass constructor binds the common views first,
 * and then this class looks up the activity and meal icons by id. unbind checks and clears its own
 * fields before delegating to the base unbind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlDiarySingleBloodGlucoseViewHolder_ViewBinding extends AdlDiarySingleViewHolder_ViewBinding {
    private AdlDiarySingleBloodGlucoseViewHolder target;

    public AdlDiarySingleBloodGlucoseViewHolder_ViewBinding(AdlDiarySingleBloodGlucoseViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.motionActivity = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_4, "field 'motionActivity'", ImageView.class);
        target.meal = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_3, "field 'meal'", ImageView.class);
    }

    @Override
    public void unbind() {
        AdlDiarySingleBloodGlucoseViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.motionActivity = null;
        target.meal = null;

        // The base unbind runs last, after this class's own reference is cleared, so the shared
        // fields are released too.
        super.unbind();
    }
}
