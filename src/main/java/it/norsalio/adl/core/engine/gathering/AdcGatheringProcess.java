/*
 * Describes one data-gathering run: which metering templates it serves, the target it is for, its
 * kind and its lifecycle status. The constructors group the meters of every template into a map
 * keyed by endpoint. The endpoint and meter queries read only that map, while the measure queries
 * go back to the templates. Callers set status, error, session and extra as the run goes on, and
 * the running and ended checks follow from the current Status.
 */
package it.norsalio.adl.core.engine.gathering;

import android.util.SparseArray;

import it.norsalio.adl.core.engine.model.AdcTarget;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeteringTemplate;
import it.norsalio.adl.core.engine.model.metering.AdcSession;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.state.MmcAppError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
public class AdcGatheringProcess {

    // Each kind combines two flags: isSingle separates one-shot runs from continuous ones, and
    // isRemote separates runs started by a command from runs started in the UI; fromId returns
    // null for an unknown id.
    public enum Kind{
        SingleUi(1, true, false),
        SingleCmd(2, true, true),
        ContinuousUi(3, false, false),
        ContinuousCmd(4, false, true);

        public final int id;
        public final boolean isSingle;
        public final boolean isRemote;
        private static final SparseArray<Kind> map = new SparseArray<>(Kind.values().length);
        static { for(Kind i : Kind.values()) map.put(i.id, i); }
        public static Kind fromId(int id) { return map.get(id); }
        Kind(int n, boolean isSingle, boolean fromRemote) {
            id = n;
            this.isSingle = isSingle;
            isRemote = fromRemote;
        }
    }

    // Created, Started and Gathering count as running and the other four count as ended;
    // isSuccess, isFailed and isOver split the ended ones further.
    public enum Status{
        Created(true),
        Started(true),
        Gathering(true),
        Stopped(false),
        Success(false),
        Failure(false),
        AbortedByUser(false);

        public final boolean isRunning;
        Status(boolean isRunning) { this.isRunning = isRunning; }
    }

    //Data
    private Kind kind;
    private Status status;
    // Because this is an EnumMap, its keys come back in the declaration order of the Endpoint
    // enum, not in template order.
    private EnumMap<AdcDeviceModel.Endpoint, ArrayList<AdcDeviceModel.Meter>> metersMap;
    private final AdcMeteringTemplate[] templates;
    private Object extra;
    private MmcAppError error;
    private AdcSession session;
    private final AdcTarget target;

    // Copies field by field, so status, kind, error, session and extra can later change on their
    // own. The templates array and the meter map, with its lists, stay the same objects as in the
    // source, so changing the meters of one process changes the other's.
    public AdcGatheringProcess(AdcGatheringProcess process){
        this.status = process.status;
        this.kind = process.kind;
        this.target = process.target;
        this.templates = process.templates;
        this.metersMap = process.metersMap;
        this.extra = process.extra;
        this.error = process.error;
        this.session = process.session;
    }

    // Status always starts at Created. The meter map is built here, so an empty templates array
    // makes construction throw IllegalStateException.
    public AdcGatheringProcess(Kind kind, Object extra, AdcTarget target, AdcMeteringTemplate... templates) {
        this.templates = templates;
        this.status = Status.Created;
        this.kind = kind;
        this.extra = extra;
        this.target = target;
        this.metersMap = createMetersMapByEndpoint();
    }

    public AdcGatheringProcess(Kind kind, Object extra, AdcMeteringTemplate... templates) {
        this(kind, extra, AdcAppState.getCurrentTarget(), templates);
    }

    public AdcGatheringProcess(Kind kind, AdcTarget target, AdcMeteringTemplate... templates) {
        this(kind, null, target, templates);
    }

    public AdcGatheringProcess(Kind kind, AdcMeteringTemplate... templates) {
        this(kind, AdcAppState.getCurrentTarget(), templates);
    }

    // Merges the endpoints of all templates without repeats, keeping the order in which they first
    // appear; for example, templates with [A, B] and [B, C] give [A, B, C]. Throws on an empty
    // array.
    private AdcDeviceModel.Endpoint[] endpointsFromTemplates(AdcMeteringTemplate... templates){
        if(templates.length == 0)
            throw new IllegalStateException("Templates array cannot be empty.");
        ArrayList<AdcDeviceModel.Endpoint> listAdapter =  new ArrayList<>(templates[0].getEndpoints());
        if(templates.length > 1){
            for (int i = 1; i < templates.length; i++) {
                for(AdcDeviceModel.Endpoint e : templates[i].getEndpoints()){
                    if(!listAdapter.contains(e))
                        listAdapter.add(e);
                }
            }
        }
        return listAdapter.toArray(new AdcDeviceModel.Endpoint[0]);
    }

