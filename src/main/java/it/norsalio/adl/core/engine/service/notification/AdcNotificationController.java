/*
 * Turns app-state notifications, AImprove messages and foreground-service commands into Android
 * system notifications, and cancels them when they are acknowledged, acted on or no longer needed.
 * EventBus subscribers run on the posting thread and only queue messages on the messenger;
 * handleMessage then runs the matching do/on method on the controller's looper. Because of this,
 * the two LongSparseArray maps and the foreground flags are only touched from that handler.
 * Reminders share one fixed id. Each Recall gets its own sequential id, which is kept in
 * AdcAppState, so init must run before notifications arrive for the counter to be read from the
 * stored value.
 */
package it.norsalio.adl.core.engine.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.app.AdcApplication;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForegroundServiceStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdHideAImproveNotification;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewAImproveMessage;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewEvents;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewNotifications;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewUnsentNotificationAcknowledges;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewUnsentNotificationActions;
import it.norsalio.adl.core.engine.model.AdcAImproveMessage;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.AdcNotificationAction;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtApplicationPaused;
import it.norsalio.mmc.core.engine.eventbus.MmcEvtApplicationResumed;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AdcNotificationController extends MmcEngineController<AdcNotificationMessenger> {

    // Notification identifiers ONLY for non Recall type notifications.
    // Recall type notifications use sequential ids above REMINDER_PUSH_NOTIFICATION_ID.
    public static final int AIMPROVE_PUSH_NOTIFICATION_ID = 3;
    /**
     * The fixed ids 1 to 4 sit at or below the Recall base, so sequential Recall ids (5 and up)
     * never replace them.
     */
    private static final int EVENT_PUSH_NOTIFICATION_ID = 2;
    // Base of the sequential ids used for notifications referring to Recall type
    public static final int REMINDER_PUSH_NOTIFICATION_ID = 4;
    private static final int SERVICE_PUSH_NOTIFICATION_ID = 1;
    // Pending Intent Extras
    static final String PENDING_INTENT_EXTRA_NOTIFICATION_ID = "it.weltavel.pi.extra.notificationId";
    /**
     * Package-visible keys for the extras that pendingIntentAction puts on the Recall
     * accept/refuse broadcast intents.
     */
    static final String PENDING_INTENT_EXTRA_OBJECT = "it.weltavel.pi.extra.object";
    static final String PENDING_INTENT_EXTRA_REMOTE_ID = "it.weltavel.pi.extra.remoteId";
    /**
     * Pending Reminder notifications keyed by their remote nid; every entry is summarised by the
     * single push at REMINDER_PUSH_NOTIFICATION_ID.
     */
    private final LongSparseArray<AdcNotification> reminderNotifications = new LongSparseArray<>();
    /**
     * Shown Recall notifications keyed by remote nid; each value carries the local sequential id
     * used for notify/cancel.
     */
    private final LongSparseArray<AdcNotification> recallNotifications = new LongSparseArray<>();
    private final NotificationManagerCompat notificationManager;
    /**
     * Guards doStartForegroundService so that a service is promoted at most once until
     * doStopForegroundService clears it.
     */
    private boolean serviceInForeground;
    /**
     * Kept so that pause can call stopForeground on the same service that was started.
     */
    private Service service;
    /**
     * When true, reminder and event pushes are skipped because the user is already in the app.
     */
    private boolean applicationInForeground;

    public AdcNotificationController(String name, final Context context) {
        super(name, context);
        notificationManager = NotificationManagerCompat.from(getContext());
        // Since Android 8.0 Create the NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    context.getString(R.string.adc_notifications_channel_id),
                    context.getString(R.string.adc_notifications_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            // The Android pattern alternates wait and vibrate durations in milliseconds, starting
            // with an initial delay.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    protected AdcNotificationMessenger createMessenger() {
        // The Handler uses this controller as its Callback, so every queued message comes back
        // through handleMessage on the controller's looper.
        return new AdcNotificationMessenger(new Handler(getLooper(), this));
    }

    @Override
    protected void init() {
        // Set initial values
        applicationInForeground = AdcApplication.isForeground();
        // Called directly rather than queued, so the notifications already in the app state are
        // tracked before any bus event is processed.
        onNewNotifications(AdcAppState.getNotifications());
    }

    @Override
    public void pause() {
        // Removes the service notification before the base class pauses the engine;
        // stopForeground(true) also dismisses it.
        doStopForegroundService();
        super.pause();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // fromId returns null for an id missing from the enum, which is turned into an exception
        // below instead of being silently dropped.
        AdcNotificationMessenger.Message message = AdcNotificationMessenger.Message.fromId(msg.what);

        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }

        switch (message) {

            case OnNewNotifications:
                onNewNotifications((AdcNotification[]) msg.obj);
                break;
                
            case DoShowNotificationReminders:
                doShowPushNotificationReminders();
                break;

            case DoShowNotificationEvents:
                doShowPushNotificationEvents();
                break;

            case OnNewAImproveMessage:
                doShowPushNotificationAImproveMessage((AdcAImproveMessage) msg.obj);
                break;

            case DoShowNotificationRecall:
                doShowPushNotificationRecall((AdcNotification) msg.obj);
                break;

            case OnNewNotificationReminderAcknowledges:
                onNewNotificationReminderAcknowledges((AdcNotificationAcknowledge[]) msg.obj);
                break;

            case OnNewNotificationRecallActions:
                onNewNotificationRecallActions((AdcNotificationAction[]) msg.obj);
                break;

            case DoStartForegroundService:
                doStartForegroundService((Service) msg.obj);
                break;

            case DoUpdateApplicationInForeground:
                doUpdateApplicationInForeground((Boolean) msg.obj);
                break;

            default:
                Timber.w("Unhandled message %s", message);
                break;
        }
        // Returning true tells the Handler that the message was consumed in every case, including
        // the logged default.
        return true;
    }

    /**
     * pIntents must match the category: REMINDER, EVENT and RECOMMENDATION read index 0; CALL
     * reads 0 (accept) and 1 (refuse); SERVICE and any other category read none. Passing fewer
     * throws ArrayIndexOutOfBoundsException.
     */
    private Notification createNotification(@NonNull String description, @NonNull String category, PendingIntent... pIntents) {
        String title;
        int smallIcon;
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        int defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        Context context = getContext();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(),
                getContext().getString(R.string.adc_notifications_channel_id));

        switch (category) {
            case Notification.CATEGORY_SERVICE:
                title = context.getString(R.string.adc_notification_agent_service_label);
                smallIcon = R.drawable.adc_ic_notification_service;
                // Zero defaults keep the ongoing service notification silent and free of
                // vibration.
                defaults = 0;
                builder.setContentIntent(null)
                        .setDeleteIntent(null);
                break;

            case Notification.CATEGORY_REMINDER:
                title = context.getString(R.string.adc_notification_reminders_label);
                smallIcon = R.drawable.adc_ic_notification_reminders;
                builder.setContentIntent(pIntents[0])
                        .setDeleteIntent(null);
                break;

            case Notification.CATEGORY_EVENT:
                title = context.getString(R.string.adc_notification_events_label);
                smallIcon = R.drawable.adc_ic_notification_events;
                priority = NotificationCompat.PRIORITY_HIGH;
                builder.setContentIntent(pIntents[0])
                        .setDeleteIntent(null);
                break;

            case Notification.CATEGORY_CALL:
                title = context.getString(R.string.adc_notification_recall_label);
                smallIcon = R.drawable.adc_ic_incoming_call;
                priority = NotificationCompat.PRIORITY_HIGH;
                builder
                        .addAction(new NotificationCompat.Action(R.drawable.adc_ic_recall_accept,
                                context.getString(R.string.adc_notification_action_recall_accept), pIntents[0]))
                        .addAction(new NotificationCompat.Action(R.drawable.adc_ic_recall_refuse,
                                context.getString(R.string.adc_notification_action_recall_refuse), pIntents[1]))
                        .setContentIntent(null)
                        .setDeleteIntent(pIntents[1]);
                break;

            case Notification.CATEGORY_RECOMMENDATION:
                title = context.getString(R.string.adc_notification_aimprove);
                smallIcon = R.drawable.adc_ic_notification_generic;
                builder.setContentIntent(pIntents[0])
                        .setDeleteIntent(null);
                break;

            default:
                title = context.getString(R.string.adc_notification_generic);
                smallIcon = R.drawable.adc_ic_notification_generic;
                defaults = 0;
                builder.setContentIntent(null)
                        .setDeleteIntent(null);
                break;
        }

        // Auto-cancel removes the notification when tapped. BigTextStyle shows the full
        // description when expanded, since plain content text is cut to one line.
        builder.setContentTitle(title)
                .setWhen(MmcTimeUtils.now())
                .setAutoCancel(true)
                .setSmallIcon(smallIcon)
                .setCategory(category)
                .setContentText(description)
                .setPriority(priority)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setDefaults(defaults);

        return builder.build();
    }

    private void cancelPushNotification(int tag) {
        // Cancels by id only, with no tag, matching the untagged notify in showPushNotification.
        notificationManager.cancel(tag);
    }

    private void showPushNotification(int id, Notification notification) {
        if (notification != null) {
            notificationManager.notify(id, notification);
        } else {
            Timber.w("The notification provided is null");
        }
    }

    /**
     * Builds a back stack from the activity's declared parents. With request code 0 and
     * FLAG_UPDATE_CURRENT, repeated calls for the same class reuse one PendingIntent.
     */
    private PendingIntent pendingIntentStartActivity(Class clazz) {
        Intent intent = new Intent(getContext(), clazz);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getContext());
        taskStackBuilder.addNextIntentWithParentStack(intent);
        return taskStackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The request code is the local notification id and the action string differs between accept
     * and refuse, so each Recall gets two distinct PendingIntents. FLAG_CANCEL_CURRENT replaces
     * any earlier intent with the same action and id so that stale extras are not delivered.
     */
    private PendingIntent pendingIntentAction(String action, int nid, long remoteId, String object) {
        Intent intent = new Intent(getContext(), AdcBroadcastReceiverNotification.class);
        intent.setAction(action);
        if (!TextUtils.isEmpty(object)) {
            intent.putExtra(PENDING_INTENT_EXTRA_OBJECT, object);
        }
        intent.putExtra(PENDING_INTENT_EXTRA_NOTIFICATION_ID, nid);
        intent.putExtra(PENDING_INTENT_EXTRA_REMOTE_ID, remoteId);

        return PendingIntent.getBroadcast(getContext(), nid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void doUpdateApplicationInForeground(boolean application) {
        Timber.d("doUpdateApplicationInForeground called (%s)", application);
        applicationInForeground = application;
        // Only the reminder push is cleared; event, AImprove and Recall notifications stay visible
        // when the app returns.
        if (application) {
            // Cancel stored Reminder notification, user have other ways
            // to manage new Reminders acknowledges this way
            cancelPushNotification(REMINDER_PUSH_NOTIFICATION_ID);
        }
    }

    private void doStartForegroundService(Service service) {
        Timber.d("doStartForegroundService called");
        if (!serviceInForeground) {
            // Stored before startForeground so that a later stop has a target even if this call
            // throws.
            this.service = service;
            service.startForeground(SERVICE_PUSH_NOTIFICATION_ID,
                    createNotification(getContext().getString(R.string.adc_notification_agent_service_description),
                            Notification.CATEGORY_SERVICE)
            );

            serviceInForeground = true;
        } else {
            // Here `service` is the stored field, i.e. the one already promoted, not the argument.
            Timber.w("%s already in foreground", service.getClass().getSimpleName());
        }
    }

    private void doStopForegroundService() {
        Timber.d("doStopForegroundService called");
        if (serviceInForeground) {
            if (service != null) {
                // A null service means no start ever happened, yet the flag is still reset below.
                service.stopForeground(true);
            }
            serviceInForeground = false;
        } else {
            Timber.w("%s already removed from foreground state",
                    service != null ? service.getClass().getSimpleName() : null);
        }
    }

    private void onNewNotifications(AdcNotification[] notifications) {
        Timber.d("onNewNotifications called");

        AdcAccount account = AdcAppState.getAccount();

        // Only user accounts handle these notifications; for other roles nothing is tracked, shown
        // or saved, including the nid counter.
        if (account != null && account.isUserAccount()) {

            // An empty set clears all tracked notifications
            if (notifications.length == 0) {
                // Remove Recall only notifications and cancel sent notifications
                for (int i = 0; i < recallNotifications.size(); i++) {
                    cancelPushNotification(recallNotifications.valueAt(i).getId());
                }
                recallNotifications.clear();
                reminderNotifications.clear();
                cancelPushNotification(REMINDER_PUSH_NOTIFICATION_ID);
                AdcAppState.setNotificationId(REMINDER_PUSH_NOTIFICATION_ID);
                AdcAppState.setReminderNotifications(AdcNotification.EMPTY_ARRAY);
                return;
            }

            // Recall ids continue from the last saved value, so ids stay unique across restarts as
            // long as the state is persisted below.
            int nid = AdcAppState.getNotificationId();
            int previousCount = reminderNotifications.size();
            for (AdcNotification notification : notifications) {
                if (notification.type == AdcNotification.Type.Recall) {
                    // Don't process multiple times the same (new) notification
                    if (recallNotifications.indexOfKey(notification.nid) < 0) {
                        // Restart sequential id when reached the max
                        nid = (nid == Integer.MAX_VALUE) ? REMINDER_PUSH_NOTIFICATION_ID : nid;
                        notification.setId(++nid);
                        // Keyed by remote nid, so a notification resent in a later batch is
                        // skipped by the indexOfKey check above.
                        recallNotifications.put(notification.nid, notification);
                        // TODO Important, Constraint for having multiple Recall notifications:
                        //   Delay between messages on the queue must be high enough
                        //   to have the AdcAppState consistent in all possible post/pop sequences
                        messenger.queueMessage(AdcNotificationMessenger.Message.DoShowNotificationRecall.id, notification, 100L);
                    }
                } else {
                    // Don't process multiple times the same (new) notification
                    // But keep track of the new one to show with the Reminder push notification.
                    if (reminderNotifications.indexOfKey(notification.nid) < 0) {
                        // Reminders get no local id; they all feed the single reminder push.
                        reminderNotifications.put(notification.nid, notification);
                    }
                }
            }

            // If any Reminder notifications added show push notification
            if (reminderNotifications.size() > previousCount) {
                // Convert notifications to array for storing them in the app state
                AdcNotification[] array = new AdcNotification[reminderNotifications.size()];

                for (int i = 0; i < reminderNotifications.size(); i++) {
                    array[i] = reminderNotifications.valueAt(i);
                }
                // Stores a snapshot of every tracked reminder, not just the new ones, so the app
                // state always mirrors the map.
                AdcAppState.setReminderNotifications(array);
                // Delay to avoid showing a lot of message fast
                messenger.queueMessage(
                                AdcNotificationMessenger.Message.DoShowNotificationReminders.id, 500L);
            }

            // Save new nid
            AdcAppState.setNotificationId(nid);
        } else {
            Timber.d("New notifications must not be managed by this account role %s", account);
        }
    }

    private void doShowPushNotificationReminders() {
        Timber.d("doShowPushNotificationReminders called");
        // The flag is read when the delayed message runs, not when it was queued, so a resume
        // within the 500 ms delay suppresses the push.
        if (!applicationInForeground) {
            Context context = getContext();
            String clazzName = context.getString(R.string.adc_notification_reminder_activity_name);
            Class clazz;

            try {
                // The target activity is named in a string resource and resolved by reflection; if
                // the class is missing, only an error is logged and no notification is shown.
                clazz = Class.forName(clazzName);
                // Reusing the fixed id replaces any reminder push still on screen instead of
                // stacking a new one.
                showPushNotification(
                        REMINDER_PUSH_NOTIFICATION_ID,
                        createNotification(
                                context.getString(R.string.adc_notification_new_reminders_description),
                                Notification.CATEGORY_REMINDER,
                                pendingIntentStartActivity(clazz))
                );
            } catch (ClassNotFoundException e) {
                Timber.e(e, "Cannot find class for Reminder notification (%s)", clazzName);
            }
        } else {
            Timber.d("App in foreground, notification reminders not shown");
        }
    }

    private void doShowPushNotificationEvents() {
        Timber.d("doShowPushNotificationEvents called");
        if (!applicationInForeground) {
            Context context = getContext();
            String clazzName = context.getString(R.string.adc_notification_event_activity_name);
            Class clazz;

            try {
                clazz = Class.forName(clazzName);
                // Same fixed-id replacement and foreground check as reminders; events carry no
                // payload, so the text is a fixed resource.
                showPushNotification(
                        EVENT_PUSH_NOTIFICATION_ID,
                        createNotification(
                                context.getString(R.string.adc_notification_new_events_description),
                                Notification.CATEGORY_EVENT,
                                pendingIntentStartActivity(clazz))
                );
            } catch (ClassNotFoundException e) {
                Timber.e(e, "Cannot find class for Event notification (%s)", clazzName);
            }
        } else {
            Timber.d("App in foreground, notification events not shown");
        }
    }

    private void doShowPushNotificationAImproveMessage(AdcAImproveMessage message) {
        Timber.d("doShowPushNotificationAImproveMessage called");

        // A null message cancels the push. A message with results is always shown. With no results
        // it is shown only if the action list for the current role is non-empty: patient for user
        // accounts, medical otherwise. Unlike reminders and events, this ignores
        // applicationInForeground.
        boolean aImproveMessageAvailable = false;
        if (message == null) {
            Timber.d("No message to show");
            cancelPushNotification(AIMPROVE_PUSH_NOTIFICATION_ID);
        } else if (message.results == null) {
            Timber.d("No results to show");
            AdcAccount account = AdcAppState.getAccount();
            if (account == null) {
                Timber.w("The current account is null");
                cancelPushNotification(AIMPROVE_PUSH_NOTIFICATION_ID);
            } else if (account.isUserAccount()) {
                // Assumes message.actions is non-null whenever results is null; a null actions
                // throws NullPointerException.
                if (message.actions.patient != null && message.actions.patient.length > 0) {
                    // Available only if an Action for the current user is present
                    aImproveMessageAvailable = true;
                } else {
                    Timber.d("No message to show to user");
                    cancelPushNotification(AIMPROVE_PUSH_NOTIFICATION_ID);
                }
            } else {
                if (message.actions.medical != null && message.actions.medical.length > 0) {
                    // Available only if an Action for current doctor is present
                    aImproveMessageAvailable = true;
                } else {
                    Timber.d("No message to show to doctor");
                    cancelPushNotification(AIMPROVE_PUSH_NOTIFICATION_ID);
                }
            }
        } else {
            // Results available
            aImproveMessageAvailable = true;
        }

        if (aImproveMessageAvailable) {
            Context context = getContext();
            String clazzName = context.getString(R.string.adc_notification_aimprove_activity_name);
            Class clazz;

            try {
                clazz = Class.forName(clazzName);
                showPushNotification(
                        AIMPROVE_PUSH_NOTIFICATION_ID,
                        createNotification(
                                context.getString(R.string.adc_notification_new_aimprove_description),
                                Notification.CATEGORY_RECOMMENDATION,
                                pendingIntentStartActivity(clazz))
                );
            } catch (ClassNotFoundException e) {
                Timber.e(e, "Cannot find class for AImprove message notification (%s)", clazzName);
            }
        }
    }

    private void doShowPushNotificationRecall(AdcNotification notification) {
        Timber.d("doShowPushNotificationRecall called (%s)", notification);

        // The local id set in onNewNotifications, not the remote nid; the remote nid travels as an
        // extra so the receiver can report which server notification was answered.
        int nid = notification.getId();

        PendingIntent pIntentAccept = pendingIntentAction(
                "it.weltavel.notification.recall.action.ACCEPT", nid, notification.nid, notification.getProposalId());
        PendingIntent pIntentRefuse = pendingIntentAction(
                "it.weltavel.notification.recall.action.REFUSE", nid, notification.nid, notification.getProposalId());

        // In recall case the id is always specific per notification
        showPushNotification(
                nid,
                createNotification(notification.description, Notification.CATEGORY_CALL, pIntentAccept, pIntentRefuse));
    }

    private void onNewNotificationReminderAcknowledges(AdcNotificationAcknowledge[] acknowledges) {
        Timber.d("onNewNotificationReminderAcknowledges called");

        if (acknowledges.length == 0) {
            Timber.d("Notification reminder acknowledges array is empty");
        } else {

            List<AdcNotification> remaining = new ArrayList<>();
            for (AdcNotificationAcknowledge a : acknowledges) {
                // Acknowledge ids are matched against the remote nid keys; an unknown id changes
                // nothing, but the snapshot is still rebuilt.
                reminderNotifications.remove(a.id);

                // Remove current notification and see if the push notification has to be cancelled
                if (reminderNotifications.size() == 0) {
                    cancelPushNotification(REMINDER_PUSH_NOTIFICATION_ID);
                    // Update the app state
                    AdcAppState.setReminderNotifications(AdcNotification.EMPTY_ARRAY);
                    return;
                } else {
                    // Rebuilt after each removal so that, after the loop, it holds exactly the
                    // reminders still tracked. Example: tracked {10, 11} with acks [10] leaves
                    // [11], and the push stays visible.
                    remaining.clear();
                    for (int n = 0; n < reminderNotifications.size(); n++) {
                        remaining.add(n, reminderNotifications.valueAt(n));
                    }
                }
            }

            // Update the app state
            AdcAppState.setReminderNotifications(remaining.toArray(AdcNotification.EMPTY_ARRAY));
        }
    }

    private void onNewNotificationRecallActions(AdcNotificationAction[] actions) {
        Timber.d("onNewNotificationRecallActions called");

        if (actions.length == 0) {
            Timber.d("Notification recall actions array is empty");
        } else {
            for (AdcNotificationAction action : actions) {
                // Removes by remote id but cancels by local notification id, so both values must
                // come from the same Recall for the map and the system tray to stay in step.
                recallNotifications.remove(action.remoteId);
                cancelPushNotification(action.notificationId);

                // Restart the sequential id once all recall notifications are processed
                if (recallNotifications.size() == 0) {
                    Timber.d("Recall notifications array is empty");
                    AdcAppState.setNotificationId(REMINDER_PUSH_NOTIFICATION_ID);
                    break;
                }
            }
        }
    }

    /**
     * POSTING runs on the poster's thread, so each subscriber only forwards the event to the
     * handler queue and shared state stays on the controller's looper.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onApplicationPaused(MmcEvtApplicationPaused mmcEvtApplicationPaused) {
        Timber.d("onApplicationPaused EventBus called");
        messenger.queueMessage(
                AdcNotificationMessenger.Message.DoUpdateApplicationInForeground.id, false, true);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onApplicationResumed(MmcEvtApplicationResumed mmcEvtApplicationResumed) {
        Timber.d("onApplicationResumed EventBus called");
        messenger.queueMessage(
                AdcNotificationMessenger.Message.DoUpdateApplicationInForeground.id, true, true);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onForegroundServiceStart(AdcCmdForegroundServiceStart cmd) {
        Timber.d("onForegroundServiceStart EventBus called");
        messenger.queueMessage(AdcNotificationMessenger.Message.DoStartForegroundService.id, cmd.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewNotifications(AdcEvtNewNotifications event) {
        Timber.d("onNewNotifications EventBus called");
        messenger.queueMessage(AdcNotificationMessenger.Message.OnNewNotifications.id, event.arg);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewAImproveMessage(AdcEvtNewAImproveMessage event) {
        Timber.d("onNewAImproveMessage EventBus called");
        messenger.queueMessage(AdcNotificationMessenger.Message.OnNewAImproveMessage.id, event.arg);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCmdHideAImproveNotification(AdcCmdHideAImproveNotification cmd) {
        Timber.d("onCmdHideAImproveNotification EventBus called");
        // Queues a null AImprove message, which doShowPushNotificationAImproveMessage treats as a
        // request to cancel the notification.
        messenger.queueMessage(AdcNotificationMessenger.Message.OnNewAImproveMessage.id, null);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewNotificationAcknowledges(AdcEvtNewUnsentNotificationAcknowledges event) {
        Timber.d("onNewNotificationAcknowledges EventBus called");
        messenger.queueMessage(AdcNotificationMessenger.Message.OnNewNotificationReminderAcknowledges.id, event.arg);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewNotificationActions(AdcEvtNewUnsentNotificationActions event) {
        Timber.d("onNewNotificationActions EventBus called");
        messenger.queueMessage(AdcNotificationMessenger.Message.OnNewNotificationRecallActions.id, event.arg);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewEvents(AdcEvtNewEvents event) {
        Timber.d("onNewEvents EventBus called");
        // The event payload is not forwarded; the push text is generic.
        messenger.queueMessage(AdcNotificationMessenger.Message.DoShowNotificationEvents.id);
    }
}
