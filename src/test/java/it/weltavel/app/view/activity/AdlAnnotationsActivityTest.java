package it.weltavel.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.model.AdcAnnotation;
import it.weltavel.app.AppFlow;
import it.weltavel.app.AppTestRunner;
import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlAnnotationsAdapter;
import it.weltavel.app.view.adapter.AdlHomeMenuMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The operator's contact notes on a cared-for patient, kept by the server. */
@RunWith(AppTestRunner.class)
public class AdlAnnotationsActivityTest {
    private AppFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new AppFlow().startService().login("operator01", "operator01pw");
        // Set after login, so the notes the screen loads belong to patient 1001.
        flow.useTarget(1001);
    }

    @After
    public void tearDown() {
        flow.close();
    }

    @Test
    public void createsEditsAndDeletesANote() throws Exception {
        // Built with the intent the home menu's Annotations entry produces, so the screen opens as
        // it would from the home page.
        AdlAnnotationsActivity activity = Robolectric.buildActivity(AdlAnnotationsActivity.class, AppFlow.fromHome(AdlHomeMenuMain.Annotations, AdlAnnotationsActivity.class)).setup().get();
        AdlAnnotationsAdapter adapter = (AdlAnnotationsAdapter) ((RecyclerView) activity.findViewById(R.id.list_view_rv)).getAdapter();
        // The empty label shows once the first, empty load has arrived. Waiting for it keeps the
        // later item counts from racing that initial fetch.
        flow.until(() -> activity.findViewById(R.id.list_view_empty_label).isShown());

        shadowOf(activity).clickMenuItem(R.id.menu_top_annotation_new);
        writeNoteAndConfirm("Called: breathing better");
        flow.until(() -> adapter.getItemCount() == 1);
        AdcAnnotation note = adapter.getItem(0);
        assertEquals("Called: breathing better", note.getNote());
        // The operator's name comes back from the server with the note; only its first word is
        // compared.
        assertEquals("Paola", note.operatorName.split(" ")[0]);

        // Calling the screen's update callback with the note opens the edit dialog that
        // writeNoteAndConfirm then fills.
        activity.onAnnotationUpdate(note);
        writeNoteAndConfirm("Called: breathing better, fever gone");
        flow.until(() -> adapter.getItemCount() == 1 && adapter.getItem(0).getNote().endsWith("fever gone"));
        // The id is unchanged after the edit, so the note was updated in place rather than
        // replaced by a new one.
        assertEquals(note.id, adapter.getItem(0).id);

        activity.onAnnotationDelete(adapter.getItem(0));
        // Deletion has no dialog step here; the wait ends once the server's reply empties the
        // list.
        flow.until(() -> adapter.getItemCount() == 0);
    }

    /**
     * Fills the latest dialog's note field and presses its positive button. The cast requires that
     * dialog to be an androidx AlertDialog.
     */
    private void writeNoteAndConfirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.annotation_edit_note);
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
