/*
 * Runs a polling cycle that keeps the clinical stability index message in AdcAppState up to date.
 * EventBus subscribers only turn incoming commands and events into messenger messages, so every
 * step runs one at a time in handleMessage on the controller's looper. A non-default target or a
 * new survey answer starts DoGetLatestMeasures, which requests measures and re-queues itself every
 * timeout; fresh measures lead to fetching the stored index state, which may replace the local
 * survey answer, and then to doCheckClinicalStabilityIndex. That check shows a prompt, reuses the
 * stored index, or requests a new one, whose response is shown, forwarded as new state and posted
 * as an external event.
 */
package it.norsalio.adl.core.engine.csi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import it.norsalio.adl.core.R;
import it.norsalio.adl.core.engine.eventbus.AdcCmdCreateExternalEvent;
import it.norsalio.adl.core.engine.eventbus.AdcCmdForwardClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetClinicalStabilityIndex;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdGetLatestMeasures;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUpdateSurveyAnswer;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseClinicalStabilityIndex;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseSurveyAnswer;
import it.norsalio.adl.core.engine.eventbus.AdcCmdUseTarget;
import it.norsalio.adl.core.engine.eventbus.AdcEvtNewLastMeasures;
import it.norsalio.adl.core.engine.model.AdcAImproveMessage;
import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexRequest;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexResponse;
import it.norsalio.adl.core.engine.remote.data.AdcRestClinicalStabilityIndexState;
import it.norsalio.adl.core.engine.remote.data.AdcRestCreateExternalEventRequest;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.engine.base.MmcEngineController;
import it.norsalio.mmc.core.util.MmcMathUtils;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.Duration;

import timber.log.Timber;

public class AdcClinicalStabilityIndexController extends MmcEngineController<AdcClinicalStabilityIndexMessenger> {

	// ================================================================================
	// region FIELDS
	// ================================================================================
	private final long timeout;
	/**
	 * Largest age, in whole minutes, that a measure may have and still count as current in
	 * checkLatestMeasures.
	 */
	private final int measureDelay;
	/**
	 * Origin string written into every external event that doUseClinicalStabilityIndex creates.
	 */
	private final String origin;

	// endregion FIELDS

	// ================================================================================
	// region Constructor
	// ================================================================================
	public AdcClinicalStabilityIndexController(String name, Context context) {
		super(name, context);

		// Delay before the next DoGetLatestMeasures poll, in the same unit as the literal delays
		// passed to queueMessage; it is doubled while the required survey questions are
		// incomplete.
		timeout = getContext().getResources().getInteger(R.integer.adc_aimprove_csi_controller_timeout);
		measureDelay = getContext().getResources().getInteger(R.integer.adc_aimprove_csi_controller_measure_delay);
		origin = context.getString(R.string.adc_origin);
	}

	// endregion Constructor

	// ================================================================================
	// region MmcEngineController implementation
	// ================================================================================
	@Override
	protected AdcClinicalStabilityIndexMessenger createMessenger() {
		// The handler runs on this controller's looper with the controller as its callback, so
		// queued messages reach handleMessage there one after another.
		return new AdcClinicalStabilityIndexMessenger(new Handler(this.getLooper(), this));
	}

	@Override
	protected void init() {
		// Do nothing.
	}

