/*
 * Lets the user pick a single day, shown in the same way as the range picker: paging stops at the
 * end of the current month and days after today are disabled. The date-change listener stores the
 * most recent day, and getSelectedDate turns it into a Joda LocalDate.
 */
package it.weltavel.app.view.custom;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import it.weltavel.app.R;

import org.joda.time.LocalDate;
import org.threeten.bp.temporal.TemporalAdjusters;

public class AdlCalendarPickerSimple extends ConstraintLayout {

    @BindView(R.id.dialog_calendar) MaterialCalendarView calendarView;
    /**
     * Stays null until the first date-change event.
     */
    private CalendarDay selectedDay;

    public AdlCalendarPickerSimple(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_date_picker_simple, this);
        ButterKnife.bind(this);

        calendarView.addDecorator(new DisabledDayDecorator());
        calendarView.state().edit()
                .setMaximumDate(CalendarDay.from(CalendarDay.today().getDate().with(TemporalAdjusters.lastDayOfMonth())))
                .commit();

        // Records the day of every change event without consulting the selected flag, so the day
        // last touched is the one kept.
        calendarView.setOnDateChangedListener((calendarView, calendarDay, selected) -> selectedDay = calendarDay);
    }

    public LocalDate getSelectedDate() {
        // Returns null if the user never touched the calendar; otherwise copies year, month and
        // day one by one into the Joda type.
        return selectedDay == null ? null : new LocalDate(selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDay());
    }

    // Disables every day after today
    private static class DisabledDayDecorator implements DayViewDecorator {
        /**
         * Captured when the decorator is created, so the cut-off does not move while this picker
         * is open.
         */
        private final CalendarDay today = CalendarDay.today();

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return day.isAfter(today);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }

}
