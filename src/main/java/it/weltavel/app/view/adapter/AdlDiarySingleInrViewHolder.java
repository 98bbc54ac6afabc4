/*
 * Row holder for INR items that adds no views to the shared diary row.
 */
package it.weltavel.app.view.adapter;

import android.view.View;

class AdlDiarySingleInrViewHolder extends AdlDiarySingleViewHolder {

  AdlDiarySingleInrViewHolder(View view) {
    super(view);
  }
}
