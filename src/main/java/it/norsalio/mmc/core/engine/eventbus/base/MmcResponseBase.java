/*
 * Response base that always reports itself as a response and keeps the id of the command it
 * answers, given directly or read from the command, so hasId can pair the two.
 */
package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Base implementation for all <see cref="IResponse"/>
/// </summary>
public class MmcResponseBase extends MmcEventBase implements MmcICommand {

    /**
     * This static field belongs to this class alone and shares no value with the counter in
     * MmcCommandBase.
     */
    protected static int lastCommandId;

    protected static synchronized int newCommandId() {
        return ++lastCommandId;
    }

    protected final int id;

    public int getId() {
        return id;
    }

    public boolean hasId(int compareId) {
        return this.id == compareId;
    }


    public boolean isCommand() {
        return false;
    }


    public boolean isResponse() {
        return true;
    }

    protected MmcResponseBase(int cmdId) {
        this.id = cmdId;
    }

    protected MmcResponseBase(MmcICommand cmd) {
        this(cmd.getId());
    }

}
