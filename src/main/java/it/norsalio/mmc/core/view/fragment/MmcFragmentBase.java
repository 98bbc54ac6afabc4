/*
 * Fragment base that inflates the layout a subclass names, and binds ButterKnife views on create
 * and unbinds them on destroy. It also offers screen-size and orientation checks and a formatted
 * toast helper.
 */
package it.norsalio.mmc.core.view.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class MmcFragmentBase extends Fragment {

  private Unbinder unbinder;

  protected abstract int getLayoutResId();

  @Override
  @CallSuper
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A layout id of 0 is rejected before inflating. getLayoutResId is called twice, so it should
    // return a stable value.
    if(getLayoutResId() == 0) throw new IllegalStateException("The resource layout argument " +
        "cannot be null or 0");
    View view = inflater.inflate(getLayoutResId(), container, false);
    // The Unbinder is kept for onDestroyView. Overrides must call super so binding and unbinding
    // stay paired.
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  @CallSuper
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  /**
   * Masks the size bits out of screenLayout and compares them with XLARGE. It returns false when
   * the fragment has no activity.
   */
  protected boolean isScreenExtraLarge() {
    if(getActivity() == null) return false;
    return (getActivity().getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK) ==
        Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }

  protected boolean isScreenLandscape() {
    if(getActivity() == null) return false;
    return getActivity().getResources().getConfiguration().orientation ==
        Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Formats the string resource with the given values. It returns false and shows nothing if the
   * fragment has no Context.
   */
  protected boolean showToast(@StringRes int resId, int duration, Object... stringValues) {
    if(getContext() == null) return false;
    String text = getContext().getString(resId, stringValues);
    Toast.makeText(getContext(), text, duration).show();
    return true;
  }
}
