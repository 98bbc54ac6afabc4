/*
 * Binds the recycler view and empty label of AdlCaringProxiesFragment from the source view by id,
 * and nulls both on unbind. Each lookup is required, so a layout missing either id fails at
 * construction. Unbind works only once, because target is cleared first and a second call throws.
 */
package it.weltavel.app.view.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlCaringProxiesFragment_ViewBinding implements Unbinder {
    private AdlCaringProxiesFragment target;

    public AdlCaringProxiesFragment_ViewBinding(AdlCaringProxiesFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_view_rv, "field 'recyclerView'", RecyclerView.class);
        target.emptyLabel = Utils.findRequiredViewAsType(source, R.id.list_view_empty_label, "field 'emptyLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        AdlCaringProxiesFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.recyclerView = null;
        target.emptyLabel = null;
    }
}
