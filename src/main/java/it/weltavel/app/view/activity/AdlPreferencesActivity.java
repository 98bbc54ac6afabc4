/*
 * Lists six measure types, each with a fixed key, and lets the user choose per type whether it is
 * imperial; the choices are saved from the toolbar save item. onOptionsItemSelected locks the
 * screen, collects key-to-boolean pairs from the adapter's items and passes them to the
 * controller. When the controller reports completion, handleOtherMessages shows a toast and queues
 * finish after ANIMATION_TIME.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlPreferencesActivityController;
import it.weltavel.app.view.adapter.AdlMeasurePreferenceItem;
import it.weltavel.app.view.adapter.AdlMeasurePreferencesAdapter;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * <p/>
 * Activity to show and save the user metering preferences.
 */
public class AdlPreferencesActivity
		extends AdlActivityToolbar<AdlPreferencesActivityController> {

	// //////////////////////////////////////////////////////////////////////////
	// UI
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * To populate the preferences contents.
	 */
	@BindView(R.id.preferences_rv)
	RecyclerView preferencesRv;

	// //////////////////////////////////////////////////////////////////////////
	// Attributes
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Adapter holding the measure preference items.
	 */
	private AdlMeasurePreferencesAdapter adapter;

	// //////////////////////////////////////////////////////////////////////////
	// Activity Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Each key is what the saved map uses for its type, and the array order is the list order,
		// so Temperature comes first and Speed last.
		AdlMeasurePreferenceItem[] items =
				new AdlMeasurePreferenceItem[] {

						new AdlMeasurePreferenceItem(
								"tmp_imp",
								AdcMeasure.Type.Temperature),

						new AdlMeasurePreferenceItem(
								"gly_imp",
								AdcMeasure.Type.Glycemia),

						new AdlMeasurePreferenceItem(
								"wei_imp",
								AdcMeasure.Type.BodyWeight),

						new AdlMeasurePreferenceItem(
								"bmi_imp",
								AdcMeasure.Type.BodyMassIndex),

						new AdlMeasurePreferenceItem(
								"dis_imp",
								AdcMeasure.Type.Distance),

						new AdlMeasurePreferenceItem(
								"spd_imp",
								AdcMeasure.Type.Speed)
				};

		// Create the adapter
		preferencesRv.setLayoutManager(new LinearLayoutManager(this));

		// The layout manager is set before the adapter, and every row uses the measure unit
		// layout.
		adapter =
				new AdlMeasurePreferencesAdapter(
						items,
						this,
						R.layout.rv_item_measure_unit);

		preferencesRv.addItemDecoration(
				new MmcItemDecorator(10, 0));

		preferencesRv.setAdapter(adapter);
	}

	@Override
	protected void handleOtherMessages(Message msg) {

		// An id with no matching message constant throws instead of being ignored.
		AdlActivityMessenger.Message m = AdlActivityMessenger.Message.fromId(msg.what);

		if (m == null) {
			throw new IllegalArgumentException("No Message -> msg.what matching");
		}

		switch (m) {

			case OnLastCommandCompleted:
				Timber.d("OnLastCommandCompleted called");

				showToast(getString(R.string.preferences_saved), Toast.LENGTH_SHORT);

				// After the delay, finish the activity
				messenger.queueMessage(() -> {
					// The queued action runs later, when the activity may already be closing, and
					// this check keeps finish from being called a second time.
					if (!isFinishing()) {
						finish();
					}
				}, ANIMATION_TIME);
				break;

			default:
				// Any other known message is only logged.
				Timber.w("Unhandled message %s", m);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the save item is handled here; every other item goes to the parent.
		if (item.getItemId() == R.id.menu_top_save) {

			// The screen is locked before the request is built, so toggles cannot change while the
			// values are read.
			lockScreen(true);

			// First grab the current preferences
			Map<String, Boolean> preferences = new HashMap<>();

			// The adapter's current items carry the choices the user has made in the rows.
			List<AdlMeasurePreferenceItem> items = adapter.getItems();

			if (items != null && !items.isEmpty()) {
				for (AdlMeasurePreferenceItem item1 : items) {
					// Each item has its own key, so the map gets one entry per item; with all six
					// items it holds six entries, for example tmp_imp mapped to true when
					// temperature is set to imperial.
					preferences.put(item1.key, item1.isImperial());
				}

				controller.updateMeasurePreferences(preferences);
			} else {
				// With no items, no request is sent to the controller.
				Timber.w("Preferences map is null or empty");
			}

			// The save item counts as consumed even when nothing was sent.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// //////////////////////////////////////////////////////////////////////////
	// AdlActivityToolbar Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected AdlPreferencesActivityController createController() {
		return new AdlPreferencesActivityController(messenger);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.preferences_main;
	}

	@Override
	protected int getMenuResId() {
		// Unlike the metering templates and notifications screens, this one supplies a menu, and
		// the save item comes from it.
		return R.menu.menu_top_preferences;
	}
}
