/*
 * Looks up the profile row's label and content fields by resource id, failing if either is missing
 * or of the wrong type, and nulls them on unbind.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlUserProfileViewHolder_ViewBinding implements Unbinder {

    private AdlUserProfileViewHolder target;

    public AdlUserProfileViewHolder_ViewBinding(final AdlUserProfileViewHolder target, final View source) {

        this.target = target;

        target.label = Utils.findRequiredViewAsType(source, R.id.user_profile_item_label, "field 'label'", TextView.class);
        // The layout view with this id must be an EditText for the typed lookup to succeed.
        target.content = Utils.findRequiredViewAsType(source, R.id.user_profile_item_content, "field 'content'", EditText.class);
    }

    @Override
    public void unbind() {

        final AdlUserProfileViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Cleared first, so a second unbind throws instead of clearing again.
        this.target = null;

        target.label = null;
        target.content = null;
    }
}
