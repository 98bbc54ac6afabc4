/*
 * Shows a survey's questions in a RecyclerView, with one row layout per question type, and keeps
 * the user's answers in a SparseArray keyed by question key. The constructor and setItems fill
 * that array from answers already stored on the questions. onBindViewHolder fills each row from
 * the array and installs listeners or dialogs that write back into it as the user edits.
 * getItemViewType and onCreateViewHolder agree through the type's ordinal. Nested select adapters
 * receive the same array, and getAnswers hands it out as the live object.
 */
package it.weltavel.app.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import it.weltavel.app.R;
import it.weltavel.app.view.custom.AdlCalendarPickerSimple;
import it.weltavel.app.view.custom.AdlMeasurePicker;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.util.AdcMeasureUtils;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import org.joda.time.LocalDate;

import timber.log.Timber;

public class AdlQuestionsAdapter extends MmcBaseRecyclerViewAdapter<AdcSurvey.Question, AdlQuestionViewHolder> {
  /**
   * Pads to at least two digits, so 5 becomes "05"; used for the time fields and for the
   * hundredths of decimal answers.
   */
  private static final DecimalFormat formatter = new DecimalFormat("00");
  /**
   * Answers by question key. A key is absent while its question has no answer, and several row
   * types remove the entry when their field is cleared.
   */
  private final SparseArray<Answer> answers = new SparseArray<>();

  /**
   * Last text watcher attached to each free-text holder, so a rebind can detach it; weak keys let
   * discarded holders be collected without cleanup.
   */
  private final Map<AdlQuestionViewHolder, TextWatcher> freeTextWatchers = new WeakHashMap<>();

  /**
   * Field initializers run after the base constructor, which has received the context by then, so
   * getContext() can be read here once per adapter.
   */
  private final String dateFormat = getContext().getString(R.string.date_format);

  public AdlQuestionsAdapter(AdcSurvey.Question[] items, Context context) {
    super(items, context, -1);

    // MultiSelect questions keep every answer through getAnswers, other types only the single
    // getAnswer value. Questions without answers get no entry.
    if (items != null && items.length > 0) {
      // init sparse-array to speed up retrieving of values while user interact with fields
      for (AdcSurvey.Question q : items) {
        if (q.hasAnswers()) {
          if (q.type == AdcSurvey.Question.Type.MultiSelect) {
            answers.put(q.key, new Answer(q.key, q.type, q.getAnswers()));
          } else {
            answers.put(q.key, new Answer(q.key, q.type, q.getAnswer()));
          }
        }
      }
    }
  }

  @Override
  public void setItems(AdcSurvey.Question[] items) {
    super.setItems(items);

    // Clearing first drops answers of questions that are no longer in the list, before refilling
    // the array the same way the constructor does.
    answers.clear();

    if (items != null && items.length > 0) {
      // init sparse-array to speed up retrieving of values while user interact with fields
      for (AdcSurvey.Question q : items) {
        if (q.hasAnswers()) {
          if (q.type == AdcSurvey.Question.Type.MultiSelect) {
            answers.put(q.key, new Answer(q.key, q.type, q.getAnswers()));
          } else {
            answers.put(q.key, new Answer(q.key, q.type, q.getAnswer()));
          }
        }
      }
    }
  }

  @Override
  protected void setDefaultComparator() {
    // nothing to do
  }

  @Override
  public int getItemViewType(int position) {
    AdcSurvey.Question item = getItem(position);
    // Rows with no item fall back to the base view type. Otherwise the type's ordinal is the view
    // type, which onCreateViewHolder turns back into a type with fromOrdinal.
    if (item == null)
      return super.getItemViewType(position);

    return item.type.ordinal();
  }

  @NonNull
  @Override
  public AdlQuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    AdlQuestionViewHolder holder;
    Context context = getContext();

    // Smiley shares the number layout and Select shares the MultiSelect layout; any other type
    // gets the free-text row.
    switch (AdcSurvey.Question.Type.fromOrdinal(viewType)) {
      case Smiley: // show number+2 for smiley questions
      case Number:
        View numberView = LayoutInflater.from(context).inflate(R.layout.rv_item_question_number_2, parent, false);
        holder = new AdlQuestionNumber2ViewHolder(numberView);
        break;
      case Time:
        View timeView = LayoutInflater.from(context).inflate(R.layout.rv_item_question_time, parent, false);
        holder = new AdlQuestionTimeViewHolder(timeView);
        break;
      case Date:
        View dateView = LayoutInflater.from(context).inflate(R.layout.rv_item_question_date, parent, false);
        holder = new AdlQuestionDateViewHolder(dateView);
        break;
      case Boolean:
        View booleanView = LayoutInflater.from(context).inflate(R.layout.rv_item_question_boolean, parent, false);
        holder = new AdlQuestionBooleanViewHolder(booleanView, context);
        break;
      case Select:
      case MultiSelect:
        View selectView = LayoutInflater.from(context).inflate(R.layout.rv_item_question_select, parent, false);
        holder = new AdlQuestionSelectViewHolder(selectView);
        break;
      default:
        View freeTextView = LayoutInflater.from(context).inflate(R.layout.rv_item_question_freetext, parent, false);
        holder = new AdlQuestionFreeTextViewHolder(freeTextView);
    }

