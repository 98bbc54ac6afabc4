/*
 * Lists survey sections, showing each one's completion status and two buttons: reset clears the
 * section's answers, and compile opens AdlQuestionsActivity for it. Accounts that are not
 * operators are refused both actions on a section whose title starts with the word Q11. The
 * account type is read once when the adapter is built, so a later change of account is seen only
 * by a new adapter.
 */
package it.weltavel.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import it.weltavel.app.R;
import it.weltavel.app.view.activity.AdlQuestionsActivity;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.view.adapter.MmcBaseRecyclerViewAdapter;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdlSurveySectionsAdapter extends MmcBaseRecyclerViewAdapter<AdcSurvey.Section, AdlSurveySectionViewHolder> {
  private final boolean isOperatorAccount;

  public AdlSurveySectionsAdapter(AdcSurvey.Section[] items, Context context, int itemLayout) {
    super(items, context, itemLayout);
    // Throws if no account is set when the adapter is built.
    this.isOperatorAccount = Objects.requireNonNull(AdcAppState.getAccount()).isOperatorAccount();
  }

  @Override
  protected void setDefaultComparator() {
    // nothing to do
  }

  @NonNull
  @Override
  public AdlSurveySectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
    return new AdlSurveySectionViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull AdlSurveySectionViewHolder holder, int position) {
    final AdcSurvey.Section section = data.get(position);
    holder.title.setText(section.title);

    // se sono compilati determinati record mostro lo stato compilato
    boolean compiled = section.isCompiled(3, 32, 46, 48, 49, 50);

    // Status and button text both follow the compiled check: compiled rows show the completed
    // status and the edit label.
    holder.status.setText(compiled ? R.string.survey_section_completed : R.string.survey_section_not_completed);
    holder.btnCompile.setText(compiled ? R.string.survey_section_btn_edit : R.string.survey_section_btn_compile);

    // Reset updates this row's texts directly, without notifying the adapter, so the row shows the
    // cleared state at once.
    holder.btnReset.setOnClickListener(v -> {
      // section Q11 is only available to operator accounts
      if (denyClick(section.title, "Q11")) {
        Toast.makeText(getContext().getApplicationContext(), R.string.toast_survey_section_access_denied, Toast.LENGTH_LONG).show();
      } else {
        // reset section data
        section.clearAnswers();

        holder.status.setText(R.string.survey_section_not_completed);
        holder.btnCompile.setText(R.string.survey_section_btn_compile);
        Toast.makeText(getContext().getApplicationContext(), R.string.toast_survey_section_reset, Toast.LENGTH_SHORT).show();
      }
    });

    holder.btnCompile.setOnClickListener(v -> {
      // section Q11 is only available to operator accounts
      if (denyClick(section.title, "Q11")) {
        Toast.makeText(getContext().getApplicationContext(), R.string.toast_survey_section_access_denied, Toast.LENGTH_LONG).show();
      } else {
        // show questionnaire
        Intent intent = new Intent(AdlSurveySectionsAdapter.this.getContext(), AdlQuestionsActivity.class);
        // The activity receives the section by its title, under the "section" extra.
        intent.putExtra("section", section.title);
        getContext().startActivity(intent);
      }
    });
  }

  /**
   * Operators are never denied. For other accounts, the title's leading run of word characters
   * must equal denyCode: "Q11 Diet" yields "Q11" and is denied, "Q110" is not, and a title
   * starting with a space or symbol finds no match and is allowed.
   */
  private boolean denyClick(String sectionTitle, String denyCode) {
    boolean deny = false;
    if (isOperatorAccount)
      return deny;

    Matcher matcher = Pattern.compile("^\\w+").matcher(sectionTitle);
    if (matcher.find()) {
      deny = matcher.group().equals(denyCode);
    }
    return deny;
  }
}
