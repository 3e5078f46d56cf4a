/*
 * Registers factories for spectrometer position, crystal, backlash and initial-position commands,
 * and offers static builders for start, counting, stop-counting and backlash processes. Each
 * factory captures the spectrometer's zero-based index and the command value at creation, then
 * sends the one-based number to the micro service on execution. The builders take fixed priorities
 * from CommandProcesses instead of the property table. Every process returns the integer result of
 * its service call, except BACKLASH, which returns 1 without calling the service.
 */
package com.ixsano.standalone.ui.command.process;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandProcess;
import com.ixsano.standalone.ui.command.CommandProcessFactory;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_micro.AdvancedCountingParameters;
import com.ixsano.xmas.xm_micro.IndividualCountingParameters;

import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpectroMeterCommandProcesses {

    private static final Log logger = LogFactory.getLog(SpectroMeterCommandProcesses.class);

    private SpectroMeterCommandProcesses() {

    }

    /**
     * Called once from the static block of CommandProcesses; of these properties, only POSITION
     * (201) and CRYSTAL (200) have table priorities.
     */
    static void addProcessesToMap(final Map<Property<?>, CommandProcessFactory> map) {

        map.put(SpectroMeter.POSITION, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                // The index is captured zero-based and converted at execution: getIndex() 0
                // becomes spectrometer 1.
                final int index = ((SpectroMeter) command.getSource()).getIndex();
                final long position = ((SpectroMeterPosition) command.getValue()).getValue();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        // The long position is narrowed to int, so only its low 32 bits reach the
                        // service.
                        return ServiceAccess.getMicro().XmasLoadSpectroAbs(index + 1, (int) position);
                    }
                };
            }
        });

        map.put(SpectroMeter.CRYSTAL, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                final int index = ((SpectroMeter) command.getSource()).getIndex();
                final Crystal crystal = (Crystal) command.getValue();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        // Spectrometer limits are reloaded only on a positive result; a zero or
                        // negative result leaves the configuration unchanged and is returned as
                        // is.
                        int commandResult = ServiceAccess.getMicro().XmasSetXtal(index + 1, crystal.getName());
                        if (commandResult > 0) {
                            // no error
                            Config.getConfig().reloadSpectroLimits();
                        }
                        return commandResult;
                    }
                };
            }
        });

        map.put(SpectroMeter.BACKLASH, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                // Makes no service call and only reports 1; it takes the default priority 1000
                // because BACKLASH has no table entry.
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return 1;
                    }
                };
            }
        });

        map.put(SpectroMeter.INIT_POSITION, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                final int index = ((SpectroMeter) command.getSource()).getIndex();
                final long position = ((SpectroMeterPosition) command.getValue()).getValue();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        // Calls XmasSetSpectroPos rather than XmasLoadSpectroAbs, with the same
                        // one-based number and int narrowing as POSITION; INIT_POSITION has no
                        // table entry, so its priority is 1000.
                        return ServiceAccess.getMicro().XmasSetSpectroPos(index + 1, (int) position);
                    }
                };
            }
        });

    }

    /**
     * Exactly one spectrometer in the set sends its one-based number, for example index 0 gives 1;
     * an empty set or several spectrometers send 0. Priority is the fixed start value 202.
     */
    public static CommandProcess createStartProcess(Set<SpectroMeter> spectroMeterSet) {
        final int startSpectro;
        if (spectroMeterSet.size() == 1) {
            SpectroMeter spectroMeter = spectroMeterSet.iterator().next();
            startSpectro = spectroMeter.getIndex() + 1;
        } else {
            startSpectro = 0;
        }
        return new CommandProcess(CommandProcesses.getSpectroMeterStartPriority()) {
            @Override
            public int internalExecute() throws Exception {
                return ServiceAccess.getMicro().XmasStartSpectro(startSpectro);
            }
        };
    }

    /**
     * Counts through the counting service for one spectrometer, with priority 203 like the other
     * counting builders.
     */
    public static CommandProcess createCountingStatisticsProcess(SpectroMeter spectroMeter,
            final AdvancedCountingParameters acp, final int iterationCount) {
        final int startSpectro = spectroMeter.getIndex() + 1;
        logger.debug("Create Counting process for spectro " + startSpectro);
        return new CommandProcess(CommandProcesses.getCountingPriority()) {
            @Override
            public int internalExecute() throws Exception {
                return ServiceAccess.getCounting().RunCountingSpectro(iterationCount, startSpectro, acp);
            }
        };
    }

    /**
     * Runs counting on all spectrometers with the individual parameters; no spectrometer number is
     * involved.
     */
    public static CommandProcess createCountingOnAllSpectrosProcess(final IndividualCountingParameters icp,
            final int iterationCount) {
        logger.debug("Create Counting process for all spectros");
        return new CommandProcess(CommandProcesses.getCountingPriority()) {
            @Override
            public int internalExecute() throws Exception {
                return ServiceAccess.getCounting().RunCountingAllSpectro(iterationCount, icp);
            }
        };
    }

    /**
     * Sends the same RunCountingSpectro call as createCountingStatisticsProcess; only the debug
     * message tells them apart.
     */
    public static CommandProcess createCountingOnPeakMinusBackgroundProcess(SpectroMeter spectroMeter,
            final AdvancedCountingParameters acp, final int iterationCount) {
        final int startSpectro = spectroMeter.getIndex() + 1;
        logger.debug("Create peak-bg counting process for spectro " + startSpectro);
        return new CommandProcess(CommandProcesses.getCountingPriority()) {
            @Override
            public int internalExecute() throws Exception {
                return ServiceAccess.getCounting().RunCountingSpectro(iterationCount, startSpectro, acp);
            }
        };
    }

    /**
     * Stop uses the counting priority 203 and passes no spectrometer number or parameters.
     */
    public static CommandProcess createStopCountingProcess() {
        return new CommandProcess(CommandProcesses.getCountingPriority()) {
            @Override
            public int internalExecute() throws Exception {
                logger.debug("STOP counting required");
                return ServiceAccess.getCounting().StopCountingSpectro();
            }
        };
    }

    /**
     * Same set rule as createStartProcess: one spectrometer gives its one-based number and any
     * other set size gives 0, with the fixed backlash priority 301.
     */
    public static CommandProcess createBacklashProcess(Set<SpectroMeter> spectroMeterSet) {
        final int backlashSpectro;
        if (spectroMeterSet.size() == 1) {
            SpectroMeter spectroMeter = spectroMeterSet.iterator().next();
            backlashSpectro = spectroMeter.getIndex() + 1;
        } else {
            backlashSpectro = 0;
        }
        return new CommandProcess(CommandProcesses.getSpectroMeterBacklashPriority()) {

            @Override
            public int internalExecute() throws Exception {
                return ServiceAccess.getMicro().XmasBacklashSpectro(backlashSpectro);
            }
        };
    }

}
