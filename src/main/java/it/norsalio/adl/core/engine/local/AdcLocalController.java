/*
 * Keeps the local database and the in-memory AdcAppState in step with commands that arrive over
 * the event bus. The subscriber methods run on the posting thread and only enqueue a message id,
 * the command's request id and its payload on the messenger. handleMessage later runs each message
 * on this controller's looper and dispatches it to a do* method, so database work and state
 * updates happen one message at a time, in queue order. Results go back out as event-bus commands
 * that carry the same request id: a completion, a failure, or a Use/Forward command with the
 * stored data. Account credentials and target labels pass through encrypt/decrypt helpers on the
 * way into and out of the database, and those helpers depend on the key-pair flag that init sets
 * first.
 */
package it.norsalio.adl.core.engine.local;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import it.norsalio.adl.core.engine.eventbus.AdcCmdClearAppStateAndDatabase;
import it.norsalio.adl.core.engine.eventbus.AdcCmdClearNotificationAction;
import it.norsalio.adl.core.engine.eventbus.AdcCmdClearRecoveredMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCloseLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateRemoteSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardContinuousMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardNotificationAction;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetLatestMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetRemoteSessions;
import it.norsalio.adl.core.engine.eventbus.AdcCmdInvalidateToken;
import it.norsalio.adl.core.engine.eventbus.AdcCmdMessageStop;
import it.norsalio.adl.core.engine.eventbus.AdcCmdRecoverRemoteSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdRecoveryStart;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreContinuousMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreNotificationAcknowledge;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreNotificationAction;
import it.norsalio.adl.core.engine.eventbus.AdcCmdStoreSingleMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateAccount;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateAccountIdentity;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateContacts;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateEvents;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateLatestMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateMeasurePreferences;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateSurveyAnswer;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateSyncState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateTarget;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateUserProfile;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAccount;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseAccountIdentity;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseEvents;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseLatestMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseLocalSession;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseRemoteSessions;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseSurveyAnswer;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseTarget;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseUserProfile;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcCommand;
import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.adl.core.engine.model.AdcIdentity;
import it.norsalio.adl.core.engine.model.AdcNotification;
import it.norsalio.adl.core.engine.model.AdcNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.AdcNotificationAction;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.adl.core.engine.model.db.AdcDatabase;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoAccount;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoGoal;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoMeasure;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoNotificationAcknowledge;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoNotificationAction;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoReminder;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoSession;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoTarget;
import it.norsalio.adl.core.engine.model.db.dao.AdcDaoThreshold;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.adl.core.engine.model.metering.AdcSessions;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.remote.data.AdcRestGetEventsResponse;
import it.norsalio.adl.core.engine.remote.data.AdcRestSession;
import it.norsalio.adl.core.engine.remote.data.AdcRestSessionRecoveryRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestSyncState;
import it.norsalio.adl.core.engine.remote.data.AdcRestWhoAmIResponse;
import it.norsalio.adl.core.engine.state.AdcAppError;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.engine.state.AdcSyncState;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdCompleted;
import it.norsalio.mmc.core.engine.eventbus.MmcCmdFailed;
import it.norsalio.mmc.core.engine.security.MmcSecureProvider;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Typed on AdcLocalMessenger, whose Handler feeds handleMessage. The db and secureAvailable fields
 * are assigned in init, and every do* method and crypto helper depends on that having happened.
 */
public class AdcLocalController extends MmcEngineController<AdcLocalMessenger> {

    /**
     * Result of loadKeyPair. When false, each of the four encrypt/decrypt helpers returns its
     * input unchanged, so credentials and labels are written and read exactly as given.
     */
    private boolean secureAvailable;
    /**
     * Database handle obtained in init; every DAO used in this class is reached through it.
     */
    private AdcDatabase db;

    /**
     * Initialises AdcAppState and the secure provider with the context before anything else here
     * uses them. The key pair itself is loaded later, in init.
     */
    public AdcLocalController(String name, Context ctx) {
        super(name, ctx);
        AdcAppState.init(getContext());
        MmcSecureProvider.init(getContext());
    }

    /**
     * The Handler is bound to this controller's looper with this class as its callback. Messages
     * queued by the subscribers therefore arrive in handleMessage on that looper's thread, one
     * after another.
     */
    @Override
    protected AdcLocalMessenger createMessenger() {
        return new AdcLocalMessenger(new Handler(getLooper(), this));
    }

