/*
 * Catalogues the measuring devices the application knows. Each Meter constant bundles a numeric
 * id, a display name, a Type, a Brand, an Endpoint, a compiled name pattern and the measures it
 * reports. Type carries an Android string resource id for its label, while Brand and Endpoint
 * carry short string keys. The nested enum's static initializer indexes every constant by id and
 * by ordinal, which fromId and fromOrdinal then read. matches tests a device name against a
 * meter's pattern.
 */
package it.norsalio.adl.core.engine.model.metering;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.LongSparseArray;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure;
import it.norsalio.mmc.core.util.MmcStringUtils;

import java.util.regex.Pattern;

import static it.norsalio.adl.core.engine.model.metering.AdcMeasureModel.Measure.*;

/**
 * Contiene i modelli dei metri conosciuti dall'applicazione.
 */
public class AdcDeviceModel {

    //--------------------------------------
    // Public enums
    //--------------------------------------

    public enum Type {
        Gps(R.string.adc_meter_type_gps),
        BloodPressureMeter(R.string.adc_meter_type_blood_pressure_meter),
        Glucometer(R.string.adc_meter_type_glucometer),
        HeartRateMonitor(R.string.adc_meter_type_hrt_monitor),
        WeightScale(R.string.adc_meter_type_weight_scale),
        TympanicThermometer(R.string.adc_meter_type_thermo_tympanic),
        InfraRedThermometer(R.string.adc_meter_type_thermo_ir),
        Electrocardiograph(R.string.adc_meter_type_electrocardiograph),
        Multiparametric(R.string.adc_meter_type_multiparametric),
        PulseOximeter(R.string.adc_meter_type_pulse_oximeter),
        ActivityTracker(R.string.adc_meter_type_activity_tracker),
        Spirometer(R.string.adc_meter_type_spirometer);
        /**
         * Android string resource id, not display text; it must be resolved through resources
         * before it can be shown.
         */
        public final int label;

        Type(int labelId) {
            label = labelId;
        }
    }

    public enum Brand {
        Android("Android"),
        Bewell("Bewell"),
        Velveria("Velveria"),
        Zephyr("Zephyr"),
        XYZlife("XYZlife"),
        Apex("Apex"),
        CalroVia("CalroVia"),
        Acon("Acon"),
        Vitalograph("Vitalograph"),
        Linktop("Linktop");
        public final String key;

        Brand(String key) {
            this.key = key;
        }
    }

    public enum Endpoint {
        /**
         * The key codes differ from the constant names: Bluetooth uses "BT2" and BluetoothLE uses
         * "BT4", so key and name() are not interchangeable.
         */
        Gps("GPS"), Bluetooth("BT2"), BluetoothLE("BT4"), BondedDevices("BND"), LanIP4("IP4"), Nfc("NFC");
        public final String key;

        Endpoint(String key) {
            this.key = key;
        }
    }

    //--------------------------------------
    // Public methods
    //--------------------------------------

    /**
     * Indica se una adcMeasureModel del device corrisponde al modello fornito.
     */
    public static boolean matches(Meter model, String adcDeviceModel) {
        // A null meter, or a null or empty device name, yields false before the pattern is
        // consulted, so callers need no guard for either case.
        if (model == null || TextUtils.isEmpty(adcDeviceModel)) {
            return false;
        }
        // Matching is delegated with the meter's precompiled pattern. For meters built without a
        // pattern this is MATCH_ANY, so any non-empty name reaches the utility paired with ".*".
        return MmcStringUtils.matches(adcDeviceModel, model.pattern);
    }

    //--------------------------------------
    // Public enums
    //--------------------------------------

    public enum Meter {

        /**
         * Uses the shortest constructor, so the pattern defaults to MATCH_ANY and autoRecording
         * defaults to false.
         */
        Android_Gps(1, "Embedded Android Gps", Type.Gps, Brand.Android, Endpoint.Gps,
            LocationAccuracyM, AltitudeM, LatitudeDeg, LongitudeDeg, DistanceM, SpeedMsec),

        /**
         * Shares its pattern with Zephyr_BioHarness3_Ble and differs from it only in endpoint, so
         * a name match alone cannot tell the two apart. The pattern needs 4 to 8 digits after "BH
         * BHT": "BH BHT1234" matches, while "BH BHT123" does not.
         */
        Zephyr_BioHarness3(2, "Zephyr BioHarness3", Type.Multiparametric, "^BH BHT\\d{4,8}$", Brand.Zephyr, Endpoint.BondedDevices,
            EcgMvRaw, HeartRateBpm, VentilationRateBpm, HeartRateVariabilityMs, TemperatureC,
            PostureDeg, AccelerationPeakG, AccelerationXG, AccelerationYG, AccelerationZG, BatteryLevelPerc),

