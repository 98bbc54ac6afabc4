/*
 * Lists the reminder notifications from the app state in a vertical RecyclerView and lets the user
 * swipe an item left or right to remove it. The empty label is recomputed after the first load,
 * after each swipe and after every onNewNotifications update, so it is visible exactly when the
 * adapter has no items. The adapter is created in onCreate, and both the swipe handler and
 * onNewNotifications use it, so they rely on onCreate having run.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlNotificationsActivityController;
import it.weltavel.app.view.adapter.AdlNotificationsAdapter;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

public class AdlNotificationsActivity
		extends AdlActivityToolbar<AdlNotificationsActivityController> {

	// //////////////////////////////////////////////////////////////////////////
	// UI
	// //////////////////////////////////////////////////////////////////////////

	@BindView(R.id.list_view_rv)
	RecyclerView notificationsRv;

	/**
	 * Shown in place of the list when there are no notifications.
	 */
	@BindView(R.id.list_view_empty_label)
	TextView emptyLabel;

	// //////////////////////////////////////////////////////////////////////////
	// Attributes
	// //////////////////////////////////////////////////////////////////////////
	private AdlNotificationsAdapter adapter;

	// //////////////////////////////////////////////////////////////////////////
	// Support
	// //////////////////////////////////////////////////////////////////////////

	private void addItemTouchHelper() {

		// Drag directions are 0, so rows cannot be reordered; only horizontal swipes in either
		// direction are handled.
		ItemTouchHelper itemTouchHelper =
				new ItemTouchHelper(
						new ItemTouchHelper.SimpleCallback(
								0,
								ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

							@Override
							public boolean onMove(
									@NonNull RecyclerView recyclerView,
									@NonNull RecyclerView.ViewHolder viewHolder,
									@NonNull RecyclerView.ViewHolder target) {
								// Returning false accepts no move.
								return false;
							}

							@Override
							public void onSwiped(
									final RecyclerView.ViewHolder viewHolder,
									int direction) {

								// The position is read from the holder at swipe time, so it
								// reflects any earlier removals.
								final int position = viewHolder.getAdapterPosition();

								// Delete the item from the adapter
								adapter.removeItem(position);

								// Checked after the removal, so swiping away the only remaining
								// item gives a count of 0 and shows the label.
								emptyLabel.setVisibility(
										adapter.getItemCount() == 0
												? View.VISIBLE
												: View.GONE);
							}
						});

		// Attaching connects the swipe gestures to this list; onCreate calls it after the adapter
		// is set.
		itemTouchHelper.attachToRecyclerView(notificationsRv);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Activity Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Snapshot of the current reminders; later changes arrive through onNewNotifications.
		final AdcNotification[] items = AdcAppState.getReminderNotifications();

		adapter =
				new AdlNotificationsAdapter(
						items,
						controller,
						this,
						R.layout.rv_item_notification_todo);

		notificationsRv.setLayoutManager(new LinearLayoutManager(this));

		notificationsRv.addItemDecoration(
				new MmcItemDecorator(10, 0));

		notificationsRv.setAdapter(adapter);

		addItemTouchHelper();

		// The initial label state comes from the loaded array length, since no swipe has happened
		// yet.
		emptyLabel.setVisibility(items.length == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Messages left over by the parent are ignored here without logging.
	 */
	@Override
	protected void handleOtherMessages(Message msg) {
	}

	/**
	 * Calls the parent first, then replaces the adapter contents with the new array and refreshes
	 * the empty label from its length.
	 */
	@Override
	protected void onNewNotifications(AdcNotification[] items) {

		super.onNewNotifications(items);

		adapter.setItems(items);

		emptyLabel.setVisibility(items.length == 0 ? View.VISIBLE : View.GONE);
	}

	// //////////////////////////////////////////////////////////////////////////
	// AdlActivityToolbar Overrides
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected int getMenuResId() {
		return 0;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.notifications_main;
	}

	@Override
	protected AdlNotificationsActivityController createController() {
		return new AdlNotificationsActivityController(messenger);
	}
}