    @Override
    protected void init() {
        Timber.d("init called");

        // Must run before the decryptAccount and decryptTarget calls below, because both branch on
        // this flag.
        secureAvailable = MmcSecureProvider.loadKeyPair();

        this.db = AdcDatabase.getAppDatabase(getContext());

        // The account is read back decrypted from the database. The in-memory account is replaced
        // only when it is missing or not equal to that copy, so an equal instance already in
        // memory is kept together with whatever token it holds.
        final AdcAccount appAccount = AdcAppState.getAccount();
        final AdcAccount dbAccount = decryptAccount(db.userAccountDao().getAccount());
        if (appAccount == null || !appAccount.equals(dbAccount)) {
            AdcAppState.setAccount(dbAccount);
        }

        AdcAppState.setCurrentTarget(decryptTarget(db.targetDao().getCurrentTarget()));

        // The loaded sync state gets notification id 0 in memory only, with nothing written back,
        // which matches the notification list emptied below. A missing row is passed on as null.
        final AdcSyncState syncState = db.syncStateDao().getSyncState();
        AdcAppState.setSyncState(syncState == null ? null : syncState.updateNotificationId(0));

        AdcAppState.setThresholds(db.thresholdDao().getActive());
        AdcAppState.setReminders(db.reminderDao().getActive());
        AdcAppState.setGoals(db.goalDao().getActive());

        // Notifications, reminder notifications and latest measures are not read from the
        // database. They start empty and events start as null, until later sync and update
        // messages fill them.
        AdcAppState.setNotifications(AdcNotification.EMPTY_ARRAY);
        AdcAppState.setReminderNotifications(AdcNotification.EMPTY_ARRAY);
        AdcAppState.setLatestMeasures(AdcMeasure.EMPTY_ARRAY);
        AdcAppState.setEvents(null);

        // The unsent acknowledges, actions and single measures are reloaded from their tables, so
        // items stored before a restart are still pending.
        AdcAppState.setUnsentNotificationAcknowledges(db.notificationAcknowledgeDao().getUnsent());
        AdcAppState.setUnsentNotificationActions(db.notificationActionDao().getUnsent());

        AdcAppState.setUnsentMeasures(db.measureDao().getUnsentSingle());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Turns msg.what back into the enum constant. An id with no constant throws
        // IllegalArgumentException instead of returning false.
        final AdcLocalMessenger.Message message = AdcLocalMessenger.Message.fromId(msg.what);

        if (message == null) {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }

        // arg1 carries the request id of the originating command and obj carries the payload. The
        // three cases that pass no arg1 (sync state, notification acknowledge, clear notification
        // action) post no reply tied to a request id.
        switch (message) {
            case DoClearAppStateAndDatabase:
                doClearAppStateAndDatabase(msg.arg1);
                break;
            case DoUpdateAccount:
                doUpdateAccount((AdcAccount) msg.obj, msg.arg1);
                break;
            case DoInvalidateToken:
                doInvalidateToken(msg.arg1);
                break;
            case DoUpdateAccountIdentity:
                doUpdateAccountIdentity((AdcIdentity) msg.obj, msg.arg1);
                break;
            case DoUpdateTarget:
                doUpdateTarget((AdcTarget) msg.obj, msg.arg1);
                break;
            case DoUpdateSyncState:
                doUpdateSyncState((AdcRestSyncState) msg.obj);
                break;
            case DoUpdateUserProfile:
                doUpdateUserProfile((AdcUser) msg.obj, msg.arg1);
                break;
            case DoUpdateContacts:
                doUpdateContacts((AdcRestWhoAmIResponse) msg.obj, msg.arg1);
                break;
            case DoUpdateLatestMeasures:
                doUpdateLatestMeasures((AdcMeasure[]) msg.obj, msg.arg1);
                break;
            case DoStoreSingleMeasures:
                doStoreSingleMeasures((AdcMeasure[]) msg.obj, msg.arg1);
                break;
            case DoCreateLocalSession:
                doCreateLocalSession((AdcSession) msg.obj, msg.arg1);
                break;
            case DoCloseLocalSession:
                doCloseLocalSession((AdcSession) msg.obj, msg.arg1);
                break;
            case DoStoreContinuousMeasures:
                doStoreContinuousMeasures((AdcMeasure[]) msg.obj, msg.arg1);
                break;
            case DoRecovery:
                doRecovery(msg.arg1);
                break;
            case DoUpdateLocalSession:
                doUpdateSession((AdcSession) msg.obj, msg.arg1);
                break;
            case DoUseRemoteSessions:
                doUseRemoteSessions((AdcSessions) msg.obj, msg.arg1);
                break;
            case DoClearRecoveredMeasures:
                doClearRecoveredMeasures((long[]) msg.obj, msg.arg1);
                break;
            case DoStoreNotificationAcknowledge:
                doStoreNotificationAcknowledge((AdcNotificationAcknowledge) msg.obj);
                break;
            case DoStoreNotificationAction:
                doStoreNotificationAction((AdcNotificationAction) msg.obj, msg.arg1);
                break;
            case DoClearNotificationAction:
                // obj is a boxed Integer, which is unboxed into the int parameter.
                doClearNotificationAction((Integer) msg.obj);
                break;
            case DoUpdateMeasurePreferences:
                // Because of generic erasure, this cast checks only that obj is a Map.
                doUpdateMeasurePreferences((Map<String, Boolean>) msg.obj, msg.arg1);
                break;
            case DoUpdateEvents:
                doUpdateEvents((AdcRestGetEventsResponse) msg.obj, msg.arg1);
                break;
            case DoUpdateClinicalStabilityIndexState:
                doUpdateClinicalStabilityIndexState((AdcRestClinicalStabilityIndexState) msg.obj, msg.arg1);
                break;
            case DoUpdateSurveyAnswer:
                doUpdateSurveyAnswer((AdcSurveyAnswer) msg.obj, msg.arg1);
                break;
            // Reached only for enum constants with no case above. The message is logged and still
            // reported as handled.
            default:
                Timber.w("Unhandled message: %s", message);
        }

        // Returning true tells the Handler that this callback consumed the message.
        return true;
    }

    /**
     * Wipes the per-user tables and then sets each matching AppState value from the table it just
     * cleared, so the state holds whatever the DAO returns for an empty table. The account table
     * and the sessions are left alone. Events are cleared only when clearEvents is true:
     * doUpdateAccountIdentity passes true and doUpdateTarget passes false.
     */
    private void clearUserData(boolean clearEvents) {
        Timber.d("clearUserData called");

        db.targetDao().clearTable();
        AdcAppState.setCurrentTarget(decryptTarget(db.targetDao().getCurrentTarget()));

        db.syncStateDao().clearTable();
        AdcAppState.setSyncState(db.syncStateDao().getSyncState());

        db.reminderDao().clearTable();
        AdcAppState.setReminders(db.reminderDao().getActive());

        db.thresholdDao().clearTable();
        AdcAppState.setThresholds(db.thresholdDao().getActive());

        db.goalDao().clearTable();
        AdcAppState.setGoals(db.goalDao().getActive());

        // The whole measure table is emptied, continuous measures included, not only the unsent
        // single ones that the state tracks.
        db.measureDao().clearTable();
        AdcAppState.setUnsentMeasures(db.measureDao().getUnsentSingle());

        db.notificationAcknowledgeDao().clearTable();
        AdcAppState.setUnsentNotificationAcknowledges(db.notificationAcknowledgeDao().getUnsent());

        db.notificationActionDao().clearTable();
        AdcAppState.setUnsentNotificationActions(db.notificationActionDao().getUnsent());

        AdcAppState.setNotifications(AdcNotification.EMPTY_ARRAY);
        AdcAppState.setReminderNotifications(AdcNotification.EMPTY_ARRAY);

        AdcAppState.setLatestMeasures(AdcMeasure.EMPTY_ARRAY);

        // The profile and the survey, index and message values below have no DAO in this class, so
        // nulling them in memory is all the clearing they get.
        AdcAppState.setUserProfile(null);

        if (clearEvents) {
            AdcAppState.setEvents(null);
        }

        AdcAppState.setSurveyAnswer(null);
        AdcAppState.setClinicalStabilityIndexState(null);
        AdcAppState.setAImproveMessage(null);
        AdcAppState.setSurvey(null);
        AdcAppState.setClinicalStabilityIndexContext(null);
    }

    /**
     * Unlike clearUserData, this empties every table, account and sessions included, and rebuilds
     * AdcAppState through reset rather than field by field. Completion is posted only after both
     * steps.
     */
    private void doClearAppStateAndDatabase(int requestId) {
        Timber.d("Clearing tables...");

        db.clearAllTables();

        Timber.d("Tables cleared -> reinitializing App State");

        AdcAppState.reset(getContext());

        Timber.d("App state reinitialized");

        new MmcCmdCompleted(requestId).post();
    }

