/*
 * Links an AdlCalendarPicker's calendar and preset radio group to the views with matching ids.
 * Binding fails on a missing or wrongly typed view, and unbind nulls both fields.
 */
package it.weltavel.app.view.custom;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.custom.MmcRadioGroup;

public class AdlCalendarPicker_ViewBinding implements Unbinder {
    private AdlCalendarPicker target;

    public AdlCalendarPicker_ViewBinding(AdlCalendarPicker target) {
        // Searches the picker's own children for both views.
        this(target, target);
    }

    public AdlCalendarPicker_ViewBinding(AdlCalendarPicker target, View source) {
        this.target = target;

        target.calendarView = Utils.findRequiredViewAsType(source, R.id.dialog_calendar, "field 'calendarView'", MaterialCalendarView.class);
        target.defaultIntervalsChoices = Utils.findRequiredViewAsType(source, R.id.dialog_default_intervals_choices, "field 'defaultIntervalsChoices'", MmcRadioGroup.class);
    }

    @Override
    public void unbind() {
        AdlCalendarPicker target = this.target;
        // A repeated unbind throws, since the target reference was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.calendarView = null;
        target.defaultIntervalsChoices = null;
    }
}
