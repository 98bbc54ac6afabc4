/*
 * Looks up the label, count badge and nested list views of a facts list row by id and stores them
 * in the holder's fields. unbind clears those fields again. The constructor must run before
 * unbind, and unbind can succeed only once.
 */
package it.weltavel.app.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlFactsArrayListViewHolder_ViewBinding implements Unbinder {
  private AdlFactsArrayListViewHolder target;

  /**
   * Each lookup throws if the id is absent from the item view or the view has another type, so a
   * layout change surfaces as soon as a row is bound.
   */
  public AdlFactsArrayListViewHolder_ViewBinding(AdlFactsArrayListViewHolder target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.facts_al_item_label, "field 'label'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.facts_al_item_badge_count, "field 'count'", TextView.class);
    target.factsRv = Utils.findRequiredViewAsType(source, R.id.facts_rv, "field 'factsRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdlFactsArrayListViewHolder target = this.target;
    // Reading target into a local and nulling it means a second unbind call fails here instead of
    // silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.count = null;
    target.factsRv = null;
  }
}
