/*
 * Command with no payload: each constructor defers id and direction to the base, and getObj always
 * returns null.
 */
package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Base implementation for all <see cref="ICommand"/>
/// </summary>
public class MmcCommand extends MmcCommandBase implements MmcIMessage {

    protected MmcCommand(int id, boolean respond) {
        super(id, respond);
    }


    /**
     * Draws a fresh id from the shared counter and marks the message as a command.
     */
    protected MmcCommand() { }

    protected MmcCommand(MmcICommand command) {
        super(command);
    }

    public Object getObj() {
        return null;
    }
}