    /**
     * Stores the incoming account when it differs from the one in memory, then publishes the
     * account with the incoming token.
     */
    private void doUpdateAccount(AdcAccount account, int requestId) {
        Timber.d("doUpdateAccount called");

        AdcAccount appAccount = AdcAppState.getAccount();

        final AdcDaoAccount accountDao = db.userAccountDao();

        // The database write and the decrypted reload happen only when the incoming account is not
        // equal to the in-memory one. An equal account skips the database entirely.
        if (appAccount == null || !appAccount.equals(account)) {
            accountDao.insert(encryptAccount(account));
            appAccount = decryptAccount(accountDao.getAccount());
        }

        // In both branches the token comes from the incoming account. When the accounts are equal,
        // appAccount is the instance held by AdcAppState, so only that in-memory token changes.
        appAccount.setToken(account.getToken());

        AdcAppState.setAccount(appAccount);

        new AdcCmdUseAccount(appAccount, requestId).post();
    }

    /**
     * Clears the token in memory only; the stored account row is not touched. A null account stays
     * null and is stored back as null.
     */
    private void doInvalidateToken(int requestId) {
        Timber.d("doInvalidateToken called");

        AdcAccount account = AdcAppState.getAccount();

        if (account != null) {
            account.setToken(null);
        }

        AdcAppState.setAccount(account);

        // Stop the message controller service
        new AdcCmdMessageStop().post();

        new MmcCmdCompleted(requestId).post();
    }

    private void doUpdateAccountIdentity(AdcIdentity identity, int requestId) {
        Timber.d("doUpdateAccountIdentity called");

        AdcAccount account = AdcAppState.getAccount();

        final AdcDaoAccount accountDao = db.userAccountDao();

        // The role check comes before the null-account check. A rejected OrgAdmin identity
        // therefore wipes user data, the account table and the in-memory account even when no
        // account is loaded, and the request ends with an UnacceptedRole failure.
        if (identity.getRole() == AdcIdentity.Role.OrgAdmin) {
            Timber.d("Unaccepted role Admin");

            clearUserData(true);
            accountDao.clearTable();
            AdcAppState.setAccount(null);

            new MmcCmdFailed(AdcAppError.Error.UnacceptedRole.value, requestId).post();
            return;
        }

        if (account == null) {
            Timber.e("Account is null");

            new MmcCmdFailed(MmcAppError.Error.NoCredentials.value, requestId).post();
            return;
        }

        // The token is read before the reload below. The reload replaces the object, so the
        // in-memory token has to be copied onto the new copy afterwards.
        String accountToken = account.getToken();

        // A DEFAULT identity, or one that differs from the stored one, wipes user data including
        // events. Re-sending the same identity keeps all data.
        if (identity.equals(AdcIdentity.DEFAULT) || !account.getIdentity().equals(identity)) {
            clearUserData(true);
        }

        accountDao.updateIdentity(identity);
        account = decryptAccount(accountDao.getAccount());

        account.setToken(accountToken);

        AdcAppState.setAccount(account);

        // For a user account the target is the user's own identity. It is stored encrypted and
        // read back, so the current target and the account identity agree.
        if (account.isUserAccount()) {
            AdcTarget target = new AdcTarget(account.getIdentity());

            AdcDaoTarget targetDao = db.targetDao();
            targetDao.insert(encryptTarget(target));

            AdcAppState.setCurrentTarget(decryptTarget(targetDao.getCurrentTarget()));
        }

        // The reply carries the identity taken from the reloaded account, not the argument.
        new AdcCmdUseAccountIdentity(account.getIdentity(), requestId).post();
    }

    private void doUpdateTarget(AdcTarget target, int requestId) {
        Timber.d("doUpdateTarget called");

        AdcDaoTarget targetDao = db.targetDao();

        // The previous target must be read before clearUserData, because that call empties the
        // target table.
        AdcTarget previous = decryptTarget(targetDao.getCurrentTarget());

        // Switching to another target, or to DEFAULT, wipes that user data but keeps events.
        // Re-sending the current target keeps everything.
        if (target.equals(AdcTarget.DEFAULT) || !target.equals(previous)) {
            clearUserData(false);
        }

        // The target is written encrypted and read back decrypted, so the state and the reply hold
        // the database's view of it.
        targetDao.insert(encryptTarget(target));

        AdcTarget newTarget = decryptTarget(targetDao.getCurrentTarget());

        AdcAppState.setCurrentTarget(newTarget);

        new AdcCmdUseTarget(newTarget, requestId).post();
    }

