package it.weltavel.app.view.activity;

import static it.weltavel.app.AppFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import it.norsalio.adl.core.engine.eventbus.AdcEvtGatheringEnd;
import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringModel;
import it.norsalio.adl.core.engine.state.AdcAppError;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "Location" template on the continuous screen. The gatherer's checks pass up to Google
 * Play services, which the Robolectric device lacks (no Play Store, no com.google.android.gms), so
 * the job ends there, before the fused location client, as the code reports it.
 */
@RunWith(AppTestRunner.class)
public class LocationGpsTest {

    /** Heart rate (Zephyr HxM) with Location: Location is chosen beside a template and comes last. */
    private static final int[] HEART_RATE_AND_LOCATION = {3, 11};

    private AppFlow flow;
    private Field defaultModel;
    private Object modelBefore;
    /**
     * Set on the posting thread and read by the until lambda, hence volatile.
     */
    private volatile AdcGatheringProcess ended;

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // flow and defaultModel stay null when locationScreen failed before setting them.
        if (flow != null) flow.close();
        // Gives back the model saved before the test, so later tests run on it and not on the one
        // rebuilt here.
        if (defaultModel != null) defaultModel.set(null, modelBefore);
    }

    @Subscribe
    public void onEnd(AdcEvtGatheringEnd evt) { ended = evt.arg; }

    /** A logged-in patient on a phone with GPS, on the continuous screen of heart rate with Location. */
    private AdlTelemetryContinuousActivity locationScreen(boolean backgroundLocation) throws Exception {
        flow = new AppFlow().phone(true);
        // Granted before the service starts and the patient logs in. The no-permission test leaves
        // it out to reach BackgroundLocationPermissionsRequired.
        if (backgroundLocation) shadowOf(flow.app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The template is added only when the model is first built on a phone with GPS: built
        // again here, as at the start of the program on such a phone, and given back at the end.
        defaultModel = AdcMeteringModel.class.getDeclaredField("defaultModel");
        defaultModel.setAccessible(true);
        // The field is static, so it is read and written with a null receiver. Its value is saved
        // before clearing so tearDown can put it back.
        modelBefore = defaultModel.get(null);
        defaultModel.set(null, null);
        // This comes after the field is cleared, so the model is built again on a phone with GPS
        // and gets the Location template.
        flow.startService().login("patient01", "patient01pw");
        // Registered before the tap so the gathering end is not missed.
        EventBus.getDefault().register(this);
        return AppFlow.measuring(AdlTelemetryContinuousActivity.class, HEART_RATE_AND_LOCATION);
    }

    @Test
    public void locationStopsAtGooglePlayServicesMissingOnTheDevice() throws Exception {
        AdlTelemetryContinuousActivity screen = locationScreen(true);
        TextView startStop = screen.findViewById(R.id.telemetry_continuous_start_stop);

        tap(startStop);
        flow.until(() -> ended != null);
        // assertSame: the error value must be the very one the enum holds.
        assertSame(AdcAppError.Error.GooglePlayServicesResolutionError.value, ended.getError());
        // the availability code reaches the screen: Play services invalid, the Play Store is missing
        String apiError = screen.getString(R.string.telemetry_continuous_google_api_error, ConnectionResult.SERVICE_INVALID);
        flow.until(() -> ShadowToast.showedToast(apiError));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.adc_app_error_google_play_services_resolution)));
        // the screen is ready to start again
        assertEquals(screen.getString(R.string.telemetry_continuous_start), startStop.getText().toString());
    }

    @Test
    public void locationWithoutBackgroundPermissionEndsWithItsError() throws Exception {
        AdlTelemetryContinuousActivity screen = locationScreen(false);

        tap(screen.findViewById(R.id.telemetry_continuous_start_stop));
        flow.until(() -> ended != null);
        assertSame(AdcAppError.Error.BackgroundLocationPermissionsRequired.value, ended.getError());
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.adc_app_error_background_location_permission_description),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void locationWithGpsOffEndsAtTheBluetoothSearchCheck() throws Exception {
        AdlTelemetryContinuousActivity screen = locationScreen(true);
        // Switched off after the model is built with GPS but before the tap, so only the check
        // made on start sees GPS off.
        shadowOf((LocationManager) flow.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        tap(screen.findViewById(R.id.telemetry_continuous_start_stop));
        flow.until(() -> ended != null);
        assertSame(AdcAppError.Error.GpsRequiredForBleScan.value, ended.getError());
        flow.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.adc_app_error_gps_required_ble_scan),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
