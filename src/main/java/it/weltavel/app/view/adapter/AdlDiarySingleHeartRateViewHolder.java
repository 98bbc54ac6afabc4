/*
 * Row holder for heart-rate items that adds no views to the shared diary row.
 */
package it.weltavel.app.view.adapter;

import android.view.View;

class AdlDiarySingleHeartRateViewHolder extends AdlDiarySingleViewHolder {

  AdlDiarySingleHeartRateViewHolder(View view) {
    super(view);
  }
}