    /**
     * Merges a server sync payload into the local tables and state. Each update* call on
     * currentState returns a value that is assigned back. The result is compared with the stored
     * state only at the end and persisted only if it changed. No reply is posted.
     */
    private void doUpdateSyncState(AdcRestSyncState remoteSyncState) {
        Timber.d("doUpdateSyncState called");

        AdcSyncState currentState = AdcAppState.getSyncState();

        // Drift is server minus local time. For example, serverNow 10000 ms and localNow 9500 ms
        // give a drift of 500 ms; a server clock behind the device gives a negative value.
        AdcAppState.setTimeDrift(remoteSyncState.serverNow.getMillis() - remoteSyncState.localNow.getMillis());

        // isEmpty skips only the merge of thresholds, reminders, goals, commands and
        // notifications. Sent measures and acknowledges further down are handled either way.
        if (remoteSyncState.isEmpty()) {
            Timber.d("Sync state is up to date");
        } else {
            // The same steps repeat for thresholds, reminders and goals. Insert the rows, refresh
            // the active set from the DAO, then advance that timestamp to the DAO's last-changed
            // value, but only if the table now holds rows.
            if (remoteSyncState.thresholds.length > 0) {
                AdcDaoThreshold thresholdDao = db.thresholdDao();

                thresholdDao.insert(remoteSyncState.thresholds);

                AdcAppState.setThresholds(thresholdDao.getActive());

                if (thresholdDao.countThresholds() > 0) {
                    currentState = currentState.updateThresholdTimestamp(thresholdDao.getLastChanged());
                }
            }

            if (remoteSyncState.reminders.length > 0) {
                AdcDaoReminder reminderDao = db.reminderDao();

                reminderDao.insert(remoteSyncState.reminders);

                AdcAppState.setReminders(reminderDao.getActive());

                if (reminderDao.countReminders() > 0) {
                    currentState = currentState.updateReminderTimestamp(reminderDao.getLastChanged());
                }
            }

            if (remoteSyncState.goals.length > 0) {
                AdcDaoGoal goalDao = db.goalDao();

                goalDao.insert(remoteSyncState.goals);

                AdcAppState.setGoals(goalDao.getActive());

                if (goalDao.countGoals() > 0) {
                    currentState = currentState.updateGoalTimestamp(goalDao.getLastChanged());
                }
            }

            final AdcCommand[] commands = remoteSyncState.commands;

            if (commands.length > 0) {
                // The command cursor takes the cid of the last element in array order, not the
                // largest one. For example, cids [4, 9, 7] leave the cursor at 7.
                currentState = currentState.updateCommandId(commands[commands.length - 1].cid);
            }

            final AdcNotification[] notifications = remoteSyncState.notifications;

            if (notifications.length > 0) {
                // The stored notifications are copied into an ArrayList because a list from
                // Arrays.asList is fixed-size and cannot be added to.
                final List<AdcNotification> toUpdate = new ArrayList<>(Arrays.asList(AdcAppState.getNotifications()));
                final int toUpdateSize = toUpdate.size();

                if (toUpdate.isEmpty()) {
                    toUpdate.addAll(Arrays.asList(notifications));

                    Collections.sort(toUpdate, (n1, n2) -> Long.compare(n1.nid, n2.nid));

                    AdcAppState.setNotifications(toUpdate.toArray(AdcNotification.EMPTY_ARRAY));

                    // After the ascending sort by nid, the last element has the largest nid. For
                    // example, incoming nids 12 and 8 sort to [8, 12] and the cursor becomes 12.
                    currentState = currentState.updateNotificationId(toUpdate.get(toUpdate.size() - 1).nid);
                } else {
                    // Duplicates are filtered with contains, which relies on
                    // AdcNotification.equals.
                    for (AdcNotification notification : notifications) {
                        if (!toUpdate.contains(notification)) {
                            toUpdate.add(notification);
                        }
                    }

                    // The list is re-sorted and published only when something was added. For
                    // example, stored [3, 5] plus incoming [5, 7], where the 5s are equal, gives
                    // [3, 5, 7] and cursor 7. If every incoming notification is already present,
                    // the size stays the same and nothing changes.
                    if (toUpdate.size() > toUpdateSize) {
                        Collections.sort(toUpdate, (n1, n2) -> Long.compare(n1.nid, n2.nid));

                        AdcAppState.setNotifications(toUpdate.toArray(AdcNotification.EMPTY_ARRAY));

                        currentState = currentState.updateNotificationId(toUpdate.get(toUpdate.size() - 1).nid);
                    }
                }
            }
        }

        long[] sentMeasures = remoteSyncState.sentMeasures;

        // Continuous measure ids are only marked as sent and stay in the table, where doRecovery
        // later removes them through clearSentSessionMeasures. Single measure ids are deleted
        // outright.
        if (sentMeasures != null && sentMeasures.length > 0) {
            if (remoteSyncState.isContinuous) {
                doUpdateSentContinuousMeasures(sentMeasures);
            } else {
                doClearSentSingleMeasures(sentMeasures);
            }
        }

        long[] sentNotificationAcknowledges = remoteSyncState.sentNotificationAcknowledges;

        if (sentNotificationAcknowledges != null && sentNotificationAcknowledges.length > 0) {
            doClearNotificationAcknowledges(sentNotificationAcknowledges);
        }

        // The state is never null here: AdcAppState.setSyncState stores DEFAULT in place of null.
        if (!AdcAppState.getSyncState().equals(currentState)) {
            // The sync state is written only when it changed. It is then read back from the DAO,
            // so AdcAppState holds the stored row.
            db.syncStateDao().insert(currentState);

            AdcAppState.setSyncState(db.syncStateDao().getSyncState());
        }
    }

    /**
     * The contact number and video address are kept in AdcAppState only; nothing is written to the
     * database.
     */
    private void doUpdateContacts(AdcRestWhoAmIResponse whoAmIResponse, int requestId) {
        Timber.d("doUpdateContacts called");

        AdcAppState.setCallPhoneNumber(whoAmIResponse.contactPhoneNumber);
        AdcAppState.setCallVideoAddress(whoAmIResponse.videoCallURL);

        new MmcCmdCompleted(requestId).post();
    }

    /**
     * No state is refreshed here, because the unsent list in AdcAppState holds single measures
     * only (getUnsentSingle).
     */
    private void doUpdateSentContinuousMeasures(long... localIds) {
        Timber.d("doUpdateSentContinuousMeasures called");
        db.measureDao().setSent(localIds);
    }

    /**
     * Deletes the confirmed single measures and reloads the unsent list from the table.
     */
    private void doClearSentSingleMeasures(long... localIds) {
        Timber.d("doClearSentSingleMeasures called");

        db.measureDao().delete(localIds);

        AdcAppState.setUnsentMeasures(db.measureDao().getUnsentSingle());

        // The runnable is queued on the messenger to run after 2000 ms rather than inline. Only
        // then is AdcCmdGetLatestMeasures posted.
        messenger.queueMessage(() -> new AdcCmdGetLatestMeasures().post(), 2000L);
    }

    /**
     * Acknowledges are deleted by local id, and the unsent list is reread from the DAO.
     */
    private void doClearNotificationAcknowledges(long... localIds) {
        Timber.d("doClearNotificationAcknowledges called");

        db.notificationAcknowledgeDao().delete(localIds);

        AdcAppState.setUnsentNotificationAcknowledges(db.notificationAcknowledgeDao().getUnsent());
    }

    /**
     * The profile is kept in memory only and echoed back to the requester.
     */
    private void doUpdateUserProfile(AdcUser user, int requestId) {
        Timber.d("doUpdateUserProfile called");

        AdcAppState.setUserProfile(user);

        new AdcCmdUseUserProfile(user, requestId).post();
    }

    /**
     * The latest measures are replaced as a whole and echoed back with the request id.
     */
    private void doUpdateLatestMeasures(AdcMeasure[] latestMeasures, int requestId) {
        Timber.d("doUpdateLatestMeasures called");

        AdcAppState.setLatestMeasures(latestMeasures);

        new AdcCmdUseLatestMeasures(latestMeasures, requestId).post();
    }

    private void doStoreSingleMeasures(AdcMeasure[] measures, int requestId) {
        Timber.d("doStoreSingleMeasures called");

        AdcDaoMeasure measureDao = db.measureDao();

        // insert returns one row id for each inserted measure, and those ids are used below to
        // read the rows back.
        long[] insertedIds = measureDao.insert(measures);

        // On a count mismatch the failure is posted, but the method carries on. The unsent list is
        // still refreshed and the measures read back by the returned ids are still forwarded, so
        // one request id can receive both a failure and a forward.
        if (insertedIds.length != measures.length) {
            Timber.e("Error while storing new measures");

            new MmcCmdFailed(AdcAppError.Error.InternalStoreGatheredMeasures.value, requestId).post();
        }

        AdcAppState.setUnsentMeasures(measureDao.getUnsentSingle());

        // The measures are read back so that the forwarded copies carry their database-assigned
        // local ids.
        new AdcCmdForwardSingleMeasures(measureDao.getMeasures(insertedIds), requestId).post();
    }

    private void doCreateLocalSession(AdcSession session, int requestId) {
        Timber.d("doCreateLocalSession called");

        // The returned array holds the new row id at index 0. The session is read back by that id,
        // so the reply carries its local id.
        long[] insertedIds = db.sessionDao().insert(session);

        new AdcCmdUseLocalSession(
                db.sessionDao().getSession(insertedIds[0]),
                requestId
        ).post();
    }

