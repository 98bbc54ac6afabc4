/*
 * Connects AdlQuestionsActivity's title and list fields and its section button to views in the
 * layout, and disconnects them in unbind. Each lookup searches under the given source view and
 * fails if the id is missing or the view has another type. Button clicks reach saveAnswers through
 * a debouncing listener. unbind clears the fields and the listener and can run only once.
 */
package it.weltavel.app.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.weltavel.app.R;

public class AdlQuestionsActivity_ViewBinding implements Unbinder
{
    private AdlQuestionsActivity target;
    /**
     * Keeps the section button so unbind can remove its click listener.
     */
    private View view7f0a02b8;

    @UiThread
    public AdlQuestionsActivity_ViewBinding(AdlQuestionsActivity target)
    {
        // Without an explicit source the window's decor view is searched, so the layout must
        // already be set or the required lookups fail.
        this(target, target.getWindow()
                           .getDecorView());
    }

    @UiThread
    public AdlQuestionsActivity_ViewBinding(final AdlQuestionsActivity target, View source)
    {
        this.target = target;

        View view;
        target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.section_title,
                                                           "field 'sectionTitle'",
                                                           TextView.class);
        target.questionsRv = Utils.findRequiredViewAsType(source, R.id.section_questions_rv,
                                                          "field 'questionsRv'",
                                                          RecyclerView.class);
        // The description string names the bound method in the error raised when the button is
        // absent.
        view = Utils.findRequiredView(source, R.id.section_button,
                                      "method 'saveAnswers'");
        view7f0a02b8 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                target.saveAnswers();
            }
        });
    }

    @Override
    public void unbind()
    {
        AdlQuestionsActivity target = this.target;
        // A second unbind throws instead of repeating the clearing.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.sectionTitle = null;
        target.questionsRv = null;

        view7f0a02b8.setOnClickListener(null);
        view7f0a02b8 = null;
    }
}
