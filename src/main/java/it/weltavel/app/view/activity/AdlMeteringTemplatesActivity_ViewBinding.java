/*
 * Binds the viewPager and tabLayout fields of AdlMeteringTemplatesActivity to the views with ids
 * view_pager and tab_layout, and clears them again in unbind. The one-argument constructor
 * searches the window's decor view, so the content view must already be set. unbind can run once;
 * a second call throws IllegalStateException because target is already null.
 */
package it.weltavel.app.view.activity;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import it.weltavel.app.R;

public class AdlMeteringTemplatesActivity_ViewBinding implements Unbinder {
	private AdlMeteringTemplatesActivity target;

	public AdlMeteringTemplatesActivity_ViewBinding(AdlMeteringTemplatesActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public AdlMeteringTemplatesActivity_ViewBinding(AdlMeteringTemplatesActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType fails at bind time if the id is missing or the view has another
		// type, and names the field in the error.
		target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager2.class);
		target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
	}

	@Override
	public void unbind() {
		AdlMeteringTemplatesActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.viewPager = null;
		target.tabLayout = null;
	}
}