    private void doCloseLocalSession(AdcSession session, int requestId) {
        Timber.d("doCloseLocalSession called");

        // After the update the session is read back by its local id, so the reply shows the stored
        // row.
        db.sessionDao().update(session);

        new AdcCmdUseLocalSession(
                db.sessionDao().getSession(session.getLocalId()),
                requestId
        ).post();
    }

    private void doStoreContinuousMeasures(AdcMeasure[] measures, int requestId) {
        Timber.d("doStoreContinuousMeasures called");

        AdcDaoMeasure measureDao = db.measureDao();

        long[] insertedIds = measureDao.insert(measures);

        // Unlike the single-measure path, the forward is posted only when every measure was
        // inserted. Otherwise only the failure is posted.
        if (insertedIds.length != measures.length) {
            Timber.e("Error while storing new measures");

            new MmcCmdFailed(AdcAppError.Error.InternalStoreGatheredMeasures.value, requestId).post();
        } else {
            new AdcCmdForwardContinuousMeasures(measureDao.getMeasures(insertedIds), requestId).post();
        }
    }

    /**
     * Works through stored sessions and stops after posting remote work for one ended session, so
     * each call handles at most one such session. Empty sessions are deleted along the way. When
     * no sessions exist, it returns without any reply for requestId.
     */
    private void doRecovery(int requestId) {
        Timber.d("doRecovery called");

        AdcDaoMeasure measureDao = db.measureDao();
        AdcDaoSession sessionDao = db.sessionDao();

        if (sessionDao.countSessions() == 0) {
            Timber.d("All sessions has been already recovered");
            return;
        }

        Timber.d("Managing opened sessions");

        AdcSession[] openSessions = sessionDao.getOpenSessions();

        if (openSessions != null && openSessions.length > 0) {
            for (AdcSession openSession : openSessions) {
                AdcDeviceModel.Meter meter = AdcDeviceModel.Meter.fromId(openSession.deviceId);

                // OPENED entries can have measures which could have no continuous measures or sent continuous

                if (measureDao.countContinuous(openSession.getLocalId()) == 0) {
                    Timber.d("The session %s is empty -> deleting it", openSession);

                    // A session with no continuous measures is deleted before its meter is looked
                    // at.
                    sessionDao.delete(openSession);
                } else if (meter.autoRecording) {
                    Timber.d("Continuous measures available for session %s -> closing session with latest session measure", openSession);

                    openSession.setWhenEnd(measureDao.getLatestSessionMeasure(openSession.getLocalId()).when);

                    Timber.d("New Session: %s", openSession);

                    sessionDao.update(openSession);
                } else {
                    // For other meters, sent measures are dropped first. The session is then
                    // closed at its latest remaining measure if unsent ones are left, or deleted
                    // if none are.
                    Timber.d("Clearing sent measures");

                    measureDao.clearSentSessionMeasures(openSession.getLocalId());

                    if (measureDao.countUnsentContinuous(openSession.getLocalId()) > 0) {
                        Timber.d("Unsent continuous measures available for session %s -> closing session with latest session measure", openSession);

                        openSession.setWhenEnd(measureDao.getLatestSessionMeasure(openSession.getLocalId()).when);

                        Timber.d("New Session: %s", openSession);

                        sessionDao.update(openSession);
                    } else {
                        sessionDao.delete(openSession);
                    }
                }
            }
        } else {
            Timber.d("No open sessions to manage");
        }

        Timber.d("Managing ended sessions");

        AdcSession[] endedSessions = sessionDao.getEndedSessions();

        if (endedSessions != null && endedSessions.length > 0) {
            Timber.d("Recovering ended sessions");

            for (AdcSession endedSession : endedSessions) {
                Timber.d("Current session: %s", endedSession);

                AdcDeviceModel.Meter meter = AdcDeviceModel.Meter.fromId(endedSession.deviceId);

                // ENDED entries can have measures which could have no continuous measures

                if (measureDao.countContinuous(endedSession.getLocalId()) == 0) {
                    Timber.d("The session %s is empty -> deleting it", endedSession);

                    sessionDao.delete(endedSession);
                } else {
                    // An ended session whose device id maps to no meter is left untouched with a
                    // warning, and the loop moves on to the next session.
                    if (meter != null) {
                        if (meter.autoRecording) {
                            long sessionId = endedSession.getLocalId();

                            // An auto-recording session's bounds are shrunk to its measured span
                            // and never widened. For example, a session 10:00–11:00 with measures
                            // from 10:05 to 10:40 becomes 10:05–10:40. These bounds are not
                            // written here; they travel with the session object.
                            DateTime firstContinuousWhen = measureDao.getFirstSessionMeasure(sessionId).when;

                            if (firstContinuousWhen.isAfter(endedSession.getWhenStart())) {
                                endedSession.setWhenStart(firstContinuousWhen);
                            }

                            DateTime lastContinuousWhen = measureDao.getLatestSessionMeasure(sessionId).when;

                            if (lastContinuousWhen.isBefore(endedSession.getWhenEnd())) {
                                endedSession.setWhenEnd(lastContinuousWhen);
                            }

                            Timber.d("Session with updated bounds: %s", endedSession);

                            // With a remote id, recovery starts directly. Without one, the remote
                            // sessions are requested instead. The return ends this call either
                            // way, leaving later sessions for another DoRecovery.
                            if (endedSession.hasRemoteId()) {
                                Timber.d("Unrecovered measures available for session %s -> Starting remote recovery", endedSession);

                                doRecoverRemoteSession(endedSession, requestId);
                            } else {
                                Timber.d("Unrecovered measures available for session %s but no remote id -> Getting remote sessions", endedSession);

                                new AdcCmdGetRemoteSessions(endedSession, requestId).post();
                            }

                            return;
                        }

                        // Only sessions of other meters reach this step. Auto-recording sessions
                        // keep their sent measures.
                        Timber.d("Clearing sent measures");

                        measureDao.clearSentSessionMeasures(endedSession.getLocalId());

                        // When unsent measures remain, the session goes to remote recovery or
                        // lookup and this call ends. Otherwise the session is fully sent and is
                        // deleted, and the loop continues.
                        if (measureDao.countUnsentContinuous(endedSession.getLocalId()) > 0) {
                            if (endedSession.hasRemoteId()) {
                                Timber.d("Unrecovered measures available for session %s -> Starting remote recovery", endedSession);

                                doRecoverRemoteSession(endedSession, requestId);
                            } else {
                                Timber.d("Unrecovered measures available for session %s but no remote id -> Getting remote sessions", endedSession);

                                new AdcCmdGetRemoteSessions(endedSession, requestId).post();
                            }

                            return;
                        } else {
                            Timber.d("No unsent measures for session %s", endedSession);

                            sessionDao.delete(endedSession);
                        }
                    } else {
                        Timber.w("Ended session %s has null meter", endedSession);
                    }
                }
            }
        } else {
            Timber.d("All ended sessions has been already recovered");
        }
    }

