/*
 * Shows a list of annotations in a RecyclerView and lets the user create, edit or delete them
 * through the controller. Each request shows the progress over the content. The OnNewAnnotations
 * message fills the adapter, toggles the empty label and hides the progress. New notes come from
 * the toolbar item, edits and deletes from the adapter's callbacks. Create and edit share one
 * dialog, which picks the controller call by whether an annotation was passed.
 */
package it.weltavel.app.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.norsalio.adl.core.engine.model.AdcAnnotation;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;
import it.weltavel.app.R;
import it.weltavel.app.view.activity.controller.AdlActivityMessenger;
import it.weltavel.app.view.activity.controller.AdlAnnotationsActivityController;
import it.weltavel.app.view.adapter.AdlAnnotationsAdapter;
import it.weltavel.app.view.custom.AdlAnnotationNoteDialog;

import timber.log.Timber;

/**
 * The operator's contact notes on the current target: the list, newest first; the toolbar writes a
 * new note, a long press on a note edits or deletes it.
 */
public class AdlAnnotationsActivity extends AdlActivityToolbar<AdlAnnotationsActivityController>
        implements AdlAnnotationsAdapter.OnAnnotationActionListener
{
    private View content;
    private TextView emptyLabel;
    /**
     * Starts with no items and is filled only by OnNewAnnotations.
     */
    private AdlAnnotationsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        content = findViewById(R.id.annotations_content);
        emptyLabel = findViewById(R.id.list_view_empty_label);

        // The activity is passed both as the context and as the listener that receives update and
        // delete.
        adapter = new AdlAnnotationsAdapter(null, this, R.layout.rv_item_annotation, this);

        RecyclerView list = findViewById(R.id.list_view_rv);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new MmcItemDecorator(10, 0));
        list.setAdapter(adapter);

        // The progress stays on until the list arrives.
        showProgress(content, true);
        // The first list request; its OnNewAnnotations answer is what hides the progress shown
        // above.
        controller.getAnnotations(ANIMATION_TIME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_top_annotation_new)
        {
            // null makes showNoteDialog write a new note instead of editing one.
            showNoteDialog(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAnnotationUpdate(AdcAnnotation annotation)
    {
        showNoteDialog(annotation);
    }

    @Override
    public void onAnnotationDelete(AdcAnnotation annotation)
    {
        // Delete goes straight to the controller with no confirmation in this class, and the
        // progress covers the list meanwhile.
        showProgress(content, true);
        controller.deleteAnnotation(annotation, ANIMATION_TIME);
    }

    /** A null annotation writes a new note, otherwise the annotation's note is edited. */
    private void showNoteDialog(AdcAnnotation annotation)
    {
        AdlAnnotationNoteDialog noteDialog = new AdlAnnotationNoteDialog(this, annotation);

        // Not cancelable, so back and outside taps do not dismiss it. Only Cancel, which does
        // nothing, or OK closes it.
        showDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_annotation_title)
                .setCancelable(false)
                .setView(noteDialog)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                {
                    showProgress(content, true);
                    if (annotation == null)
                    {
                        // The note text is read when OK is pressed, not when the dialog opens.
                        controller.createAnnotation(noteDialog.getContent(), ANIMATION_TIME);
                    }
                    else
                    {
                        // The edited annotation is passed along with the new text, so the
                        // controller knows which note changes.
                        controller.updateAnnotation(annotation, noteDialog.getContent(), ANIMATION_TIME);
                    }
                }));
    }

    @Override
    protected void handleOtherMessages(Message msg)
    {
        AdlActivityMessenger.Message message = AdlActivityMessenger.Message.fromId(msg.what);

        if (message == null)
        {
            throw new IllegalArgumentException("No Message -> msg.what matching");
        }
        else if (message == AdlActivityMessenger.Message.OnNewAnnotations)
        {
            AdcAnnotation[] annotations = (AdcAnnotation[]) msg.obj;

            adapter.setItems(annotations);
            // A null array and an empty one both show the label; e.g. 0 notes shows it and 3 notes
            // hide it.
            emptyLabel.setVisibility(annotations == null || annotations.length == 0 ? View.VISIBLE : View.GONE);
            showProgress(content, false);
        }
        else
        {
            Timber.w("Unhandled message %s", message);
        }
    }

    @Override
    protected AdlAnnotationsActivityController createController()
    {
        return new AdlAnnotationsActivityController(messenger);
    }

    @Override
    protected int getMenuResId()
    {
        // This menu carries the new-note item handled in onOptionsItemSelected.
        return R.menu.menu_top_annotations;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.annotations_main;
    }
}
