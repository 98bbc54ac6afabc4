/*
 * Defines a fixed catalog of user-facing error conditions as enum constants. Each constant holds
 * an MmcAppError built from a severity level plus a title and a description, both read from
 * Android string resources through AdcAppState's context. The constants are created once, when the
 * enum class is first initialized, so the context must be reachable by then. The texts stay in the
 * language that was active at that moment. The outer class only forwards its two constructors to
 * MmcAppError, so callers can build one-off errors with the same fields as the catalog entries.
 */
package it.norsalio.adl.core.engine.state;

import it.norsalio.adl.core.R;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcAppErrorLevel;

/**
 * The subclass adds no state of its own; the catalog constants below wrap plain MmcAppError
 * instances, not instances of this class.
 */
public class AdcAppError extends MmcAppError {

    /*================================================================================================================*
    | Static Fields                                                                                                   |
    *=================================================================================================================*/

    public enum Error {

        /**
         * These are the Warning-level entries for role refusal, missing target and expired
         * session. Each constant resolves both strings here, at enum initialization, not when the
         * error is shown.
         */
        UnacceptedRole(new MmcAppError(MmcAppErrorLevel.Warning,
                AdcAppState.getContext().getString(R.string.adc_app_error_unauthorized_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_unaccepted_role))),

        NoTargetSet(new MmcAppError(MmcAppErrorLevel.Warning,
                AdcAppState.getContext().getString(R.string.adc_app_error_warning),
                AdcAppState.getContext().getString(R.string.adc_app_error_no_target_description))),

        ExpiredSession(new MmcAppError(MmcAppErrorLevel.Warning,
                AdcAppState.getContext().getString(R.string.adc_app_error_expired_session_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_expired_session_description))),

        /**
         * Notify-level entries that ask the user to switch on NFC, Bluetooth or GPS; the two
         * Bluetooth variants share one title and differ only in the description resource.
         */
        EnableNfcRequired(new MmcAppError(MmcAppErrorLevel.Notify,
                AdcAppState.getContext().getString(R.string.adc_app_error_nfc_off_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_nfc_off_description))),

        EnableBluetoothRequiredWithManualOption(new MmcAppError(MmcAppErrorLevel.Notify,
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_off_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_off_description_with_manual_option))),

        EnableBluetoothRequiredWithoutManualOption(new MmcAppError(MmcAppErrorLevel.Notify,
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_off_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_off_description_without_manual_option))),

        EnableGpsRequired(new MmcAppError(MmcAppErrorLevel.Notify,
                AdcAppState.getContext().getString(R.string.adc_app_error_gps_off_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_gps_off_description))),

        /**
         * Most entries from here on use the Alert level; BluetoothTurnedOff and NfcTurnedOff share
         * the device-communication title and differ only in the description.
         */
        BluetoothTurnedOff(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_device_communication_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_turned_off_description))),

        NfcTurnedOff(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_device_communication_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_nfc_turned_off_description))),

        LocationPermissionsRequired(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_location_permissions_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_location_permissions_description))),

        /**
         * Shares the GPS-off title with EnableGpsRequired but carries Alert rather than Notify
         * level, and has its own description.
         */
        GpsRequiredForBleScan(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_gps_off_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_gps_required_ble_scan))),

        BackgroundLocationPermissionsRequired(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_background_location_permission_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_background_location_permission_description))),

        /**
         * One of two entries with a null description, so code that shows these errors must cope
         * with a title alone; this one is also a Warning among Alerts.
         */
        GooglePlayServicesResolutionError(new MmcAppError(MmcAppErrorLevel.Warning,
                AdcAppState.getContext().getString(R.string.adc_app_error_google_play_services_resolution),
                null)),

        GooglePlayServicesUnhandledError(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_google_play_services_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_google_play_services_description))),

        LocationSettingsInadequate(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_location_settings_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_location_settings_description))),

        UnsupportedMeter(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_unsupported_meter_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_unsupported_meter_description))),

        InternalGathering(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_alert),
                AdcAppState.getContext().getString(R.string.adc_app_error_internal_gathering_description))),

        /**
         * The other entry that has only a title; its description is null.
         */
        AbortedByUserGathering(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_gathering_aborted_by_user),
                null)),

        InternalStoreGatheredMeasures(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_store_measures_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_store_measures_description))),

        /**
         * The three Bluetooth scan entries and DeviceNotPaired all reuse the same scan title; only
         * the description and, for DeviceNotPaired, the Warning level set them apart.
         */
        BluetoothScanTimeoutOvercome(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_scan_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_scan_timeout_description))),

        BluetoothDeviceNotPairedOrScanTimeoutOvercome(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_scan_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_scan_timeout_and_pair_description))),

        BluetoothScanFailed(new MmcAppError(MmcAppErrorLevel.Alert,
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_scan_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_scan_fail_description))),

        DeviceNotPaired(new MmcAppError(MmcAppErrorLevel.Warning,
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_scan_title),
                AdcAppState.getContext().getString(R.string.adc_app_error_bluetooth_device_not_paired_description)));

        /*==============================================================================================================*
        | Internal Fields                                                                                               |
        *===============================================================================================================*/

        public final MmcAppError value;

        /*==============================================================================================================*
        | Constructor / Destructor                                                                                      |
        *===============================================================================================================*/

        Error(MmcAppError value) {
            // The prebuilt error is exposed as value; as a final field on an enum constant, it is
            // one shared instance for every reader.
            this.value = value;
        }
    }

    /*================================================================================================================*
    | Constructor / Destructor                                                                                        |
    *=================================================================================================================*/

    public AdcAppError(MmcAppErrorLevel level, String title, String description, long timeLeftToRetryInMillis) {
        // Variant that also passes a remaining retry time in milliseconds on to MmcAppError.
        super(level, title, description, timeLeftToRetryInMillis);
    }

    /**
     * Variant without a retry time, taking the same arguments as the catalog entries.
     */
    public AdcAppError(MmcAppErrorLevel level, String title, String description) {
        super(level, title, description);
    }
}
