/*
 * Binds the temperature holder's device-type image after the parent binding has filled the shared
 * views. On unbind it clears that image before handing over to the parent. A second unbind throws,
 * because the target reference is dropped the first time.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlDiarySingleTemperatureViewHolder_ViewBinding extends AdlDiarySingleViewHolder_ViewBinding {
    private AdlDiarySingleTemperatureViewHolder target;

    public AdlDiarySingleTemperatureViewHolder_ViewBinding(AdlDiarySingleTemperatureViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.deviceType = Utils.findRequiredViewAsType(source, R.id.diary_item_measure_3, "field 'deviceType'", ImageView.class);
    }

    @Override
    public void unbind() {
        AdlDiarySingleTemperatureViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.deviceType = null;

        super.unbind();
    }
}
