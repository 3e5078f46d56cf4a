/*
 * Abstract factory that turns one Command into a CommandProcess to run.
 */
package com.ixsano.standalone.ui.command;

public abstract class CommandProcessFactory {

    public abstract CommandProcess create(Command command);
}
