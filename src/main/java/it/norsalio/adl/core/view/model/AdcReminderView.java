/*
 * Turns an AdcReminder into one localized sentence that says when it fires. show picks a format
 * string by checking, in this order, a single day, week filtering, a day interval and the plain
 * multi-day case. It fills the string with pieces from the helpers: relative or formatted dates, a
 * date range, weekday names and comma-joined times, all built from patterns and words in string
 * resources.
 */
package it.norsalio.adl.core.view.model;

import android.content.Context;
import android.text.TextUtils;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.model.AdcReminder;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class AdcReminderView {

    private static final String COMMA = ", ";

    public static String show(AdcReminder reminder, Context ctx) {
        // Only this branch passes the finished sentence through capitalize, which upper-cases its
        // first character.
        if (reminder.isSingleDay()) {
            return capitalize(ctx.getString(R.string.adc_reminder_singleDay,
                    computeDate(reminder.getBeginDate(), ctx),
                    computeTimes(reminder.getTimes(), ctx)));
        } else if (reminder.isWeekFiltered()) {
            // requireNonNull makes a week-filtered reminder with no days array fail here with
            // NullPointerException; exclusion decides whether the selected or the excluded days
            // are listed.
            final boolean exclusion = showExcludedDaysOfWeek(Objects.requireNonNull(reminder.getDaysOfWeek()));
            return ctx.getString(exclusion ?
                            R.string.adc_reminder_multipleDays_weekFiltering_excluded : R.string.adc_reminder_multipleDays_weekFiltering_selected
                    , computeDates(reminder, ctx)
                    , computeDaysOfWeek(reminder.getDaysOfWeek(), exclusion, ctx)
                    , computeTimes(reminder.getTimes(), ctx));
        } else if (reminder.hasDateInterval()) {
            return ctx.getString(R.string.adc_reminder_multipleDays_daysInt,
                    computeDates(reminder, ctx),
                    reminder.getDateInt(),
                    computeTimes(reminder.getTimes(), ctx));
        } else {
            return ctx.getString(R.string.adc_reminder_multipleDays,
                    computeDates(reminder, ctx),
                    computeTimes(reminder.getTimes(), ctx));
        }
    }

    private static String capitalize(String s) {
        // Empty input is returned unchanged, since setCharAt(0) would throw on it.
        if (s.length() == 0) return s;
        StringBuilder first = new StringBuilder(s);
        first.setCharAt(0, Character.toUpperCase(first.charAt(0)));
        return first.toString();
    }

    private static String computeDate(LocalDate date, Context ctx) {
        // Compares against today taken from MmcTimeUtils.now(), so the same date reads as tomorrow
        // on one day and today on the next. Any other date uses the resource date pattern.
        final LocalDate today = new LocalDate(MmcTimeUtils.now());
        if (date.equals(today)) {
            return ctx.getString(R.string.adc_reminder_today);
        } else if (date.equals(today.plusDays(1))) {
            return ctx.getString(R.string.adc_reminder_tomorrow);
        } else if (date.equals(today.minusDays(1))) {
            return ctx.getString(R.string.adc_reminder_yesterday);
        } else {
            return date.toString(ctx.getString(R.string.adc_reminder_date_format));
        }
    }

    private static String computeDates(AdcReminder reminder, Context ctx) {
        String dates = computeDate(reminder.getBeginDate(), ctx);
        if (reminder.hasEndDate()) {
            // The end date gets the same relative wording as the begin date, for example a range
            // from today to tomorrow.
            dates += " " + ctx.getString(R.string.adc_reminder_multipleDays_to, computeDate(Objects.requireNonNull(reminder.getEndDate()), ctx));
        }
        return dates;
    }

    private static String computeDaysOfWeek(boolean[] days, boolean exclusion, Context ctx) {
        List<String> daysOfWeek = new ArrayList<>();
        final String[] daysName = ctx.getResources().getStringArray(R.array.adc_reminder_days_of_week);
        for (int d = 0; d < days.length; d++) {
            final boolean day = days[d];
            // XOR: when exclusion is false a day is listed if it is set, and when exclusion is
            // true it is listed if it is unset. Index d pairs with daysName[d], so days must not
            // be longer than the names array.
            if (day ^ exclusion) {
                daysOfWeek.add(daysName[d]);
            }
        }
        return TextUtils.join(COMMA, daysOfWeek);
    }

    private static boolean showExcludedDaysOfWeek(boolean[] daysOfWeek) {
        int i = 0;
        for (boolean day : daysOfWeek) {
            i += day ? 1 : 0;
        }
        // More than four selected days flips to listing the unselected ones; for example five of
        // seven selected lists the other two, while four or fewer lists the selected days.
        return i > 4;
    }

    private static String computeTimes(LocalTime[] times, Context ctx) {
        String[] timeF = new String[times.length];
        for (int l = 0; l < times.length; l++) {
            // Each time is formatted with the resource time pattern, and the results are joined
            // with a comma and a space.
            timeF[l] = times[l].toString(ctx.getString(R.string.adc_reminder_time_format));
        }
        return TextUtils.join(COMMA, timeF);
    }
}
