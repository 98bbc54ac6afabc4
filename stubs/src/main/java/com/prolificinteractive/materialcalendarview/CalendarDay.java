// Stand-in for material-calendarview 2.x's com.prolificinteractive.materialcalendarview.CalendarDay
// (the library is served only as a support-library build that can't sit beside AndroidX): one day,
// backed by a ThreeTen LocalDate, month 1..12.
package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;

import org.threeten.bp.LocalDate;

public final class CalendarDay {

    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    public static CalendarDay today() {
        return new CalendarDay(LocalDate.now());
    }

    public static CalendarDay from(LocalDate date) {
        return date == null ? null : new CalendarDay(date);
    }

    public LocalDate getDate() {
        return date;
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    public boolean isAfter(@NonNull CalendarDay other) {
        return date.isAfter(other.date);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "CalendarDay{" + date + "}";
    }
}
