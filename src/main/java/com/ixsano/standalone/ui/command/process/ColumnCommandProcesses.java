/*
 * Registers one factory per column property; each factory turns a property-change command into a
 * prioritized process that calls the microscope service. A factory reads and converts the command
 * value when it creates the process. It captures that value in an anonymous CommandProcess whose
 * priority comes from CommandProcesses.getPriority. When executed, the process passes the value to
 * a single service setter and returns the service's integer result.
 */
package com.ixsano.standalone.ui.command.process;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandProcess;
import com.ixsano.standalone.ui.command.CommandProcessFactory;
import com.ixsano.standalone.ui.model.Column;
import com.ixsano.xmas.service.ServiceAccess;

import java.util.Map;

public class ColumnCommandProcesses {

    private ColumnCommandProcesses() {

    }

    /**
     * Called once from the static initializer of CommandProcesses; each put uses a distinct column
     * property, so no entry here replaces another.
     */
    static void addProcessesToMap(final Map<Property<?>, CommandProcessFactory> map) {

        map.put(Column.ACC_VOL, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                // The value must be a Double; it is narrowed to float at creation time, so a wrong
                // value type fails here with ClassCastException rather than during execution.
                final float accVol = ((Double) command.getValue()).floatValue();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return ServiceAccess.getMicro().XmasSetAccVol(accVol);
                    }
                };
            }
        });

        map.put(Column.BEAM_CURRENT, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                final float beamCurrent = ((Double) command.getValue()).floatValue();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return ServiceAccess.getMicro().XmasSetCurrent(beamCurrent);
                    }
                };
            }
        });

        map.put(Column.FARADAY_CAGE_ON, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                // The Boolean is unboxed at creation, so a null value fails here, before any
                // service call.
                final boolean faradayCageOn = ((Boolean) command.getValue()).booleanValue();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return ServiceAccess.getMicro().XmasSetFaraday(faradayCageOn);
                    }
                };
            }
        });

        map.put(Column.MAG, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                final int mag = ((Integer) command.getValue()).intValue();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return ServiceAccess.getMicro().XmasSetMag(mag);
                    }
                };
            }
        });

        map.put(Column.WORKING_DISTANCE, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                // Kept as double here and narrowed to float only inside the call, so a value such
                // as 12.3456789 reaches the service as roughly 12.345679.
                final double workingDistance = ((Double) command.getValue()).doubleValue();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return ServiceAccess.getMicro().XmasSetWorkingDistance((float) workingDistance);
                    }
                };
            }
        });

    }

}
