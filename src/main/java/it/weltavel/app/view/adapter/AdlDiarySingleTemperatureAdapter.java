/*
 * Fills temperature diary rows. For each template it picks the temperature measure, then writes
 * the local date-time, a check mark when the reading is flagged as post-medication, the formatted
 * value, and an icon for the thermometer kind. The three icons are loaded once per adapter and
 * reused for every row.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import it.weltavel.app.R;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.view.model.AdcMeasureTemplate;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

public class AdlDiarySingleTemperatureAdapter extends AdlDiarySingleAdapter<AdlDiarySingleTemperatureViewHolder> {

    /**
     * Field initialisers run after the super constructor returns, so each icon is loaded once when
     * the adapter is built.
     */
    private final Drawable thermoIrDistance = ContextCompat.getDrawable(getContext(), R.drawable.ic_thermometer_ir_distance);
    private final Drawable thermoIrTympanic = ContextCompat.getDrawable(getContext(), R.drawable.ic_thermometer_ir_tympanic_white);
    private final Drawable thermoTraditional = ContextCompat.getDrawable(getContext(), R.drawable.ic_thermometer_traditional_white);

    public AdlDiarySingleTemperatureAdapter(AdcMeasureTemplate[] data, Context context) {
        super(data, context, R.layout.rv_diary_temperature_item);
    }

    @Override
    public AdlDiarySingleTemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlDiarySingleTemperatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdlDiarySingleTemperatureViewHolder holder, int position) {
        AdcMeasureTemplate item = data.get(position);
        AdcMeasure temperature = item.fromType(AdcMeasureView.Type.Temperature);

        // Every row must carry a temperature; a template without one fails the whole bind instead
        // of showing an empty row.
        if (temperature == null) {
            throw new IllegalStateException("Temperature cannot be null");
        }

        String definedByUser = temperature.getMeta(AdcMeasure.Meta.Key.PostMedication);
        String deviceType = temperature.getMeta(AdcMeasure.Meta.Key.ThermoType);

        holder.dateTime.setText(MmcTimeUtils.toLocal(item.getWhen()).toString(dateTimeFormat));
        // Only the text "true", in any letter case, shows the check mark; a missing, empty or any
        // other value clears the icon.
        holder.medication.setImageDrawable((!TextUtils.isEmpty(definedByUser) && Boolean.parseBoolean(definedByUser)) ? checkMark : null);

        holder.measure1.setText(AdcMeasureView.showValue(temperature));

        // A missing or empty type clears the icon. "thermo_ir_distance" and "thermo_ir_tympanic"
        // get their own icons, and any other non-empty value falls back to the traditional one.
        holder.deviceType.setImageDrawable(
                TextUtils.isEmpty(deviceType) ? null : deviceType.equals("thermo_ir_distance") ? thermoIrDistance : deviceType.equals("thermo_ir_tympanic") ? thermoIrTympanic : thermoTraditional
        );
    }
}
