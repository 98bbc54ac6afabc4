package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Base implementation for all <see cref="ICommand{T}"/>
/// </summary>
/// <typeparam name="T">The type of the payload</typeparam>
public class MmcCommandPayload<T> extends MmcCommandBase implements MmcIMessage<T> {


    protected final T obj;

    /**
     * Holds whatever payload the sender passed, including null.
     */
    public T getObj() {
        return obj;
    }

    protected MmcCommandPayload(T obj, int id, boolean response) {
        super(id, response);
        this.obj = obj;
    }

    /**
     * Builds the response to cmd, reusing its id so the two can be matched.
     */
    protected MmcCommandPayload(T obj, MmcICommand cmd) {
        this(obj, cmd.getId(), true);
    }

    /**
     * Builds a new command and draws a fresh id from the shared command counter.
     */
    protected MmcCommandPayload(T obj) {
        this(obj, MmcCommandBase.newCommandId(), false);
    }

}
