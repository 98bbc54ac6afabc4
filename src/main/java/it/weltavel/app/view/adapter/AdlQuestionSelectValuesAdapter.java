/*
 * Shows the selectable values of one survey question as a list and records the user's picks in a
 * shared answers map keyed by question key. The constructor prepares the map entry for
 * multi-select questions. Each bound row's click listener toggles its value through hasAnswer,
 * setAnswer, addAnswer or removeAnswer, then rebinds every row so backgrounds match the new state.
 * Picking a value also asks that row's holder to add child questions whose parentValue equals the
 * value's key, and unpicking removes them; in single-select mode the previous holder's children
 * are cleared first.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlQuestionsAdapter.Answer;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

import java.util.Objects;

import timber.log.Timber;

class AdlQuestionSelectValuesAdapter extends MmcBaseRecyclerViewAdapter<AdcSurvey.Question.Value, AdlQuestionSelectValueViewHolder>
{
    private final AdcSurvey.Question            question;
    /**
     * Map passed in by the caller and changed in place, so picks made here are seen by whoever
     * holds the same map.
     */
    private final SparseArray<Answer>           answers;
    private final boolean                       isSingleSelect;
    private final Drawable                      standardBg, selectedBg;
    /**
     * Row holding the current pick in single-select mode, kept so its child questions can be
     * removed when another value is chosen.
     */
    private AdlQuestionSelectValueViewHolder    selectedHolder;

    AdlQuestionSelectValuesAdapter(@NonNull AdcSurvey.Question question, @NonNull SparseArray<Answer> answers, @NonNull Context context, int itemLayout)
    {
        super(question.getValues().toArray(AdcSurvey.Question.Value.EMPTY_ARRAY), context, itemLayout);
        this.question = question;
        this.answers = answers;
        // Only the Select type is single choice; every other type takes the multi-select path
        // below.
        this.isSingleSelect = question.type == AdcSurvey.Question.Type.Select;
        Timber.d("Answers: %s", answers);

        // Multi-select questions get an empty Answer up front, so the map has an entry before
        // anything is ticked; single-select ones get an entry only when a value is picked.
        if (!isSingleSelect && answers.get(question.key) == null)
            this.answers.put(question.key, new Answer(question.key, question.type));
        standardBg = ContextCompat.getDrawable(getContext(), R.drawable.bg_list_item_transparent);
        selectedBg = ContextCompat.getDrawable(getContext(), R.drawable.bg_list_item_selected);
    }

    @NonNull
    @Override
    public AdlQuestionSelectValueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View viewItem = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        return new AdlQuestionSelectValueViewHolder(viewItem, getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull AdlQuestionSelectValueViewHolder holder, int position)
    {
        AdcSurvey.Question.Value item = getItem(position);
        holder.selectItem.setText(Objects.requireNonNull(item).value);
        // The highlight is recomputed on every bind, which is why the click handler ends with
        // notifyDataSetChanged.
        holder.selectItem.setBackground(hasAnswer(item) ? selectedBg : standardBg);
        holder.selectItem.setOnClickListener(v -> {
            if (hasAnswer(item))
            {
                // Unpicking removes only this value and hides only the children tied to it.
                removeAnswer(item);
                if (question.hasChildren())
                    for (AdcSurvey.Question child : question.getChildren())
                        if (child.hasParentValue() && child.parentValue == item.key)
                            holder.removeItem(child);
            }
            else
            {
                // setAnswer replaces any earlier pick, then children are cleared from both the old
                // holder and this one before this holder becomes the selected one.
                if (isSingleSelect)
                {
                    setAnswer(item);
                    if (selectedHolder != null)
                        selectedHolder.removeItems();
                    holder.removeItems();
                    selectedHolder = holder;
                }
                else
                    addAnswer(item);
                if (question.hasChildren())
                    for (AdcSurvey.Question child : question.getChildren())
                        if (child.hasParentValue() && child.parentValue == item.key)
                            holder.addItem(child);
            }
            Timber.d("Question: %s, answer: %s", question.description, answers.get(question.key));
            // Rebinds all rows so a replaced single-select pick loses its highlight and the new
            // pick gains it.
            notifyDataSetChanged();
        });
    }

    private boolean hasAnswer(AdcSurvey.Question.Value value)
    {
        Answer answer = answers.get(question.key);
        return value != null && answer != null && answer.hasValue(value.key);
    }

    private void removeAnswer(AdcSurvey.Question.Value value)
    {
        Timber.d("removeAnswer called");
        Timber.d("Answers before removing: %s", answers);
        Timber.d("Value to remove: %s", value);
        Answer answer = answers.get(question.key);
        if (value != null && answer != null)
        {
            answer.removeValue(String.valueOf(value.key));
            // A single-select entry is dropped once empty, while a multi-select entry stays in the
            // map even with no values.
            if (isSingleSelect && answer.getValues().length == 0)
                answers.remove(question.key);
        }
        Timber.d("Answers after removing: %s", answers);
    }

    private void setAnswer(AdcSurvey.Question.Value value)
    {
        Timber.d("setAnswer called");
        Timber.d("Answers before setting: %s", answers);
        Timber.d("Value to set: %s", value);
        if (value != null)
            answers.put(question.key, new Answer(question.key, question.type, String.valueOf(value.key)));
        Timber.d("Answers after setting: %s", answers);
    }

    private void addAnswer(AdcSurvey.Question.Value value)
    {
        Timber.d("addAnswer called");
        Timber.d("Answers before adding: %s", answers);
        Timber.d("Value to set: %s", value);
        if (value != null)
        {
            Answer answer = answers.get(question.key);
            // Appends to the existing answer, or creates one if the map has no entry for this
            // question.
            if (answer != null)
                answer.addValues(String.valueOf(value.key));
            else
                answers.put(question.key, new Answer(question.key, question.type, String.valueOf(value.key)));
        }
        Timber.d("Answers after adding: %s", answers);
    }

    /**
     * Overridden with an empty body, so this adapter sets no comparator of its own.
     */
    @Override
    protected void setDefaultComparator()
    {

    }
}