    // Assigns the field itself as well as returning it. A meter listed by two templates is added
    // twice to its endpoint's list, because the lists are not checked for duplicates.
    private EnumMap<AdcDeviceModel.Endpoint, ArrayList<AdcDeviceModel.Meter>> createMetersMapByEndpoint() {
        if(templates.length == 0)
            throw new IllegalStateException("Templates array cannot be empty.");
        metersMap = new EnumMap<>(AdcDeviceModel.Endpoint.class);
        for(AdcMeteringTemplate t : templates){
            for(AdcDeviceModel.Meter m : t.getMeters()) {
                //Group meters by their endpoint
                if (metersMap.containsKey(m.endpoint)) {
                    //a list for this endpoint already exists
                    metersMap.get(m.endpoint).add(m);
                } else {
                    //create new list for this endpoint with current meter
                    ArrayList<AdcDeviceModel.Meter> newList = new ArrayList<>();
                    newList.add(m);
                    metersMap.put(m.endpoint, newList);
                }
            }
        }
        return metersMap;
    }

    //Template
    public AdcDeviceModel.Endpoint[] getEndpoints() { return metersMap.keySet().toArray(new AdcDeviceModel.Endpoint[0]);}
    public AdcMeteringTemplate[] getTemplates() { return templates; }

    // Joins the mandatory measures of each template in template order; a measure required by two
    // templates appears twice.
    public ArrayList<AdcMeasureModel.Measure> getMandatoryMeasures() {
        ArrayList<AdcMeasureModel.Measure> measures = new ArrayList<>();
        for(AdcMeteringTemplate m : templates)
            measures.addAll(m.getMandatoryMeasures());
        return measures;
    }

    public ArrayList<AdcMeasureModel.Measure> getOptionalMeasures() {
        ArrayList<AdcMeasureModel.Measure> measures = new ArrayList<>();
        for(AdcMeteringTemplate m : templates)
            measures.addAll(m.getOptionalMeasures());
        return measures;
    }

    //Extra
    public Object getExtra() { return extra; }
    public void setExtra(Object extra) { this.extra = extra; }
    public boolean hasExtra() {return extra != null;}

    //Session
    public AdcSession getSession() { return session; }
    public void setSession(AdcSession session){ this.session = session; }
    public boolean hasSession() {return session != null;}

    //Target
    public boolean hasDefaultTarget() { return target.equals(AdcTarget.DEFAULT); }
    public AdcTarget getTarget() { return target; }

    //Status, kind and errors
    public boolean isSingle() { return kind.isSingle; }
    public boolean isContinuous() { return !kind.isSingle; }
    public boolean fromRemote() { return kind.isRemote; }
    public boolean fromUi() { return !kind.isRemote; }
    public void setStatus(Status status){ this.status = status; }
    public boolean isRunning() { return status.isRunning; }
    // Ended covers every status that is not running, including Success and Failure, whereas isOver
    // below is true only for Stopped and AbortedByUser.
    public boolean isEnded() { return !status.isRunning; }
    public boolean isSuccess() { return status == Status.Success;}
    public boolean isGathering() { return status == Status.Gathering;}
    public boolean isStarted() { return status == Status.Started;}
    public boolean isFailed() { return status == Status.Failure;}
    public boolean isOver() { return status == Status.Stopped || status == Status.AbortedByUser; }
    // True when at least one of the given endpoints has meters; called with no arguments it
    // returns false.
    public boolean hasEndpoints(AdcDeviceModel.Endpoint... endpoints) {
        for(AdcDeviceModel.Endpoint endpoint : endpoints)
            if(metersMap.containsKey(endpoint))
                return true;
        return false;
    }
    public MmcAppError getError() { return error; }
    public boolean hasError() { return error != null; }
    public void setError(MmcAppError error) { this.error = error; }

    //Meters
    private ArrayList<AdcDeviceModel.Meter> getMeters() {
        ArrayList<AdcDeviceModel.Meter> meters = new ArrayList<>();
        for(ArrayList<AdcDeviceModel.Meter> l : metersMap.values())
            meters.addAll(l);
        return meters;
    }
    // With no arguments, returns every meter, grouped by endpoint in enum order. Otherwise it
    // gathers the lists for the given endpoints in argument order and skips endpoints that have no
    // meters. The list is new, but the Meter objects in it are the ones held in the map.
    public ArrayList<AdcDeviceModel.Meter> getMeters(AdcDeviceModel.Endpoint... endpoints) {
        if(endpoints.length == 0)
            return getMeters();
        ArrayList<AdcDeviceModel.Meter> meters = new ArrayList<>();
        for (AdcDeviceModel.Endpoint e : endpoints) {
            if (metersMap.containsKey(e))
                meters.addAll(metersMap.get(e));
        }
        return meters;
    }

    @Override
    public String toString() {
        // A missing extra or error prints as the text "null". The endpoints come from the meter
        // map, so they appear in enum order.
        return "GatheringProcess{" +
                "kind: " + kind +
                ", endpoints: " + Arrays.toString(getEndpoints()) +
                ", status: " + status +
                ", metering templates: " + Arrays.toString(templates) +
                ", extra: " + (hasExtra()?extra:"null") +
                ", error: " + (hasError()?error:"null") +
                '}';
    }
}
