/*
 * Holds the static priority table and the property-to-factory registry used to turn a Command into
 * a CommandProcess. The static block fills the priorities, then lets each registrar class add its
 * factories to one shared map. createCommandProcess looks up the command's property there, and the
 * factories call getPriority to tag each process.
 */
package com.ixsano.standalone.ui.command.process;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandProcess;
import com.ixsano.standalone.ui.command.CommandProcessFactory;
import com.ixsano.standalone.ui.model.Column;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;

import java.util.HashMap;
import java.util.Map;

public class CommandProcesses {

    private CommandProcesses() {

    }

    static final int DUMMY_PRIORITY = 10;

    /**
     * Properties absent from this table fall back to priority 1000 in getPriority.
     */
    private static final Map<Property<?>, Integer> priorities;

    private static final Map<Property<?>, CommandProcessFactory> mapCommandProcess;

    static {

        priorities = new HashMap<Property<?>, Integer>();

        priorities.put(Column.MAG, 300);
        priorities.put(Column.BEAM_CURRENT, 300);
        priorities.put(Column.ACC_VOL, 310);

        priorities.put(Stage.X, 100);
        priorities.put(Stage.Y, 100);
        priorities.put(Stage.Z, 100);
        priorities.put(Stage.R, 100);
        priorities.put(Stage.T, 100);

        priorities.put(SpectroMeter.CRYSTAL, 200);
        priorities.put(SpectroMeter.POSITION, 201);

        mapCommandProcess = new HashMap<Property<?>, CommandProcessFactory>();

        // All registrars write into the same map, so a property registered twice would keep only
        // the last factory.
        ColumnCommandProcesses.addProcessesToMap(mapCommandProcess);
        StageCommandProcesses.addProcessesToMap(mapCommandProcess);
        SpectroMeterCommandProcesses.addProcessesToMap(mapCommandProcess);
        PhaCommandProcesses.addProcessesToMap(mapCommandProcess);

    }

    /**
     * The fixed values fit between the table entries: stage moves 100 then stage start 101,
     * crystal 200, position 201, spectro start 202, counting 203, backlash 301.
     */
    static int getStageStartPriority() {
        return 101;
    }

    static int getSpectroMeterStartPriority() {
        return 202;
    }

    static int getSpectroMeterBacklashPriority() {
        return 301;
    }

    static int getCountingPriority() {
        return 203;
    }

    static int getPriority(Command command) {
        Integer priority = priorities.get(command.getProperty());
        // For example, Column.WORKING_DISTANCE and every Pha property have no entry, so they get
        // 1000.
        if (priority == null) {
            return 1000;
        }
        return priority;
    }

    public static CommandProcess createCommandProcess(Command command) {
        Property<?> property = command.getProperty();
        CommandProcessFactory factory = mapCommandProcess.get(property);
        if (factory == null) {
            throw new IllegalStateException("no command factory for command property " + property);
        }
        return factory.create(command);
    }

}
