// Stand-in for material-calendarview 2.x's DayViewDecorator (library not usable beside AndroidX):
// decides which days a decoration applies to.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