	@Override
	public boolean handleMessage(Message msg) {
		AdcClinicalStabilityIndexMessenger.Message type = AdcClinicalStabilityIndexMessenger.Message.fromId(msg.what);

		// An id with no enum constant is treated as a programming error rather than ignored.
		if (type == null) throw new IllegalArgumentException("No Message -> msg.what matching");

		switch (type) {
			case OnUseTarget:
				onUseTarget((AdcTarget) msg.obj);
				break;
			case DoGetLatestMeasures:
				doGetLatestMeasures();
				break;
			case OnNewLatestMeasures:
				onNewLatestMeasures();
				break;
			case OnUseSurveyAnswer:
				onUseSurveyAnswer();
				break;
			case DoGetClinicalStabilityIndexState:
				doGetClinicalStabilityIndexState();
				break;
			case DoUseClinicalStabilityIndexState:
				doUseClinicalStabilityIndexState((AdcRestClinicalStabilityIndexState) msg.obj, msg.arg1);
				break;
			case DoCheckClinicalStabilityIndex:
				doCheckClinicalStabilityIndex();
				break;
			case DoGetClinicalStabilityIndex:
				doGetClinicalStabilityIndex((AdcRestClinicalStabilityIndexRequest) msg.obj);
				break;
			case DoUseClinicalStabilityIndex:
				doUseClinicalStabilityIndex((AdcRestClinicalStabilityIndexResponse) msg.obj, msg.arg1);
				break;

			// Every constant has a case above, so this branch is reached only if a constant is
			// added without one.
			default:
				Timber.w("Unhandled message %s", type);
				break;
		}

		return true;
	}

	// endregion MmcEngineController implementation

