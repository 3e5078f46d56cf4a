/*
 * Tracks write commands sent to the instrument until a hardware notification or a model change
 * confirms them, or until a per-command countdown runs out. commandStarted adds each command to
 * runningCommandsList, flags stage and spectrometer position moves in currentMoveCommandsList, and
 * starts a one-second timer that an estimated duration can reset. Listeners created in the
 * constructor compare reported column, spectrometer, stage and PHA values with each running
 * command's requested value. Matches are queued in commandsToRemove, and removeCommands marks them
 * DONE. Changes to the running list and to the move flag are published through the two bean
 * properties.
 */
package com.ixsano.standalone.ui.command;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.model.Column;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.StagePosition;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.Pha;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.standalone.ui.notification.ColumnListener;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;
import com.ixsano.standalone.ui.notification.StageListener;
import com.ixsano.xmas.service.ServiceAccess;

import fr.cantor.commore.CommoreExecutionException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

public class CommandWatcher extends AbstractBean{
	
	/**
	 * Singleton instance; it stays null until createCommandWatcher is called, so getCommandWatcher
	 * returns null before that.
	 */
	private static CommandWatcher commandWatcher;
	
	private List<Command> runningCommandsList = new ArrayList<Command>();
	/**
	 * Matches are collected here while runningCommandsList is being iterated and removed
	 * afterwards, because removing from an ArrayList inside a for-each loop throws
	 * ConcurrentModificationException.
	 */
	private List<Command> commandsToRemove = new ArrayList<Command>();
	private List<Command> currentMoveCommandsList = new ArrayList<Command>();
	/**
	 * True while currentMoveCommandsList is non-empty; removeMoveCommand recomputes it from the
	 * list size.
	 */
	private boolean runningMoveCommands = false;
	
	/**
	 * Property names match the bean getters, so listeners can read the list and the move flag
	 * under these names.
	 */
	public static final Property<CommandWatcher> RUNNING_COMMANDS_LIST = Property.create(CommandWatcher.class, "runningCommandsList");
	public static Property<CommandWatcher> MOVE_COMMANDS = Property.create(CommandWatcher.class, "runningMoveCommands");
	
	/**
	 * Only the first call builds the instance; later calls ignore their microProbe argument.
	 */
	public static void createCommandWatcher(MicroProbe microProbe) {
		if(commandWatcher == null) {
			commandWatcher = new CommandWatcher(microProbe);
		}
	}
	
	public static CommandWatcher getCommandWatcher() {
		return commandWatcher;
	}
	
	/**
	 * Registers all confirmation listeners once; PHA listeners are attached only to the
	 * spectrometers in the list at construction time.
	 */
	private CommandWatcher(MicroProbe microProbe) {
		createStageListeners();
		createSpectrosListener(microProbe);
		createPhaListeners(microProbe);
		createColumnListener(microProbe);
	}
	
