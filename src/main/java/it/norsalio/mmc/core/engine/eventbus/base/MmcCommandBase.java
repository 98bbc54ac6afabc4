/*
 * Gives each command an int id and a flag that tells a command from a response. New commands draw
 * ids from a synchronized static counter, while responses copy the id of the command they answer,
 * so hasId can pair a response with its command.
 */
package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Base implementation for all <see cref="ICommand"/>
/// </summary>
public class MmcCommandBase extends MmcEventBase implements MmcICommand {

    protected static int lastCommandId;

    /**
     * Pre-increments, so from the default 0 the first id is 1; synchronized keeps two threads from
     * getting the same id.
     */
    protected static synchronized int newCommandId() {
        return ++lastCommandId;
    }

    public static final int preventResponse = -1;

    protected final int id;

    public int getId() {
        return id;
    }

    public boolean hasId(int compareId) {
        return this.id == compareId;
    }

    protected final boolean response;


    public boolean isCommand() {
        return !response;
    }


    public boolean isResponse() {
        return response;
    }

    protected MmcCommandBase(int id, boolean response) {
        this.id = id;
        this.response = response;
    }

    protected MmcCommandBase() {
        this(newCommandId(), false);
    }

    protected MmcCommandBase(MmcICommand command) {
        this(command.getId(), true);
    }


}
