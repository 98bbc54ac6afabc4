/*
 * Shows two tabs of metering templates in a ViewPager2 linked to a TabLayout: one for the single
 * kind and one for the continuous kind. onCreate reads the next-activity id from the launching
 * intent before setupViewPager runs, because both tab fragments are built with that id. Messages
 * that reach handleOtherMessages are only logged, and a message id with no matching constant
 * throws.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlMeteringTemplatesActivityController;
import it.weltavel.app.view.fragment.AdlMeteringTemplatesFragment;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.mmc.core.view.adapter.MmcViewPagerAdapter;

import timber.log.Timber;

/**
 * <p/>
 * Activity to manage and create a new metering session.
 * Two metering sessions are supported:
 * <code>Kind.Single</code> is used
 * to measure an item _just one time_
 * <code>Kind.Continuous</code> used
 * to measure the same item _continuously_
 */
public class AdlMeteringTemplatesActivity
		extends AdlActivityToolbar<AdlMeteringTemplatesActivityController> {

	/**
	 * Choices carried as ints in the ACTIVITY_TAG intent extra: Telemetry is 1 and History is 2.
	 */
	public enum Activity {

		Telemetry(1),

		History(2);

		public final int id;
		/**
		 * Lookup from id to constant, filled once by the static block below and sized to the
		 * number of constants.
		 */
		static final SparseArray<Activity> map;

		static {
			map = new SparseArray<>(Activity.values().length);
			// If two constants shared an id, only the last one put would stay in the map.
			for (Activity v : values()) {
				map.put(v.id, v);
			}
		}

		Activity(int id) {
			this.id = id;
		}

		/**
		 * Translate ID to Activity object.
		 *
		 * @param id the identifier
		 * @return Activity
		 */
		public static Activity fromId(int id) {
			// Unknown ids fall back to History instead of null, so fromId(7) yields History just
			// as fromId(2) does.
			return map.get(id, History);
		}
	}

	/**
	 * Intent extra key whose int value picks the next activity; when the extra is absent, onCreate
	 * uses History's id, 2.
	 */
	public static final String ACTIVITY_TAG = "it.weltavel.app.tag.activity";

	@BindView(R.id.view_pager)
	ViewPager2 viewPager;

	@BindView(R.id.tab_layout)
	TabLayout tabLayout;

	/**
	 * Read from the intent in onCreate and passed to both tab fragments, so setupViewPager must
	 * not run before it is set.
	 */
	private int nextActivityTag;

	private void setupViewPager() {

		Timber.d("setupViewPager called");

		// The order of the addFragment calls fixes the tab order: position 0 is the single kind
		// and position 1 the continuous kind, each stored with its title.
		MmcViewPagerAdapter adapter = new MmcViewPagerAdapter(this);

		adapter.addFragment(
				AdlMeteringTemplatesFragment
						.newInstance(
								AdcMeteringTemplate.Kind.Single.id,
								nextActivityTag),
				getString(R.string.menu_tab_measure_single));

		adapter.addFragment(
				AdlMeteringTemplatesFragment
						.newInstance(
								AdcMeteringTemplate.Kind.Continuous.id,
								nextActivityTag),
				getString(R.string.menu_tab_measure_continuous));

		viewPager.setAdapter(adapter);

		// attach() makes the mediator build one tab per adapter page, label each with the title
		// stored at that position, and keep tab selection and paging in step.
		new TabLayoutMediator(
				tabLayout,
				viewPager,
				(tab, position) -> tab.setText(adapter.getFragmentTitle(position))).attach();
	}

	// //////////////////////////////////////////////////////////////////////////
	// Activity Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		nextActivityTag =
				getIntent().getIntExtra(
						ACTIVITY_TAG,
						Activity.History.id);

		// Logs the resolved constant, so an unknown id shows as History because of the fallback in
		// fromId.
		Timber.d("Next activity: %s", Activity.fromId(nextActivityTag));

		setupViewPager();
	}

	@Override
	protected void handleOtherMessages(Message msg) {

		// A null result means msg.what matches no messenger constant, and that is treated as an
		// error.
		AdlActivityMessenger.Message m = AdlActivityMessenger.Message.fromId(msg.what);

		if (m == null) {
			throw new IllegalArgumentException("No Message -> msg.what matching");
		}

		// Every recognised message that reaches this point is only logged, because this screen
		// defines no handling for it.
		Timber.w("Unhandled message %s", m);

		// Nothing to do...
	}

	// //////////////////////////////////////////////////////////////////////////
	// AdlActivityToolbar Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected int getLayoutResId() {
		return R.layout.tab_layout_main;
	}

	@Override
	protected AdlMeteringTemplatesActivityController createController() {
		return new AdlMeteringTemplatesActivityController(messenger);
	}

	@Override
	protected int getMenuResId() {
		// 0 is not a valid resource id, so this screen names no toolbar menu resource.
		return 0;
	}
}