    /**
     * Reconciles one local session with the remote sessions found for it. There are three cases:
     * none, exactly one, or several.
     */
    private void doUseRemoteSessions(AdcSessions sessions, int requestId) {
        Timber.d("doUseRemoteSessions called");

        AdcSession localSession = sessions.localSession;
        AdcDeviceModel.Meter meter = AdcDeviceModel.Meter.fromId(localSession.deviceId);
        AdcRestSession[] remoteSessions = sessions.remoteSessions;

        AdcDaoSession sessionDao = db.sessionDao();
        AdcDaoMeasure measureDao = db.measureDao();

        // With no remote match, an auto-recording session gets a new remote session. Any other
        // session is deleted and DoRecovery is queued again under the same request id, so the next
        // session is handled.
        if (remoteSessions.length == 0) {
            if (meter.autoRecording) {
                Timber.d("No remote session available for local %s -> creating a new one", localSession);

                new AdcCmdCreateRemoteSession(localSession, requestId).post();
            } else {
                Timber.d("No remote session available for local %s -> deleting it", localSession);

                sessionDao.delete(localSession);

                Timber.d("Restarting recovery procedure");

                messenger.queueMessage(AdcLocalMessenger.Message.DoRecovery.id, requestId);
            }
        } else if (remoteSessions.length == 1) {
            AdcRestSession remoteSession = remoteSessions[0];

            Timber.d("One remote session available: %s", remoteSession);
            Timber.d("Adjusting the local session %s bound", localSession);

            // The local bounds are narrowed to the overlap with the remote session; the end moves
            // only when the remote session has ended. For example, local 10:00–11:00 and ended
            // remote 10:15–10:50 give 10:15–10:50.
            if (remoteSession.whenStart.isAfter(localSession.getWhenStart())) {
                localSession.setWhenStart(remoteSession.whenStart);
            }

            if (remoteSession.isEnded() && remoteSession.whenEnd.isBefore(localSession.getWhenEnd())) {
                localSession.setWhenEnd(remoteSession.whenEnd);
            }

            // The remote id is linked and the adjusted session is saved before measures outside
            // the new bounds are deleted. Recovery then starts for that session.
            localSession.setRemoteId(remoteSession.sid);

            sessionDao.update(localSession);

            Timber.d("Adjusted local session %s compared with remote %s", localSession, remoteSession);

            Timber.d("Deleting out of session bounds measures");

            measureDao.deleteOutOfSessionMeasures(
                    localSession.getLocalId(),
                    localSession.getWhenStart(),
                    localSession.getWhenEnd()
            );

            doRecoverRemoteSession(localSession, requestId);
        } else {
            Timber.d("Multiple remote sessions available: %s", Arrays.toString(remoteSessions));

            Timber.d("Splitting local session in multiple sessions");

            // Builds one new local session per remote session, each holding the remote sid and
            // uid, the local device and the remote start.
            AdcSession[] newSessions = new AdcSession[remoteSessions.length];

            for (int i = 0; i < newSessions.length; i++) {
                AdcRestSession session = remoteSessions[i];

                // A remote session that has not ended takes the old local session's end time.
                AdcSession newSession = new AdcSession(
                        session.sid,
                        session.uid,
                        localSession.deviceId,
                        session.whenStart,
                        session.isEnded() ? session.whenEnd : localSession.getWhenEnd()
                );

                newSessions[i] = newSession;
            }

            // The new sessions are inserted and read back, so each one carries its
            // database-assigned local id.
            long[] localSessionIds = sessionDao.insert(newSessions);

            AdcSession[] localSessions = sessionDao.getSessions(localSessionIds);

            Timber.d("New local sessions: %s", Arrays.toString(localSessions));

            Timber.d("Updating measures session ids");

            // For each new session, the measures of the old session that fall inside its window
            // are moved to the new local id.
            for (AdcSession session : localSessions) {
                measureDao.updateSessionMeasuresSid(
                        localSession.getLocalId(),
                        session.getLocalId(),
                        session.getWhenStart(),
                        session.getWhenEnd()
                );
            }

            Timber.d("Deleting old local session");

            sessionDao.delete(localSession);

            // Only the first new session is sent for recovery now; the other new sessions stay
            // stored.
            doRecoverRemoteSession(localSessions[0], requestId);
        }
    }

    /**
     * Saves a session changed elsewhere and continues its remote recovery with the updated row.
     */
    private void doUpdateSession(AdcSession session, int requestId) {
        Timber.d("doUpdateSession called");

        db.sessionDao().update(session);

        // Continue the remote recovery with the updated session
        doRecoverRemoteSession(session, requestId);
    }

    /**
     * Deletes the measures whose recovery has finished, then reports completion for the request.
     */
    private void doClearRecoveredMeasures(long[] localIds, int requestId) {
        Timber.d("doClearRecoveredMeasures called");

        db.measureDao().delete(localIds);

        new MmcCmdCompleted(requestId).post();
    }

    /**
     * The recovery request pairs the session's remote id with the continuous measures stored under
     * its local id.
     */
    private void doRecoverRemoteSession(AdcSession session, int requestId) {
        Timber.d("doRecoverRemoteSession called");

        new AdcCmdRecoverRemoteSession(
                new AdcRestSessionRecoveryRequest(
                        session.getRemoteId(),
                        db.measureDao().getContinuous(session.getLocalId())
                ),
                requestId
        ).post();
    }

    private void doStoreNotificationAcknowledge(AdcNotificationAcknowledge acknowledge) {
        Timber.d("doStoreNotificationAcknowledge called");

        AdcDaoNotificationAcknowledge notificationAcknowledgeDao = db.notificationAcknowledgeDao();

        // The unsent count is taken before the insert. Comparing it with the count afterwards
        // shows whether the insert actually added a row.
        int acknowledgesSize = AdcAppState.getUnsentNotificationAcknowledges().length;

        notificationAcknowledgeDao.insert(acknowledge);

        // The notification is removed from memory whether or not a row was added. Its nid is
        // matched against acknowledge.id.
        removeNotification(acknowledge.id);

        AdcNotificationAcknowledge[] unsentNotificationAcknowledges = notificationAcknowledgeDao.getUnsent();

        // The state is replaced only when the unsent list grew. An insert that added no row leaves
        // it as it was.
        if (unsentNotificationAcknowledges.length > acknowledgesSize) {
            AdcAppState.setUnsentNotificationAcknowledges(unsentNotificationAcknowledges);
        } else {
            Timber.d("No new notification acknowledge stored");
        }
    }

