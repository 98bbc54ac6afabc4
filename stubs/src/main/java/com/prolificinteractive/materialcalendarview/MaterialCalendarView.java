// Stand-in for material-calendarview 2.x's MaterialCalendarView (the library is served only as a
// support-library build that can't sit beside AndroidX): the days of the current month as a grid of
// tappable cells, single selection, decorators that disable days, and a maximum date.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.YearMonth;

import java.util.ArrayList;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView title;
    private final GridLayout grid;
    private YearMonth month = YearMonth.now();
    private CalendarDay maximumDate;
    private CalendarDay selected;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(title);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
        build();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        build();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public StateBuilder state() {
        return new StateBuilder();
    }

    /** One cell per day of the shown month, tagged with its CalendarDay. */
    private void build() {
        title.setText(month.toString());
        grid.removeAllViews();
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            final CalendarDay day = CalendarDay.from(month.atDay(d));
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) decorator.decorate(facade);
            }
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setGravity(Gravity.CENTER);
            cell.setTag(day);
            cell.setSelected(day.equals(selected));
            cell.setEnabled(!facade.areDaysDisabled() && (maximumDate == null || !day.isAfter(maximumDate)));
            cell.setOnClickListener(v -> {
                if (v.isEnabled()) onDayClicked(day);
            });
            grid.addView(cell);
        }
    }

    /** Tapping the selected day deselects it; the listener hears both. */
    private void onDayClicked(CalendarDay day) {
        boolean select = !day.equals(selected);
        selected = select ? day : null;
        build();
        if (listener != null) listener.onDateSelected(this, day, select);
    }

    public class StateBuilder {
        private CalendarDay max = maximumDate;

        public StateBuilder edit() {
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            max = day;
            return this;
        }

        public void commit() {
            maximumDate = max;
            build();
        }
    }
}
