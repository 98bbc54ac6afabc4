// Stand-in for material-calendarview 2.x's DayViewFacade (library not usable beside AndroidX): what
// a decorator may change on the days it decorates (here: disabling them).
package com.prolificinteractive.materialcalendarview;

public class DayViewFacade {

    private boolean daysDisabled;

    DayViewFacade() {
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }
}