	/**
	 * For each command: classify it as a move or not, mark it RUNNING, and start a countdown in
	 * whole seconds. The command leaves the list through a matching notification (DONE), any other
	 * state change, or the countdown reaching zero (TIMEOUT).
	 */
	synchronized void commandStarted(List<Command> commands) {

		for (final Command command : commands) {

			checkMoveCommand(command);

			runningCommandsList.add(command);
			
			command.setState(Command.CommandState.RUNNING);
			
			/*
			 * A Timer for each command that executes
			 */
			final Timer commandTimer = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The swing Timer fires every 1000 ms, so each tick removes one second.
					// Starting from the default of 10, the command times out after about ten ticks
					// unless a state change stops the timer first.
					command.setComputedRemainingDuration(command.getComputedRemainingDuration() - 1);
					if(command.getComputedRemainingDuration() <1) {
						runningCommandsList.remove(command);
						removeMoveCommand(command);
						command.setState(Command.CommandState.TIMEOUT);
						CommandWatcher.this.firePropertyChanged(RUNNING_COMMANDS_LIST);
					}
				}
			});
			/*
			 * Initiate the estimated duration minimal duration with 10 second
			 */
			command.setComputedRemainingDuration((int) (MINIMAL_TIMEOUT/1000));

			commandTimer.start();

			command.addPropertyListener(Command.ESTIMATED_DURATION, new PropertyListener<Command>() {
				public void propertyChanged(PropertyEvent<Command> event) {
					/*
					 * Compute the estimated duration for the timeout
					 */
					Integer computedED = computeTimeout((Double) event.getValue()).intValue();

					// Stopping and restarting the timer restarts its delay, so the new countdown
					// begins from a full tick.
					command.setComputedRemainingDuration(computedED);
					commandTimer.stop();
					commandTimer.start();
					
					// One-shot listener: only the first estimated duration resets the countdown.
					command.removePropertyListener(Command.ESTIMATED_DURATION, this);
				}
			});

			command.addPropertyListener(Command.STATE, new PropertyListener<Command>() {
				public void propertyChanged(PropertyEvent<Command> event) {
					Command.CommandState commandState = (Command.CommandState) event.getValue();
					// Any state other than RUNNING ends tracking. Only ERROR clears the move entry
					// here, because the TIMEOUT path and removeCommands clear it themselves before
					// setting their state.
					if (commandState != Command.CommandState.RUNNING) {
						runningCommandsList.remove(command);
						if (commandState == Command.CommandState.ERROR)
							removeMoveCommand(command);
						command.setComputedRemainingDuration(0);
						commandTimer.stop();
						CommandWatcher.this.firePropertyChanged(RUNNING_COMMANDS_LIST);

					}
				}
			});
		}
		
		// One notification covers the whole batch after all commands are registered.
		CommandWatcher.this.firePropertyChanged(RUNNING_COMMANDS_LIST);
	}
	
	private void addCommandToRemove(Command command) {
		commandsToRemove.add(command);
	}
	
	private void removeCommands() {
		for (Command command : commandsToRemove) {
			runningCommandsList.remove(command);
			removeMoveCommand(command);
			// Setting DONE also triggers the command's STATE listener, which stops its timer.
			command.setState(Command.CommandState.DONE);
		}
		commandsToRemove.clear();
		this.firePropertyChanged(RUNNING_COMMANDS_LIST);
	}
	
	private boolean checkMoveCommand(Command command){
		Object source = command.getSource();
		Property<?> property = command.getProperty();
		// Every stage command counts as a move, but a spectrometer command counts only when it
		// writes POSITION.
		if (source instanceof Stage || (source instanceof SpectroMeter && property == SpectroMeter.POSITION)) {
			addMoveCommand(command);
			return true;
		}else{
			return false;
		}
	}
	
	private void addMoveCommand(Command command){
		currentMoveCommandsList.add(command);
		runningMoveCommands = true;
		firePropertyChanged(MOVE_COMMANDS);
	}
	
	private void removeMoveCommand(Command command){
		currentMoveCommandsList.remove(command);
		runningMoveCommands = currentMoveCommandsList.size() > 0;
		firePropertyChanged(MOVE_COMMANDS);
	}
	
	/**
	 * Add a columnListener to track all column property WRITE command
	 */
	private void createColumnListener(final MicroProbe microProbe){
		NotificationManager.getNotificationManager().addColumnListener(new ColumnListener() {
			
			private Column column = microProbe.getColumn();
			
			/**
			 * Lookup for a WRITE command having the same value
			 * 
			 * @param removeCommandId
			 */
			private void deleteColumnCommand(ColumnListener.Id removeCommandId, Property<Column> property, String sValue) 
			{
				// Double.parseDouble throws if the value map has no entry for the mapped key.
				// Matching uses exact double equality with the commanded value.
				double value = Double.parseDouble(sValue);

				for (Command command : runningCommandsList) {
					if(command.getProperty() == property && ((Double)command.getValue()).doubleValue() == value) {
						addCommandToRemove(command);
					}
				}
			}
			
			public void message(ColumnListener.Id id, Map<String, String> valueMap) {
				switch(id) {
				case READ_ABSORBED_CURRENT:
					deleteColumnCommand(id, Column.ABSORBED_CURRENT, valueMap.get(column.mapProperty(id)));
					break;
				case READ_ACC_VOL:
					deleteColumnCommand(id, Column.ACC_VOL, valueMap.get(column.mapProperty(id)));
					break;
				case READ_CURRENT:
					deleteColumnCommand(id, Column.BEAM_CURRENT, valueMap.get(column.mapProperty(id)));
					break;
				case READ_WORKING_DISTANCE:
					deleteColumnCommand(id, Column.WORKING_DISTANCE, valueMap.get(column.mapProperty(id)));
					break;
				case READ_MAG:
					for (Command command : runningCommandsList) {
						// Magnification is compared as an int rather than through
						// deleteColumnCommand's double parse.
						if(command.getProperty() == Column.MAG && ((Integer)command.getValue()).intValue() == Integer.parseInt(valueMap.get(column.mapProperty(id)))) {
							addCommandToRemove(command);
						}
					}
					break;
				case READ_FARADAY:
					for (Command command : runningCommandsList) {
						// The reported text "OFF" maps to false and any other text maps to true,
						// which is then compared with the commanded Boolean.
						if(command.getSource() == column && command.getProperty() == Column.FARADAY_CAGE_ON && (Boolean)command.getValue() == !valueMap.get(column.mapProperty(id)).equals("OFF")) {
							addCommandToRemove(command);
						}
					}
					break;
				}
				// Runs after every message, even when nothing was queued, so RUNNING_COMMANDS_LIST
				// is fired each time.
				removeCommands();
			}
		});
	}
	
	/**
	 * Add a spectrosListener to track spectros property WRITE command
	 * 
	 * @param microProbe
	 */
	private void createSpectrosListener(final MicroProbe microProbe){
		NotificationManager.getNotificationManager().addSpectroMeterListener(new SpectroMeterListener() {
			
			public void message(SpectroMeterListener.Id id, int index, Map<String, String> valueMap) {
				/*
				 * index 0 does not match a spectrometer of the list: ignored
				 */
				if (index != 0) {
					// Indices are 1-based: index 1 selects the first spectrometer in the list.
					SpectroMeter spectroNotified = microProbe.getSpectrometerList().get(index-1);
					switch (id) {
					case READ_POSITION:
						for (Command command : runningCommandsList) {
							// Both POSITION and INIT_POSITION commands on this spectrometer are
							// confirmed by the reported POSITION, compared as a float.
							if(command.getSource() == spectroNotified && (command.getProperty() == SpectroMeter.POSITION || command.getProperty() == SpectroMeter.INIT_POSITION) && ((SpectroMeterPosition)command.getValue()).getValue() == Float.parseFloat(valueMap.get("POSITION"))) {
								removeMoveCommand(command);
								addCommandToRemove(command);
							}
						}
					case READ_XTAL_NAME:
						for (Command command : runningCommandsList) {
							if(command.getSource() == spectroNotified && command.getProperty() == SpectroMeter.CRYSTAL && ((Crystal)command.getValue()).getName().equals(valueMap.get("NAME"))) {
								addCommandToRemove(command);
							}
						}
						break;
					}
					/*
					 * Remove all listed commands
					 */
					removeCommands();
				}
			}

			public void message(SpectroMeterListener.Id id, Map<String, String> valueMap) {
				
			}
			
		});
	}
	
	/**
	 * Create a StageListener to track stage WRITE command
	 */
	private void createStageListeners() {
		/*
		 * add listeners to axis
		 */
		StageListener stageListener = new StageListener() {

			// Matches any stage command writing this axis property, or a property named "init"
			// followed by the axis property name. The reported float must equal the commanded
			// StagePosition value exactly.
			private synchronized void removeStageCommand(Property<Stage> property, Float value) {
				synchronized(runningCommandsList) {
					for (Command command : runningCommandsList) {
						if(command.getSource() instanceof Stage && (command.getProperty() == property || command.getProperty().getName().equals("init" + property.getName())) && ((StagePosition)command.getValue()).getValue() == value.floatValue()) {
							addCommandToRemove(command);
						}
					}
					removeCommands();
				}
			}

			public void message(final Id id, Map<String, String> valueMap) {
				if (id == Id.READ_POSITION) {
					for (Map.Entry<String, String> entry : valueMap.entrySet()) {

						// Keys with no mapped property are skipped. Each recognised axis is
						// handled separately, so one message can confirm commands on several axes.
						Property<Stage> property = Stage.messageAttributeToPropertyMap.get(entry.getKey());
						if (property != null) {
							try {
								// A parse failure or any other exception for one axis is
								// swallowed, and the remaining entries are still processed.
								removeStageCommand(property, Float.parseFloat(entry.getValue()));
							} catch (Exception e) {
							}
						}
					}
				}
			}
		};

		NotificationManager.getNotificationManager().addStageListener(stageListener);
	}
	
	private void createPhaListeners(final MicroProbe microProbe) {
		for (final SpectroMeter spectro : microProbe.getSpectrometerList()) {

			/*
			 * Add a listener for each pha window property
			 */
			for (final Property<Pha> property : Pha.propertyMap.values()) {

				spectro.getPha().addPropertyListener(property, new PropertyListener<Pha>() {
					public void propertyChanged(PropertyEvent<Pha> event) {
						for (Command command : runningCommandsList) {
							// Matching commands are only queued here; they leave
							// runningCommandsList the next time removeCommands runs from another
							// listener.
							if (command.getSource() == spectro.getPha() && command.getProperty() == property && ((Integer)command.getValue()).equals(property.getValue(spectro.getPha()))) {
								addCommandToRemove(command);
							}
						}
					}
				});
			}

			/*
			 * Add a listener for the Pha mode
			 */
			spectro.getPha().addPropertyListener(Pha.MODE, new PropertyListener<Pha>() {
				public void propertyChanged(PropertyEvent<Pha> event) {
					for (Command command : runningCommandsList) {
						if (command.getProperty() == Pha.MODE && command.getSource() == spectro.getPha() && (Pha.Mode)command.getValue() == spectro.getPha().getMode()) {
							addCommandToRemove(command);
						}
					}
				}
			}
			);
		}
	}
	
	/**
	 * From the estimated duration, compute a timeout duration
	 * 10 seconds minimum
	 * 3 minutes maximum
	 * 1.5 times the estimated duration plus 5 seconds
	 * @param estimatedTimeout
	 * @return timeout in seconds
	 */
	private static final Double MINIMAL_TIMEOUT = 10000d;	
	private static final Double MAXIMUM_TIMEOUT = 180000d;	
	private Integer computeTimeout(Double estimatedTimeout) {
		// Estimates are in milliseconds; the result is clamped to 10–180 s and returned in
		// seconds. Example: 4000 ms gives 4000*1.5+5000 = 11000, so 11 s; 1000 ms gives 6500,
		// raised to 10 s; 200000 ms gives 305000, capped at 180 s.
		Double computedTimeout = ((estimatedTimeout * 1.5d) + 5000d);
		if(computedTimeout < MINIMAL_TIMEOUT) {
			computedTimeout = MINIMAL_TIMEOUT;
		}
		if(computedTimeout > MAXIMUM_TIMEOUT) {
			computedTimeout = MAXIMUM_TIMEOUT;
		}
		computedTimeout = (computedTimeout/1000);
		return computedTimeout.intValue();
	}
	
	public void stopMoveCommands() throws CommoreExecutionException{
		try {
			// Both stop calls run before any bookkeeping. If either call throws, the move commands
			// stay tracked and a CommoreExecutionException is raised instead.
			ServiceAccess.getMicro().XmasStopStage(0);
			ServiceAccess.getMicro().XmasStopSpectro(0);
			for (Command moveCommand : currentMoveCommandsList) {
				// USER_CANCELLED also fires each command's STATE listener, which stops its
				// countdown timer.
				moveCommand.setState(Command.CommandState.USER_CANCELLED);
				runningCommandsList.remove(moveCommand);
			}
			currentMoveCommandsList.clear();
			runningMoveCommands = false;
			firePropertyChanged(MOVE_COMMANDS);
			firePropertyChanged(RUNNING_COMMANDS_LIST);
		}catch(Exception e) {
			throw new CommoreExecutionException("Stop stage and spectros");
		}
	}

	public List<Command> getRunningCommandsList() {
		// Returns the live list rather than a copy.
		return runningCommandsList;
	}

	public void setRunningCommandsList(List<Command> runningCommands) {
		this.runningCommandsList = runningCommands;
	}

	public boolean isRunningMoveCommands() {
		return runningMoveCommands;
	}

	public void setRunningMoveCommands(boolean runningMoveCommands) {
		this.runningMoveCommands = runningMoveCommands;
	}
}
