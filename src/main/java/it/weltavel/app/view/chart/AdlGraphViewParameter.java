/*
 * Maps each measure model to fixed chart display settings: decimal precision, y-axis minimum and
 * maximum, y label count and a colour resource id. A static EnumMap keyed by measure model is
 * filled once when the class loads. fromMeasureModel looks up the constant for a model and fails
 * fast for models that have no entry.
 */
package it.weltavel.app.view.chart;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;

import java.util.EnumMap;

enum AdlGraphViewParameter {

    /**
     * Arguments in order are: measure model, precision, y minimum, y maximum, label count and
     * colour resource id. Only EcgMv, EcgMvRaw and Fev1Fev6Ratio use precision 1.
     */
    EcgMv (AdcMeasureModel.Measure.EcgMv, 1, -1.5f,  2.5f, 9, R.color.white),
    EcgMvRaw (AdcMeasureModel.Measure.EcgMvRaw, 1, -1.5f,  2.5f, 9, R.color.white),
    HeartRate (AdcMeasureModel.Measure.HeartRateBpm, 0, 0f, 250f, 11, R.color.chart_primary),
    BloodPressureSystolic (AdcMeasureModel.Measure.BloodPressureSystolicMmhg, 0, 50f, 250f, 11, R.color.chart_primary),
    BloodPressureDiastolic (AdcMeasureModel.Measure.BloodPressureDiastolicMmhg, 0, 50f, 250f, 11, R.color.chart_secondary),
    OxygenPartialPressure (AdcMeasureModel.Measure.OxygenPartialPressurePerc, 0, 80f, 100f, 11, R.color.chart_primary),
    BodyFat (AdcMeasureModel.Measure.BodyFatPerc, 0, 0f, 100f, 11, R.color.chart_secondary),
    TemperatureC (AdcMeasureModel.Measure.TemperatureC, 0, 35f, 45f, 11, R.color.chart_primary),
    TemperatureF (AdcMeasureModel.Measure.TemperatureF, 0, 94f, 108f, 15, R.color.chart_primary),
    GlycemiaMgdL (AdcMeasureModel.Measure.GlycemiaMgdl, 0, 0f, 300f, 11, R.color.chart_primary),
    GlycemiaMmoL (AdcMeasureModel.Measure.GlycemiaMmolL, 0, 0f, 40f, 11, R.color.chart_primary),
    BodyWeightKg (AdcMeasureModel.Measure.BodyWeightKg, 0, 0f, 200f, 11, R.color.chart_primary),
    BodyWeightLbs (AdcMeasureModel.Measure.BodyWeightLbs, 0, 0f, 500f, 11, R.color.chart_primary),
    BodyMassIndexKgmq (AdcMeasureModel.Measure.BodyMassIndexKgmq, 0, 10f, 60f, 11, R.color.chart_secondary),
    BodyMassIndexLbsIn (AdcMeasureModel.Measure.BodyMassIndexLbsIn, 0, 10f, 60f, 11, R.color.chart_secondary),
    VentilationRate (AdcMeasureModel.Measure.VentilationRateBpm, 0, 5f, 25f, 11, R.color.chart_primary),
    Inr (AdcMeasureModel.Measure.InrN, 0, 0f, 10f, 11, R.color.chart_primary),
    Fev1 (AdcMeasureModel.Measure.Fev1L, 0, 0f, 10f, 11, R.color.chart_primary),
    Fev6 (AdcMeasureModel.Measure.Fev6L, 0, 0f, 10f, 11, R.color.chart_secondary),
    Fev1Fev6Ratio (AdcMeasureModel.Measure.Fev1Fev6RatioN, 1, 0f, 1f, 11, R.color.chart_primary),
    Pef (AdcMeasureModel.Measure.PefLmin, 0, 0f, 900f, 16, R.color.chart_primary),
    Fef2575 (AdcMeasureModel.Measure.Fef2575Lsec, 0, 0f, 10f, 11, R.color.chart_primary),
    Creatinine (AdcMeasureModel.Measure.CreatinineMgdl, 0, 0f, 12f, 13, R.color.chart_primary);

    final AdcMeasureModel.Measure measureModel;
    final int precision;
    final float yAxisMaximum;
    final float yAxisMinimum;
    final int yLabelsCount;
    final int color;
    
    /**
     * Minimum comes before maximum here, although the fields declare maximum first. The
     * assignments go by name, so the order is consistent.
     */
    AdlGraphViewParameter(AdcMeasureModel.Measure measureModel, int precision, float yAxisMinimum, float yAxisMaximum, int yLabelsCount, int color) {
        this.measureModel = measureModel;
        this.precision = precision;
        this.yAxisMaximum = yAxisMaximum;
        this.yAxisMinimum = yAxisMinimum;
        this.yLabelsCount = yLabelsCount;
        this.color = color;
    }

    private static final EnumMap<AdcMeasureModel.Measure, AdlGraphViewParameter> map = new EnumMap<>(AdcMeasureModel.Measure.class);

    static {
        // Enum constants are built before the other static fields, so the constructor cannot
        // register into the map. It is filled here instead. Each constant uses a distinct measure
        // model, so no entry overwrites another.
        for (AdlGraphViewParameter g : AdlGraphViewParameter.values()) {
            map.put(g.measureModel, g);
        }
    }

    static AdlGraphViewParameter fromMeasureModel(AdcMeasureModel.Measure measure) {
        AdlGraphViewParameter parameter = map.get(measure);
        // Both a model with no constant and a null argument reach this throw, because EnumMap.get
        // returns null for them.
        if (parameter == null) {
            throw new IllegalStateException("Parameters cannot be null for model " + measure);
        }
        return parameter;
    }

}
