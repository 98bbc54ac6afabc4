// Stand-in for material-calendarview 2.x com.prolificinteractive.materialcalendarview.DayViewFacade
// (served only as a support-library build): collects what a decorator sets on a day; here only
// whether the day is disabled.
package com.prolificinteractive.materialcalendarview;

public class DayViewFacade {
    private boolean daysDisabled;

    DayViewFacade() {
    }

    /** A disabled day is shown greyed and cannot be selected. */
    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }
}
