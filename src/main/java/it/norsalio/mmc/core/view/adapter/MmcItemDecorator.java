/*
 * RecyclerView item decoration that adds fixed pixel insets on every side of every item. Vertical
 * spacing goes to top and bottom, and horizontal spacing goes to left and right.
 */
package it.norsalio.mmc.core.view.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MmcItemDecorator extends RecyclerView.ItemDecoration {

  public static final int DEFAULT_VERTICAL_SPACING = 10;
  public static final int DEFAULT_HORIZONTAL_SPACING = 10;
  private static final int NO_SPACING = 0;

  private final int verticalSpacing;
  private final int horizontalSpacing;

  public MmcItemDecorator(int verticalSpacing, int horizontalSpacing) {
    this.verticalSpacing = verticalSpacing;
    this.horizontalSpacing = horizontalSpacing;
  }

  /**
   * Only horizontal spacing is set. For example, spacing 8 gives left 8, right 8, top 0 and bottom
   * 0.
   */
  public MmcItemDecorator(int spacing) {
    this(NO_SPACING, spacing);
  }

  public MmcItemDecorator() {
    this(NO_SPACING, NO_SPACING);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                             RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    // Both neighbours add their inset, so the gap between two items is double the value. A
    // vertical spacing of 10 gives 20 px between rows.
    outRect.bottom = verticalSpacing;
    outRect.top = verticalSpacing;
    outRect.left = horizontalSpacing;
    outRect.right = horizontalSpacing;
  }
}
