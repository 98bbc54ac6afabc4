// Stand-in for material-calendarview 2.x
// com.prolificinteractive.materialcalendarview.OnDateSelectedListener (served only as a
// support-library build): told when the user selects or deselects a day.
package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;

public interface OnDateSelectedListener {
    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
