package it.norsalio.adl.core.engine.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewAImproveMessage;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewEvents;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewGoals;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewLastMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewNotifications;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewReminderNotifications;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewReminders;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewThresholds;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewUnsentMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewUnsentNotificationAcknowledges;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewUnsentNotificationActions;
import it.norsalio.adl.core.engine.model.AdcAImproveMessage;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.AdcNotificationAction;
import it.norsalio.adl.core.engine.model.AdcReminder;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.adl.core.engine.model.metering.AdcGoal;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringModel;
import it.norsalio.adl.core.engine.model.metering.AdcThreshold;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexState;
import it.norsalio.adl.core.view.model.AdcMeteringView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

import timber.log.Timber;

/**
 * Class used to store global app settings and state.
 */
public class AdcAppState {

    private static final String PREF_NAME_SETTINGS = "Adc_settings";
    private static final String PREF_SHOW_HINTS_KEY = "show_hints";
    private static final String PREF_NOTIFICATION_ID_KEY = "notification_id";
    public static final String PREF_DIS_IMP_KEY = "dis_imp";
    public static final String PREF_BMI_IMP_KEY = "bmi_imp";
    public static final String PREF_WEI_IMP_KEY = "wei_imp";
    public static final String PREF_GLY_IMP_KEY = "gly_imp";
    public static final String PREF_TMP_IMP_KEY = "tmp_imp";
    public static final String PREF_SPD_IMP_KEY = "spd_imp";

    private static AdcAppState state = null;

    private final WeakReference<Context> refContext;
    private final String languageTag; // saves the language tag
    private AdcAccount account;
    private AdcUser user;
    private AdcTarget currentTarget;
    private String callPhoneNumber;
    private String callVideoAddress;
    private AdcThreshold[] thresholds;
    private AdcGoal[] goals;
    private AdcReminder[] reminders;
    private AdcMeasure[] latestMeasures;
    private AdcEvent[] events;
    private AdcNotification[] notifications;
    private AdcNotification[] reminderNotifications;
    private AdcMeasure[] unsentMeasures;
    private AdcNotificationAcknowledge[] unsentNotificationAcknowledges;
    private AdcNotificationAction[] unsentNotificationActions;
    private AdcSyncState syncState;
    private final SharedPreferences prefs;
    private AdcMeteringModel meteringModel;
    private AdcMeasureModel measureModel;
    private AdcMeteringView meteringView;
    private AdcSurveyAnswer surveyAnswer;
    private AdcSurvey survey;
    private AdcRestClinicalStabilityIndexState restClinicalStabilityIndexState;
    private AdcAImproveMessage aimproveMessage;
    private AdcRestClinicalStabilityIndexState.Context csiContext;
    private long timeDrift;

