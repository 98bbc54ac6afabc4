/*
 * Binds AdlSurveySectionsActivity's section list, empty label and content layout to views in the
 * layout, sends survey button clicks to sendSurvey, and undoes all of it in unbind. Each lookup
 * searches under the source view and fails if the id is missing or the view has another type.
 * unbind clears target first and throws on a second call.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlSurveySectionsActivity_ViewBinding implements Unbinder
{
    private AdlSurveySectionsActivity target;
    /**
     * Keeps the survey button so unbind can remove its click listener.
     */
    private View view7f0a02ee;

    @UiThread
    public AdlSurveySectionsActivity_ViewBinding(AdlSurveySectionsActivity target)
    {
        // Uses the window's decor view as the search root, so the layout must already be set.
        this(target, target.getWindow()
                           .getDecorView());
    }

    @UiThread
    public AdlSurveySectionsActivity_ViewBinding(final AdlSurveySectionsActivity target, View source)
    {
        this.target = target;

        View view;
        target.surveySectionsRv = Utils.findRequiredViewAsType(source, R.id.survey_sections_rv,
                                                               "field 'surveySectionsRv'",
                                                               RecyclerView.class);
        target.emptyList = Utils.findRequiredViewAsType(source, R.id.empty_list, "field 'emptyList'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.survey_sections_content, "field 'content'",
                                                      ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.survey_button, "method 'sendSurvey'");
        view7f0a02ee = view;
        // The debouncing listener ignores a click that follows another too closely, so a quick
        // double tap does not call sendSurvey twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                target.sendSurvey();
            }
        });
    }

    @Override
    public void unbind()
    {
        AdlSurveySectionsActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.surveySectionsRv = null;
        target.emptyList = null;
        target.content = null;

        // Removing the listener drops the button's reference to the anonymous listener that holds
        // target.
        view7f0a02ee.setOnClickListener(null);
        view7f0a02ee = null;
    }
}
