/*
 * Keeps a newest-first list of the commands reported through the CommandWatcher's running-commands
 * property and exposes it as three columns: source component, localized property name with value,
 * and remaining seconds. Each newly seen command gets two listeners. One refreshes its row when
 * the remaining duration changes. The other reacts to a state change by dropping a user-cancelled
 * command at once, or by scheduling its removal after a delay chosen per state. Row colors come
 * from a renderer chosen by the command's current state.
 */
package com.ixsano.standalone.ui.floating;

import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.Command.CommandState;
import com.ixsano.standalone.ui.command.CommandWatcher;
import com.ixsano.standalone.ui.components.NoValueAbleTableModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;

class CommandsTableModel extends NoValueAbleTableModel implements FloatingWindowTableModel {

	private static final long serialVersionUID = 5752525787145368061L;

	private static final String NO_COMMANDS = "No commands running at this time.";
	private static final String EMPTY_STRING = "---";
	private static final String COMPONENT_COLMUN_HEADER = "<html><body><center>Component</center></body></html>";
	private static final String VALUE_COLUMN_HEADER = "<html><body><center>Value</center></body></html>";
	private static final String REMAINING_TIME_COLMUN_HEADER = "<html><body>Remaining</body></html>";
	private static final String TIME_SECONDS_STRING = " s";

	private List<Command> commandsList = new ArrayList<>();

	/**
	 * One shared renderer per state. USER_CANCELLED has no entry, and such commands are taken out
	 * of the list as soon as they reach that state.
	 */
	private final Map<CommandState,DefaultTableCellRenderer> tableRenderersMap = new HashMap<>();
	/**
	 * Milliseconds a command stays listed after reaching a state. For example, a DONE row
	 * disappears 3000 ms later, while TIMEOUT and ERROR rows stay for 60 s. RUNNING has no entry.
	 */
	private Map<CommandState,Integer> displayTimeouts = new HashMap<>();

	private DefaultTableCellRenderer createRenderer(final Color color) {
		final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setForeground(color);
		renderer.setBorder(BorderFactory.createEmptyBorder());
		return renderer;
	}

	public CommandsTableModel() {
		tableRenderersMap.put(CommandState.RUNNING, createRenderer(Color.BLACK));
		tableRenderersMap.put(CommandState.DONE, createRenderer(new Color(0, 187, 0)));
		tableRenderersMap.put(CommandState.ERROR, createRenderer(Color.RED));
		tableRenderersMap.put(CommandState.TIMEOUT, createRenderer(Color.MAGENTA));

		displayTimeouts.put(CommandState.DONE, 3000);
		displayTimeouts.put(CommandState.TIMEOUT, 60000);
		displayTimeouts.put(CommandState.ERROR, 60000);

		// Each notification carries the watcher's whole list. Only commands not already in
		// commandsList are added, so repeated notifications do not duplicate rows. A command that
		// leaves the watcher's list stays here until its own state listener removes it.
		CommandWatcher.getCommandWatcher().addPropertyListener(CommandWatcher.RUNNING_COMMANDS_LIST, new PropertyListener<CommandWatcher>() {

			@Override
			public void propertyChanged(final PropertyEvent<CommandWatcher> event) {
				@SuppressWarnings("unchecked")
				final
				List<Command> receivedCommands = (List<Command>) event.getValue();
				for(final Command command : receivedCommands) {
					if(!commandsList.contains(command)) {
						// Inserting at index 0 puts the newest command on top and shifts the older
						// rows down. That is why the listeners below look the row up with indexOf
						// when an event arrives instead of capturing an index.
						commandsList.add(0, command);
						command.addPropertyListener(Command.COMPUTED_REMAINING_DURATION, new PropertyListener<Command>() {
							@Override
							public void propertyChanged(final PropertyEvent<Command> event) {
								final int row = commandsList.indexOf(command);
								fireTableRowsUpdated(row, row);
							}
						});
						command.addPropertyListener(Command.STATE, new PropertyListener<Command>() {
							@Override
							public void propertyChanged(final PropertyEvent<Command> event) {
								final int row = commandsList.indexOf(command);
								if(event.getValue() == Command.CommandState.USER_CANCELLED) {
									commandsList.remove(command);
									fireTableStructureChanged();
								} else {
									// The delay is looked up from the new state. For example, an
									// ERROR event starts a one-shot 60000 ms Swing timer, whose
									// action removes the row and refreshes the table on the event
									// dispatch thread.
									final int timerLength = displayTimeouts.get(event.getValue());
									if(timerLength > 0) {
										final Timer removeTimer = new Timer(timerLength, new ActionListener() {
											@Override
											public void actionPerformed(final ActionEvent ev) {
												commandsList.remove(command);
												fireTableStructureChanged();
											}
										});
										// The command is removed only once
										removeTimer.setRepeats(false);
										removeTimer.start();
									}
								}
								fireTableRowsUpdated(row, row);
							}
						});
					}
				}
				// A single structure refresh covers all the rows prepended during this
				// notification.
				fireTableStructureChanged();
			}
		});
	}

	@Override
	public int getRowCount() {
		return commandsList.size();
	}

	@Override
	public int getColumnCountWhenNotEmpty() {
		return 3;
	}

	/**
	 * Column 0 is the command source. Column 1 is the LanguageHelper text keyed by source and
	 * property name, or the raw name when none is found, followed by a space and the value. Column
	 * 2 shows the remaining duration as, for example, "12 s" only when it is non-null and
	 * positive, so 0 or null gives "---".
	 */
	@Override
	public Object getValueAt(final int row, final int column) {
		final Command command = commandsList.get(row);
		switch(column) {
			case 0 : return command.getSource();
			case 1 :
				final String propertyDisplayName = LanguageHelper.getInstance().getResource(command.getSource(), command.getProperty().getName());
				return (propertyDisplayName != null ? propertyDisplayName : command.getProperty().getName()) + " " + command.getValue();
			case 2 : return command.getComputedRemainingDuration() != null && command.getComputedRemainingDuration().intValue() > 0 ? command.getComputedRemainingDuration() + TIME_SECONDS_STRING : EMPTY_STRING;
			default : return null;
		}
	}

	@Override
	public void setValueAt(final Object value, final int row, final int column) {
		// Nothing to do
	}

	@Override
	public String getColumnNameWhenNotEmpty(final int columnIndex) {
		switch(columnIndex) {
			case 0 : return COMPONENT_COLMUN_HEADER;
			case 1 : return VALUE_COLUMN_HEADER;
			case 2 : return REMAINING_TIME_COLMUN_HEADER;
			default : return null;
		}
	}

	@Override
	public DefaultTableCellRenderer getRenderer(final int itemIndex) {
		// The color follows the command's state at render time, so a row changes color as soon as
		// its state listener fires.
		return tableRenderersMap.get(commandsList.get(itemIndex).getState());
	}

	@Override
	protected String getColumnHeaderWhenEmpty() {
		return NO_COMMANDS;
	}

	@Override
	protected boolean isEmpty() {
		return commandsList.size() == 0;
	}

}
