/*
 * Lets the user choose a date range in one of two ways: a preset radio button or days picked on
 * the calendar. The two listeners keep these choices exclusive, so each one clears the other.
 * radioButtonIndex records which preset is active. getInterval, getStartDate and getEndDate read
 * that index first and fall back to the calendar's selected dates. Dates come out as yyyyMMdd
 * strings, or as null when nothing is chosen.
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
import it.norsalio.mmc.core.view.custom.MmcRadioGroup;

import java.util.List;
import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.TemporalAdjusters;

public class AdlCalendarPicker extends ConstraintLayout {

    public enum DatesInterval {
        None,
        OneDay,
        Today,
        Yesterday,
        YesterdayAndToday,
        LastWeek,
        Last2Weeks,
        Last30days,
        Last90days,
        Custom
    }

    /**
     * -1 means no preset is active; 0 to 4 is the position of the checked radio button among the
     * group's children.
     */
    private int radioButtonIndex;
    @BindView(R.id.dialog_calendar) MaterialCalendarView calendarView;
    @BindView(R.id.dialog_default_intervals_choices) MmcRadioGroup defaultIntervalsChoices;

    public AdlCalendarPicker(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_date_picker, this);
        ButterKnife.bind(this);

        // Choosing a preset interval discards any manual calendar selection
        defaultIntervalsChoices.setOnCheckedChangeListener((radioGroup, id) -> {
            calendarView.clearSelection();
            radioButtonIndex = radioGroup.indexOfChild(radioGroup.findViewById(id));
        });
        // Starts with no preset, so the getters fall through to the calendar selection.
        radioButtonIndex = -1;

        calendarView.addDecorator(new DisabledDayDecorator());
        // Caps paging at the last day of the current month, so the user can show the whole month
        // but go no further; later days in it are greyed out by the decorator.
        calendarView.state().edit()
                .setMaximumDate(CalendarDay.from(CalendarDay.today().getDate().with(TemporalAdjusters.lastDayOfMonth())))
                .commit();

        // Picking a day on the calendar discards the preset interval
        calendarView.setOnDateChangedListener((calendarView, calendarDay, selected) -> {
            radioButtonIndex = -1;
            defaultIntervalsChoices.clearCheck(false);
        });
    }

    /**
     * Counts only calendar-picked days and ignores any preset.
     */
    public int getDaysCount() {
        return calendarView.getSelectedDates().size();
    }

    /**
     * An active preset maps by position: 0 Today, 1 LastWeek, 2 Last2Weeks, 3 Last30days, and any
     * higher index Last90days.
     */
    public DatesInterval getInterval() {
        if (radioButtonIndex > -1) {
            return (radioButtonIndex == 0) ? DatesInterval.Today :
                    (radioButtonIndex == 1) ? DatesInterval.LastWeek :
                            (radioButtonIndex == 2) ? DatesInterval.Last2Weeks :
                                    (radioButtonIndex == 3) ? DatesInterval.Last30days : DatesInterval.Last90days;
        }

        if (getDaysCount() == 0) return DatesInterval.None;
        LocalDate today = LocalDate.now();

        // Two-day and longer matches look only at the count and at the first and last entries of
        // the selected list. For example, 7 selected days whose last entry is today give LastWeek.
        LocalDate firstSelected = calendarView.getSelectedDates().get(0).getDate();
        if (getDaysCount() == 1) {
            if (firstSelected.equals(today)) return DatesInterval.Today;
            if (firstSelected.equals(today.minusDays(1))) return DatesInterval.Yesterday;
            return DatesInterval.OneDay;
        }

        List<CalendarDay> calendarDaysList = calendarView.getSelectedDates();
        LocalDate lastSelected = calendarDaysList.get(calendarDaysList.size() - 1).getDate();
        if (getDaysCount() == 2 && lastSelected.equals(today) && firstSelected.equals(today.minusDays(1)))
            return DatesInterval.YesterdayAndToday;

        if (getDaysCount() == 7 && lastSelected.equals(today)) return DatesInterval.LastWeek;
        if (getDaysCount() == 14 && lastSelected.equals(today)) return DatesInterval.Last2Weeks;
        if (getDaysCount() == 30 && lastSelected.equals(today)) return DatesInterval.Last30days;
        if (getDaysCount() == 90 && lastSelected.equals(today)) return DatesInterval.Last90days;

        return DatesInterval.Custom;
    }

    /**
     * Preset starts are today minus 0, 6, 13, 29 or 89 days, so each range counts today and spans
     * 1, 7, 14, 30 or 90 days. Year is unpadded while month and day get two digits, e.g. month 3
     * and day 5 become 03 and 05. Locale.US keeps the digits ASCII whatever the device locale.
     */
    public String getStartDate() {
        if (radioButtonIndex > -1) {
            LocalDate today = CalendarDay.today().getDate();

            return radioButtonIndex == 0 ? String.format(Locale.US, "%d%02d%02d", today.getYear(), today.getMonthValue(), today.getDayOfMonth()) :
                    radioButtonIndex == 1 ? String.format(Locale.US, "%d%02d%02d", today.minusDays(6).getYear(), today.minusDays(6).getMonthValue(), today.minusDays(6).getDayOfMonth()) :
                            radioButtonIndex == 2 ? String.format(Locale.US, "%d%02d%02d", today.minusDays(13).getYear(), today.minusDays(13).getMonthValue(), today.minusDays(13).getDayOfMonth()) :
                                    radioButtonIndex == 3 ? String.format(Locale.US, "%d%02d%02d", today.minusDays(29).getYear(), today.minusDays(29).getMonthValue(), today.minusDays(29).getDayOfMonth())
                                            : String.format(Locale.US, "%d%02d%02d", today.minusDays(89).getYear(), today.minusDays(89).getMonthValue(), today.minusDays(89).getDayOfMonth());
        }

        List<CalendarDay> calendarDaysList = calendarView.getSelectedDates();
        // Returns null when there is neither a preset nor a picked day.
        if (calendarDaysList.size() == 0) return null;
        CalendarDay firstSelected = calendarDaysList.get(0);

        return String.format(Locale.US, "%d%02d%02d", firstSelected.getYear(), firstSelected.getMonth(), firstSelected.getDay());
    }

    /**
     * Every preset ends today; otherwise the end is the last entry of the selected list, or null
     * if nothing is selected.
     */
    public String getEndDate() {
        if (radioButtonIndex > -1) {
            CalendarDay today = CalendarDay.today();
            return String.format(Locale.US, "%d%02d%02d", today.getYear(), today.getMonth(), today.getDay());
        }

        List<CalendarDay> calendarDaysList = calendarView.getSelectedDates();
        if (calendarDaysList.size() == 0) return null;
        CalendarDay lastSelected = calendarDaysList.get(calendarDaysList.size() - 1);

        return String.format(Locale.US, "%d%02d%02d", lastSelected.getYear(), lastSelected.getMonth(), lastSelected.getDay());
    }

    // Disables every day after today
    private static class DisabledDayDecorator implements DayViewDecorator {
        /**
         * Fixed when the decorator is created, so the cut-off does not move while this picker is
         * open.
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
