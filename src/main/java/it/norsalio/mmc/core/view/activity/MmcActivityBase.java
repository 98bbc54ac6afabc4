/*
 * Common base for the app's screens: it builds the layout, wires optional progress, lock and
 * spinner views, and creates a typed messenger bound to a Handler that delivers messages back to
 * this activity's handleMessage. Subclasses supply the layout and messenger and may opt into a
 * screen-capture-blocking window. Helpers for progress, toasts, errors and dialogs keep at most
 * one tracked dialog alive at a time; delayed work such as stopping the ringtone or switching
 * screens runs through the messenger's queue. onDestroy dismisses the dialog, stops sound and
 * clears that queue so nothing queued runs against a dead activity.
 */
package it.norsalio.mmc.core.view.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import it.norsalio.mmc.core.R;
import it.norsalio.mmc.core.engine.base.MmcAbstractMessenger;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.MmcUtils;

import java.io.File;

import timber.log.Timber;

public abstract class MmcActivityBase<T extends MmcAbstractMessenger> extends AppCompatActivity implements Handler.Callback {
    /**
     * Request codes passed to startActivityForResult or requestPermissions; subclasses compare
     * results against these same values.
     */
    protected static final int ENABLE_BT_REQUEST = 1234;

    protected static final int LOCATION_PERMISSION_REQUEST = 5678;
    protected static final int ENABLE_GPS_REQUEST = 2345;
    private static final String[] LOCATION_PERMISSIONS = {ACCESS_FINE_LOCATION};

    @Nullable
    protected Configuration configuration;
    @Nullable
    protected Resources resources;

    @Nullable
    protected T messenger;

    @Nullable
    protected ConstraintLayout progressSpinner;
    @Nullable
    protected TextView progressDescriptor;
    @Nullable
    protected ConstraintLayout locker;
    @Nullable
    protected View animatedView;

    /**
     * Static, so every activity shares them; each onCreate reloads them from resources, and
     * showProgress reads them.
     */
    protected static int ANIMATION_TIME;
    protected static int ANIMATION_TIME_LONG;

    @Nullable
    private AlertDialog dialogShown;

    @Nullable
    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The secure flag must be set before setContentView so the window is protected from its
        // first frame.
        if (mustBeSecured()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(getLayoutResId());

        // Runs only after the layout is inflated, because the no-argument onCreate binds views
        // with ButterKnife and findViewById.
        onCreate();
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissNotificationDialog();
        stopRingtone();
        // Runnables queued by playRingtone and startActivityWithDelay go through this messenger,
        // so its queue is cleared before the reference is dropped.
        messenger.clearMessageQueue(null);
        messenger = null;
    }

    protected void onCreate() {
        ButterKnife.bind(this);

        resources = getResources();
        configuration = resources.getConfiguration();

        // Each of these views is optional; when a layout lacks one it stays null and the helpers
        // that use it skip or log.
        progressSpinner = findViewById(R.id.progress_spinner);
        progressDescriptor = findViewById(R.id.progress_description);
        locker = findViewById(R.id.locker);

        ANIMATION_TIME = resources.getInteger(R.integer.mmc_activity_animation_time);
        ANIMATION_TIME_LONG = resources.getInteger(R.integer.mmc_activity_animation_time_long);

        dialogShown = null;

        // Handler(this) routes incoming messages to this activity's Handler.Callback
        // implementation on the thread that runs onCreate.
        messenger = createMessenger(new Handler(this));
    }

    protected boolean mustBeSecured() {
        return false;
    }

    protected abstract T createMessenger(Handler baseHandler);

    protected final void lockScreen(boolean lock) {
        if (locker != null) {
            locker.setVisibility(lock ? View.VISIBLE : View.GONE);
        } else {
            Timber.w("Lock screen not included in this layout");
        }
    }

