/*
 * Shows the questions of one survey section and hands the user's answers back as an
 * AdlEvtUpdateAnswers event. onCreate reads the section title from the "section" intent extra and
 * looks it up in the survey held by AdcAppState. If the section is found, its questions fill the
 * RecyclerView through AdlQuestionsAdapter. If the title, the survey or the section is missing,
 * the screen locks, shows a toast and closes after a delay. The section button posts the answers
 * keyed by section title and then finishes, and the back key leaves only after the user confirms a
 * dialog.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlQuestionsActivityController;
import it.weltavel.app.view.adapter.AdlQuestionsAdapter;
import it.weltavel.app.view.eventbus.AdlEvtUpdateAnswers;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

public class AdlQuestionsActivity extends AdlActivityToolbar<AdlQuestionsActivityController>
{
    @BindView(R.id.section_title)
    TextView sectionTitle;
    @BindView(R.id.section_questions_rv)
    RecyclerView questionsRv;

    private AdlQuestionsAdapter adapter;
    /**
     * Set in onCreate and stays null when the title or survey is missing; in that case adapter is
     * never created either.
     */
    private AdcSurvey.Section section;

    @OnClick(R.id.section_button)
    public void saveAnswers()
    {
        // The screen is locked because finish does not run at once; it is queued on the messenger
        // for ANIMATION_TIME, and the toast shows in that interval.
        lockScreen(true);

        showToast(getString(R.string.toast_survey_section_answers_saved), Toast.LENGTH_SHORT);
        // AdlSurveySectionsActivity.onUpdateAnswers reads this Answers type and finds the section
        // again by this title, so the title must match the one that screen stores.
        new AdlEvtUpdateAnswers(new AdlEvtUpdateAnswers.Answers(section.title, adapter.getAnswers())).post();
        messenger.queueMessage(this::finish, ANIMATION_TIME);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The extra is the section title, used both as the lookup key and as the heading shown on
        // screen.
        String title = getIntent().getStringExtra("section");
        // AdlSurveySectionsActivity.onNewSurvey stores the survey here before any section can be
        // opened.
        AdcSurvey survey = AdcAppState.getSurvey();

        if (!TextUtils.isEmpty(title) && survey != null)
        {
            section = survey.getSection(title);

            // A title that matches no section ends the same way as a missing title or survey.
            if (section == null)
            {
                lockScreen(true);

                showToast(getString(R.string.section_not_available), Toast.LENGTH_LONG);
                messenger.queueMessage(this::finish, ANIMATION_TIME_LONG);
            }
            else
            {
                sectionTitle.setText(title);

                // The adapter takes an array, so the question list is copied into one.
                adapter = new AdlQuestionsAdapter(section.getQuestions().toArray(new AdcSurvey.Question[0]), this);

                questionsRv.setLayoutManager(new LinearLayoutManager(this));
                // Same decorator values as the survey sections list.
                questionsRv.addItemDecoration(new MmcItemDecorator(10, 0));
                questionsRv.setAdapter(adapter);
            }

        }
        else
        {
            lockScreen(true);

            showToast(getString(R.string.section_not_available), Toast.LENGTH_LONG);
            messenger.queueMessage(this::finish, ANIMATION_TIME_LONG);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The dialog cannot be dismissed without a choice because it is not cancelable; Cancel
        // does nothing and OK runs the normal back behaviour.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.section_activity_close_warning)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> {})
                .setPositiveButton(android.R.string.ok, (dialog, id) -> super.onBackPressed());

        showDialog(builder);
    }

    @Override
    protected AdlQuestionsActivityController createController()
    {
        return new AdlQuestionsActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        return 0;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.survey_section_main;
    }

    /**
     * Any message passed here is ignored.
     */
    @Override
    protected void handleOtherMessages(Message msg)
    {

    }
}
