/*
 * Loads the efmSymptoms survey, lists its sections, merges in answers for one section at a time,
 * and sends the completed survey. onCreate shows progress and asks the controller for the survey.
 * The OnNewSurvey message stores the survey in the field and in AdcAppState, uses locally saved
 * answers when they are newer than the remote ones, and fills the adapter with the sections.
 * OnUpdateAnswers replaces one section's answers in that survey object. The send button needs a
 * network: user accounts send at once, other accounts first choose a clinical stability index
 * context, and OnSentSurvey closes the screen after a toast.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlSurveySectionsActivityController;
import it.weltavel.app.view.adapter.AdlQuestionsAdapter;
import it.weltavel.app.view.adapter.AdlSurveySectionsAdapter;
import it.weltavel.app.view.eventbus.AdlEvtUpdateAnswers;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.engine.state.MmcDeviceCapabilities;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

import java.util.Objects;

import timber.log.Timber;

public class AdlSurveySectionsActivity extends AdlActivityToolbar<AdlSurveySectionsActivityController>
{
    @BindView(R.id.survey_sections_rv)
    RecyclerView surveySectionsRv;
    @BindView(R.id.empty_list)
    TextView emptyList;
    @BindView(R.id.survey_sections_content)
    ConstraintLayout content;

    /**
     * Created in onCreate with no items; it receives the sections only in onNewSurvey.
     */
    private AdlSurveySectionsAdapter adapter;
    /**
     * Null until OnNewSurvey arrives; the same value is also handed to AdcAppState for the section
     * screen to read.
     */
    private AdcSurvey survey;

    @OnClick(R.id.survey_button)
    public void sendSurvey()
    {
        Timber.d("sendSurvey called");

        // Without a network, the NoNetwork error is shown and nothing is sent or locked.
        if (MmcDeviceCapabilities.isNetworkAvailable())
        {
            AdcAccount account = AdcAppState.getAccount();

            // Throws NullPointerException if no account is stored, instead of going on.
            Objects.requireNonNull(account);

            // User accounts send directly; any other kind of account must pick a context in the
            // dialog first.
            if (account.isUserAccount())
            {
                lockScreen(true);
                // Progress stays visible until OnSentSurvey hides it.
                showProgress(content, true);

                controller.sendSurvey(survey);
            }
            else
            {
                showClinicalStabilityIndexContextDialog();
            }
        }
        else
        {
            showError(animatedView, MmcAppError.Error.NoNetwork.value);
        }
    }

    private void showClinicalStabilityIndexContextDialog()
    {
        // The list position of the tapped label selects the context passed below.
        String[] array = getResources().getStringArray(R.array.adc_aimprove_context);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dialog_aimprove_select_context)
                                                                   .setItems(array,
                                                                             (dialog, i) ->
                                                                             {
                                                                                 // The position i starts at 0, but fromIndex receives
                                                                                 // i + 1, so the first label maps to index 1, the
                                                                                 // second to 2, and so on.
                                                                                 AdcAppState.setClinicalStabilityIndexContext(AdcRestClinicalStabilityIndexState.Context
                                                                                                                                      .fromIndex(i + 1));

                                                                                 // Sending starts only from a tapped item; the lock
                                                                                 // and progress match the direct path in sendSurvey.
                                                                                 lockScreen(true);
                                                                                 showProgress(content, true);

                                                                                 controller.sendSurvey(survey);
                                                                             });
        showDialog(builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Progress covers the content until the survey arrives.
        showProgress(content, true);

        adapter = new AdlSurveySectionsAdapter(null, this, R.layout.rv_item_survey_section);

        surveySectionsRv.setLayoutManager(new LinearLayoutManager(this));
        surveySectionsRv.addItemDecoration(new MmcItemDecorator(10, 0));
        surveySectionsRv.setAdapter(adapter);

        // Only efmSymptoms is requested, and the type is passed as the enum constant's name
        // string.
        controller.getSurvey(Type.efmSymptoms.name());
    }

    @Override
    protected void handleOtherMessages(Message msg)
    {
        // An unknown message id throws, as on the other screens.
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else
        {
            switch (message)
            {
                case OnNewSurvey:
                {
                    onNewSurvey((AdcSurvey) msg.obj);

                    break;
                }
                case OnUpdateAnswers:
                {
                    onUpdateAnswers((AdlEvtUpdateAnswers.Answers) msg.obj);

                    break;
                }
                case OnSentSurvey:
                {
                    // The screen stays locked while the queued finish waits ANIMATION_TIME.
                    lockScreen(true);

                    showProgress(content, false);

                    showToast(getString(R.string.survey_sent_successfully), Toast.LENGTH_SHORT);
                    messenger.queueMessage(this::finish, ANIMATION_TIME);

                    break;
                }
                default:
                {
                    Timber.w("Unhandled message %s", message);
                }
            }
        }
    }

    private void onUpdateAnswers(AdlEvtUpdateAnswers.Answers answers)
    {
        Timber.d("onUpdateAnswers called");

        // The section is found by the title carried in the answers; an unknown title only logs and
        // leaves the survey unchanged.
        AdcSurvey.Section section = survey.getSection(answers.section);

        if (section != null)
        {
            for (AdcSurvey.Question q : section.getAllQuestions())
            {
                // Every answer is cleared first, so a question missing from the map ends up
                // unanswered instead of keeping its old value.
                q.setAnswer(null);

                // Answers are looked up by question key; a key with no entry leaves that question
                // cleared.
                AdlQuestionsAdapter.Answer answer = answers.answers.get(q.key);

                if (answer != null)
                {
                    // Multi-select questions take every value in turn; for example, two values
                    // become two added answers after the reset. Other types take the single value.
                    if (q.type == AdcSurvey.Question.Type.MultiSelect)
                    {
                        String[] values = answer.getValues();

                        for (String value : values)
                        {
                            q.addAnswer(value);
                        }
                    }
                    else
                    {
                        q.setAnswer(answer.getValue());
                    }

                    Timber.d("Answers added to %s", q);
                }
                else
                {
                    Timber.d("No answers available for %s", q);
                }
            }
        }
        else
        {
            Timber.w("Section is null");
        }

        Timber.d("Updated survey: %s", survey);

        if (adapter != null)
        {
            // The list is refreshed so section rows reflect the updated answers.
            adapter.notifyDataSetChanged();
        }
        else
        {
            Timber.w("Adapter is null");
        }
    }

    private void onNewSurvey(AdcSurvey value)
    {
        Timber.d("onNewSurvey called");

        showProgress(animatedView, false);

        survey = value;

        // The value is stored even when it is null.
        AdcAppState.setSurvey(value);

        // A null survey and a survey with no sections end the same way: toast, empty label and a
        // delayed finish.
        if (survey == null)
        {
            lockScreen(true);

            showToast(getString(R.string.survey_not_available), Toast.LENGTH_LONG);
            messenger.queueMessage(this::finish, ANIMATION_TIME_LONG);

            emptyList.setVisibility(View.VISIBLE);
        }
        else
        {
            AdcSurvey.Section[] sections = survey.getSections();

            if (sections.length == 0)
            {
                lockScreen(true);

                showToast(getString(R.string.survey_not_available), Toast.LENGTH_LONG);
                messenger.queueMessage(this::finish, ANIMATION_TIME_LONG);

                emptyList.setVisibility(View.VISIBLE);
            }
            else
            {
                AdcSurveyAnswer localAnswers = AdcAppState.getSurveyAnswer();

                Timber.d("Local Answers: %s", localAnswers);

                if (localAnswers != null)
                {
                    AdcSurveyAnswer remoteAnswers = survey.getAnswer();

                    // Local answers win when there is no remote answer or the local insertDate is
                    // strictly later; on equal dates the remote answer is kept.
                    if (remoteAnswers == null || localAnswers.insertDate.isAfter(remoteAnswers.insertDate))
                    {
                        survey.setAnswer(localAnswers);
                    }
                }

                // Runs after the local-or-remote choice, so the chosen answer set is applied to
                // the questions.
                survey.applyAnswers();

                lockScreen(false);

                emptyList.setVisibility(View.GONE);

                adapter.setItems(sections);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Not cancelable: only OK leaves the screen, and Cancel keeps it open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.survey_activity_close_warning)
               .setCancelable(false)
               .setNegativeButton(android.R.string.cancel,
                                  (dialog, id) ->
                                  {
                                  })
               .setPositiveButton(android.R.string.ok, (dialog, id) -> super.onBackPressed());

        showDialog(builder);
    }

    @Override
    protected AdlSurveySectionsActivityController createController()
    {
        return new AdlSurveySectionsActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        return 0;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.survey_sections_main;
    }

    /**
     * Survey kinds whose constant names serve as request keys; onCreate uses only efmSymptoms.
     */
    enum Type
    {
        efmSymptoms,
        ketoDay,
        ketoWeek,
        testAimprove
    }
}
