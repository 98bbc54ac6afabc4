// Stand-in for material-calendarview 2.x com.prolificinteractive.materialcalendarview.MaterialCalendarView
// (the library is served only as a support-library build, which can't sit beside AndroidX): a
// month page of day cells with previous/next paging, a maximum date, decorators that can disable
// days, and the none/single/multiple/range selection modes of 2.x (from the layout attribute
// mcv_selectionMode, declared by the app's resources; single by default).
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Builds its page from plain views in code and pages only through the arrows; the library also
 * pages by swiping, takes a minimum date, and reads many more layout attributes than
 * mcv_selectionMode.
 */
public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;
    public static final int SELECTION_MODE_RANGE = 3;

    /**
     * Selection is shown as this fixed colour filling the cell; the library draws a selector whose
     * colour can be set through setSelectionColor or the layout.
     */
    private static final int SELECTED_COLOR = 0xFF3F51B5;

    private final List<CalendarDay> selectedDates = new ArrayList<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final State state = new State();
    private final int selectionMode;
    /**
     * Comes only from the locale here; the library also takes it from the mcv_firstDayOfWeek
     * attribute or from state().edit().setFirstDayOfWeek.
     */
    private final DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
    private final TextView previous;
    private final TextView title;
    private final TextView next;
    private final LinearLayout weeks;

    @Nullable private OnDateSelectedListener listener;
    @Nullable private CalendarDay maximumDate;
    private LocalDate currentMonth = LocalDate.now().withDayOfMonth(1);

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        selectionMode = readSelectionMode(context, attrs);

        final LinearLayout header = new LinearLayout(context);
        previous = cell(context, "\u2039");
        title = cell(context, "");
        next = cell(context, "\u203A");
        previous.setOnClickListener(v -> showMonth(currentMonth.minusMonths(1)));
        next.setOnClickListener(v -> showMonth(currentMonth.plusMonths(1)));
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);

        final LinearLayout weekDays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            weekDays.addView(cell(context, firstDayOfWeek.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault())),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays);

        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
        render();
    }

    private static int readSelectionMode(Context context, @Nullable AttributeSet attrs) {
        final int attr = context.getResources().getIdentifier("mcv_selectionMode", "attr", context.getPackageName());
        if (attrs == null || attr == 0) return SELECTION_MODE_SINGLE;
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getInt(0, SELECTION_MODE_SINGLE);
        } finally {
            a.recycle();
        }
    }

    private static TextView cell(Context context, String text) {
        final TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        view.setText(text);
        return view;
    }

    public State state() {
        return state;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        render();
    }

    public void setOnDateChangedListener(@Nullable OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** The selected days in date order. */
    @NonNull
    public List<CalendarDay> getSelectedDates() {
        return Collections.unmodifiableList(new ArrayList<>(selectedDates));
    }

    /** Deselects every day, telling the listener about each one. */
    public void clearSelection() {
        final List<CalendarDay> dates = getSelectedDates();
        selectedDates.clear();
        render();
        for (CalendarDay day : dates) dispatch(day, false);
    }

    private void showMonth(LocalDate firstOfMonth) {
        if (maximumDate != null && firstOfMonth.isAfter(maximumDate.getDate())) return;
        currentMonth = firstOfMonth;
        render();
    }

    private boolean isEnabled(CalendarDay day) {
        if (maximumDate != null && day.isAfter(maximumDate)) return false;
        final DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) decorator.decorate(facade);
        }
        return !facade.areDaysDisabled();
    }

    private void render() {
        title.setText(currentMonth.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())));
        next.setEnabled(maximumDate == null || !currentMonth.plusMonths(1).isAfter(maximumDate.getDate()));
        weeks.removeAllViews();
        LocalDate day = currentMonth;
        while (day.getDayOfWeek() != firstDayOfWeek) day = day.minusDays(1);
        for (int week = 0; week < 6; week++) {
            final LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
                final TextView view = cell(getContext(), "");
                if (day.getMonth() == currentMonth.getMonth()) {
                    final CalendarDay calendarDay = CalendarDay.from(day);
                    final boolean selected = selectedDates.contains(calendarDay);
                    view.setText(String.valueOf(day.getDayOfMonth()));
                    view.setTag(calendarDay);
                    view.setSelected(selected);
                    view.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
                    view.setEnabled(isEnabled(calendarDay));
                    view.setOnClickListener(v -> onDateClicked(calendarDay, !v.isSelected()));
                }
                row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            weeks.addView(row);
        }
    }

    private void onDateClicked(CalendarDay date, boolean nowSelected) {
        if (!isEnabled(date)) return;
        switch (selectionMode) {
            case SELECTION_MODE_NONE:
                return;
            case SELECTION_MODE_MULTIPLE:
                setSelected(date, nowSelected);
                dispatch(date, nowSelected);
                break;
            case SELECTION_MODE_RANGE:
                if (selectedDates.size() == 1 && !selectedDates.get(0).equals(date)) {
                    // The second day closes the range: every day between the two (up to the maximum) is selected.
                    final CalendarDay first = selectedDates.get(0);
                    final LocalDate from = first.isBefore(date) ? first.getDate() : date.getDate();
                    final LocalDate to = first.isBefore(date) ? date.getDate() : first.getDate();
                    selectedDates.clear();
                    for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                        if (maximumDate == null || !CalendarDay.from(d).isAfter(maximumDate)) selectedDates.add(CalendarDay.from(d));
                    }
                    // Nothing is dispatched for a completed range here; the library reports the
                    // whole range to its OnRangeSelectedListener.
                    render();
                } else {
                    // A first day, the same day again, or a new start after a complete range.
                    if (selectedDates.size() > 1) selectedDates.clear();
                    setSelected(date, nowSelected);
                    dispatch(date, nowSelected);
                }
                break;
            case SELECTION_MODE_SINGLE:
            default:
                selectedDates.clear();
                setSelected(date, true);
                dispatch(date, true);
                break;
        }
    }

    private void setSelected(CalendarDay date, boolean selected) {
        selectedDates.remove(date);
        if (selected) {
            int i = 0;
            while (i < selectedDates.size() && selectedDates.get(i).isBefore(date)) i++;
            selectedDates.add(i, date);
        }
        render();
    }

    private void dispatch(CalendarDay date, boolean selected) {
        if (listener != null) listener.onDateSelected(this, date, selected);
    }

    /** The calendar's settings; change them through {@link #edit()}. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /** Collects setting changes, applied together by {@link #commit()}. */
    public class StateBuilder {
        @Nullable private CalendarDay maximum = maximumDate;

        public StateBuilder setMaximumDate(@Nullable CalendarDay date) {
            maximum = date;
            return this;
        }

        /** Applies the settings: selected days past the maximum are dropped, the page moves back within it. */
        public void commit() {
            // Only the maximum date is set here; the library's StateBuilder also applies the
            // minimum date, the first day of the week and the calendar mode on commit.
            maximumDate = maximum;
            if (maximumDate != null) {
                final List<CalendarDay> kept = new ArrayList<>();
                for (CalendarDay day : selectedDates) if (!day.isAfter(maximumDate)) kept.add(day);
                selectedDates.retainAll(kept);
                if (currentMonth.isAfter(maximumDate.getDate())) currentMonth = maximumDate.getDate().withDayOfMonth(1);
            }
            render();
        }
    }
}
