/*
 * Looks up the caring proxy row's label text view and arrow image by id and type and stores them
 * in the holder. unbind releases them.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlCaringProxyViewHolder_ViewBinding implements Unbinder {
    private AdlCaringProxyViewHolder target;

    public AdlCaringProxyViewHolder_ViewBinding(AdlCaringProxyViewHolder target, View source) {
        this.target = target;

        target.label = Utils.findRequiredViewAsType(source, R.id.caring_proxy_item_label, "field 'label'", TextView.class);
        target.arrow = Utils.findRequiredViewAsType(source, R.id.caring_proxy_item_arrow, "field 'arrow'", ImageView.class);
    }

    @Override
    public void unbind() {
        AdlCaringProxyViewHolder target = this.target;
        // A second unbind throws, because the target reference is cleared before the label and
        // arrow fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.label = null;
        target.arrow = null;
    }
}
