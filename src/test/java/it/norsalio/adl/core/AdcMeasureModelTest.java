/*
 * Checks how AdcAppState's unit preferences choose the default measure of each type in
 * AdcMeasureModel, and how AdcMeasureView.showValue converts a stored value into that default. A
 * second test covers the static lookups and a glycemia threshold compared across units. Each test
 * starts from AdcAppState.reset.
 */
package it.norsalio.adl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.weltavel.app.AppTestRunner;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The default measure model follows the unit preferences, and values are shown converted into it. */
@RunWith(AppTestRunner.class)
public class AdcMeasureModelTest {

    @Before
    public void setUp() {
        // Fixes the default locale under which the expected decimal strings such as "36.0" are
        // checked.
        Locale.setDefault(Locale.US);
        AdcAppState.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void preferredUnitAndConversion() {
        // The same instance is queried again after updateMeasureModel, so the test expects that
        // update to change this model in place.
        AdcMeasureModel model = AdcAppState.getMeasureModel();
        AdcMeasure glucose = new AdcMeasure(1, DateTime.now(), AdcMeasureModel.Measure.GlycemiaMgdl, "90");
        assertEquals(AdcMeasureModel.Measure.GlycemiaMgdl, model.getMeasureFromDefaultModel(AdcMeasure.Type.Glycemia));
        assertEquals("90", AdcMeasureView.showValue(glucose));
        // speed is stored in m/s and shown in km/h
        assertEquals("36.0", AdcMeasureView.showValue(AdcMeasureModel.Measure.SpeedMsec, "10"));

        // what AdcLocalController does with AdcCmdUpdateMeasurePreferences
        AdcAppState.setPreference(AdcAppState.PREF_GLY_IMP_KEY, true);
        AdcAppState.setPreference(AdcAppState.PREF_TMP_IMP_KEY, true);
        AdcAppState.setPreference(AdcAppState.PREF_SPD_IMP_KEY, true);
        // Applies the three preferences just set to the default model.
        AdcAppState.updateMeasureModel();

        assertEquals(AdcMeasureModel.Measure.GlycemiaMmolL, model.getMeasureFromDefaultModel(AdcMeasure.Type.Glycemia));
        // Body weight has no preference set here, so it stays in kilograms.
        assertEquals(AdcMeasureModel.Measure.BodyWeightKg, model.getMeasureFromDefaultModel(AdcMeasure.Type.BodyWeight));
        // Worked: 90 mg/dL / 18 = 5.0 mmol/L.
        assertEquals("5.0", AdcMeasureView.showValue(glucose));
        // a mg/dL value from the app's own conversion of 5 mmol/L
        assertEquals("5.0", AdcMeasureView.showValue(AdcMeasureModel.Measure.GlycemiaMgdl, "90.0"));
        // Worked: 37 °C × 9 / 5 + 32 = 98.6 °F.
        assertEquals("98.6", AdcMeasureView.showValue(AdcMeasureModel.Measure.TemperatureC, "37"));
        // Worked: 10 m/s is 36 km/h, and 36 / 1.609 ≈ 22.37 mph, shown as 22.4.
        assertEquals("22.4", AdcMeasureView.showValue(AdcMeasureModel.Measure.SpeedMsec, "10"));

        // a fresh start clears the preferences and goes back to metric
        AdcAppState.reset(RuntimeEnvironment.getApplication());
        assertEquals(AdcMeasureModel.Measure.TemperatureC, AdcAppState.getMeasureModel().getMeasureFromDefaultModel(AdcMeasure.Type.Temperature));
    }

    @Test
    public void lookupsAndThresholdInAnotherUnit() {
        AdcMeasureModel.Measure[] weights = AdcMeasureModel.getMeasures(AdcMeasure.Type.BodyWeight);
        // Kilograms come first in the lookup, pounds second.
        assertEquals(AdcMeasureModel.Measure.BodyWeightKg, weights[0]);
        assertEquals(AdcMeasureModel.Measure.BodyWeightLbs, weights[1]);
        // A type paired with a unit it has no measure for gives null.
        assertNull(AdcMeasureModel.from(AdcMeasure.Type.Glycemia, AdcMeasure.Unit.Kilograms));

        // a threshold set in mmol/L classifies a reading in mg/dL after conversion
        AdcThreshold threshold = new AdcThreshold(1, 1, AdcMeasure.Type.Glycemia, AdcMeasure.Unit.MilliMolesPerLitre,
                false, "4", "10", "3", "15", new DateTime(2024, 1, 1, 0, 0, DateTimeZone.UTC));
        AdcMeasure high = new AdcMeasure(1, DateTime.now(), AdcMeasureModel.Measure.GlycemiaMgdl, "200");
        AdcMeasure.Threshold t = AdcMeasureUtils.generateThreshold(high, threshold);
        assertEquals(AdcMeasure.Threshold.Level.NotifyHi, t.thresholdLvl);
        // Worked: 180.0 is the "10" limit times 18, so the crossed limit is reported in the
        // reading's mg/dL, and the reading of 200 lies above it.
        assertEquals("180.0", t.thresholdValue);
    }
}