    /**
     * Fades the spinner in or out and fades the content view the opposite way; the content view
     * becomes INVISIBLE rather than GONE so the layout does not jump. A string_id of -1 leaves the
     * current description text unchanged.
     */
    protected final void showProgress(View animatedView, boolean mustShow, int string_id) {
        if (progressSpinner != null) {
            progressSpinner.setVisibility(mustShow ? View.VISIBLE : View.GONE);
            progressSpinner.animate().setDuration(ANIMATION_TIME).alpha(mustShow ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressSpinner.setVisibility(mustShow ? View.VISIBLE : View.GONE);
                }
            });
        }

        // Remembered in a field so subclasses can reach the view last toggled.
        this.animatedView = animatedView;
        if (animatedView != null) {
            animatedView.setVisibility(mustShow ? View.INVISIBLE : View.VISIBLE);

            animatedView.animate().setDuration(ANIMATION_TIME).alpha(mustShow ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatedView.setVisibility(mustShow ? View.INVISIBLE : View.VISIBLE);
                }
            });
        }

        if (progressDescriptor != null && string_id != -1) {
            progressDescriptor.setText(string_id);
        }
    }

    protected final void showProgress(View animatedView, boolean mustShow) {
        showProgress(animatedView, mustShow, -1);
    }

    /**
     * A non-empty title is prefixed, producing "title: message"; a null or empty title shows the
     * message alone.
     */
    protected final void showToast(String title, String toastMessage, int length) {
        if (!TextUtils.isEmpty(title)) {
            toastMessage = title + ": " + toastMessage;
        }
        Toast.makeText(this, toastMessage, length).show();
    }

    protected final void showToast(String toastMessage, int length) {
        showToast(null, toastMessage, length);
    }

    /**
     * Only messages carrying an MmcAppError are shown; any other payload is logged and the screen
     * stays as it is.
     */
    protected final void showError(View animatedView, Message response) {
        if (response.obj instanceof MmcAppError) {
            showError(animatedView, (MmcAppError) response.obj);
        } else {
            Timber.w("Message object is not an MmcAppError");
        }
    }

    protected void showError(View animatedView, MmcAppError error) {
        // A description that is empty or the literal text "null" yields a short toast with just
        // the title; anything else gets a modal dialog. In both cases the screen is unlocked and
        // the progress spinner hidden afterwards.
        if (TextUtils.isEmpty(error.description) || error.description.equalsIgnoreCase("null")) {
            showToast(error.title, Toast.LENGTH_SHORT);
        } else {
            showNotificationDialog(error.title, error.description);
        }

        lockScreen(false);
        showProgress(animatedView, false);
    }

    protected final void showNotificationDialog(int title_id, int message_id) {
        showNotificationDialog(title_id, getString(message_id));
    }

    protected final void showNotificationDialog(int title_id, String message) {
        showNotificationDialog(getString(title_id), message);
    }


    protected final void showNotificationDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null);

        showDialog(builder);
    }

    /**
     * Keeps a single tracked dialog: any previous one is dismissed first, and the new one is
     * stored so onDestroy can dismiss it.
     */
    protected final void showDialog(AlertDialog.Builder builder) {
        dismissNotificationDialog();

        dialogShown = builder.create();
        dialogShown.show();

        // Layout is set after show() because the dialog's window is only ready then, and this
        // makes it wrap its content.
        Window window = dialogShown.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected final void dismissNotificationDialog() {
        if (dialogShown != null) {
            dialogShown.dismiss();
            dialogShown = null;
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the task that share its affinity;
     * finish() is a fallback in case this activity is not yet finishing.
     */
    protected final void closeApplication() {
        messenger.clearMessageQueue(null);
        finishAffinity();

        if (!isFinishing()) {
            finish();
        }
    }

    protected final void closeApplicationRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.mmc_dialog_request_close_application)
                .setCancelable(false)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> closeApplication());

        showDialog(builder);
    }

    /**
     * Tries the default notification sound, then alarm, then ringtone, using the first one the
     * system returns; sound stops after 5000 ms through a queued call to stopRingtone.
     */
    protected final void playRingtone() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);

        if (ringtone == null) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        }

        if (ringtone == null) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        }

        if (ringtone != null) {
            ringtone.play();
            messenger.queueMessage(this::stopRingtone, 5000);
        } else {
            Timber.w("Cannot retrieve ringtone");
        }
    }

    /**
     * The reference is cleared even when nothing was playing, so a later playRingtone starts
     * clean.
     */
    protected final void stopRingtone() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }

        ringtone = null;
    }

    /**
     * The URI is appended as-is to the Chrome scheme; if no app handles that intent, the user is
     * offered the browser's Play Store page, and "no" does nothing.
     */
    protected final void openUriWithChrome(String uri) {
        try {
            Uri f = Uri.parse("googlechrome://navigate?url=" + uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, f);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mmc_app_error_notify)
                    .setMessage(R.string.mmc_dialog_request_chrome_install)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    })
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=" + "com.android.chrome"));
                        startActivity(intent);
                    });

            showDialog(builder);
        }
    }

    /**
     * Expects a package name; returns true only when the package manager reports it installed.
     */
    public boolean isAppAvailable(String appName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks if the application has location permissions.
     * @return true if the permission is granted.
     */
    protected boolean locationPermissionsGranted() {
        int locationPermission = ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
        return locationPermission == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestLocationPermissions() {
        // The system asks for a rationale after the user has declined once; the dialog explains
        // why before the real request, whose result comes back tagged with
        // LOCATION_PERMISSION_REQUEST.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {
            AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
            builderInner.setTitle(R.string.mmc_dialog_location_permissions_title)
                    .setMessage(R.string.mmc_dialog_location_permissions_description)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    })
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(MmcActivityBase.this,
                            LOCATION_PERMISSIONS,
                            LOCATION_PERMISSION_REQUEST));
            showDialog(builderInner);
        } else {
            ActivityCompat.requestPermissions(MmcActivityBase.this,
                    LOCATION_PERMISSIONS,
                    LOCATION_PERMISSION_REQUEST);
        }
    }

    protected final void openPdf(String filePath, String pdfSuffix) {
        Uri uri;

        // The file is exposed through a content URI so other apps can read it without direct file
        // access.
        uri = FileProvider.getUriForFile(this, "net.danlew.android.joda.provider", new File(filePath));

        String mimeType;
        String uriScheme = uri.getScheme();
        // Content URIs get their type from the ContentResolver; any other scheme falls back to a
        // lookup by file extension.
        if (!TextUtils.isEmpty(uriScheme) && uriScheme.equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = getApplicationContext().getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        if (!TextUtils.isEmpty(mimeType) && mimeType.equals("application/pdf")) {
            //Pdf is supported
            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setDataAndType(uri, mimeType);
            // The grant flag lets the receiving viewer read the content URI, and NO_HISTORY keeps
            // the viewer out of the back stack.
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(pdfOpenintent);

            showToast(getString(R.string.mmc_toast_download_pdf_base_path, MmcUtils.getOrCreatePdfDir(this)), Toast.LENGTH_LONG);
        } else {
            //Pdf is not supported
            showToast(getString(R.string.mmc_toast_no_pdf_extension), Toast.LENGTH_LONG);
        }
    }

    protected void secureEditText(EditText... editTexts) {
        if (editTexts.length > 0) {
            for (EditText editText : editTexts) {
                // Returning false from onCreateActionMode stops the cut/copy/paste bar from
                // appearing; together with disabling long-click and selection this prevents
                // copying the field's text.
                editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                        return false;
                    }

                    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                        return false;
                    }

                    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                        return false;
                    }

                    public void onDestroyActionMode(ActionMode actionMode) {
                    }
                });

                editText.setLongClickable(false);
                editText.setTextIsSelectable(false);
            }
        } else {
            Timber.w("No EditTexts to secure");
        }
    }

    /**
     * After the delay, in the same units used by queueMessage elsewhere (milliseconds), the target
     * screen starts and this one finishes; clearing the messenger's queue on destroy cancels it.
     */
    protected void startActivityWithDelay(final Class<?> targetActivity, long delay) {
        messenger.queueMessage(() -> {
            MmcActivityBase.this.startActivity(new Intent(MmcActivityBase.this, targetActivity));
            if (!isFinishing()) {
                finish();
            }
        }, delay);
    }

    /**
     * Overload that takes a class rather than an Intent; it also finishes the current screen, so
     * back navigation will not return here.
     */
    protected void startActivity(final Class<?> targetActivity) {
        MmcActivityBase.this.startActivity(new Intent(MmcActivityBase.this, targetActivity));
        if (!isFinishing()) {
            finish();
        }
    }

    protected boolean isScreenExtraLarge() {
        // Depends on configuration, which is only set once onCreate has run.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
