package com.ixsano.standalone.ui.command;

import com.ixsano.standalone.exception.CommandProcessException;

import fr.cantor.commore.CommoreExecutionException;

/**
 * Processes compare by priority; the lower value runs first, e.g. 1 before 5.
 */
public abstract class CommandProcess implements Comparable<CommandProcess> {

    private final int priority;

    protected CommandProcess(int priority) {
        this.priority = priority;
    }

    @Override
    public final int compareTo(CommandProcess commandProcess) {
        return priority - commandProcess.priority;
    }

    /**
     * Called when a command is to be executed.
     * 
     * Default implementation checks return value of internalExecute
     */
    public void execute() throws Exception {
        // A result of zero or less is raised as a CommandProcessException naming this process.
        // CommandManager then reports it through its list path.
        if (internalExecute() <= 0) {
            // throw an empty exception
            throw new CommandProcessException(this, new CommoreExecutionException());
        }
    }

    // a result <= 0 means the command failed
    protected abstract int internalExecute() throws Exception;
}