    private void doStoreNotificationAction(AdcNotificationAction notificationAction, int requestId) {
        Timber.d("doStoreNotificationAction called");

        AdcDaoNotificationAction notificationActionDao = db.notificationActionDao();

        int actionsSize = AdcAppState.getUnsentNotificationActions().length;

        notificationActionDao.insert(notificationAction);

        // Here the notification is matched by the action's remoteId. As with acknowledges, it is
        // removed before the count check.
        removeNotification(notificationAction.remoteId);

        AdcNotificationAction[] unsentNotificationActions = notificationActionDao.getUnsent();

        // The action is forwarded only when it produced a new unsent row, so an insert that adds
        // no row sends nothing.
        if (unsentNotificationActions.length > actionsSize) {
            new AdcCmdForwardNotificationAction(notificationAction, requestId).post();

            AdcAppState.setUnsentNotificationActions(unsentNotificationActions);
        } else {
            Timber.d("No new notification action stored");
        }
    }

    /**
     * Rebuilds the notification list without any entries whose nid equals remoteId.
     * setNotifications is still called when nothing matched.
     */
    private void removeNotification(long remoteId) {
        Timber.d("removeNotification called");

        final List<AdcNotification> toUpdate = new ArrayList<>();

        for (AdcNotification notification : AdcAppState.getNotifications()) {
            if (notification.nid != remoteId) {
                toUpdate.add(notification);
            }
        }

        AdcAppState.setNotifications(toUpdate.toArray(AdcNotification.EMPTY_ARRAY), false);
    }

    private void doClearNotificationAction(int localId) {
        Timber.d("doClearNotificationAction called");

        AdcDaoNotificationAction notificationActionDao = db.notificationActionDao();

        // Deletes one action by local id and reloads the unsent list from the table.
        notificationActionDao.delete(new int[]{localId});

        AdcAppState.setUnsentNotificationActions(notificationActionDao.getUnsent());
    }

    private void doUpdateMeasurePreferences(Map<String, Boolean> measures, int requestId) {
        Timber.d("doUpdateMeasurePreferences called");

        // Each preference is stored first and the measure model is rebuilt once after all of them.
        // An empty map still rebuilds the model and completes.
        for (Map.Entry<String, Boolean> entry : measures.entrySet()) {
            AdcAppState.setPreference(entry.getKey(), entry.getValue());
        }

        AdcAppState.updateMeasureModel();

        new MmcCmdCompleted(requestId).post();
    }

    private void doUpdateEvents(AdcRestGetEventsResponse eventsResponse, int requestId) {
        Timber.d("doUpdateEvents called");

        // Never null: AdcAppState holds an empty array after init and clearUserData.
        final AdcEvent[] currentEvents = AdcAppState.getEvents();

        // An empty current list is replaced only by a non-empty response. A non-empty list is set
        // to null by an empty response and replaced by a longer one. Lists of equal or smaller
        // size are compared without regard to order.
        if (currentEvents.length == 0) {
            if (eventsResponse.events.length > 0) {
                AdcAppState.setEvents(eventsResponse.events);
            }
        } else {
            if (eventsResponse.events.length == 0) {
                AdcAppState.setEvents(null);
            } else if (currentEvents.length < eventsResponse.events.length) {
                AdcAppState.setEvents(eventsResponse.events);
            } else {
                // Arrays.asList lists are backed by their arrays, so these sorts reorder
                // currentEvents and eventsResponse.events themselves. AdcEvent must be Comparable.
                List<AdcEvent> currentList = Arrays.asList(currentEvents);
                Collections.sort(currentList);

                List<AdcEvent> newList = Arrays.asList(eventsResponse.events);
                Collections.sort(newList);

                // After sorting, current [b, a] and response [a, b] compare equal and are not
                // replaced, while any differing element causes a replacement.
                if (!currentList.equals(newList)) {
                    AdcAppState.setEvents(eventsResponse.events);
                } else {
                    Timber.d("Current events and response events are the same.");
                }
            }
        }

        // The response events are posted in every case, even when the state was left unchanged or
        // set to null.
        new AdcCmdUseEvents(eventsResponse.events, requestId).post();
    }

    private void doUpdateClinicalStabilityIndexState(AdcRestClinicalStabilityIndexState clinicalStabilityIndexState, int requestId) {
        Timber.d("doUpdateClinicalStabilityIndexState called");

        // The index state is kept in memory only and echoed back.
        AdcAppState.setClinicalStabilityIndexState(clinicalStabilityIndexState);

        new AdcCmdUseClinicalStabilityIndexState(clinicalStabilityIndexState, requestId).post();
    }

    private void doUpdateSurveyAnswer(AdcSurveyAnswer surveyAnswer, int requestId) {
        Timber.d("doUpdateSurveyAnswer called");

        // The survey answer is kept in memory only and echoed back.
        AdcAppState.setSurveyAnswer(surveyAnswer);

        new AdcCmdUseSurveyAnswer(surveyAnswer, requestId).post();
    }

    /**
     * Returns its input unchanged for null, for an account without credentials, when the provider
     * is unavailable, or when either encryption returns empty. In those cases credentials are
     * stored as given. Otherwise it builds a new account with the identifier and secret encrypted
     * and every other field copied.
     */
    private AdcAccount encryptAccount(AdcAccount plain) {
        if (plain == null) {
            return null;
        }

        Timber.d("Plain account: %s", plain);

        if (!plain.hasCredentials()) {
            return plain;
        }

        if (secureAvailable) {
            String encryptedIdentifier = MmcSecureProvider.encrypt(plain.identifier);
            String encryptedSecret = MmcSecureProvider.encrypt(plain.secret);

            if (TextUtils.isEmpty(encryptedIdentifier) || TextUtils.isEmpty(encryptedSecret)) {
                Timber.w("Cannot encrypt account identifier/secret");

                return plain;
            }

            return new AdcAccount(
                    encryptedIdentifier,
                    encryptedSecret,
                    plain.sessionType,
                    plain.getAction(),
                    plain.getToken(),
                    plain.getIdentity()
            );
        }

        Timber.w("Cannot use Secure Provider");

        return plain;
    }

    /**
     * Mirrors encryptAccount. When decryption yields an empty value, the stored values are
     * returned as they were read, so callers cannot tell an undecrypted account from a plain one.
     */
    private AdcAccount decryptAccount(AdcAccount encrypted) {
        if (encrypted == null) {
            return null;
        }

        Timber.d("Encrypted account: %s", encrypted);

        if (!encrypted.hasCredentials()) {
            return encrypted;
        }

        if (secureAvailable) {
            String decryptedIdentifier = MmcSecureProvider.decrypt(encrypted.identifier);
            String decryptedSecret = MmcSecureProvider.decrypt(encrypted.secret);

            if (TextUtils.isEmpty(decryptedIdentifier) || TextUtils.isEmpty(decryptedSecret)) {
                Timber.w("Cannot decrypt account identifier/secret");

                return encrypted;
            }

            return new AdcAccount(
                    decryptedIdentifier,
                    decryptedSecret,
                    encrypted.sessionType,
                    encrypted.getAction(),
                    encrypted.getToken(),
                    encrypted.getIdentity()
            );
        }

        Timber.w("Cannot use Secure Provider");

        return encrypted;
    }

