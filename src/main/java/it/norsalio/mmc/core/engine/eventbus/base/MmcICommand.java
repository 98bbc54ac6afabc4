package it.norsalio.mmc.core.engine.eventbus.base;

/// <summary>
/// Basic interface for all Commands
/// </summary>
public interface MmcICommand {
    /// <summary>
    /// Unique Id for a command
    /// </summary>
    int getId();

    /**
     * Exactly one of isCommand and isResponse is true in the classes shown.
     */
    boolean isCommand();

    boolean isResponse();

    /**
     * Used to match a response to its command by id.
     */
    boolean hasId(int compareId);
}