	// ================================================================================
	// region consumers
	// ================================================================================
	private void onUseTarget(AdcTarget target) {
		Timber.d("onUseTarget called");

		// Cancels any pending poll or state step first, so a target change restarts the cycle
		// instead of adding a second one.
		removeMessages();

		// For the default target nothing is queued, and since pending steps were just cancelled,
		// the cycle stops.
		if (target != AdcTarget.DEFAULT)
			messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetLatestMeasures.id, 2 * 1000L);
	}

	private void onUseSurveyAnswer() {
		Timber.d("onUseSurveyAnswer called");

		removeMessages();

		messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetLatestMeasures.id, 1000L);
	}

	private void doGetLatestMeasures() {
		Timber.d("doGetLatestMeasures called");

		removeMessages();

		new AdcCmdGetLatestMeasures().post();
		// Fallback poll: if no new measures arrive, the request repeats after timeout;
		// onNewLatestMeasures cancels this repeat when they do arrive.
		messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetLatestMeasures.id, timeout);
	}

	private void onNewLatestMeasures() {
		Timber.d("onNewLatestMeasures called");

		removeMessages();

		// Moves on to the state step after a delay; removeMessages above means several quick
		// measure events lead to a single state request.
		messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetClinicalStabilityIndexState.id, 1000L);
	}

	private void doGetClinicalStabilityIndexState() {
		Timber.d("doGetClinicalStabilityIndexState called");

		removeMessages();

		// No repeat is queued; the cycle continues only when the answer arrives through
		// onUseClinicalStabilityIndexState.
		new AdcCmdGetClinicalStabilityIndexState().post();
	}

	private void doUseClinicalStabilityIndexState(AdcRestClinicalStabilityIndexState clinicalStabilityIndexState, int id) {
		Timber.d("doUseClinicalStabilityIndexState called");
		Timber.d("ClinicalStabilityIndexState: %s", clinicalStabilityIndexState);

		removeMessages();

		// With no stored state there is nothing to merge, so the check runs on local data alone.
		if (clinicalStabilityIndexState == null) {

			Timber.d("No stability index state or survey answers");

			messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoCheckClinicalStabilityIndex.id);
		} else {

			AdcSurveyAnswer current = AdcAppState.getSurveyAnswer();

			// Adopts the stored survey answer when there is no local one or it is older, e.g.
			// local 09:00 against stored 10:00. The stored state must carry a survey answer, since
			// its insertDate is read.
			if (current == null || current.insertDate.isBefore(clinicalStabilityIndexState.surveyAnswer.insertDate)) {
				AdcAccount account = AdcAppState.getAccount();
				// Throws NullPointerException when no account is set.
				Objects.requireNonNull(account);
				// Only user accounts take over the context from the stored response.
				if (account.isUserAccount())
					AdcAppState.setClinicalStabilityIndexContext(AdcRestClinicalStabilityIndexState.Context.fromString(clinicalStabilityIndexState.response.generalData.context));

				// Nothing is queued in this branch, so the cycle resumes only when a subscribed
				// event arrives later.
				new AdcCmdUpdateSurveyAnswer(clinicalStabilityIndexState.surveyAnswer, id).post();
			} else {

				Timber.d("Survey answer available and up to date.");

				messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoCheckClinicalStabilityIndex.id);
			}
		}
	}

	private void doCheckClinicalStabilityIndex() {
		Timber.d("doCheckClinicalStabilityIndex called");

		removeMessages();

		// lastIndexTs marks when the stored index was computed; it stays null when there is no
		// stored state, which forces a new index request below.
		AdcRestClinicalStabilityIndexState clinicalStabilityIndexState = AdcAppState.getClinicalStabilityIndexState();
		DateTime indexComputingTimestamp = clinicalStabilityIndexState == null ? null : clinicalStabilityIndexState.lastIndexTs;
		AdcMeasure[] latestMeasures = AdcAppState.getLatestMeasures();
		Timber.d("Latest Measures: %s", Arrays.toString(latestMeasures));
		AdcSurveyAnswer surveyAnswer = AdcAppState.getSurveyAnswer();
		Timber.d("Survey Answer: %s", surveyAnswer);

		// Without any survey answer the user is prompted for the questions and polling continues
		// at the normal rate.
		if (surveyAnswer == null) {

			AdcAppState.setAImproveMessage(createAImproveMessageQ1Q2());

			messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetLatestMeasures.id, timeout);

		} else if (surveyAnswer.checkCompiled(new int[]{1, 2, 4})) {

			// Survey questions 1, 2 and 4 are filled in; next, each of the five vital-sign types
			// needs a recent measure.
			List<AdcMeasure.Type> uncheckedMeasures =
					checkLatestMeasures(latestMeasures, AdcMeasure.Type.Temperature, AdcMeasure.Type.BloodPressureSystolic, AdcMeasure.Type.HeartRate, AdcMeasure.Type.OxygenPartialPressure, AdcMeasure.Type.VentilationRate);

			if (!uncheckedMeasures.isEmpty()) {

				// Lists the missing or stale types in the prompt and keeps polling until they are
				// measured again.
				AdcAppState.setAImproveMessage(createAImproveMessageMeasures(uncheckedMeasures));

				messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetLatestMeasures.id, timeout);

			} else {

				// Only reached when all five types are current, so this is the newest of their
				// timestamps.
				DateTime lastMeasureTimestamp = getLastMeasureTimestamp(latestMeasures, AdcMeasure.Type.Temperature, AdcMeasure.Type.BloodPressureSystolic, AdcMeasure.Type.HeartRate, AdcMeasure.Type.OxygenPartialPressure, AdcMeasure.Type.VentilationRate);

				Timber.d("Index computing timestamp: %s", indexComputingTimestamp);
				Timber.d("Survey answer insert date: %s", surveyAnswer.insertDate);
				Timber.d("Last measure timestamp: %s", lastMeasureTimestamp);
				if (indexComputingTimestamp != null) {
					Timber.d("indexComputingTimestamp.isBefore(surveyAnswer.insertDate) %s", indexComputingTimestamp.isBefore(surveyAnswer.insertDate));
					Timber.d("indexComputingTimestamp.isBefore(lastMeasureTimestamp) %s", indexComputingTimestamp.isBefore(lastMeasureTimestamp));
				}

				// The stored index is reused only if computed no earlier than both inputs: index
				// 10:00, survey 09:00, last measure 09:30 reuses it; a measure at 10:05 requests a
				// new index.
				if (indexComputingTimestamp != null && !indexComputingTimestamp.isBefore(surveyAnswer.insertDate) && !indexComputingTimestamp.isBefore(lastMeasureTimestamp)) {
					AdcAImproveMessage current = AdcAppState.getAImproveMessage();
					// The shown message is replaced only by a strictly newer index, so a more
					// recent message is not overwritten with the stored one.
					if (current == null || indexComputingTimestamp.isAfter(current.timestamp))
						AdcAppState.setAImproveMessage(new AdcAImproveMessage(indexComputingTimestamp, clinicalStabilityIndexState.response));
					messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetLatestMeasures.id, timeout);
				} else
					messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetClinicalStabilityIndex.id, new AdcRestClinicalStabilityIndexRequest(surveyAnswer, latestMeasures), 250L);
			}
		} else {
			// A survey answer exists but questions 1, 2 and 4 are not all compiled; the prompt is
			// shown again and polling slows to twice the timeout.
			AdcAppState.setAImproveMessage(createAImproveMessageQ1Q2());
			messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetLatestMeasures.id, timeout * 2L);
		}
	}

	private void doGetClinicalStabilityIndex(AdcRestClinicalStabilityIndexRequest clinicalStabilityIndexReq) {
		Timber.d("doGetClinicalStabilityIndex called");
		// No removeMessages here: doCheckClinicalStabilityIndex already cleared pending steps and
		// queued no poll before this request.
		new AdcCmdGetClinicalStabilityIndex(clinicalStabilityIndexReq).post();
	}

	private void doUseClinicalStabilityIndex(AdcRestClinicalStabilityIndexResponse clinicalStabilityIndexResponse, int id) {
		Timber.d("doUseClinicalStabilityIndex called");
		Timber.d("ClinicalStabilityIndex response: %s", clinicalStabilityIndexResponse);

		// Cancels any poll queued while the request was in flight, so the one queued below is the
		// only one pending.
		removeMessages();

		AdcAppState.setAImproveMessage(new AdcAImproveMessage(clinicalStabilityIndexResponse));

		messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoGetLatestMeasures.id, timeout);

		AdcSurveyAnswer surveyAnswer = AdcAppState.getSurveyAnswer();
		// The new state is forwarded only with a survey answer to pair it with; its timestamp is
		// now shifted by the app's time drift.
		if (surveyAnswer != null)
			new AdcCmdForwardClinicalStabilityIndexState(
					new AdcRestClinicalStabilityIndexState(
							MmcTimeUtils.nowAsDateTime().plusMillis((int) AdcAppState.getTimeDrift()),
							clinicalStabilityIndexResponse,
							surveyAnswer
					),
					id
			).post();

		String scoreString = MmcMathUtils.round(clinicalStabilityIndexResponse.results.score, 2);
		// Requires actions.medical to hold at least one element; only its first entry is used.
		// Entries are joined with "</br>", e.g. {"a","b"} gives "a</br>b".
		final String actions = concat(clinicalStabilityIndexResponse.actions.medical[0].actions, "</br>");
		final String notes = concat(clinicalStabilityIndexResponse.actions.medical[0].notes, "</br>");

		Timber.d("Actions: %s - Notes: %s", actions, notes);

		// Chooses one of four templates by which texts are empty: neither, actions only, notes
		// only, or both. For example, actions "a" with notes "" uses the actions template.
		String eventValue = TextUtils.isEmpty(notes) ?
				TextUtils.isEmpty(actions) ?
						getContext().getString(
								R.string.adc_aimprove_external_event_value,
								scoreString,
								clinicalStabilityIndexResponse.results.cluster,
								clinicalStabilityIndexResponse.results.description,
								clinicalStabilityIndexResponse.swabIndex.description)
						:
						getContext().getString(
								R.string.adc_aimprove_external_event_value_actions,
								scoreString,
								clinicalStabilityIndexResponse.results.cluster,
								clinicalStabilityIndexResponse.results.description,
								actions,
								clinicalStabilityIndexResponse.swabIndex.description)
				: TextUtils.isEmpty(actions) ?
				getContext().getString(
						R.string.adc_aimprove_external_event_value_notes,
						scoreString,
						clinicalStabilityIndexResponse.results.cluster,
						clinicalStabilityIndexResponse.results.description,
						notes,
						clinicalStabilityIndexResponse.swabIndex.description)
				:
				getContext().getString(
						R.string.adc_aimprove_external_event_value_actions_notes,
						scoreString,
						clinicalStabilityIndexResponse.results.cluster,
						clinicalStabilityIndexResponse.results.description,
						actions,
						notes,
						clinicalStabilityIndexResponse.swabIndex.description);

		// Posts the analysis as an external event with a fixed type, the origin, the formatted
		// text, a score label and the score string, tagged with the incoming command id.
		new AdcCmdCreateExternalEvent(new AdcRestCreateExternalEventRequest("PATIENT ANALYSIS", origin, eventValue, getContext().getString(R.string.adc_aimprove_external_event_score_label), scoreString), id).post();
	}

	private String concat(String[] values, String delimiter) {
		// A null or empty array gives "", which selects the templates without actions or notes.
		return values == null || values.length == 0 ? "" : TextUtils.join(delimiter, values);
	}

	// endregion consumers

	// ================================================================================
	// region private methods
	// ================================================================================
	private AdcAImproveMessage createAImproveMessageMeasures(List<AdcMeasure.Type> uncheckedMeasures) {
		Timber.d("createAImproveMessageMeasures called");

		// Joins the localized labels of the missing types with ", ", e.g. temperature and heart
		// rate give "label1, label2".
		StringBuilder measureString = new StringBuilder();
		for (int i = 0; i < uncheckedMeasures.size(); ++i) {
			AdcMeasure.Type type = uncheckedMeasures.get(i);
			if (i > 0)
				measureString.append(", ");
			measureString.append(getContext().getString(AdcMeasureView.Type.fromKey(type.key).label));
		}

		// Builds a response-shaped Actions locally: two single-entry arrays with ids t0.med.* and
		// t0.patient.*, each holding the formatted text and an empty notes array, so the message
		// takes the same shape as a server result.
		AdcRestClinicalStabilityIndexResponse.Actions actions = new AdcRestClinicalStabilityIndexResponse.Actions(
				new AdcRestClinicalStabilityIndexResponse.Action[]{
						new AdcRestClinicalStabilityIndexResponse.Action(
								"t0.med.action.1",
								new String[]{getContext().getString(R.string.adc_aimprove_dialog_update_measures_medic, measureString.toString())},
								"t0.med.note.1",
								new String[]{}
						)},
				new AdcRestClinicalStabilityIndexResponse.Action[]{
						new AdcRestClinicalStabilityIndexResponse.Action(
								"t0.patient.action.1",
								new String[]{getContext().getString(R.string.adc_aimprove_dialog_update_measures_patient, measureString.toString())},
								"t0.patient.note.1",
								new String[]{}
						)}
		);

		return new AdcAImproveMessage(actions);
	}

	private AdcAImproveMessage createAImproveMessageQ1Q2() {
		Timber.d("createAImproveMessageQ1Q2 called");

		// Same locally built shape as createAImproveMessageMeasures, with fixed texts that ask for
		// questions Q1 and Q2.
		AdcRestClinicalStabilityIndexResponse.Actions actions = new AdcRestClinicalStabilityIndexResponse.Actions(
				new AdcRestClinicalStabilityIndexResponse.Action[]{
						new AdcRestClinicalStabilityIndexResponse.Action(
								"t0.med.action.1",
								new String[]{getContext().getString(R.string.adc_aimprove_dialog_compile_Q1_Q2_medic)},
								"t0.med.note.1",
								new String[]{}
						)},
				new AdcRestClinicalStabilityIndexResponse.Action[]{
						new AdcRestClinicalStabilityIndexResponse.Action(
								"t0.patient.action.1",
								new String[]{getContext().getString(R.string.adc_aimprove_dialog_compile_Q1_Q2_patient)},
								"t0.patient.note.1",
								new String[]{}
						)}
		);

		return new AdcAImproveMessage(actions);
	}

	/**
	 * Cancels only the poll, state and check steps; queued index requests, results and On*
	 * messages stay pending.
	 */
	private void removeMessages() {
		messenger.removeMessages(AdcClinicalStabilityIndexMessenger.Message.DoCheckClinicalStabilityIndex.id);
		messenger.removeMessages(AdcClinicalStabilityIndexMessenger.Message.DoGetClinicalStabilityIndexState.id);
		messenger.removeMessages(AdcClinicalStabilityIndexMessenger.Message.DoGetLatestMeasures.id);
	}

	private List<AdcMeasure.Type> checkLatestMeasures(AdcMeasure[] measures, AdcMeasure.Type... typesToCheck) {
		List<AdcMeasure.Type> uncheckedMeasures = new ArrayList<>();

		// With no types to check the result is empty, which callers read as all measures current.
		if (typesToCheck == null || typesToCheck.length == 0) return uncheckedMeasures;

		uncheckedMeasures.addAll(Arrays.asList(typesToCheck));

		// With no measures at all, every requested type is reported as unchecked.
		if (measures == null || measures.length == 0) return uncheckedMeasures;

		// A single now keeps every measure's age comparable within one call.
		DateTime now = MmcTimeUtils.nowAsDateTime();

		for (AdcMeasure measure : measures) {
			// Once a type is removed, later measures of it are skipped, so duplicates are
			// harmless.
			if (uncheckedMeasures.contains(measure.type)) {
				Duration duration = new Duration(measure.when, now);

				// Ages are truncated to whole minutes: with measureDelay 30, a 29.9-minute-old
				// measure counts as current, a 30-minute-old one does not.
				if (duration.getStandardMinutes() < measureDelay)
					uncheckedMeasures.remove(measure.type);
			}
		}
		return uncheckedMeasures;
	}

	private DateTime getLastMeasureTimestamp(AdcMeasure[] measures, AdcMeasure.Type... types) {
		if (measures == null || measures.length == 0 || types == null || types.length == 0)
			return new DateTime(0L);

		DateTime timestamp = new DateTime(0L);

		List<AdcMeasure.Type> typesList = Arrays.asList(types);

		for (AdcMeasure measure : measures) {
			// Keeps the newest timestamp among measures of the listed types only; other types are
			// ignored.
			if (typesList.contains(measure.type) && measure.when.isAfter(timestamp))
				timestamp = measure.when;
		}
		return timestamp;
	}
	// endregion private methods

	// ================================================================================
	// region EventBus
	// ================================================================================
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onUseClinicalStabilityIndex(AdcCmdUseClinicalStabilityIndex cmd) {
		Timber.d("onUseClinicalStabilityIndex EventBus called");
		// POSTING runs on the poster's thread, so the subscriber only queues the command id and
		// payload, which handleMessage reads from arg1 and obj on the controller's thread.
		messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoUseClinicalStabilityIndex.id, cmd.getId(), cmd.getObj());
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onUseClinicalStabilityIndexState(AdcCmdUseClinicalStabilityIndexState cmd) {
		Timber.d("onUseClinicalStabilityIndexState EventBus called");
		messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.DoUseClinicalStabilityIndexState.id, cmd.getId(), cmd.getObj());
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onUseTarget(AdcCmdUseTarget cmd) {
		Timber.d("onUseTarget EventBus called");
		// The target object travels as the message payload; onUseTarget then decides on the
		// handler thread whether to poll.
		messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.OnUseTarget.id, cmd.getObj(), true);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onNewLatestMeasures(AdcEvtNewLastMeasures event) {
		Timber.d("onNewLatestMeasures EventBus called");
		// Carries no payload; the fresh measures are read from AdcAppState when the check runs.
		messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.OnNewLatestMeasures.id);
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onUseSurveyAnswer(AdcCmdUseSurveyAnswer event) {
		Timber.d("onUseSurveyAnswer EventBus called");
		messenger.queueMessage(AdcClinicalStabilityIndexMessenger.Message.OnUseSurveyAnswer.id);
	}

	// endregion EventBus
}
