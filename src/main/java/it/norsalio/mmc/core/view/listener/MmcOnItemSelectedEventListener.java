/*
 * Serializable callback that passes the selected item together with a typed Activity.
 */
package it.norsalio.mmc.core.view.listener;

import android.app.Activity;

import java.io.Serializable;

public interface MmcOnItemSelectedEventListener<T extends Activity, V> extends Serializable {
  void onItemSelected(T activity, V item);
}
