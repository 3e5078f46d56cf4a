/*
 * Builds command processes for pulse-height settings of a spectrometer and for spectrometer start,
 * counting and backlash operations. Each registered factory maps one Pha property to an XmasSetPha
 * call. That call carries the one-based spectrometer number, the name of the crystal the
 * spectrometer holds when the process is created, a parameter selector and the integer or mode
 * code from the command. The static create methods build processes directly rather than through
 * the registry and take the fixed start, counting and backlash priorities from CommandProcesses.
 * Each process returns whatever integer the service call returns.
 */
package com.ixsano.standalone.ui.command.process;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandProcess;
import com.ixsano.standalone.ui.command.CommandProcessFactory;
import com.ixsano.standalone.ui.model.spectro.Pha;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_micro.AdvancedCountingParameters;
import com.ixsano.xmas.xm_micro.IndividualCountingParameters;
import com.ixsano.xmas.xm_micro.XmasPha_t;

import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PhaCommandProcesses {

    private static final Log logger = LogFactory.getLog(PhaCommandProcesses.class);

    private PhaCommandProcesses() {

    }

    /**
     * No Pha property registered here has a row in the priority table, so each of these processes
     * gets the default priority 1000.
     */
    static void addProcessesToMap(final Map<Property<?>, CommandProcessFactory> map) {

        map.put(Pha.MODE, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                // The command source must be a Pha; its spectrometer supplies the number and
                // crystal captured below.
                SpectroMeter spectro = ((Pha) command.getSource()).getSpectrometer();
                // Model indices are zero-based while the service gets one-based numbers:
                // getIndex() 0 is sent as 1.
                final int index = spectro.getIndex() + 1;
                // The crystal name is fixed at creation, so a crystal change between creation and
                // execution is not reflected in this call.
                final String crystal = spectro.getCrystal().getName();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        // The command value is read and cast only at execution, so it must then be
                        // a Pha.Mode; the service receives its numeric code.
                        return ServiceAccess.getMicro().XmasSetPha(index, crystal, XmasPha_t.XM_PHA_MODE,
                                ((Pha.Mode) command.getValue()).getValueCode());
                    }
                };
            }
        });

        // The BIAS, BLIN, COEF, DT, GAIN and WIND factories repeat this pattern and differ only in
        // the XmasPha_t selector.
        map.put(Pha.BIAS, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                SpectroMeter spectro = ((Pha) command.getSource()).getSpectrometer();
                final int index = spectro.getIndex() + 1;
                final String crystal = spectro.getCrystal().getName();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        // As with the other integer fields, the value is unboxed at execution, so
                        // a non-Integer value fails with ClassCastException there.
                        return ServiceAccess.getMicro().XmasSetPha(index, crystal, XmasPha_t.XM_PHA_BIAS,
                                ((Integer) command.getValue()).intValue());
                    }
                };
            }
        });

        map.put(Pha.BLIN, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                SpectroMeter spectro = ((Pha) command.getSource()).getSpectrometer();
                final int index = spectro.getIndex() + 1;
                final String crystal = spectro.getCrystal().getName();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return ServiceAccess.getMicro().XmasSetPha(index, crystal, XmasPha_t.XM_PHA_BLIN,
                                ((Integer) command.getValue()).intValue());
                    }
                };
            }
        });

        map.put(Pha.COEF, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                SpectroMeter spectro = ((Pha) command.getSource()).getSpectrometer();
                final int index = spectro.getIndex() + 1;
                final String crystal = spectro.getCrystal().getName();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        // Sent with the XM_PHA_COEF1000 selector; this code passes the integer
                        // value unchanged, with no scaling.
                        return ServiceAccess.getMicro().XmasSetPha(index, crystal, XmasPha_t.XM_PHA_COEF1000,
                                ((Integer) command.getValue()).intValue());
                    }
                };
            }
        });

        map.put(Pha.DT, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                SpectroMeter spectro = ((Pha) command.getSource()).getSpectrometer();
                final int index = spectro.getIndex() + 1;
                final String crystal = spectro.getCrystal().getName();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return ServiceAccess.getMicro().XmasSetPha(index, crystal, XmasPha_t.XM_PHA_DTIM,
                                ((Integer) command.getValue()).intValue());
                    }
                };
            }
        });

        map.put(Pha.GAIN, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                SpectroMeter spectro = ((Pha) command.getSource()).getSpectrometer();
                final int index = spectro.getIndex() + 1;
                final String crystal = spectro.getCrystal().getName();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return ServiceAccess.getMicro().XmasSetPha(index, crystal, XmasPha_t.XM_PHA_GAIN,
                                ((Integer) command.getValue()).intValue());
                    }
                };
            }
        });

        map.put(Pha.WIND, new CommandProcessFactory() {
            @Override
            public CommandProcess create(Command command) {
                SpectroMeter spectro = ((Pha) command.getSource()).getSpectrometer();
                final int index = spectro.getIndex() + 1;
                final String crystal = spectro.getCrystal().getName();
                return new CommandProcess(CommandProcesses.getPriority(command)) {
                    @Override
                    public int internalExecute() throws Exception {
                        return ServiceAccess.getMicro().XmasSetPha(index, crystal, XmasPha_t.XM_PHA_WIND,
                                ((Integer) command.getValue()).intValue());
                    }
                };
            }
        });

    }

    /**
     * Sends the one-based number of the only spectrometer when the set holds exactly one; an empty
     * set or several spectrometers send 0. For example, a single spectrometer with index 1 gives
     * 2.
     */
    public static CommandProcess createStartProcess(Set<SpectroMeter> spectroMeterSet) {
        final int startSpectro;
        if (spectroMeterSet.size() == 1) {
            SpectroMeter spectroMeter = spectroMeterSet.iterator().next();
            startSpectro = spectroMeter.getIndex() + 1;
        } else {
            startSpectro = 0;
        }
        // Uses the fixed start priority 202 from CommandProcesses, not the property table.
        return new CommandProcess(CommandProcesses.getSpectroMeterStartPriority()) {
            @Override
            public int internalExecute() throws Exception {
                return ServiceAccess.getMicro().XmasStartSpectro(startSpectro);
            }
        };
    }

    /**
     * Targets one spectrometer by its one-based number and runs the given iteration count with the
     * advanced parameters, through the counting service rather than the micro service.
     */
    public static CommandProcess createCountingStatisticsProcess(SpectroMeter spectroMeter,
            final AdvancedCountingParameters acp, final int iterationCount) {
        final int startSpectro = spectroMeter.getIndex() + 1;
        logger.debug("Create Counting process for spectro " + startSpectro);
        return new CommandProcess(CommandProcesses.getCountingPriority()) {
            @Override
            public int internalExecute() throws Exception {
                // acp is captured by reference, so any change made to that object before execution
                // is seen by this call.
                return ServiceAccess.getCounting().RunCountingSpectro(iterationCount, startSpectro, acp);
            }
        };
    }

    /**
     * Counts on all spectrometers with individual parameters; no spectrometer number is passed.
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
     * Issues the same RunCountingSpectro call as createCountingStatisticsProcess and differs only
     * in the log message, so peak-minus-background behaviour depends on acp.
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
     * Same selection rule as createStartProcess: exactly one spectrometer gives its one-based
     * number and any other set size gives 0. The priority is the fixed backlash value 301.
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
