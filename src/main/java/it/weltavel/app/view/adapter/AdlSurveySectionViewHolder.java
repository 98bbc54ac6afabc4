/*
 * Row holder for a survey section, with its title, its completion status and the compile and reset
 * buttons that AdlSurveySectionsAdapter wires up.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.norsalio.mmc.core.view.adapter.MmcBaseViewHolder;

class AdlSurveySectionViewHolder extends MmcBaseViewHolder {
  @BindView(R.id.section_title)
  TextView title;

  @BindView(R.id.section_status)
  TextView status;

  @BindView(R.id.section_btn_compile)
  Button btnCompile;

  @BindView(R.id.section_btn_reset)
  Button btnReset;

  AdlSurveySectionViewHolder(View view) {
    super(view);
  }
}
