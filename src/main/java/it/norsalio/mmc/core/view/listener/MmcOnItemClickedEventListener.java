/*
 * Callback for taps and long presses on list items, given the clicked view and its adapter
 * position.
 */
package it.norsalio.mmc.core.view.listener;

import android.view.View;

public interface MmcOnItemClickedEventListener {
  void onItemClicked(View view, int position);
  boolean onItemLongClicked(View view, int position);
}
