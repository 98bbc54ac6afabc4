/*
 * Links an AdlCalendarPickerSimple's calendar field to the view with matching id, failing if it is
 * missing or the wrong type, and nulls it on unbind.
 */
package it.weltavel.app.view.custom;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import it.weltavel.app.R;

public class AdlCalendarPickerSimple_ViewBinding implements Unbinder {
    private AdlCalendarPickerSimple target;

    public AdlCalendarPickerSimple_ViewBinding(AdlCalendarPickerSimple target) {
        // Uses the picker itself as the view tree to search.
        this(target, target);
    }

    public AdlCalendarPickerSimple_ViewBinding(AdlCalendarPickerSimple target, View source) {
        this.target = target;

        target.calendarView = Utils.findRequiredViewAsType(source, R.id.dialog_calendar, "field 'calendarView'", MaterialCalendarView.class);
    }

    @Override
    public void unbind() {
        AdlCalendarPickerSimple target = this.target;
        // Throws on a second unbind, because the target is already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.calendarView = null;
    }
}
