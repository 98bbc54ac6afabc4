/*
 * View holder base that binds its ButterKnife fields from the item view. When given a listener, it
 * forwards taps and long presses together with the holder's current adapter position.
 */
package it.norsalio.mmc.core.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import it.norsalio.mmc.core.view.listener.MmcOnItemClickedEventListener;

public class MmcBaseViewHolder extends RecyclerView.ViewHolder {

  protected MmcBaseViewHolder(View view) {
    this(view, null);
  }

  protected MmcBaseViewHolder(View view, final MmcOnItemClickedEventListener eventListener) {
    super(view);
    ButterKnife.bind(this, view);
    if(eventListener != null) {
      // The position is read when the click happens, not at bind time, so it follows later moves.
      // It can be RecyclerView.NO_POSITION during layout changes.
      view.setOnClickListener(v -> eventListener.onItemClicked(v, getAdapterPosition()));
      view.setOnLongClickListener(v -> eventListener.onItemLongClicked(v, getAdapterPosition()));
    }
  }
}
