/*
 * Precomputes one x-axis label per timestamp, indexed by entry position. A label includes the day
 * and month only when the day differs from the previous timestamp's day, and the year only when
 * the year differs. Its "\n" line breaks are meant for the multi-line axis renderer.
 */
package it.weltavel.app.view.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

class AdlTimestampAxisFormatter extends ValueFormatter {

    private static final String timeFormat = "HH:mm";
    private static final String dateTimeFormat = "HH:mm\nd MMM";
    private static final String dateTimeYearFormat = "HH:mm\nd MMM\nYYYY";
    
    private String[] axisLabels;

    AdlTimestampAxisFormatter(List<DateTime> timestampsList) {
        axisLabels = new String[timestampsList.size()];
        createAxisLabels(timestampsList);
    }

    @Override
    public String getFormattedValue(float value) {
        String val = "";
        int index = (int) value;
        // The x value is truncated to an index, so 2.7 shows label 2 and -0.5 shows label 0.
        // Indexes outside the array yield an empty string.
        if (index >=0 && index < axisLabels.length)
            val = axisLabels[(int) value];
        return val;
    }

    private void createAxisLabels(List<DateTime> timestamps) {

        // Starting from the epoch instant normally makes the first label carry the full time, date
        // and year. Later labels then shrink to the time alone until the day or the year changes.
        LocalDateTime previousDateTime = new LocalDateTime(0);
        LocalDateTime currentDateTime;
        
        for(int i=0; i<timestamps.size(); i++) {
            currentDateTime = MmcTimeUtils.toLocal(timestamps.get(i));
            String timeString;
            if (sameYear(previousDateTime, currentDateTime)) {
                if (sameDate(previousDateTime, currentDateTime)) {
                    timeString = timeFormat;
                } else {
                    timeString = dateTimeFormat;
                }
            } else {
                timeString = dateTimeYearFormat;
            }
            axisLabels[i] = currentDateTime.toString(timeString);
            previousDateTime = currentDateTime;
        }
    }

    private boolean sameDate(LocalDateTime referenceDateTime, LocalDateTime dateTime) {
        return (referenceDateTime.toLocalDate().equals(dateTime.toLocalDate()));
    }

    private boolean sameYear(LocalDateTime referenceDateTime, LocalDateTime dateTime) {
        return (referenceDateTime.getYear() == dateTime.getYear());
    }

}