    /**
     * Only the label is encrypted. A null target, the DEFAULT target, an empty label, or a failed
     * encryption all return the input as it is.
     */
    private AdcTarget encryptTarget(AdcTarget plain) {
        Timber.d("Plain target: %s", plain);

        if (plain == null) {
            return null;
        }

        if (plain.equals(AdcTarget.DEFAULT)) {
            return plain;
        }

        if (secureAvailable) {
            if (TextUtils.isEmpty(plain.getLabel())) {
                return plain;
            }

            String encryptedLabel = MmcSecureProvider.encrypt(plain.getLabel());

            if (TextUtils.isEmpty(encryptedLabel)) {
                Timber.w("Cannot encrypt target label");

                return plain;
            }

            return new AdcTarget(
                    encryptedLabel,
                    plain.getRemoteId(),
                    plain.getOrgId(),
                    plain.getRole()
            );
        }

        Timber.w("Cannot use Secure Provider");

        return plain;
    }

    /**
     * Mirrors encryptTarget. A label that fails to decrypt is returned as it was stored, together
     * with its other fields.
     */
    private AdcTarget decryptTarget(AdcTarget encrypted) {
        Timber.d("Encrypted target: %s", encrypted);

        if (encrypted == null) {
            return null;
        }

        if (encrypted.equals(AdcTarget.DEFAULT)) {
            return encrypted;
        }

        if (secureAvailable) {
            if (TextUtils.isEmpty(encrypted.getLabel())) {
                return encrypted;
            }

            String decryptedLabel = MmcSecureProvider.decrypt(encrypted.getLabel());

            if (TextUtils.isEmpty(decryptedLabel)) {
                Timber.w("Cannot decrypt target label");

                return encrypted;
            }

            return new AdcTarget(
                    decryptedLabel,
                    encrypted.getRemoteId(),
                    encrypted.getOrgId(),
                    encrypted.getRole()
            );
        }

        Timber.w("Cannot use Secure Provider");

        return encrypted;
    }

    /**
     * POSTING runs this on the poster's thread. Like every subscriber below, it only queues a
     * message, so the actual work moves onto the controller's looper.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onClearAppStateAndDatabase(AdcCmdClearAppStateAndDatabase command) {
        Timber.d("onClearAppStateAndDatabase EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoClearAppStateAndDatabase.id, command.getId());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateAccount(AdcCmdUpdateAccount command) {
        Timber.d("onUpdateAccount EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateAccount.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateAccountIdentity(AdcCmdUpdateAccountIdentity command) {
        Timber.d("onUpdateAccountIdentity EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateAccountIdentity.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateTarget(AdcCmdUpdateTarget command) {
        Timber.d("onUpdateTarget EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateTarget.id, command.getId(), command.getObj());
    }

    /**
     * No request id is queued, so doUpdateSyncState posts no reply that the poster could wait for.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateSyncState(AdcCmdUpdateSyncState command) {
        Timber.d("onUpdateSyncState EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateSyncState.id, command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateUserProfile(AdcCmdUpdateUserProfile command) {
        Timber.d("onUpdateUserProfile EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateUserProfile.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateLatestMeasures(AdcCmdUpdateLatestMeasures command) {
        Timber.d("onUpdateLatestMeasures EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateLatestMeasures.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onStoreSingleMeasures(AdcCmdStoreSingleMeasures command) {
        Timber.d("onStoreSingleMeasures EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoStoreSingleMeasures.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCreateLocalSession(AdcCmdCreateLocalSession command) {
        Timber.d("onCreateLocalSession EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoCreateLocalSession.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCloseLocalSession(AdcCmdCloseLocalSession command) {
        Timber.d("onCloseLocalSession EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoCloseLocalSession.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onStoreContinuousMeasures(AdcCmdStoreContinuousMeasures command) {
        Timber.d("onStoreContinuousMeasures EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoStoreContinuousMeasures.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRecoveryStart(AdcCmdRecoveryStart command) {
        Timber.d("onRecoveryStart EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoRecovery.id, command.getId());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateLocalSession(AdcCmdUpdateSession command) {
        Timber.d("onUpdateLocalSession EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateLocalSession.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUseRemoteSessions(AdcCmdUseRemoteSessions command) {
        Timber.d("onUseRemoteSessions EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUseRemoteSessions.id, command.getId(), command.getObj());
    }

    /**
     * Routed to DoClearRecoveredMeasures; the names of the method and the message differ.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onClearSentContinuousMeasures(AdcCmdClearRecoveredMeasures command) {
        Timber.d("onClearSentContinuousMeasures EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoClearRecoveredMeasures.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateContacts(AdcCmdUpdateContacts command) {
        Timber.d("onUpdateContacts EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateContacts.id, command.getId(), command.getObj());
    }

    /**
     * Queued without a request id, so nothing reports completion for this command.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onStoreNotificationAcknowledge(AdcCmdStoreNotificationAcknowledge command) {
        Timber.d("onStoreNotificationAcknowledge EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoStoreNotificationAcknowledge.id, command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onStoreNotificationAction(AdcCmdStoreNotificationAction command) {
        Timber.d("onStoreNotificationAction EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoStoreNotificationAction.id, command.getId(), command.getObj());
    }

    /**
     * Only the local id is queued. The clear runs without a request id or a reply.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onClearNotificationAction(AdcCmdClearNotificationAction command) {
        Timber.d("onClearNotificationAction EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoClearNotificationAction.id, command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateMeasurePreferences(AdcCmdUpdateMeasurePreferences command) {
        Timber.d("onUpdateMeasurePreferences EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateMeasurePreferences.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateEvents(AdcCmdUpdateEvents command) {
        Timber.d("onUpdateEvents EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateEvents.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateClinicalStabilityIndexState(AdcCmdUpdateClinicalStabilityIndexState command) {
        Timber.d("onUpdateClinicalStabilityIndexState EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateClinicalStabilityIndexState.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdateSurveyAnswer(AdcCmdUpdateSurveyAnswer command) {
        Timber.d("onUpdateSurveyAnswer EventBus called");

        messenger.queueMessage(AdcLocalMessenger.Message.DoUpdateSurveyAnswer.id, command.getId(), command.getObj());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCmdInvalidateToken(AdcCmdInvalidateToken command) {
        Timber.d("onCmdInvalidateToken EventBus called");

        // Only the request id is queued. doInvalidateToken needs no payload because it reads the
        // account from AdcAppState.
        messenger.queueMessage(AdcLocalMessenger.Message.DoInvalidateToken.id, command.getId());
    }
}