        Zephyr_BioHarness3_Ble(3, "Zephyr BioHarness3 BluetoothLE", Type.Multiparametric, "^BH BHT\\d{4,8}$", Brand.Zephyr, Endpoint.BluetoothLE,
            EcgMvRaw, HeartRateBpm, VentilationRateBpm, HeartRateVariabilityMs, TemperatureC,
            PostureDeg, AccelerationPeakG, AccelerationXG, AccelerationYG, AccelerationZG, BatteryLevelPerc),

        Zephyr_HxM(4, "Zephyr HxM", Type.HeartRateMonitor, "^Zephyr HXM(\\d{9})$", Brand.Zephyr, Endpoint.BluetoothLE, HeartRateBpm),

        Velveria_TD3128(5, "Velveria TD3128", Type.BloodPressureMeter, "^VELVERIA (TD3128)$", Brand.Velveria, Endpoint.BluetoothLE,
            BloodPressureSystolicMmhg, BloodPressureDiastolicMmhg, HeartRateBpm),

        Velveria_TD4279(6, "Velveria TD4279", Type.Glucometer, "^VELVERIA (TD4279)$", Brand.Velveria, Endpoint.BluetoothLE, GlycemiaMgdl),

        Velveria_TD8255(7, "Velveria TD8255", Type.PulseOximeter, "^VELVERIA (TD8255)$", Brand.Velveria, Endpoint.BluetoothLE,
            OxygenPartialPressurePerc, HeartRateBpm),

        Velveria_TD2555(8, "Velveria TD2555", Type.WeightScale, "^VELVERIA (TD2555)$", Brand.Velveria, Endpoint.BluetoothLE,
            BodyWeightKg, BodyMassIndexKgmq),

        Velveria_TD1261(9, "Velveria TD1261", Type.TympanicThermometer, "^VELVERIA (TD1261)$", Brand.Velveria, Endpoint.BluetoothLE,
            TemperatureC),

        Velveria_TD1241(10, "Velveria TD1241", Type.InfraRedThermometer, "^VELVERIA (TD1241)$", Brand.Velveria, Endpoint.BluetoothLE,
            TemperatureC),

        /**
         * The extra boolean argument selects the full constructor and sets autoRecording to true;
         * constants without that argument get false.
         */
        XYZlife_Bc1(11, "XYZlife Bc1", Type.Multiparametric, true, "^BC1$", Brand.XYZlife, Endpoint.BluetoothLE,
            EcgMv, HeartRateBpm, VentilationRateBpm, HeartRateVariabilityMs, StepN, BatteryLevelPerc),

        Bewell_BW_CX10(13, "Bewell MyThermo", Type.InfraRedThermometer, "^CVTE|BW-CX10$", Brand.Bewell, Endpoint.BluetoothLE, TemperatureC),

        Bewell_BW_OX1(14, "Bewell MyOxy", Type.PulseOximeter, "^iChoice$", Brand.Bewell, Endpoint.BluetoothLE,
            OxygenPartialPressurePerc, HeartRateBpm),

        Bewell_BW_GL1(15, "Bewell MyGluco", Type.Glucometer, "^Bwell MyGluco$", Brand.Bewell, Endpoint.BluetoothLE, GlycemiaMgdl),

        Bewell_BW_SC6W(16, "Bewell MyScale Body Analysis Weight Scale", Type.WeightScale, "^BW-SC2W|BW-SC6W$", Brand.Bewell, Endpoint.BluetoothLE,
            BodyWeightKg, BodyMassIndexKgmq, BodyFatPerc, BasalMetabolicRateN),

        Bewell_BW_SC3W(17, "Bewell MyScale Initial Weight Scale", Type.WeightScale, "^BW-SC3W$", Brand.Bewell, Endpoint.BluetoothLE,
            BodyWeightKg, BodyMassIndexKgmq),

        Bewell_BW_SC4W(18, "Bewell MyScale Initial XL", Type.WeightScale, "^BW-SC4W$", Brand.Bewell, Endpoint.BluetoothLE,
            BodyWeightKg, BodyMassIndexKgmq),

        Bewell_BW_HB16(19, "Bewell MyCoach Pulse", Type.ActivityTracker, "^BW-HB16|ID(.*)$", Brand.Bewell, Endpoint.BluetoothLE,
            HeartRateBpm, DistanceM, EnergyExpenditureKcal),

        Bewell_BW_BT1(20, "Bewell MyTensio", Type.BloodPressureMeter, "^BW-BT1$", Brand.Bewell, Endpoint.BluetoothLE,
            BloodPressureSystolicMmhg, BloodPressureDiastolicMmhg, HeartRateBpm),

        Bewell_BW_BW1(21, "Bewell MyTensio Wrist", Type.BloodPressureMeter, "^BW-BW1$", Brand.Bewell, Endpoint.BluetoothLE,
            BloodPressureSystolicMmhg, BloodPressureDiastolicMmhg, HeartRateBpm),

        Bewell_BW_HR1(22, "Bewell MyEcg", Type.Electrocardiograph, true, "^P10-B (.*)|BW-HR1 (.*)$", Brand.Bewell, Endpoint.BluetoothLE,
            EcgMv, HeartRateBpm),

