/*
 * Provides numeric helpers: a mean, a ratio rounded to one decimal, a population standard
 * deviation, integer percentages, and fixed-decimal formatting of a number string. The three
 * string-array helpers skip null or empty entries and return 0 when none remain. The percentage
 * helper truncates each share and then tops up the shares with the largest fractional parts.
 */
package it.norsalio.mmc.core.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MmcMathUtils {

    public static Number getAverage(String[] values) {
        if(values == null || values.length == 0)
            return 0;

        double avg = 0;
        int size = 0;

        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                size++;
                // Text that is not a number throws NumberFormatException instead of being skipped.
                avg += Double.parseDouble(value);
            }
        }

        if (size == 0)
            return 0;
        return avg / size;
    }

    public static Number getWeightedValuesCount(String[] array, int sum) {
        if(sum == 0 || array == null || array.length == 0)
            return 0;

        List<String> values = new ArrayList<>();
        for (String value : array) {
            if (!TextUtils.isEmpty(value)) {
                values.add(value);
            }
        }

        if(values.isEmpty()) return 0;
        // Ratio of non-empty entries to sum, rounded half-up to one decimal. Three entries with
        // sum 4 give 0.75, then round(7.5) = 8, then 8/10 = 0.8.
        float p = ((float) values.size()) / sum;
        float multiplier = (int) Math.pow(10.0, 1.0);
        return Math.round(p * multiplier) / multiplier;
    }

    public static Number calculateStandardDeviation(String[] itemVariabilityValues) {
        if(itemVariabilityValues == null || itemVariabilityValues.length == 0)
            return 0;

        List<String> list = new ArrayList<>();
        for(String value: itemVariabilityValues)
            if (!TextUtils.isEmpty(value))
                list.add(value);

        int size = list.size();
        if(size == 0)
            return 0;

        double sum = 0.0D;
        for(String value: list)
            sum += Double.parseDouble(value);
        double avg = sum / (float) size;

        double var = 0.0D;
        for(String value: list)
            var += Math.pow(Double.parseDouble(value) - avg, 2.0D);
        // Divides by size rather than size - 1, so this is the population deviation. For 2 and 4
        // the mean is 3, the variance is (1+1)/2 = 1, and the result is 1.0.
        var /= (double)size;

        return Math.sqrt(var);
    }

    public static int[] getPercentages(int... values) {
        if(values == null || values.length == 0)
            return values;

        float total = 0.0F;
        for(int val : values) total += val;

        List<Pair> list = new ArrayList<>(values.length);
        int sum = 0;
        for(int i = 0; i < values.length; i++) {
            float perc = ((float) values[i] / total) * 100;
            list.add(new Pair(i, perc));
            sum += (int)perc;
        }

        // hand out the rounding remainder to the largest fractional parts so the total is 100
        int diff = 100 - sum;
        // Sorts by descending fractional part, so leftover points go to the shares that truncation
        // cut the most.
        Collections.sort(list, (o1, o2) -> Float.compare(o2.getValue() % 1, o1.getValue() % 1));

        int[] perc = new int[list.size()];
        for(Pair p: list) {
            // diff drops once per entry, so only the first diff entries in sorted order gain one
            // point. For 1,1,1 each share is 33.33, the truncated sum is 99, and diff is 1, so the
            // first sorted entry becomes 34 and the result is 34,33,33.
            if(diff > 0) p.incrementValue();
            perc[p.index] = (int)p.getValue();
            --diff;
        }

        return perc;
    }

    public static String round(String value, int decimalCount) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMinimumFractionDigits(decimalCount);
        format.setMaximumFractionDigits(decimalCount);
        format.setRoundingMode(RoundingMode.HALF_UP);
        // A comma is accepted as the decimal separator, and null or empty is treated as 0. Output
        // uses US grouping, so round("1234,5", 2) gives "1,234.50".
        return format.format(new BigDecimal(TextUtils.isEmpty(value) ? String.valueOf(0) : value.replace(",", ".")));
    }

    /**
     * Keeps each entry's original position, so results can be written back in input order after
     * sorting by fraction.
     */
    private static class Pair {
        public static final Pair[] EMPTY_ARRAY = new Pair[0];
        public final int index;
        private float value;

        Pair(int index, float value) {
            this.index = index;
            this.value = value;
        }

        public float getValue() {
            return value;
        }

        void incrementValue() {
            ++value;
        }

        @Override
        public String toString() {
            return "Pair[index: " + this.index + ", value: " + value + "]";
        }
    }
}
