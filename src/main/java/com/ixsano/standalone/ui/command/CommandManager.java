/*
 * Runs commands on a single background consumer thread. applyAllCommands turns commands into
 * CommandProcess objects, grouping stage commands and spectrometer position moves. It sorts the
 * processes by priority, tells CommandWatcher, queues them and resets the commands. The consumer
 * takes one process at a time, opens the commands window before the first, and executes it. On
 * failure it uses commandMap to find the command, logs and displays the error, and marks the
 * command ERROR on the event thread.
 */
package com.ixsano.standalone.ui.command;

import com.ixsano.standalone.exception.CommandProcessException;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.command.process.CommandProcesses;
import com.ixsano.standalone.ui.command.process.SpectroMeterCommandProcessGroup;
import com.ixsano.standalone.ui.command.process.StageCommandProcessGroup;
import com.ixsano.standalone.ui.floating.FloatingWindowManager;
import com.ixsano.standalone.ui.floating.FloatingWindowType;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.util.ErrorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandManager {

    /**
     * The single shared instance, reached through getCommandManager.
     */
    private static final CommandManager commandManager = new CommandManager();

    private static final Log logger = LogFactory.getLog(CommandManager.class);

    public static CommandManager getCommandManager() {
        return commandManager;
    }

    /**
     * Synchronized because the calling thread adds entries while the consumer thread reads and
     * removes them.
     */
    private final Map<CommandProcess, Command> commandMap = Collections.synchronizedMap(new HashMap<CommandProcess, Command>());

    /**
     * Created together with its consumer thread on the first applyAllCommands call; later calls
     * reuse it.
     */
    private BlockingQueue<CommandProcess> commandQueue;

    /**
     * Read and cleared only on the consumer thread, so the commands window is opened once.
     */
    private boolean firstCommand = true;

    private CommandManager() {
        // nothing to do
    }

    /**
     * The command is wrapped in a one-element list so it goes through the same grouping, queueing
     * and reset path.
     */
    public void applyOneCommand(Command command) throws InterruptedException {
        List<Command> list = new ArrayList<Command>();
        list.add(command);
        applyAllCommands(list);
    }

    public void applyAllCommands(List<Command> commands) throws InterruptedException {
        final List<CommandProcess> processes = createCommandProcessesList(commands);
        // Processes are ordered by ascending priority through CommandProcess.compareTo; for
        // example priorities 3 and 1 are queued as 1 then 3.
        Collections.sort(processes);

        // commands on read-only properties are not run, so they are not watched
        final List<Command> startedCommands = new ArrayList<Command>();
        for (Command command : commands)
            if (!command.getProperty().isReadOnly())
                startedCommands.add(command);
        CommandWatcher.getCommandWatcher().commandStarted(startedCommands);

        if (commandQueue == null) {
            commandQueue = new LinkedBlockingDeque<CommandProcess>();

            // A final local copy lets the anonymous Runnable capture the queue.
            final BlockingQueue<CommandProcess> queue = commandQueue;

            Thread consumerThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (true) {
                        try {
                            // take blocks until a process is queued, so processes run one after
                            // another in queue order.
                            consume(queue.take());
                        }
                        catch (InterruptedException e) {
                            // interruptions are ignored, keep consuming
                        }
                    }
                }

                private void consume(CommandProcess commandProcess) {
                    try {
                        // The window is opened through invokeLater because Swing components belong
                        // on the event thread; display failures are swallowed so the process still
                        // runs.
                        if (firstCommand) {
                            // display list of commands
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                            FloatingWindowManager.getWindowManager().displayWindow(FloatingWindowType.COMMANDS, null);
                                }
                            });
                            firstCommand = false;
                        }
                    }
                    catch (Exception e) {
                        // ignore display failures
                    }
                    try {
                        // execute throws CommandProcessException when the process reports a result
                        // of zero or less.
                        commandProcess.execute();
                    }
                    catch (CommandProcessException ex) {
                        commandProcessListError(ex);
                    }
                    catch (Exception e) {
                        commandProcessError(commandProcess, e.getMessage());
                    }
                    finally {
                        // The mapping is removed whatever the outcome, so error lookups must
                        // happen in the catch blocks, before this runs.
                        commandMap.remove(commandProcess);
                    }
                }

                private void commandProcessListError(CommandProcessException ex) {
                    // Each failed process is paired with the message at the same index; a null
                    // message falls back to the server's last error.
                    List<CommandProcess> failedProcesses = ex.getCommandProcessList();
                    for (int i = 0; i < failedProcesses.size(); i++) {
                        String error = ex.getErrorMessagesList().get(i);
                        commandProcessError(failedProcesses.get(i), error != null ? error : ErrorManager.getLastErrorFromServer());
                    }
                }

                private void commandProcessError(CommandProcess commandProcess, String errorMessage) {
                    // A process with no mapped command is skipped without logging.
                    final Command faultyCommand = commandMap.get(commandProcess);
                    if (faultyCommand != null) {
                        logger.error("Command <" + faultyCommand + "> returned an error: " + errorMessage);
                        ErrorManager.displayError(errorMessage, faultyCommand);
                        // the watcher and the displays follow the commands on the event thread
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                faultyCommand.setState(Command.CommandState.ERROR);
                            }
                        });
                    }

                }
            });
            consumerThread.start();
        }
        for (CommandProcess commandProcess : processes) {
            // put on this unbounded deque does not block, so the caller returns once everything is
            // queued.
            commandQueue.put(commandProcess);
        }

        // Reset the commands once they are queued
        for (Command command : commands) {
            // Reset comes after queueing, and each command's value was already captured when it
            // was built.
            command.reset();
        }
    }

    /**
     * Commands are split three ways: Stage-sourced ones into one shared stage group, SpectroMeter
     * POSITION ones into one shared spectro group, and the rest into individual processes. The
     * read-only check applies only to the individual path.
     */
    private List<CommandProcess> createCommandProcessesList(List<Command> commands) {
        List<CommandProcess> processes = new ArrayList<CommandProcess>();
        StageCommandProcessGroup stageCmdGp = null;
        SpectroMeterCommandProcessGroup spectroCmdGp = null;
        List<Command> commandsToCompute = new ArrayList<Command>();

        for (Command command : commands) {
            logger.debug("command to run: " + command);
            Object source = command.getSource();
            Property<?> property = command.getProperty();

            if (source instanceof Stage) {
                if (stageCmdGp == null) {
                    stageCmdGp = new StageCommandProcessGroup();
                }
                // The process returned by addCommand is mapped to its command, so an error
                // reported for that process can be traced back.
                commandMap.put(stageCmdGp.addCommand(command), command);
            }
            else if (source instanceof SpectroMeter && property == SpectroMeter.POSITION) {
                // Group spectro positions
                if (spectroCmdGp == null) {
                    spectroCmdGp = new SpectroMeterCommandProcessGroup();
                }
                commandMap.put(spectroCmdGp.addCommand(command), command);
            }
            else {
                commandsToCompute.add(command);
            }
        }

        for (Command command : commandsToCompute) {
            // We don't want to run read only properties
            if (!command.getProperty().isReadOnly()) {
                CommandProcess processToAdd = CommandProcesses.createCommandProcess(command);
                processes.add(processToAdd);
                // The mapping lets the consumer find this command if the process fails.
                commandMap.put(processToAdd, command);
            }
        }

        // group processes are sorted by priority along with the others
        if (stageCmdGp != null)
            processes.add(stageCmdGp);
        if (spectroCmdGp != null)
            processes.add(spectroCmdGp);

        return processes;
    }
}
