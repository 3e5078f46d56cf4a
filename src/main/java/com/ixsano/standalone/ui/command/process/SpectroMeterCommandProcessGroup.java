/*
 * Runs a batch of spectrometer commands as one process and tracks their estimated duration.
 * addCommand collects each command, its source spectrometer and the process built for it.
 * internalExecute adds a start process for the collected spectrometers, sorts all processes by
 * CommandProcess ordering and runs them in that order. A notification listener copies the
 * estimated duration from a START message onto commands still running, and per-command state
 * listeners unregister it once a command leaves RUNNING.
 */
package com.ixsano.standalone.ui.command.process;

import com.ixsano.standalone.exception.CommandProcessException;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandProcess;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;
import com.ixsano.standalone.ui.util.ErrorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SpectroMeterCommandProcessGroup extends CommandProcess {

    public SpectroMeterCommandProcessGroup() {
        super(CommandProcesses.getSpectroMeterStartPriority());
    }

    private final List<CommandProcess> processes = new ArrayList<CommandProcess>();
    private final List<Command> commandsList = new ArrayList<Command>();
    /**
     * A set, so several commands on one spectrometer count once; its size decides whether start
     * and notifications target a single spectrometer.
     */
    private final HashSet<SpectroMeter> movingSpectrometerSet = new HashSet<SpectroMeter>();

    /**
     * The command source must be a SpectroMeter; the created process is returned to the caller and
     * also stays in this group's list.
     */
    public CommandProcess addCommand(Command command) {
        commandsList.add(command);
        movingSpectrometerSet.add((SpectroMeter) command.getSource());
        CommandProcess process = CommandProcesses.createCommandProcess(command);
        processes.add(process);
        return process;
    }

    /**
     * True only when exactly one spectrometer is moving and the notification's one-based index
     * matches it: index 3 matches getIndex() 2.
     */
    private boolean checkNotif(int index) {
        if (movingSpectrometerSet.size() == 1) {
            if (movingSpectrometerSet.iterator().next().getIndex() == index - 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int internalExecute() throws Exception {
        if (commandsList.size() > 0) {
            // Start is added only when there are commands; sorting places it by its fixed priority
            // 202 among the command processes.
            processes.add(SpectroMeterCommandProcesses.createStartProcess(movingSpectrometerSet));
            Collections.sort(processes);

            // add spectro listeneur to update command time
            final SpectroMeterListener spectroListener = new SpectroMeterListener() {

                @Override
                public void message(Id id, Map<String, String> valueMap) {
                    switch (id) {
                        case START:
                            // update estimated time
                            final Double estimatedDuration = Double
                                    .parseDouble(valueMap.get("ESTIMATED_DURATION_MS"));
                            for (Command command : commandsList) {
                                if (command.getState() == Command.CommandState.RUNNING) {
                                    command.setEstimatedDuration(estimatedDuration);
                                }
                            }
                            // remove listener once the estimate is set
                            NotificationManager.getNotificationManager().removeSpectroListener(this);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void message(Id id, int index, Map<String, String> valueMap) {
                    // With several spectrometers moving, indexed notifications are ignored, so no
                    // estimate is set from them.
                    if (checkNotif(index)) {
                        message(id, valueMap);
                    }
                }
            };

            NotificationManager.getNotificationManager().addSpectroMeterListener(spectroListener);

            // remove listener when command ends
            for (Command command : commandsList) {
                command.addPropertyListener(Command.STATE, new PropertyListener<Command>() {

                    @Override
                    public void propertyChanged(PropertyEvent<Command> event) {
                        // Any state other than RUNNING removes the shared spectro listener and
                        // this state listener; each command has such a listener, so the first
                        // command to leave RUNNING already unregisters the spectro listener.
                        if (event.getValue() != Command.CommandState.RUNNING) {
                            // alors on nettoie l'ecouteur reference par
                            // spectrolistener
                            NotificationManager.getNotificationManager().removeSpectroListener(spectroListener);
                            command.removePropertyListener(Command.STATE, this);
                        }

                    }
                });
            }

            CommandProcessException possibleExceptions = new CommandProcessException();

            // Every process is tried even after an earlier one fails; each failure is recorded
            // with the server's last error message, and all failures are thrown together
            // afterwards.
            for (CommandProcess process : processes) {
                try {
                    process.execute();
                } catch (Exception e) {
                    possibleExceptions.addErrorMessageForProcess(process, ErrorManager.getLastErrorFromServer());
                }
            }

            if (possibleExceptions.getErrorCount() > 0) {
                throw possibleExceptions;
            }

            // 1 means the commands were run; 0 means the group was empty and nothing, not even
            // start, was sent.
            return 1;
        }

        return 0;

    }

}
