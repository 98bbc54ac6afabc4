// Stand-in for material-calendarview 2.x's OnDateSelectedListener (library not usable beside AndroidX).
package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;

public interface OnDateSelectedListener {

    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