        /**
         * Reached over Nfc rather than Bluetooth. The pattern accepts GT or NZ followed by exactly
         * six digits, for example "GT123456".
         */
        Apex_GlucoMen_Areo_2k(23, "GlucoMen Areo 2K", Type.Glucometer, "^(GT|NZ)\\d{6}$", Brand.Apex, Endpoint.Nfc, GlycemiaMgdl),

        CalroVia_S9(24, "CalroVia S9", Type.WeightScale, "^LS212-B$", Brand.CalroVia, Endpoint.BluetoothLE,
            BodyWeightKg, BodyFatPerc, BodyMassIndexKgmq),

        Acon_OnCallSureSync(25, "Acon OnCall Sure Sync", Type.Glucometer, "^404DB\\d{6}|Sure Sync\\d*$", Brand.Acon, Endpoint.BondedDevices, GlycemiaMgdl),

        Vitalograph_LungMonitor4000(26, "Vitalograph Lung Monitor BT 4000", Type.Spirometer, "^LUNG_\\d*$", Brand.Vitalograph, Endpoint.BluetoothLE,
            Fev1L, Fev6L, Fev1Fev6RatioN, PefLmin, Fef2575Lsec),

        Linktop_Hc03(27, "Linktop HC-03", Type.Multiparametric, true, "^HC02-(.*)$", Brand.Linktop, Endpoint.BluetoothLE,
            BloodPressureSystolicMmhg, BloodPressureDiastolicMmhg, OxygenPartialPressurePerc, HeartRateBpm, TemperatureC, EcgMv,
            VentilationRateBpm, HeartRateVariabilityMs, BatteryLevelPerc);

        //--------------------------------------
        // Constants
        //--------------------------------------

        public static final String MATCH_ANY = ".*";

        //--------------------------------------
        // Static fields
        //--------------------------------------

        private static LongSparseArray<Meter> metersMap;
        /**
         * Both maps are filled once in the static block and only read afterwards, by fromId and
         * fromOrdinal.
         */
        private static SparseArray<Meter> metersMapOrdinal;

        //--------------------------------------
        // Constructors
        //--------------------------------------

        Meter(long id, String name, Type type, boolean autoRecording, String pattern, Brand brand, Endpoint endpoint, Measure... measures) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.autoRecording = autoRecording;
            // Compiled once per constant with DOTALL, so any "." in a pattern, such as the one in
            // "ID(.*)", also matches line terminators.
            this.pattern = Pattern.compile(pattern, Pattern.DOTALL);
            this.brand = brand;
            this.endpoint = endpoint;
            this.measures = measures;
        }

        Meter(long id, String name, Type type, String pattern, Brand brand, Endpoint endpoint, Measure... measures) {
            this(id, name, type, false, pattern, brand, endpoint, measures);
        }

        Meter(long id, String name, Type type, Brand brand, Endpoint endpoint, Measure... measures) {
            // MATCH_ANY can be read inside an enum constructor only because it is a compile-time
            // constant; a non-constant static field of the enum would not be allowed here.
            this(id, name, type, MATCH_ANY, brand, endpoint, measures);
        }

        //--------------------------------------
        // Initializers
        //--------------------------------------

        static {
            // Runs after every constant has been constructed, which is why the maps are built here
            // rather than in the constructor. The capacity hint equals the number of constants.
            metersMap = new LongSparseArray<>(values().length);
            metersMapOrdinal = new SparseArray<>(values().length);
            for (Meter meter : values()) {
                // Keyed by the explicit id, which stays fixed if constants are reordered, unlike
                // the ordinal used by the second map. If two constants shared an id, only the
                // later one would remain in the map.
                metersMap.put(meter.id, meter);
                metersMapOrdinal.put(meter.ordinal(), meter);
            }
        }

        //--------------------------------------
        // Static methods
        //--------------------------------------

        public static Meter fromId(long id) {
            // Returns null when no constant has this id.
            return metersMap.get(id);
        }

        public static Meter fromOrdinal(int ordinal) {
            // Returns null for an ordinal outside 0 to values().length - 1.
            return metersMapOrdinal.get(ordinal);
        }

        //--------------------------------------
        // Public methods
        //--------------------------------------

        @Override
        public String toString() {
            // Returns the display name, for example "Zephyr HxM" for Zephyr_HxM, rather than the
            // constant name.
            return name;
        }

        //--------------------------------------
        // Instance fields
        //--------------------------------------

        public final long id;
        public final String name;
        public final Type type;
        public final Pattern pattern;
        /**
         * True only for the three constants given the extra boolean argument: XYZlife_Bc1,
         * Bewell_BW_HR1 and Linktop_Hc03.
         */
        public final boolean autoRecording;
        public final Brand brand;
        public final Endpoint endpoint;
        /**
         * Holds the measures in the order each constant lists them; Android_Gps has six, while
         * Zephyr_HxM has one.
         */
        public final Measure[] measures;

    }

}