    private AdcAppState(Context context) {
        // Only a weak reference is held. If a short-lived context is passed, getContext() can
        // later return null once it is collected, so callers should pass the application context.
        refContext = new WeakReference<>(context);
        // The tag is read once at construction. It keeps the language active at that moment until
        // the next reset, even if the device locale changes.
        languageTag = initLanguageTag();
        account = null;
        user = null;
        currentTarget = AdcTarget.DEFAULT;
        callPhoneNumber = null;
        // The video address is never null after construction. It starts from the bundled default
        // string, and setCallVideoAddress falls back to the same value.
        callVideoAddress = context.getString(R.string.adc_home_default_video_url);
        // All array fields start as shared EMPTY_ARRAY constants, never null. The getters can then
        // copy or return them without null checks.
        thresholds = AdcThreshold.EMPTY_ARRAY;
        goals = AdcGoal.EMPTY_ARRAY;
        reminders = AdcReminder.EMPTY_ARRAY;
        latestMeasures = AdcMeasure.EMPTY_ARRAY;
        notifications = AdcNotification.EMPTY_ARRAY;
        reminderNotifications = AdcNotification.EMPTY_ARRAY;
        unsentMeasures = AdcMeasure.EMPTY_ARRAY;
        events = AdcEvent.EMPTY_ARRAY;
        unsentNotificationAcknowledges = AdcNotificationAcknowledge.EMPTY_ARRAY;
        unsentNotificationActions = AdcNotificationAction.EMPTY_ARRAY;
        syncState = AdcSyncState.DEFAULT;
        prefs = context.getSharedPreferences(PREF_NAME_SETTINGS, Context.MODE_PRIVATE);
        // Every construction wipes the whole settings file, so the show-hints flag, the
        // notification ID and all measure preferences fall back to their defaults after each init
        // or reset. Values stored here never outlive a singleton instance.
        prefs.edit().clear().apply(); // preferences are cleared on every initialization
        meteringModel = AdcMeteringModel.getDefaultMeteringModel();
        measureModel = AdcMeasureModel.getInstance();
        meteringView = AdcMeteringView.getDefaultMeteringView(context);
        surveyAnswer = null;
        restClinicalStabilityIndexState = null;
        aimproveMessage = null;
        survey = null;
        // The initial CSI context is T1, while passing null to setClinicalStabilityIndexContext
        // yields T0. So "unset" and "cleared" are two different values.
        csiContext = AdcRestClinicalStabilityIndexState.Context.T1;
        timeDrift = 0L;
    }

    /**
     * Initializes the singleton.
     *
     * @param context the application context.
     */
    public static void init(Context context) {
        Timber.d("init called");
        synchronized (AdcAppState.class) {
            // Only the first call creates the instance. Later calls keep the old state, even when
            // given a different context, and only log a warning.
            if (state == null) {
                state = new AdcAppState(context);
                // This runs under the same lock as the null check, so no caller sees a non-null
                // state before its measure model has been initialised.
                state.measureModel.initDefaultMeasureModel();
            } else {
                Timber.w("Init method already called.");
            }
        }
    }

    /**
     * Reset singleton.
     *
     * @param context the application context.
     */
    public static void reset(Context context) {
        Timber.d("reset called");
        // This block locks on AdcSyncState.class, not on AdcAppState.class, so it does not exclude
        // a concurrent init(). A reset can race an init and one of the two instances is silently
        // replaced.
        synchronized (AdcSyncState.class) {

            // Unlike init(), reset always builds a new instance. Account, user, arrays and sync
            // state all go back to their defaults, and the settings file is cleared again by the
            // constructor.
            state = new AdcAppState(context);
            // The measure model must be initialised after construction. The constructor only
            // fetches the AdcMeasureModel instance and does not call initDefaultMeasureModel on
            // it.
            state.measureModel.initDefaultMeasureModel();
        }
    }

