/*
 * Lists the home menu entries with a sort position, an icon and a label resource. toArray chooses
 * the visible entries from the current account. User accounts lose the first two declared entries,
 * and every other case, including no account, loses the last one.
 */
package it.weltavel.app.view.adapter;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.state.AdcAppState;

import java.util.Arrays;

public enum AdlHomeMenuMain {
    /**
     * Declaration order differs from position (Annotations is 3 but declared before MeasuresNew at
     * 2); toArray slices by declaration order, and position only drives sorting.
     */
    UserProfile(1, R.drawable.ic_menu_main_user_profile, R.string.menu_main_user_profile),
    Annotations(3, R.drawable.ic_menu_main_annotations, R.string.menu_main_annotations),
    MeasuresNew(2, R.drawable.ic_menu_main_measure_new, R.string.menu_main_measures_new),
    Survey(4, R.drawable.ic_menu_main_checklist, R.string.menu_main_survey),
    MeasuresHistory(5, R.drawable.ic_menu_main_measure_history, R.string.menu_main_measure_history),
    Thresholds(6, R.drawable.ic_menu_main_thresholds, R.string.menu_main_thresholds),
    Reminders(8, R.drawable.ic_menu_main_reminders, R.string.menu_main_reminders),
    VideoCall(9, R.drawable.ic_menu_main_video_call, R.string.menu_main_video_call);

    /**
     * Sort key for the menu adapter's comparator; gaps such as the missing 7 are allowed.
     */
    public final int position;
    public final int icon;
    public final int label;

    AdlHomeMenuMain(final int position, @DrawableRes final int icon, @StringRes final int label) {
        this.position = position;
        this.icon = icon;
        this.label = label;
    }

    /**
     * A user account gets MeasuresNew through VideoCall, 6 entries; otherwise the result is
     * UserProfile through Reminders, 7 entries without VideoCall.
     */
    public static AdlHomeMenuMain[] toArray() {
        AdcAccount account = AdcAppState.getAccount();
        return account != null && account.isUserAccount()
                ? Arrays.copyOfRange(AdlHomeMenuMain.values(), 2, AdlHomeMenuMain.values().length)
                : Arrays.copyOfRange(AdlHomeMenuMain.values(), 0, AdlHomeMenuMain.values().length - 1);
    }


}
