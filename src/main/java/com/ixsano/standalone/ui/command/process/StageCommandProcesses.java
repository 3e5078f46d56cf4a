package com.ixsano.standalone.ui.command.process;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandProcess;
import com.ixsano.standalone.ui.command.CommandProcessFactory;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.StagePosition;
import com.ixsano.xmas.service.ServiceAccess;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class handles the multiplicity of processes the stage needs.
 * <p>
 * This class provides a process factory for each property the stage exposes.
 */
public class StageCommandProcesses {
	private StageCommandProcesses() {}
	
	/**
	 * Maps each property to a stage number starting at 1, because 0 means "all stages" in
	 * createStartProcess. INIT_ properties reuse their axis number, and W has no INIT_ entry.
	 */
	private static final HashMap<Property<?>, Integer> stagePropertyMap = new HashMap<Property<?>, Integer>();
	
	static {
		// Regular stage properties.
		stagePropertyMap.put(Stage.X, 1);
		stagePropertyMap.put(Stage.Y, 2);
		stagePropertyMap.put(Stage.Z, 3);
		stagePropertyMap.put(Stage.R, 4);
		stagePropertyMap.put(Stage.T, 5);
		stagePropertyMap.put(Stage.W, 6);
		
		// Initial position stage properties.
		stagePropertyMap.put(Stage.INIT_X, 1);
		stagePropertyMap.put(Stage.INIT_Y, 2);
		stagePropertyMap.put(Stage.INIT_Z, 3);
		stagePropertyMap.put(Stage.INIT_R, 4);
		stagePropertyMap.put(Stage.INIT_T, 5);
	}
	
	/**
	 * Adds one factory per mapped property. Properties whose name starts with lowercase "init" set
	 * the stage position; all others load an absolute target.
	 */
	static void addProcessesToMap(Map<Property<?>, CommandProcessFactory> map) {
		for (final Map.Entry<Property<?>, Integer> entry : stagePropertyMap.entrySet()){
			final Property<?> property = entry.getKey();
			final int stage = entry.getValue();
			
			map.put(
					property,
					new CommandProcessFactory() {

						@Override
						public CommandProcess create(Command command) {
							StagePosition sp = (StagePosition) command.getValue();
							// The position is read once, when the process is created, so later
							// changes to the command value are not seen.
							final float pos = sp.getValue();
							if (property.getName().startsWith("init")){
								return new CommandProcess(CommandProcesses.getPriority(command)) {
									@Override
									public int internalExecute() throws Exception {
										return ServiceAccess.getMicro().XmasSetStagePos(stage, pos);
									}
								};
							}
							else {
								return new CommandProcess(CommandProcesses.getPriority(command)) {
									@Override
									public int internalExecute() throws Exception {
										return ServiceAccess.getMicro().XmasLoadStageAbs(stage, pos);
									}
								};
							}
						}
					});
		}
	}
	
	/**
	 * Returns a specific CommandProcess if a single stage is to be executed.
	 * Returns a global one otherwise.
	 * @param stagePropertySet The stage properties of the commands to be started.
	 * @return The process starting the stage.
	 */
	public static CommandProcess createStartProcess(Set<Property<?>> stagePropertySet) {
		// With an empty set or more than one property, this stays 0 and every stage is started
		// together.
		int startStage = 0; // Careful, stage numbering starts at 1!

		// First case: only one stage. Only this stage is started in this case.
		if (stagePropertySet.size() == 1) {
			Property<?> property = stagePropertySet.iterator().next();
			// A property missing from stagePropertyMap gives null here, and unboxing it throws
			// NullPointerException.
			startStage = stagePropertyMap.get(property);
		}
		
		final int stage = startStage;
		return new CommandProcess(CommandProcesses.getStageStartPriority()) {

			@Override
			public int internalExecute() throws Exception {
				return ServiceAccess.getMicro().XmasStartStage(stage);
			}
		};
		
	}
}
