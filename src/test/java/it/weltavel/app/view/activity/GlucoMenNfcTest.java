/*
 * Reads a GlucoMen meter over NFC into the single blood-glucose screen, with ShadowGlucoMenTag
 * serving the tag's memory. scan() builds an NfcV tag by reflection and launches the activity with
 * a TECH_DISCOVERED intent that carries it. Each test loads the tag's memory before calling
 * scan(), because the read starts once the activity is set up. One test expects the newest result
 * and its control flag. The other makes block reads fail and expects the meter-disconnected
 * dialog.
 */
package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A GlucoMen Areo tag brought to the glucose screen is read through the glucolib stand-in. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowGlucoMenTag.class)
public class GlucoMenNfcTest {

    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().startService().login("patient01", "patient01pw");
    }

    @After
    public void tearDown() {
        flow.close();
    }

    private static AdlTelemetrySingleBloodGlucoseActivity scan() {
        Bundle extras = new Bundle();
        // NfcV takes its response flags and DSFID from the tag's extras, so both are supplied.
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        // createMockTag is a hidden Tag factory reached by reflection. It gets an 8-byte id and
        // one technology, NFC_V, whose extras sit at the same index.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4, 5, 6, 7, 8}),
                ClassParameter.from(int[].class, new int[]{TagTechnology.NFC_V}),
                ClassParameter.from(Bundle[].class, new Bundle[]{extras}),
                ClassParameter.from(long.class, 0L));
        // The tag travels in EXTRA_TAG of a TECH_DISCOVERED intent, as the activity expects from
        // an NFC discovery.
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        return Robolectric.buildActivity(AdlTelemetrySingleBloodGlucoseActivity.class, intent).setup().get();
    }

    @Test
    public void theLastResultOfTheMeterIsShownWithItsControlFlag() throws Exception {
        // Results come oldest first: 98, then 143 with control flag 1. The screen should show 143
        // with the control box checked.
        ShadowGlucoMenTag.meter("GT123456", new int[]{98, 0, 1}, new int[]{143, 1, 0});
        AdlTelemetrySingleBloodGlucoseActivity screen = scan();
        TextView value = screen.findViewById(R.id.measure_gly_value);
        // Waits until the read has filled the value before checking it.
        flow.until(() -> value.getText().length() > 0);
        assertEquals("143", value.getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.telemetry_single_ctrl_checkbox)).isChecked());
    }

    @Test
    public void aTagLostDuringTheDownloadEndsWithTheMeterDisconnected() throws Exception {
        ShadowGlucoMenTag.meter("GT123456", new int[]{98, 0, 1});
        // Set after meter(), which resets lostFrom. Blocks 0 and 1, the bar code, read fine, and
        // the read of block 2, the count, fails.
        ShadowGlucoMenTag.lostFrom = 2;
        AdlTelemetrySingleBloodGlucoseActivity screen = scan();
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The expected text is built from the same string resource, with the meter name as
        // argument.
        assertEquals(screen.getString(R.string.adc_app_error_meter_disconnected_description, "GlucoMen Areo 2K"), message.getText().toString());
    }
}
