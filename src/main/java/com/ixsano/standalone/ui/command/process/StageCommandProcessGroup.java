package com.ixsano.standalone.ui.command.process;

import com.ixsano.standalone.exception.CommandProcessException;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandProcess;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.StagePosition;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.StageListener;
import com.ixsano.standalone.ui.util.ErrorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is an embodiment of a group a stage command that must be run together.
 * Some MICRO functions, especially for the stage, must be called "together".
 * To ensure this, this command process is only used to contain the global logic
 * ensuring that things will be executed correctly.
 */
public class StageCommandProcessGroup extends CommandProcess {
	/**
	 * Runs first among stage commands because it shares the START command's priority; the START
	 * process added at execution uses the same priority.
	 */
	public StageCommandProcessGroup() {
		super(CommandProcesses.getStageStartPriority()); // Same priority as the START command
	}
	
	private List<CommandProcess> processes = new ArrayList<CommandProcess>();
	private List<Command> commandsList = new ArrayList<Command>();
	private Map<Property<?>, StagePosition> commandsValuesMap = new HashMap<Property<?>, StagePosition>();
	private static final Log logger = LogFactory.getLog(StageCommandProcesses.class);
	
	
	/**
	 * This method must be called for each {@link Command} to be added and executed in this stage command group.
	 * 
	 * @param command A stage command to be added to this stage command group.
	 * @return The {@code CommandProcess} that corresponds to the given {@code command}. 
	 */
	public CommandProcess addCommand(Command command) {
		commandsList.add(command);
		// The value must be a StagePosition or this cast throws. A second command for the same
		// property replaces the stored position but still counts in commandsList.
		commandsValuesMap.put(command.getProperty(), (StagePosition) command.getValue()); // Keep the command's value;
		CommandProcess process = CommandProcesses.createCommandProcess(command);
		processes.add(process);
		
		return process;
	}
	
	
	/**
	 * Returns true only if each stage attribute in the notification equals its stored position
	 * exactly (float ==) and the number of stage attributes equals the number of commands. Unknown
	 * keys are ignored, and a non-numeric value throws NumberFormatException.
	 */
	private boolean checkNotif(Map<String, String> valueMap) {
		boolean result = true;
		int notifCount = 0;
		
		for (Map.Entry<String, String> entry : valueMap.entrySet()) {
			Property<Stage> property = Stage.messageAttributeToPropertyMap.get(entry.getKey());
			if (property != null) {
				StagePosition position = commandsValuesMap.get(property);
				result &= position != null && position.getValue() == Float.parseFloat(entry.getValue());
				++notifCount;
			}
		}

		// This rejects a notification that covers more or fewer axes than this group.
		result &= notifCount == commandsList.size();
		
		if (!result) {
			// We log the fact that the received notification doesn't match this stage command group
			logger.debug("The received notification does NOT match this stage command group.");
		}
		
		return result;
	}


	@Override
	public int internalExecute() throws Exception {
		if (commandsList.size() > 0) {
			// The START process is built only here, from every property in the group. With one
			// property it starts only that stage; with several it starts stage 0.
			processes.add(StageCommandProcesses.createStartProcess(commandsValuesMap.keySet()));

			// To make sure the "start" process is added at the correct position, we sort the list.
			Collections.sort(processes);

			// The listener is registered before any process runs, so it is already in place when
			// the START notification arrives.
			NotificationManager.getNotificationManager().addStageListener(new StageListener() {
				@Override
				public void message(Id id, Map<String, String> valueMap) {
					switch (id) {
					case START:
						// Check if the received notification matches this stage command group.
						if (checkNotif(valueMap)) {
							// If the duration key is missing, parseDouble throws
							// NullPointerException.
							Double estimatedDuration = Double.parseDouble(valueMap.get("ESTIMATED_DURATION_MS"));
							for (Command command : commandsList)
								command.setEstimatedDuration(estimatedDuration);

							// The listener removes itself only after a matching notification;
							// until then it stays registered.
							NotificationManager.getNotificationManager().removeStageListener(this);
						}
						break;
					default:
						break;
					}
				}
			});
			
			// Failures are collected so one failing process does not stop the ones after it. The
			// message comes from the server's last error, not from the caught exception.
			CommandProcessException possibleExceptions = new CommandProcessException();
			
			for (CommandProcess process : processes) {
				try {	
					process.execute();
				} catch (Exception e) {
					possibleExceptions.addErrorMessageForProcess(process, ErrorManager.getLastErrorFromServer());
				}
			}
			
			
			if (possibleExceptions.getErrorCount() > 0)
				throw possibleExceptions;
			
			return 1;
		} else {
			// We return 0, because there is no command in this command group.
			return 0; 
		}
	}
}
