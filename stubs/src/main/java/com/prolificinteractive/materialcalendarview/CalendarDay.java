// Stand-in for material-calendarview 2.x com.prolificinteractive.materialcalendarview.CalendarDay
// (the library is served only as a support-library build): an immutable day on org.threeten.bp,
// months counted from 1 as in 2.x.
package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;

import org.threeten.bp.LocalDate;

public final class CalendarDay {
    private final LocalDate date;

    private CalendarDay(@NonNull LocalDate date) {
        this.date = date;
    }

    @NonNull
    public static CalendarDay today() {
        return new CalendarDay(LocalDate.now());
    }

    /**
     * A null date gives a day that holds null here, and its getters then throw; the library's from
     * returns null for a null date.
     */
    @NonNull
    public static CalendarDay from(@NonNull LocalDate date) {
        return new CalendarDay(date);
    }

    @NonNull
    public LocalDate getDate() {
        return date;
    }

    public int getYear() {
        return date.getYear();
    }

    /** 1 = January. */
    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    public boolean isBefore(@NonNull CalendarDay other) {
        return date.isBefore(other.date);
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

    @Override
    public String toString() {
        return "CalendarDay{" + getYear() + "-" + getMonth() + "-" + getDay() + "}";
    }
}
