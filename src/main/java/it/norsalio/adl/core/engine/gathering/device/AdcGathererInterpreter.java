/*
 * Abstract base for parsers that turn a raw value of type T, read from a meter channel, into
 * measures keyed by measure type. Subclasses implement parse and build each AdcMeasure through the
 * createMeasure overloads. Those overloads stamp every measure with the user id and session id
 * captured at construction and with the meter id. When no time is given, the timestamp is the
 * current time shifted by the app's time drift.
 */
package it.norsalio.adl.core.engine.gathering.device;

import it.norsalio.adl.core.engine.gathering.AdcGatheringProcess;
import it.norsalio.adl.core.engine.model.metering.AdcDeviceModel;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.mmc.core.engine.state.MmcAppError;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.EnumMap;

import org.joda.time.DateTime;

/**
 * Base class for Interpreters in charge to parse the data read from meters communication channels
 * into a set of specific metering values
 */

public abstract class AdcGathererInterpreter<T> {

    private final long userId;
    private final long sessionId;
    protected final AdcDeviceModel.Meter meter;
    /**
     * Mapping from interface error kinds to app errors, kept as the reference passed in.
     */
    protected final EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap;
    protected final EnumMap<AdcMeasureModel.Measure, AdcMeasure> measures;

    public AdcGathererInterpreter(AdcDeviceModel.Meter meter, AdcGatheringProcess process, EnumMap<AdcGathererInterface.InterfaceError, MmcAppError> errorsMap) {
        this.userId = process.getTarget().getRemoteId();
        // A sessionId of 0 means the process had no session; createMeasure turns 0 back into null.
        this.sessionId = process.hasSession() ? process.getSession().getLocalId(): 0;
        this.meter = meter;
        this.errorsMap = errorsMap;
        // Created empty; as an EnumMap it holds at most one measure per measure type.
        measures = new EnumMap<>(AdcMeasureModel.Measure.class);
    }

    public abstract EnumMap<AdcMeasureModel.Measure, AdcMeasure> parse(T value);

    /*
     **********************
     * PROTECTED METHODS  *
     **********************
     */

    protected final AdcMeasure createMeasure(DateTime time, AdcMeasureModel.Measure type, String value, EnumMap<AdcMeasure.Meta.Key, String> meta) {
        // A null time falls back to now plus the app drift, cast to int milliseconds; for example,
        // a drift of 1500 gives now + 1.5 s.
        final DateTime ts = (time == null) ? MmcTimeUtils.nowAsDateTime().plusMillis((int) AdcAppState.getTimeDrift()) : time;
        // A null meta is replaced with a fresh empty EnumMap, so the measure never carries null
        // metadata.
        return new AdcMeasure(userId, sessionId != 0 ? sessionId : null, ts, type, value, meter.id, null, (meta == null) ? new EnumMap<AdcMeasure.Meta.Key, String>(AdcMeasure.Meta.Key.class): meta);
    }

    protected final AdcMeasure createMeasure(AdcMeasureModel.Measure type, String value, EnumMap<AdcMeasure.Meta.Key, String> meta){
        return createMeasure(null, type,  value, meta);
    }

    protected final AdcMeasure createMeasure(DateTime time, AdcMeasureModel.Measure type, String value){
        return createMeasure(time, type, value, null);
    }

    protected final AdcMeasure createMeasure(AdcMeasureModel.Measure type, String value){
        return createMeasure(null, type, value, null);
    }

    /**
     *  Returns the current drift-corrected time when dt is null, otherwise dt incremented by 1 second
     *   /!\ MIND THAT THIS CAN AFFECT THE COMPOSED MEASURES!!!!!!!!!!!!!!!!
     */
    protected final DateTime updateTimestamp(DateTime dt) {
        // Repeated calls starting from null space measures one second apart; for example, 10:00:00
        // becomes 10:00:01 and then 10:00:02.
        return (dt == null) ? MmcTimeUtils.nowAsDateTime(true).plusMillis((int) AdcAppState.getTimeDrift()) : dt.plusSeconds(1);
    }
}
