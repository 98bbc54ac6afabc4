/*
 * Connects the per-day fragment to its inflated layout. The constructor looks up the list and
 * empty-label fields and the five header cells, failing if any id is missing, and sends clicks on
 * each header to showInterval. The header views are kept so that unbind can remove their
 * listeners. unbind can run only once; a second call throws because target is already null.
 */
package it.weltavel.app.view.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlDiarySingleDataPerDayFragment_ViewBinding implements Unbinder {
  private AdlDiarySingleDataPerDayFragment target;

  private View headerValue1View;

  private View headerValue2View;

  private View headerValue3View;

  private View headerValue4View;

  private View headerValue5View;

  @UiThread
  public AdlDiarySingleDataPerDayFragment_ViewBinding(final AdlDiarySingleDataPerDayFragment target,
      View source) {
    this.target = target;

    target.emptyList = Utils.findRequiredViewAsType(source, R.id.empty_list, "field 'emptyList'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.diary_measures_rv, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.diary_header_value_1, "method 'showInterval'");
    headerValue1View = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled, so quick repeated taps give a single toast.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on so that showInterval can pick the interval from its id.
        target.showInterval(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.diary_header_value_2, "method 'showInterval'");
    headerValue2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showInterval(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.diary_header_value_3, "method 'showInterval'");
    headerValue3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showInterval(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.diary_header_value_4, "method 'showInterval'");
    headerValue4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showInterval(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.diary_header_value_5, "method 'showInterval'");
    headerValue5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showInterval(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AdlDiarySingleDataPerDayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind fails at the check above.
    this.target = null;

    target.emptyList = null;
    target.recyclerView = null;

    // Removing the listeners stops the header views from holding the fragment through the
    // anonymous listeners, which capture target.
    headerValue1View.setOnClickListener(null);
    headerValue1View = null;
    headerValue2View.setOnClickListener(null);
    headerValue2View = null;
    headerValue3View.setOnClickListener(null);
    headerValue3View = null;
    headerValue4View.setOnClickListener(null);
    headerValue4View = null;
    headerValue5View.setOnClickListener(null);
    headerValue5View = null;
  }
}
