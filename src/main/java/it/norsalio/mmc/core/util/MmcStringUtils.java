/*
 * Collects string helpers for form input and display. It holds regex patterns for identifiers and
 * secrets, a non-empty check that flags an EditText, and HTML parsing that picks the call matching
 * the Android version. It also converts maps to text, splits strings into fixed-size chunks, and
 * parses a bracketed list into longs.
 */
package it.norsalio.mmc.core.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import it.norsalio.mmc.core.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MmcStringUtils {

    public static final Pattern PATTERN_ID_EMAIL = Patterns.EMAIL_ADDRESS;
    public static final Pattern PATTERN_SECRET_PASSWORD =
            Pattern.compile("^.{8,}$", Pattern.DOTALL); // at least 8 characters
    public static final Pattern PATTERN_ID_NUMERIC_8 =
            Pattern.compile("^\\d{8}$"); // exact 8 digits [0-9]
    public static final Pattern PATTERN_SECRET_PIN_4_MORE =
            Pattern.compile("^\\d{4,}$"); // 4 digits [0-9] or more
    public static final Pattern PATTERN_ID_ALPHANUMERIC =
            Pattern.compile("^[a-zA-Z0-9]{8,20}$"); // alphanumeric [a-zA-Z0-9] from 8 to 20 characters

    public static boolean isNotEmpty(EditText editText, Context context) {
        boolean valid;
        // Clears any earlier error first, so a field that is now filled no longer shows one.
        editText.setError(null);
        String text = editText.getText().toString();
        // Assigns and tests in one step. valid is true here when the text is empty, so the method
        // returns its negation.
        if (valid = TextUtils.isEmpty(text)) {
            editText.setError(context.getString(R.string.mmc_edit_text_error_empty_field));
            editText.requestFocus();
        }
        return !valid;
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static boolean matches(String field, Pattern pattern) {
        // Trims before matching, so surrounding spaces do not make a pattern fail. field must be
        // non-null.
        return pattern.matcher(field.trim()).matches();
    }

    public static <K,V> String mapToString(Map<K,V> map) {
        if(map.values().size() == 0) return "";
        StringBuilder stringBuilder = new StringBuilder();
        Set<Map.Entry<K,V>> entrySet = map.entrySet();
        Iterator<Map.Entry<K,V>> iterator = entrySet.iterator();
        Map.Entry<K,V> entry;
        while(iterator.hasNext()) {
            entry = iterator.next();
            // Writes entries as key="value" joined by ", " in the map's iteration order, so a=1
            // and b=2 give a="1", b="2".
            stringBuilder.append(entry.getKey()).append('=').append('"').append(entry.getValue()).append('"');
            if(iterator.hasNext()) stringBuilder.append(',').append(' ');
        }
        return stringBuilder.toString();
    }

    public static String[] splitStringEvery(String s, int interval) {
        // The chunk count is the length divided by interval, rounded up. A 10-character string
        // with interval 4 gives 3 chunks of 4, 4 and 2 characters.
        int arrayLength = (int) Math.ceil(((s.length() / (double)interval)));
        String[] result = new String[arrayLength];
        int j = 0;
        int lastIndex = result.length - 1;
        for (int i = 0; i < lastIndex; i++) {
            result[i] = s.substring(j, j + interval);
            j += interval;
        } //Add the last bit
        result[lastIndex] = s.substring(j);
        return result;
    }

    public static long[] fromStringToLongs(String toplace) {
        // A two-character input such as "[]" yields an empty array. Otherwise the text between the
        // first [ and the first ] is split on commas and each part is trimmed and parsed, so "[1,
        // 2]" gives 1 and 2.
        if(toplace.length() == 2) return new long[] {};
        String[] stringedLongs = toplace.substring(toplace.indexOf("[")+1, toplace.indexOf("]")).split(",");
        long[] places = new long[stringedLongs.length];
        for(int st = 0; st < places.length; st++) {
            places[st] = Long.parseLong(stringedLongs[st].trim());
        }
        return places;
    }
}
