// Stand-in for material-calendarview 2.x com.prolificinteractive.materialcalendarview.DayViewDecorator
// (served only as a support-library build): decides which days a decoration applies to.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