    /**
     * Initialise the language tag.
     *
     * @return Language tag.
     */
    @SuppressWarnings("deprecation")
    private String initLanguageTag() {
        Context context = refContext.get();
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 (N) on, the first entry of the locale list is the primary user
                // locale. Older releases expose only the single deprecated locale field.
                return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                return context.getResources().getConfiguration().locale.getLanguage();
            }
        } else {
            Timber.e("Context garbage collected. Try to use application context instead.");
            // If the context is gone, the fallback is the US locale's language code rather than
            // null. getLanguageTag() therefore never returns null.
            return Locale.US.getLanguage();
        }
    }

    /**
     * Gets the app context.
     *
     * @return The context if alive, null otherwise.
     */
    public static Context getContext() {
        if (state == null) {
            throw new IllegalStateException("getContext() called before init()");
        }
        // This can return null even after init(), when the weakly held context has been collected.
        return state.refContext.get();
    }

    /**
     * Gets the language tag.
     */
    public static String getLanguageTag() {
        if (state == null) {
            throw new IllegalStateException("getLanguageTag() called before init()");
        }
        return state.languageTag;
    }

    /**
     * Gets current notification ID.
     */
    public static int getNotificationId() {
        if (state == null) {
            throw new IllegalStateException("getNotificationId() called before init()");
        }
        // If the key is missing, 4 is returned. Because the constructor clears the settings, this
        // default applies again after every init or reset until setNotificationId is called.
        return state.prefs.getInt(PREF_NOTIFICATION_ID_KEY, 4);
    }

    /**
     * Sets current notification ID.
     */
    public static void setNotificationId(int notificationId) {
        if (state == null) {
            throw new IllegalStateException("setNotificationId() called before init()");
        }
        SharedPreferences.Editor editor = state.prefs.edit();
        editor.putInt(PREF_NOTIFICATION_ID_KEY, notificationId);
        // apply() writes asynchronously. A later getNotificationId in the same process still sees
        // the new value from the in-memory map.
        editor.apply();
        Timber.d("%s shared preference updated with new value: %s", PREF_NOTIFICATION_ID_KEY, notificationId);
    }

    /**
     * Gets current account info (could be null if not logged in).
     */
    public static AdcAccount getAccount() {
        if (state == null) {
            throw new IllegalStateException("getAccount() called before init()");
        }
        return state.account;
    }

    /**
     * Sets account info.
     *
     * @param account the new account info.
     */
    public static void setAccount(AdcAccount account) {
        if (state == null) {
            throw new IllegalStateException("setAccount() called before init()");
        }
        state.account = account;
        Timber.d("Account set: %s", account == null ? "no account" : account);
    }

    /**
     * Gets current target.
     *
     * @return Current target.
     */
    public static AdcTarget getCurrentTarget() {
        if (state == null) {
            throw new IllegalStateException("getCurrentTarget() called before init()");
        }
        return state.currentTarget;
    }

    /**
     * Sets the current target.
     *
     * @param currentTarget the new current target.
     */
    public static void setCurrentTarget(AdcTarget currentTarget) {
        if (state == null) {
            throw new IllegalStateException("setCurrentTarget() called before init()");
        }
        // Null is replaced by AdcTarget.DEFAULT, so getCurrentTarget never returns null.
        state.currentTarget = currentTarget == null ? AdcTarget.DEFAULT : currentTarget;
        Timber.d("Current target set: %s", state.currentTarget);
    }

    /**
     * Gets current user profile.
     *
     * @return The user profile.
     */
    public static AdcUser getUserProfile() {
        if (state == null) {
            throw new IllegalStateException("getUserProfile() called before init()");
        }
        return state.user;
    }

    /**
     * Sets the user profile.
     *
     * @param user the new user profile.
     */
    public static void setUserProfile(AdcUser user) {
        if (state == null) {
            throw new IllegalStateException("setUserProfile() called before init()");
        }
        state.user = user;
        Timber.d("User profile set: %s", user == null ? "no user profile" : user);
    }

    /**
     * Gets the call phone number.
     *
     * @return The phone number.
     */
    public static String getCallPhoneNumber() {
        if (state == null) {
            throw new IllegalStateException("getCallPhoneNumber() called before init()");
        }
        return state.callPhoneNumber;
    }

    /**
     * Sets the call phone number.
     *
     * @param callPhoneNumber the phone number.
     */
    public static void setCallPhoneNumber(String callPhoneNumber) {
        if (state == null) {
            throw new IllegalStateException("setCallPhoneNumber() called before init()");
        }
        state.callPhoneNumber = callPhoneNumber;
        // Only the log text depends on emptiness. An empty or null number is stored exactly as
        // given.
        Timber.d("Phone call number set: %s", !TextUtils.isEmpty(callPhoneNumber) ? state.callPhoneNumber : "no phone call number available");
    }

    /**
     * Gets the call video address.
     *
     * @return The video call address.
     */
    public static String getCallVideoAddress() {
        if (state == null) {
            throw new IllegalStateException("getCallVideoAddress() called before init()");
        }
        return state.callVideoAddress;
    }

    /**
     * Sets the call video address.
     *
     * @param callVideoAddress the video call address.
     */
    public static void setCallVideoAddress(String callVideoAddress) {
        if (state == null) {
            throw new IllegalStateException("setCallVideoAddress() called before init()");
        }
        // Both null and "" restore the default address from resources. This needs a live context,
        // because getContext() can return null after garbage collection.
        state.callVideoAddress = TextUtils.isEmpty(callVideoAddress) ? getContext().getString(R.string.adc_home_default_video_url) : callVideoAddress;
        Timber.d("Video call address set: %s", state.callVideoAddress);
    }

    /**
     * Gets the current metering model.
     *
     * @return The current metering model.
     */
    public static AdcMeteringModel getMeteringModel() {
        if (state == null) {
            throw new IllegalStateException("getMeteringModel() called before init()");
        }
        return state.meteringModel;
    }

    /**
     * Sets the metering model.
     *
     * @param meteringModel the metering model.
     */
    public static void setMeteringModel(AdcMeteringModel meteringModel) {
        if (state == null) {
            throw new IllegalStateException("setMeteringModel() called before init()");
        }
        state.meteringModel = meteringModel;
    }

    /**
     * Gets the current metering view.
     *
     * @return The current metering view.
     */
    public static AdcMeteringView getMeteringView() {
        if (state == null) {
            throw new IllegalStateException("getMeteringView() called before init()");
        }
        return state.meteringView;
    }

    /**
     * Sets the metering view.
     *
     * @param meteringView the metering view.
     */
    public static void setMeteringView(AdcMeteringView meteringView) {
        if (state == null) {
            throw new IllegalStateException("setMeteringView() called before init()");
        }
        state.meteringView = meteringView;
    }

    /**
     * Gets the measure model.
     *
     * @return The current measure model.
     */
    public static AdcMeasureModel getMeasureModel() {
        if (state == null) {
            throw new IllegalStateException("getMeasureModel() called before init()");
        }
        return state.measureModel;
    }

    /**
     * Sets measure model.
     */
    public static void setMeasureModel(AdcMeasureModel measureModel) {
        if (state == null) {
            throw new IllegalStateException("setMeasureModel() called before init()");
        }
        state.measureModel = measureModel;
    }

    /**
     * Updates measure model.
     */
    public static void updateMeasureModel() {
        if (state == null) {
            throw new IllegalStateException("updateMeasureModel() called before init()");
        }
        // This works on the current model instance. If setMeasureModel was given null, this call
        // throws a NullPointerException.
        state.measureModel.updateDefaultMeasureModel();
    }

    /**
     * Gets thresholds.
     *
     * @return The array of thresholds.
     */
    public static AdcThreshold[] getThresholds() {
        if (state == null) {
            throw new IllegalStateException("getThresholds() called before init()");
        }
        // A copy is returned, so callers cannot resize or reorder the stored array. The elements
        // themselves are shared, not cloned.
        return Arrays.copyOf(state.thresholds, state.thresholds.length);
    }

    /**
     * Sets thresholds.
     *
     * @param thresholds the thresholds.
     */
    public static void setThresholds(AdcThreshold[] thresholds) {
        if (state == null) {
            throw new IllegalStateException("setThresholds() called before init()");
        }
        // Null and zero-length input both become the shared empty constant, so the stored array is
        // never null. A non-empty array is kept by reference, so later changes the caller makes to
        // it show through.
        state.thresholds = thresholds == null || thresholds.length == 0 ? AdcThreshold.EMPTY_ARRAY : thresholds;
        Timber.d("Thresholds set: %s", Arrays.toString(state.thresholds));
        // The event receives a fresh copy, not the stored array, so subscribers cannot change the
        // stored state. The post happens on every call, including when the array is cleared.
        new AdcEvtNewThresholds(getThresholds()).post();
    }

    /**
     * Gets goals.
     *
     * @return The array of goals.
     */
    public static AdcGoal[] getGoals() {
        if (state == null) {
            throw new IllegalStateException("getGoals() called before init()");
        }
        return Arrays.copyOf(state.goals, state.goals.length);
    }

    /**
     * Sets goals.
     *
     * @param goals the goals.
     */
    public static void setGoals(AdcGoal[] goals) {
        if (state == null) {
            throw new IllegalStateException("setGoals() called before init()");
        }
        state.goals = goals == null || goals.length == 0 ? AdcGoal.EMPTY_ARRAY : goals;
        Timber.d("Goals set: %s", Arrays.toString(state.goals));
        // As with thresholds, a new goals event is posted even when the array is empty or
        // unchanged.
        new AdcEvtNewGoals(getGoals()).post();
    }

    /**
     * Gets reminders.
     *
     * @return The array of reminders.
     */
    public static AdcReminder[] getReminders() {
        if (state == null) {
            throw new IllegalStateException("getReminders() called before init()");
        }
        return Arrays.copyOf(state.reminders, state.reminders.length);
    }

    /**
     * Sets reminders.
     *
     * @param reminders the reminders.
     */
    public static void setReminders(AdcReminder[] reminders) {
        if (state == null) {
            throw new IllegalStateException("setReminders() called before init()");
        }
        state.reminders = reminders == null || reminders.length == 0 ? AdcReminder.EMPTY_ARRAY : reminders;
        Timber.d("Reminders set: %s", Arrays.toString(state.reminders));
        new AdcEvtNewReminders(getReminders()).post();
    }

    /**
     * Gets last measures.
     *
     * @return The array of last measures.
     */
    public static AdcMeasure[] getLatestMeasures() {
        if (state == null) {
            throw new IllegalStateException("getLatestMeasures() called before init()");
        }
        return Arrays.copyOf(state.latestMeasures, state.latestMeasures.length);
    }

    /**
     * Sets last measures.
     *
     * @param latestMeasures the last measures.
     */
    public static void setLatestMeasures(AdcMeasure[] latestMeasures) {
        if (state == null) {
            throw new IllegalStateException("setLatestMeasures() called before init()");
        }
        state.latestMeasures = latestMeasures == null || latestMeasures.length == 0 ? AdcMeasure.EMPTY_ARRAY : latestMeasures;
        Timber.d("Last measures set: %s", Arrays.toString(state.latestMeasures));
        new AdcEvtNewLastMeasures(getLatestMeasures()).post();
    }

    /**
     * Gets unsent measures.
     *
     * @return The array of unsent measures.
     */
    public static AdcMeasure[] getUnsentMeasures() {
        if (state == null) {
            throw new IllegalStateException("getUnsentMeasures() called before init()");
        }
        return Arrays.copyOf(state.unsentMeasures, state.unsentMeasures.length);
    }

    /**
     * Sets unsent measures.
     *
     * @param unsentMeasures the unsent measures.
     */
    public static void setUnsentMeasures(AdcMeasure[] unsentMeasures) {
        if (state == null) {
            throw new IllegalStateException("setUnsentMeasures() called before init()");
        }
        state.unsentMeasures = unsentMeasures == null || unsentMeasures.length == 0 ? AdcMeasure.EMPTY_ARRAY : unsentMeasures;
        Timber.d("Unsent measures set: %s", Arrays.toString(state.unsentMeasures));
        new AdcEvtNewUnsentMeasures(getUnsentMeasures()).post();
    }

    /**
     * Gets events.
     *
     * @return The array of events.
     */
    public static AdcEvent[] getEvents() {
        if (state == null) {
            throw new IllegalStateException("getEvents() called before init()");
        }
        // Unlike the other array getters, this returns the stored array itself, without copying.
        // Changes a caller makes to it alter the app state directly.
        return state.events;
    }

    /**
     * Sets events.
     *
     * @param events the events.
     */
    public static void setEvents(AdcEvent[] events) {
        if (state == null) {
            throw new IllegalStateException("setEvents() called before init()");
        }
        state.events = events == null || events.length == 0 ? AdcEvent.EMPTY_ARRAY : events;
        // This logs the argument, not the normalised field, so a null input logs "null" while an
        // empty array is stored.
        Timber.d("Events set: %s", Arrays.toString(events));
        // The event carries the stored array itself, so subscribers share it with the state.
        new AdcEvtNewEvents(state.events).post();
    }

    /**
     * Gets received notifications.
     *
     * @return The array of received notifications.
     */
    public static AdcNotification[] getNotifications() {
        if (state == null) {
            throw new IllegalStateException("getNotifications() called before init()");
        }
        return Arrays.copyOf(state.notifications, state.notifications.length);
    }

    /**
     * Sets received notifications.
     *
     * @param notifications the received notifications.
     * @param notify        Notify new notifications
     */
    public static void setNotifications(AdcNotification[] notifications, boolean notify) {
        if (state == null) {
            throw new IllegalStateException("setNotifications() called before init()");
        }
        state.notifications = notifications == null || notifications.length == 0 ? AdcNotification.EMPTY_ARRAY : notifications;
        Timber.d("Notifications set: %s", Arrays.toString(state.notifications));
        // With notify false, the array is replaced without posting an event. Listeners then keep
        // the old notifications until a later notifying call.
        if (notify) {
            new AdcEvtNewNotifications(getNotifications()).post();
        }
    }

    /**
     * Sets received notifications.
     *
     * @param notifications the received notifications.
     */
    public static void setNotifications(AdcNotification[] notifications) {
        // The single-argument form always posts the new notifications event.
        setNotifications(notifications, true);
    }

    /**
     * Gets current received reminder notifications.
     *
     * @return The array of received reminder notifications.
     */
    public static AdcNotification[] getReminderNotifications() {
        if (state == null) {
            throw new IllegalStateException("getReminderNotifications() called before init()");
        }
        return Arrays.copyOf(state.reminderNotifications, state.reminderNotifications.length);
    }

    /**
     * Sets received reminder notifications.
     *
     * @param notifications the received reminder notifications.
     */
    public static void setReminderNotifications(AdcNotification[] notifications) {
        if (state == null) {
            throw new IllegalStateException("setReminderNotifications() called before init()");
        }
        state.reminderNotifications = notifications == null || notifications.length == 0 ? AdcNotification.EMPTY_ARRAY : notifications;
        Timber.d("Reminder Notifications set: %s", Arrays.toString(state.reminderNotifications));
        new AdcEvtNewReminderNotifications(getReminderNotifications()).post();
    }

    /**
     * Gets current unsent notification acknowledges.
     *
     * @return The array of unsent notification acknowledges.
     */
    public static AdcNotificationAcknowledge[] getUnsentNotificationAcknowledges() {
        if (state == null) {
            throw new IllegalStateException("getUnsentNotificationAcknowledges() called before init()");
        }
        return Arrays.copyOf(state.unsentNotificationAcknowledges, state.unsentNotificationAcknowledges.length);
    }

    /**
     * Sets unsent notification acknowledges.
     *
     * @param unsentNotificationAcknowledges the unsent notification acknowledges.
     */
    public static void setUnsentNotificationAcknowledges(AdcNotificationAcknowledge[] unsentNotificationAcknowledges) {
        if (state == null) {
            throw new IllegalStateException("setUnsentNotificationAcknowledges() called before init()");
        }
        state.unsentNotificationAcknowledges = unsentNotificationAcknowledges == null || unsentNotificationAcknowledges.length == 0 ? AdcNotificationAcknowledge.EMPTY_ARRAY : unsentNotificationAcknowledges;
        Timber.d("Unsent notification acknowledges set: %s", Arrays.toString(state.unsentNotificationAcknowledges));
        new AdcEvtNewUnsentNotificationAcknowledges(getUnsentNotificationAcknowledges()).post();
    }

    /**
     * Gets current unsent notification actions.
     *
     * @return The array of unsent notification actions.
     */
    public static AdcNotificationAction[] getUnsentNotificationActions() {
        if (state == null) {
            throw new IllegalStateException("getUnsentNotificationActions() called before init()");
        }
        return Arrays.copyOf(state.unsentNotificationActions, state.unsentNotificationActions.length);
    }

    /**
     * Sets unsent notification actions.
     *
     * @param unsentNotificationActions the unsent notification actions.
     */
    public static void setUnsentNotificationActions(AdcNotificationAction[] unsentNotificationActions) {
        if (state == null) {
            throw new IllegalStateException("setUnsentNotificationActions() called before init()");
        }
        state.unsentNotificationActions = unsentNotificationActions == null || unsentNotificationActions.length == 0 ? AdcNotificationAction.EMPTY_ARRAY : unsentNotificationActions;
        Timber.d("Unsent notification actions set: %s", Arrays.toString(state.unsentNotificationActions));
        new AdcEvtNewUnsentNotificationActions(getUnsentNotificationActions()).post();
    }

    /**
     * Gets the sync state.
     *
     * @return The current sync state.
     */
    public static AdcSyncState getSyncState() {
        if (state == null) {
            throw new IllegalStateException("getSyncState() called before init()");
        }
        return state.syncState;
    }


    /**
     * Sets the new sync state.
     *
     * @param syncState the new sync state.
     */
    public static void setSyncState(AdcSyncState syncState) {
        if (state == null) {
            throw new IllegalStateException("setSyncState() called before init()");
        }
        // Null is replaced by AdcSyncState.DEFAULT, so getSyncState never returns null.
        state.syncState = syncState == null ? AdcSyncState.DEFAULT : syncState;
        Timber.d("SyncState set: %s", state.syncState);
    }

    /**
     * Gets a shared preference.
     *
     * @return the preference value.
     */
    private static boolean getPreference(String prefLabel, boolean defaultValue) {
        if (state == null) {
            throw new IllegalStateException("getPreference() called before init()");
        }
        // This is private. Callers outside the class read booleans only through getShowHints and
        // getMeasurePreference.
        return state.prefs.getBoolean(prefLabel, defaultValue);
    }

    /**
     * Sets a shared preference.
     */
    public static void setPreference(String prefLabel, boolean value) {
        if (state == null) {
            throw new IllegalStateException("setPreference() called before init()");
        }
        SharedPreferences.Editor editor = state.prefs.edit();
        // Any label is accepted, including the public measure keys such as PREF_BMI_IMP_KEY.
        // Nothing here limits which keys can be written.
        editor.putBoolean(prefLabel, value);
        editor.apply();
        Timber.d("%s shared preference updated with new value: %s", prefLabel, value);
    }

    /**
     * Sets the last SurveyAnswer
     *
     * @param surveyAnswer The SurveyAnswer last compiled by the user
     */
    public static void setSurveyAnswer(AdcSurveyAnswer surveyAnswer) {
        if (state == null) {
            throw new IllegalStateException("setSurveyAnswer() called before init()");
        }
        state.surveyAnswer = surveyAnswer;
        Timber.d("Survey answer set: %s", surveyAnswer);
    }

    /**
     * Gets the last SurveyAnswer
     *
     * @return The last SurveyAnswer
     */
    public static AdcSurveyAnswer getSurveyAnswer() {
        if (state == null) {
            throw new IllegalStateException("getSurveyAnswer() called before init()");
        }
        return state.surveyAnswer;
    }

    /**
     * Sets the last AdcSurvey
     *
     * @param adcSurvey The last AdcSurvey
     */
    public static void setSurvey(AdcSurvey adcSurvey) {
        if (state == null) {
            throw new IllegalStateException("setSurvey() called before init()");
        }
        state.survey = adcSurvey;
        Timber.d("Survey set: %s", adcSurvey);
    }

    /**
     * Gets the last AdcSurvey
     *
     * @return The last AdcSurvey
     */
    public static AdcSurvey getSurvey() {
        if (state == null) {
            throw new IllegalStateException("getAdcSurvey() called before init()");
        }
        return state.survey;
    }

    /**
     * Sets the clinical stability index state
     *
     * @param clinicalStabilityIndexState the clinical stability index state
     */
    public static void setClinicalStabilityIndexState(AdcRestClinicalStabilityIndexState clinicalStabilityIndexState) {
        if (state == null) {
            throw new IllegalStateException("setClinicalStabilityIndexState() called before init()");
        }
        state.restClinicalStabilityIndexState = clinicalStabilityIndexState;
        Timber.d("AdcRestClinicalStabilityIndexState set: %s", clinicalStabilityIndexState);
    }

    /**
     * Get the clinical stability index state
     */
    public static AdcRestClinicalStabilityIndexState getClinicalStabilityIndexState() {
        if (state == null) {
            throw new IllegalStateException("getClinicalStabilityIndexState() called before init()");
        }
        return state.restClinicalStabilityIndexState;
    }

    /**
     * Sets the AImprove's message and posts it on the event bus
     *
     * @param aImproveMessage the AImprove's message
     */
    public static void setAImproveMessage(AdcAImproveMessage aImproveMessage) {
        if (state == null) {
            throw new IllegalStateException("setAImproveMessage() called before init()");
        }
        state.aimproveMessage = aImproveMessage;
        Timber.d("AImprove message set: %s", aImproveMessage);
        // The event is posted even when the message is null, so subscribers must handle a null
        // payload.
        new AdcEvtNewAImproveMessage(aImproveMessage).post();
    }

    /**
     * Get the AImprove's message
     */
    public static AdcAImproveMessage getAImproveMessage() {
        if (state == null) {
            throw new IllegalStateException("getAImproveMessage() called before init()");
        }
        return state.aimproveMessage;
    }

    /**
     * Sets the context of the clinical stability index.
     *
     * @param context the context (can be null - implies T0 context).
     */
    public static void setClinicalStabilityIndexContext(AdcRestClinicalStabilityIndexState.Context context) {
        if (state == null) {
            throw new IllegalStateException("setClinicalStabilityIndexContext() called before init()");
        }
        // Null is stored as T0, but the log line shows the original argument. A cleared context is
        // therefore logged as null.
        state.csiContext = context == null ? AdcRestClinicalStabilityIndexState.Context.T0 : context;
        Timber.d("ClinicalStabilityIndexContext set: %s", context);
    }

    /**
     * Get the context of the clinical stability index.
     */
    public static AdcRestClinicalStabilityIndexState.Context getClinicalStabilityIndexContext() {
        if (state == null) {
            throw new IllegalStateException("getClinicalStabilityIndexContext() called before init()");
        }
        return state.csiContext;
    }

    /**
     * Gets current hint preference (if true, hints should be displayed).
     */
    public static boolean getShowHints() {
        // Hints default to shown. This default applies again after every init or reset, because
        // the settings are cleared.
        return getPreference(PREF_SHOW_HINTS_KEY, true);
    }

    /**
     * Sets the new hint preference.
     *
     * @param showHints the new hint preference.
     */
    public static void setShowHints(boolean showHints) {
        setPreference(PREF_SHOW_HINTS_KEY, showHints);
    }


    /**
     * Gets a measure preference.
     *
     * @return the measure preference value, false if not set.
     */
    public static boolean getMeasurePreference(String label) {
        // Measure preferences read as false until they are set in the current singleton's
        // lifetime.
        return getPreference(label, false);
    }

    /**
     * Sets the time drift between local time and server time.
     *
     * @param timeDrift the new drift
     */
    public static void setTimeDrift(long timeDrift) {
        if (state == null) {
            throw new IllegalStateException("setTimeDrift() called before init()");
        }
        // The value is stored as given, with no sign or range check. It resets to 0 on init or
        // reset.
        state.timeDrift = timeDrift;
    }

    /**
     * Gets the time drift between local time and server time.
     */
    public static long getTimeDrift() {
        if (state == null) {
            throw new IllegalStateException("getTimeDrift() called before init()");
        }
        return state.timeDrift;
    }
}
