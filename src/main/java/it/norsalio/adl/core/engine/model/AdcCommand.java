package it.norsalio.adl.core.engine.model;

import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import it.norsalio.mmc.core.util.MmcStringUtils;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Null fields are left out of the JSON, so a command built with the short constructors is written
 * without "params".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AdcCommand {

    public static final AdcCommand[] EMPTY_ARRAY = new AdcCommand[]{};

    public final long cid;

    public final long uid;

    public final long did;

    public final Cmd cmd;

    public final DateTime when;

    public final State state;

    public final Map<String, String> params;

    /**
     * Jackson entry point. "did" is optional and falls back to 0 when absent, while "params" may
     * arrive as null.
     */
    @JsonCreator
    public AdcCommand(final @JsonProperty(required = true, value = "cid") long channelId,
                      final @JsonProperty(required = true, value = "uid") long userId,
                      final @JsonProperty(value = "did") long deviceId,
                      final @JsonProperty(required = true, value = "cmd") Cmd cmd,
                      final @JsonProperty(required = true, value = "when") DateTime when,
                      final @JsonProperty(required = true, value = "state") State state,
                      final @JsonProperty(value = "params") Map<String, String> params) {
        this.cid = channelId;
        this.uid = userId;
        this.did = deviceId;
        this.cmd = cmd;
        this.when = when;
        this.state = state;
        this.params = params;
    }

    /**
     * Builds a command with no device (did = 0) and no parameters (params = null).
     */
    public AdcCommand(long channelId, long userId, Cmd cmd, DateTime when, State state) {
        this.cid = channelId;
        this.uid = userId;
        this.did = 0;
        this.cmd = cmd;
        this.when = when;
        this.state = state;
        this.params = null;
    }

    /**
     * Same as the short constructor but with parameters. The map is stored as given, so later
     * changes by the caller show through.
     */
    public AdcCommand(long channelId, long userId, Cmd cmd, DateTime when, State state, Map<String, String> params) {
        this.cid = channelId;
        this.uid = userId;
        this.did = 0;
        this.cmd = cmd;
        this.when = when;
        this.state = state;
        this.params = params;
    }

    @Override
    public String toString() {
        // Renders a null params map as the text "null" rather than passing it to the map
        // formatter.
        return "MmCommand{" +
                "cid: " + cid +
                ", uid: " + uid +
                ", did: " + did +
                ", cmd: " + cmd +
                ", when: " + MmcTimeUtils.renderDateTime(when) +
                ", state: " + state +
                ", params: " + (params == null ? "null" : MmcStringUtils.mapToString(params)) +
                "}";
    }

    /**
     * A command key from Server
     */
    public enum Cmd {
        StreamBegin("STREAM_BEGIN"),
        RecordBegin("RECORD_BEGIN"),
        RecordPause("RECORD_PAUSE"),
        RecordEnd("RECORD_END"),
        StreamEnd("STREAM_END");

        /**
         * Lookup table keyed by the upper-cased key, filled once when the enum class loads.
         */
        private final static HashMap<String, Cmd> map = new HashMap<>();

        static {
            for (final Cmd cmd : Cmd.values()) {
                map.put(cmd.key.toUpperCase(), cmd);
            }
        }

        /**
         * Serializes as the wire key, e.g. RecordPause becomes "RECORD_PAUSE".
         */
        @JsonValue
        public final String key;

        Cmd(final String command) {
            this.key = command;
        }

        /**
         * Matching ignores case, so "record_end" and "RECORD_END" both give RecordEnd. Returns
         * null for a null or unknown key.
         */
        public static Cmd fromKey(final String key) {
            return map.get(key == null ? null : key.toUpperCase());
        }
    }

    /**
     * The command state declared by the client
     */
    public enum State {
        Queued(0), // The initial state when I have received the command, but then I am not sure that I have delivered it to the caregiver...
        Delivered(1), // Then I can switch to this state, which implies that I delivered the command but the caregiver has not yet executed it or canceled it...
        Canceled(2), // The caregiver has explicitly canceled the command...
        ExecutedSuccessfully(3), // The caregiver has executed the command...
        ExecutedWithError(4); // The command could not be executed due to an error...

        /**
         * Maps the numeric id to its state, filled once when the enum class loads.
         */
        private final static SparseArray<State> array = new SparseArray<>();

        static {
            for (final State state : State.values()) {
                array.put(state.id, state);
            }
        }

        /**
         * Serializes as the number, e.g. Canceled becomes 2.
         */
        @JsonValue
        public final int id;

        State(final int id) {
            this.id = id;
        }

        /**
         * Returns null for an id outside 0..4.
         */
        public static State fromId(final int id) {
            return array.get(id);
        }
    }
}
