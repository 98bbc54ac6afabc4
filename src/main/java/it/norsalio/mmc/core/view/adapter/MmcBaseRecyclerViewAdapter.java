/*
 * Base list adapter that keeps its items in an ArrayList, optionally kept sorted by a comparator,
 * and tells the RecyclerView about each change. Subclasses supply the default comparator, and the
 * view holders and item binding. The constructor copies the array, lets the subclass pick a
 * comparator, and sorts once. The mutators each change the list and then fire the matching notify
 * call. The Context is held weakly and is read through getContext.
 */
package it.norsalio.mmc.core.view.adapter;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MmcBaseRecyclerViewAdapter<T, VH extends MmcBaseViewHolder>
    extends RecyclerView.Adapter<VH> {

  protected final List<T> data = new ArrayList<>();
  protected final WeakReference<Context> refContext;
  protected final int itemLayout;
  protected Comparator<T> comparator;

  /**
   * A null or empty array leaves the list empty. The item layout id is stored but not inflated
   * here.
   */
  protected MmcBaseRecyclerViewAdapter(final T[] data, final Context context, final int itemLayout) {
    if(data != null && data.length > 0) this.data.addAll(Arrays.asList(data));
    // The subclass's hook runs before refContext and itemLayout are assigned, so it must not use
    // them. Sorting happens only if the hook set a comparator.
    setDefaultComparator();
    if(this.comparator != null) sortItems();
    this.refContext = new WeakReference<>(context);
    this.itemLayout = itemLayout;
  }

  protected abstract void setDefaultComparator();

  /**
   * Throws rather than returning null once the Context has been garbage collected.
   */
  public Context getContext() {
    Context context = refContext.get();
    if (context == null)
      throw new IllegalStateException("This object is still alive but the Context reference is null");
    return context;
  }

  /**
   * Replaces the whole content and re-sorts with the current comparator. A full refresh is sent
   * even when the new array is null or empty.
   */
  public void setItems(T[] items) {
    data.clear();
    if(items != null && items.length > 0) {
      data.addAll(Arrays.asList(items));
      sortItems();
    }
    notifyDataSetChanged();
  }

  /**
   * Returns the backing list itself, so edits made through it send no notifications.
   */
  public List<T> getItems() {
    return data;
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  /**
   * Stores the comparator for later setItems calls as well. Passing null keeps the current order.
   */
  public void sortItems(Comparator<T> comparator) {
    this.comparator = comparator;
    sortItems();
    this.notifyDataSetChanged();
  }

  protected void sortItems() {
    if(this.data.size() > 0 && this.comparator != null) Collections.sort(this.data, this.comparator);
  }

  @Nullable
  public T getItem(int position) {
    // Out-of-range positions give null instead of throwing. With 3 items, positions 0 to 2 return
    // items, while -1 and 3 return null.
    return position <= data.size() - 1 && position >= 0 ? data.get(position) : null;
  }

  /**
   * An invalid position throws from ArrayList.remove. Removing the last item sends a full refresh
   * instead of a single removal.
   */
  public void removeItem(int position) {
    this.data.remove(position);
    if(data.isEmpty()) notifyDataSetChanged();
    else notifyItemRemoved(position);
  }

  public void removeItem(T item) {
    if (item != null){
      int idx = data.indexOf(item);
      if (idx >= 0) removeItem(idx);
    }
  }

  /**
   * Replaces in place, so the list size and the other positions do not change. No re-sort is done.
   */
  public void updateItem(int position, T item) {
    data.remove(position);
    data.add(position, item);
    notifyItemChanged(position);
  }

  public void addItem(T item, int position) {
    data.add(position, item);
    notifyItemInserted(position);
  }

  /**
   * The position is read before the add, so it is the new item's index.
   */
  public void addItem(T item) {
    int position = getItemCount();
    data.add(item);
    notifyItemInserted(position);
  }

  public void addItemToTop(T item) {
    addItem(item, 0);
  }

  /**
   * Appends in the given order without sorting. An empty list sends no notification, and a null
   * list throws.
   */
  public void addItems(List<T> list) {
    if (!list.isEmpty()) {
      this.data.addAll(list);
      notifyDataSetChanged();
    }
  }

  public void clearItems() {
    this.data.clear();
    notifyDataSetChanged();
  }
}