    return holder;
  }

  @SuppressWarnings("NonAtomicOperationOnVolatileField")
  @Override
  public void onBindViewHolder(@NonNull AdlQuestionViewHolder holder, int position) {
    final AdcSurvey.Question question = getItem(position);
    Context context = getContext();

    holder.label.setText(question.description);

    // key and type are captured by the listeners below. Inside listeners the answer is looked up
    // again, because it may change after this bind.
    final int key = question.key;
    final Answer answer = answers.get(question.key);
    final AdcSurvey.Question.Type type = question.type;

    switch (question.type) {

      case Smiley:
      case Number:
        AdlQuestionNumber2ViewHolder numberVH = (AdlQuestionNumber2ViewHolder) holder;
        // question 49 is entered with two decimal places
        final int decimalPlaces = key == 49 ? 2 : 0;

        // Stored number answers are plain digit strings in the smallest unit: with two decimal
        // places "1205" shows as 12.05, or 12,05 in a locale that uses a comma.
        if (answer != null)
          numberVH.numberValue.setText(showNumberValue(answer.getValue(), decimalPlaces));
        else
          numberVH.numberValue.setText(null);

        numberVH.numberValue.setOnClickListener(v -> {
          Answer anAnswer = answers.get(key);
          Timber.d("Current Answer: %s", anAnswer);

          // The picker's starting value is read from answers at click time, not from the bound
          // answer, so an edit made since the bind is shown.
          String measureValue = showNumberValue(anAnswer == null ? null : anAnswer.getValue(), decimalPlaces);
          int minValue = question.minValue;
          // With two decimals the bounds are kept in hundredths as well: a minValue of 150 becomes
          // "1.50".
          String minMeasureValue = decimalPlaces == 2 ? BigDecimal.valueOf(minValue).movePointLeft(2).toString() : String.valueOf(minValue);

          // Bounds are passed max first, then min; with no answer the picker starts from a fixed
          // default for two decimals, or from the minimum.
          @SuppressLint("InflateParams")
          AdlMeasurePicker adlMeasurePicker = new AdlMeasurePicker(
            getContext(),
            new AdcMeasureUtils.Value[]{AdcMeasureUtils.Value.fromMeasureValue(decimalPlaces == 2 ? BigDecimal.valueOf(question.maxValue).movePointLeft(2).toString() : String.valueOf(question.maxValue)), AdcMeasureUtils.Value.fromMeasureValue(minMeasureValue)},
            decimalPlaces,
            R.string.survey_spyke_s1_unit,
            measureValue == null ? (decimalPlaces == 2 ? "1000.00" : minMeasureValue) : measureValue,
            false
          );

          showDialog(new AlertDialog.Builder(getContext())
            .setTitle(R.string.dialog_telemetry_new_measure_manual_title)
            .setMessage(R.string.dialog_telemetry_new_measure_manual_no_ctrl_message)
            .setCancelable(false)
            .setView(adlMeasurePicker)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
              AdcMeasureUtils.Value value = adlMeasurePicker.getValue();
              Timber.d("Retrieved value: %s", value);
              // Rebuilds the stored digit string: intPart 12 and decimalPart 5 give "12" + "05" =
              // "1205" with two decimals; with no decimals only intPart is kept.
              String strValue = value.intPart + (decimalPlaces == 2 ? formatter.format(value.decimalPart) : "");
              Answer ans = new Answer(key, type, strValue);
              answers.put(question.key, ans);
              Timber.d("Question: %s, answer: %s", question.description, ans);
              numberVH.numberValue.setText(showNumberValue(strValue, decimalPlaces));
            })
          );
        });
        break;

      case Time:
        AdlQuestionTimeViewHolder timeVH = (AdlQuestionTimeViewHolder) holder;
        String[] values;

        // Answers are expected as "hh:mm:ss"; fewer than three parts or non-numeric parts make the
        // parsing below throw.
        if (answer != null)
          values = Objects.requireNonNull(answer.getValue()).split(":");
        else
          values = Objects.requireNonNull("00:00:00".split(":"));

        timeVH.numberValueHh.setValue(Integer.parseInt(values[0]));
        timeVH.numberValueMm.setValue(Integer.parseInt(values[1]));
        timeVH.numberValueSs.setValue(Integer.parseInt(values[2]));

        // The three listeners share the values array made for this bind, so each change rewrites
        // one slot and joins all three; for example, minutes set to 5 over "01:00:00" give
        // "01:05:00". An all-zero time counts as no answer and removes the entry.
        timeVH.numberValueHh.setOnValueChangedListener((picker, oldVal, newVal) -> {
          values[0] = formatter.format(newVal);
          Answer ans = new Answer(key, type, TextUtils.join(":", values));
          if (ans.hasValue("00:00:00"))
            answers.remove(key);
          else
            answers.put(key, ans);
          Timber.d("Question: %s, answer: %s", question.description, ans);
        });

        timeVH.numberValueMm.setOnValueChangedListener((picker, oldVal, newVal) -> {
          values[1] = formatter.format(newVal);
          Answer ans = new Answer(key, type, TextUtils.join(":", values));
          if (ans.hasValue("00:00:00"))
            answers.remove(key);
          else
            answers.put(key, ans);
          Timber.d("Question: %s, answer: %s", question.description, ans);
        });

        timeVH.numberValueSs.setOnValueChangedListener((picker, oldVal, newVal) -> {
          values[2] = formatter.format(newVal);
          Answer ans = new Answer(key, type, TextUtils.join(":", values));
          if (ans.hasValue("00:00:00"))
            answers.remove(key);
          else
            answers.put(key, ans);
          Timber.d("Question: %s, answer: %s", question.description, ans);
        });
        break;

      case Date:
        AdlQuestionDateViewHolder dateVH = (AdlQuestionDateViewHolder) holder;

        // With no answer the date text is reset, so a recycled row never shows another question's
        // date.
        if (answer != null) {
          // parseDate and renderDate keep the stored form of the date, while the text shows it
          // with the app's date_format string.
          LocalDate d = MmcTimeUtils.parseDate(answer.getValue());
          dateVH.date.setText(d.toString(dateFormat));
        } else {
          dateVH.date.setText(null);
        }

        dateVH.date.setOnClickListener(v -> {

          @SuppressLint("InflateParams")
          AdlCalendarPickerSimple adlCalendarPickerSimple = new AdlCalendarPickerSimple(getContext());

          showDialog(new AlertDialog.Builder(getContext())
            .setCancelable(false)
            .setView(adlCalendarPickerSimple)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
              LocalDate selectedDate = adlCalendarPickerSimple.getSelectedDate();
              // Confirming without a selection clears both the text and the answer.
              if (selectedDate != null) {
                dateVH.date.setText(selectedDate.toString(dateFormat));
                answers.put(key, new Answer(key, type, MmcTimeUtils.renderDate(selectedDate)));
              } else {
                dateVH.date.setText(null);
                answers.remove(key);
              }
            })
          );
        });
        break;

      case Boolean:
        AdlQuestionBooleanViewHolder booleanVH = (AdlQuestionBooleanViewHolder) holder;

        // A Boolean question without an answer is stored as "false" on bind, so it counts as
        // answered "no" from the first time it is shown.
        if (answer == null)
          answers.put(key, new Answer(key, type, String.valueOf(false)));

        //noinspection ConstantConditions
        booleanVH.radioGroup.check(Boolean.parseBoolean(answers.get(key).getValue()) ? R.id.question_answer_yes : R.id.question_answer_no, false);

        booleanVH.radioGroup.setOnCheckedChangeListener((radioGroup, id) -> {
          boolean yes = id == R.id.question_answer_yes;
          Answer ans = new Answer(key, type, String.valueOf(yes));
          answers.put(key, ans);
          Timber.d("Question: %s, answer: %s", question.description, ans);

          // Answering yes shows and fills the nested child questions. Answering no hides them and
          // clears each child's own answer on the question object.
          if (question.hasChildren()) {
            if (yes) {
              booleanVH.childrenRv.setVisibility(View.VISIBLE);
              booleanVH.setItems(question.getChildren().toArray(AdcSurvey.Question.EMPTY_ARRAY));
            } else {
              booleanVH.childrenRv.setVisibility(View.GONE);
              for (AdcSurvey.Question childQ : question.getChildren()) {
                childQ.setAnswer(null);
              }
              booleanVH.setItems(null);
            }
          }
        });
        break;

      case Select:
      case MultiSelect:
        AdlQuestionSelectViewHolder selectVH = (AdlQuestionSelectViewHolder) holder;
        // Each bind gives the inner list a fresh LayoutManager and a new values adapter that
        // writes into this adapter's answers array, so its selections appear in getAnswers.
        selectVH.questionRv.setLayoutManager(new LinearLayoutManager(context));
        // This runs on every bind, so the decorator is added only when the holder has none yet.
        if (selectVH.questionRv.getItemDecorationCount() == 0)
          selectVH.questionRv.addItemDecoration(new MmcItemDecorator(5, 0));
        selectVH.questionRv.setAdapter(new AdlQuestionSelectValuesAdapter(question, answers, context, R.layout.rv_item_question_select_value));
        break;

      default:
        final AdlQuestionFreeTextViewHolder freeTextVH = (AdlQuestionFreeTextViewHolder) holder;
        // The previous watcher must be removed before setText: it captured the old question's key,
        // and setText would fire it and overwrite or remove that question's answer.
        TextWatcher oldWatcher = freeTextWatchers.remove(freeTextVH);
        if (oldWatcher != null)
          freeTextVH.freeText.removeTextChangedListener(oldWatcher);

        if (answer != null) {
          freeTextVH.freeText.setText(answer.getValue());
        } else {
          freeTextVH.freeText.setText(null);
        }

        TextWatcher watcher = new TextWatcher() {
          @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Deleting all the text removes the answer, as the other fields do when cleared.
            if (s.length() > 0) {
              Answer ans = new Answer(key, type, s.toString());
              answers.put(key, ans);
              Timber.d("Question: %s, answer: %s", question.description, ans);
            } else {
              answers.remove(key);
              Timber.d("Text field is empty");
            }
          }
          @Override public void afterTextChanged(Editable s) { }
        };
        freeTextVH.freeText.addTextChangedListener(watcher);
        // Remembered so that the next bind of this holder can detach it.
        freeTextWatchers.put(freeTextVH, watcher);
    }
  }

  /**
   * Returns the live array, so edits made after the call also show up in it.
   */
  public SparseArray<Answer> getAnswers() {
    return answers;
  }

  /**
   * Turns a digit string into display text: "1205" with 2 places becomes 12.05, then the dot
   * becomes the default locale's decimal separator. Empty or null input gives null, and a
   * non-numeric string makes BigDecimal throw.
   */
  private String showNumberValue(String value, int decimalPlaces) {
    if (TextUtils.isEmpty(value))
      return null;

    return new BigDecimal(value)
      .movePointLeft(decimalPlaces)
      .toString()
      .replace('.', DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator());
  }

  /**
   * Shows the dialog sized to its content; getWindow can return null, and then the default size is
   * kept.
   */
  private void showDialog(AlertDialog.Builder builder) {
    AlertDialog dialog = builder.create();
    dialog.show();
    Window window = dialog.getWindow();
    if (window != null) {
      window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
  }

  /**
   * One question's answer as an ordered list of strings: single-value types use the first entry,
   * while MultiSelect may hold several.
   */
  public static class Answer {
    public final int key;
    public final AdcSurvey.Question.Type type;
    private final List<String> values;

    /**
     * A null or empty varargs array leaves the answer with no values.
     */
    Answer(int key, AdcSurvey.Question.Type type, String... values) {
      this.key = key;
      this.type = type;
      this.values = new ArrayList<>();
      if (values != null && values.length > 0)
        this.values.addAll(Arrays.asList(values));
    }

    public void addValues(String... values) {
      if (values != null && values.length > 0)
        this.values.addAll(Arrays.asList(values));
    }

    /**
     * First value, or null when there are none.
     */
    public String getValue() {
      return values.isEmpty() ? null : values.get(0);
    }

    public String[] getValues() {
      return values.toArray(new String[0]);
    }

    /**
     * False for a null or empty probe, so an empty string never matches.
     */
    public boolean hasValue(String value) {
      return !TextUtils.isEmpty(value) && !values.isEmpty() && values.contains(value);
    }

    /**
     * Matches numbers stored as their decimal string, so 3 matches "3".
     */
    public boolean hasValue(int value) {
      return hasValue(String.valueOf(value));
    }

    /**
     * Removes only the first equal entry; a null or empty argument is ignored.
     */
    public void removeValue(String value) {
      if (!TextUtils.isEmpty(value))
        this.values.remove(value);
    }

    @NonNull
    @Override
    public String toString() {
      return "Answer{" +
        "key: " + key +
        ", type: " + type +
        ", values: " + Arrays.toString(values.toArray()) +
        '}';
    }
  }
}
