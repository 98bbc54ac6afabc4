/*
 * Binds AdlRemindersActivity's reminder list and empty label to views in the layout and clears
 * both in unbind. Each lookup fails if the id is missing or the view has another type, and a
 * second unbind throws.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlRemindersActivity_ViewBinding implements Unbinder
{
    private AdlRemindersActivity target;

    @UiThread
    public AdlRemindersActivity_ViewBinding(AdlRemindersActivity target)
    {
        // Uses the window's decor view as the search root, so the layout must already be set.
        this(target, target.getWindow()
                           .getDecorView());
    }

    @UiThread
    public AdlRemindersActivity_ViewBinding(AdlRemindersActivity target, View source)
    {
        this.target = target;

        target.remindersRv = Utils.findRequiredViewAsType(source, R.id.list_view_rv, "field 'remindersRv'",
                                                          RecyclerView.class);
        target.emptyLabel = Utils.findRequiredViewAsType(source, R.id.list_view_empty_label, "field 'emptyLabel'",
                                                         TextView.class);
    }

    @Override
    public void unbind()
    {
        AdlRemindersActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target before the fields makes any later unbind fail the null check above.
        this.target = null;

        target.remindersRv = null;
        target.emptyLabel = null;
    }
}
