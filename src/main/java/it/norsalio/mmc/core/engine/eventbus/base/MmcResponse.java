package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Base implementation for all <see cref="IResponse"/> without payload
/// </summary>
public class MmcResponse<T> extends MmcResponseBase implements MmcIMessage {

    protected MmcResponse(int cmdId) {
        super(cmdId);
    }

    protected MmcResponse(MmcICommand cmd) {
        super(cmd);
    }

    /**
     * Responses of this kind carry no payload, so this is always null.
     */
    public T getObj() {
        return null;
    }
}
