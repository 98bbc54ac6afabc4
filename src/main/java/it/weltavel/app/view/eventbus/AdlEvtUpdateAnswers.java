/*
 * Bundles a section name with its answers, a SparseArray of adapter answers keyed by int, into one
 * payload for the event bus.
 */
package it.weltavel.app.view.eventbus;

import android.util.SparseArray;

import it.weltavel.app.view.adapter.AdlQuestionsAdapter;
import it.norsalio.mmc.core.engine.eventbus.base.MmcEventPayload;

public class AdlEvtUpdateAnswers extends MmcEventPayload<AdlEvtUpdateAnswers.Answers>
{

	public AdlEvtUpdateAnswers( Answers payload )
	{
		super( payload );
	}

	public static class Answers
	{
		public final String section;
		public final SparseArray<AdlQuestionsAdapter.Answer> answers;


		public Answers( String section, SparseArray<AdlQuestionsAdapter.Answer> answers )
		{
			this.section = section;
			// The array is kept by reference, so later changes to it show through the event.
			this.answers = answers;
		}
	}
}
