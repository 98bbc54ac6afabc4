package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Base implementation for all <see cref="IResponse{T}"/> with payload
/// </summary>
public class MmcResponsePayload<T> extends MmcResponseBase implements MmcIMessage<T> {

    protected final T obj;

    public T getObj() {
        return obj;
    }

    /**
     * Pairs the payload with the command id so the sender can match the reply.
     */
    protected MmcResponsePayload(T arg, int cmdId) {
        super(cmdId);
        this.obj = arg;
    }

    protected MmcResponsePayload(T arg, MmcICommand cmd) {
        this(arg, cmd.getId());
    }
}
