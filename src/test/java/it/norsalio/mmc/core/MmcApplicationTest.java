/*
 * Checks that Robolectric starts the manifest's MmcApplication and that its start-up work took
 * place. It then exercises the shared mmc utilities: string patterns and splitting, time intervals
 * that may wrap past midnight, array concatenation, and Jackson round trips through the app's
 * object mapper and the days-of-week serializer pair. Each test is independent and reads only
 * static helpers or the running application.
 */
package it.norsalio.mmc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import it.norsalio.mmc.core.app.MmcApplication;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;
import it.norsalio.mmc.core.util.MmcStringUtils;
import it.norsalio.mmc.core.util.MmcUtils;
import it.norsalio.mmc.core.util.serialization.MmcDaysOfWeekDeserializer;
import it.norsalio.mmc.core.util.serialization.MmcDaysOfWeekSerializer;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;
import it.norsalio.mmc.core.util.time.MmcTimeInterval;
import it.weltavel.app.AppTestRunner;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import timber.log.Timber;

/** The manifest's application starts as Android starts it, and the mmc rules the jobs rest on. */
@RunWith(AppTestRunner.class)
public class MmcApplicationTest {

    @Test
    public void applicationStartsItsServices() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MmcApplication);
        // The application's static context must be the very instance Robolectric created.
        assertSame(app, MmcApplication.getContext());
        // At least one planted Timber tree shows that start-up logging was set up.
        assertTrue(Timber.treeCount() > 0);
        assertNotNull(MmcObjectMapper.getMapper());
        MmcDeviceCapabilities.hasBluetooth(); // throws before init
        // Reaching this line proves the application initialised the capabilities during start-up.
        assertNotNull(MmcDeviceCapabilities.getConnectivityManager());
        DateTimeZone rome = DateTimeZone.forID("Europe/Rome");
        // Rome's zone must resolve with a one-hour standard offset in winter and two hours in
        // summer, showing that the zone rules are available.
        assertEquals(3600000, rome.getStandardOffset(new DateTime(2024, 1, 15, 12, 0, DateTimeZone.UTC).getMillis()));
        assertEquals(7200000, rome.getOffset(new DateTime(2024, 7, 15, 12, 0, DateTimeZone.UTC).getMillis()));
    }

    @Test
    public void stringPatterns() {
        // Surrounding spaces are tolerated, but seven digits fail, so exactly eight digits are
        // required.
        assertTrue(MmcStringUtils.matches(" 12345678 ", MmcStringUtils.PATTERN_ID_NUMERIC_8));
        assertFalse(MmcStringUtils.matches("1234567", MmcStringUtils.PATTERN_ID_NUMERIC_8));
        assertTrue(MmcStringUtils.matches("abcd1234", MmcStringUtils.PATTERN_ID_ALPHANUMERIC));
        // A hyphen is outside the alphanumeric set.
        assertFalse(MmcStringUtils.matches("abc-1234", MmcStringUtils.PATTERN_ID_ALPHANUMERIC));
        assertTrue(MmcStringUtils.matches("mario.rossi@example.org", MmcStringUtils.PATTERN_ID_EMAIL));
        assertFalse(MmcStringUtils.matches("mario.rossi", MmcStringUtils.PATTERN_ID_EMAIL));
        // Eight letters and digits pass, while five letters fail.
        assertTrue(MmcStringUtils.matches("secret12", MmcStringUtils.PATTERN_SECRET_PASSWORD));
        assertFalse(MmcStringUtils.matches("short", MmcStringUtils.PATTERN_SECRET_PASSWORD));
        assertTrue(MmcStringUtils.matches("1234", MmcStringUtils.PATTERN_SECRET_PIN_4_MORE));
        // The PIN pattern takes digits only.
        assertFalse(MmcStringUtils.matches("12a4", MmcStringUtils.PATTERN_SECRET_PIN_4_MORE));
        // The last piece keeps the remainder, which is shorter than the step.
        assertEquals(Arrays.asList("abc", "def", "g"), Arrays.asList(MmcStringUtils.splitStringEvery("abcdefg", 3)));
        // Bracketed, comma-separated text becomes longs, and empty brackets give an empty array.
        assertEquals(2, MmcStringUtils.fromStringToLongs("[1, 2]")[1]);
        assertEquals(0, MmcStringUtils.fromStringToLongs("[]").length);
    }

    @Test
    public void timeIntervalsAndWrapping() {
        // The text is a start,end pair in HHmmss.
        MmcTimeInterval day = new MmcTimeInterval("080000,120000");
        assertTrue(day.contains(new LocalTime(10, 0)));
        // The start time itself is not contained, while a time inside the range is.
        assertFalse(day.contains(new LocalTime(8, 0)));
        assertFalse(day.contains(new LocalTime(13, 0)));
        // A start of 23:00 plus 7200 s runs past midnight to 1:00, and contains covers both the
        // late evening and the early morning side.
        MmcTimeInterval night = new MmcTimeInterval(new LocalTime(23, 0), 7200);
        assertEquals(new LocalTime(1, 0), night.endTime);
        assertTrue(night.contains(new LocalTime(0, 30)));
        assertTrue(night.contains(new LocalTime(23, 30)));
        assertFalse(night.contains(new LocalTime(12, 0)));
    }

    @Test
    public void arraysConcat() {
        Integer[] a = {1, 2};
        // Appending an empty array returns the first array itself, not a copy.
        assertSame(a, MmcUtils.concat(a, new Integer[0]));
        // A null first array with an empty second array gives null.
        assertNull(MmcUtils.concat((Integer[]) null, new Integer[0]));
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(MmcUtils.concat(a, new Integer[]{3})));
        // The primitive byte overload joins 1 + 2 elements into 3.
        assertEquals(3, MmcUtils.concat(new byte[]{1}, new byte[]{2, 3}).length);
    }

    @Test
    public void jodaAndDaysOfWeekRoundTrip() throws Exception {
        ObjectMapper mapper = MmcObjectMapper.getMapper();
        DateTime when = new DateTime(2024, 3, 5, 9, 30, 15, DateTimeZone.UTC);
        // Compared by instant, so a different zone after parsing would still pass.
        assertEquals(when.getMillis(), mapper.readValue(mapper.writeValueAsString(when), DateTime.class).getMillis());
        LocalDate date = new LocalDate(2024, 2, 29);
        // A leap day checks that the date comes back unchanged.
        assertEquals(date, mapper.readValue(mapper.writeValueAsString(date), LocalDate.class));
        LocalTime time = new LocalTime(18, 45);
        assertEquals(time, mapper.readValue(mapper.writeValueAsString(time), LocalTime.class));

        // A plain mapper with only the days-of-week pair registered for boolean arrays, so the
        // round trip depends on those two classes alone.
        ObjectMapper days = new ObjectMapper().registerModule(new SimpleModule()
                .addSerializer(boolean[].class, new MmcDaysOfWeekSerializer())
                .addDeserializer(boolean[].class, new MmcDaysOfWeekDeserializer()));
        // Seven flags, one per weekday.
        boolean[] week = {true, false, true, false, false, true, false};
        assertTrue(Arrays.equals(week, days.readValue(days.writeValueAsString(week), boolean[].class)));
    }
}
