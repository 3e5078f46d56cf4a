/*
 * Static factories that turn bindings, spectrometer, column and stage requests into Command
 * instances for CommandManager. Each command is an anonymous subclass that captures its source,
 * property and value as final variables, so the value is fixed when the command is built. Only
 * binding-based commands do any work in reset. toString gives the text used when a command is
 * logged or reported in an error.
 */
package com.ixsano.standalone.ui.command;

import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.model.Column;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.StagePosition;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommandHelper {

    /**
     * The private constructor prevents instances; only the static members are used.
     */
    private CommandHelper() {
    }

    public static Command createCommand(final Binding<?, ?> binding) {
        // The user value, source and source property are read once, so later edits to the binding
        // do not change this command.
        final Object value = binding.getUserValue();
        final Object source = binding.getSource();
        final Property<?> property = binding.getPropertySource();
        return new Command() {

            @Override
            public Property<?> getProperty() {
                return property;
            }

            @Override
            public Object getValue() {
                return value;
            }

            // This clears the binding's pending user value, while this command keeps the value it
            // captured at creation.
            public void reset() {
                binding.setUserValue(null);
            }

            @Override
            public String toString() {
                // The localized label is looked up by source and property name; if none is found,
                // the raw name is used, giving text of the form "source: name value".
                String propertyDisplayName = LanguageHelper.getInstance().getResource(
                        source, getProperty().getName());
                if (propertyDisplayName == null)
                    propertyDisplayName = getProperty().getName();
                return source + ": " + propertyDisplayName + " " + getValue();
            }

            @Override
            public Object getSource() {
                return source;
            }

        };
    }

    /**
     * One command is built per binding, in iteration order; an empty collection gives an empty
     * list.
     */
    public static List<Command> createCommands(Collection<? extends Binding<?, ?>> bindings) {
        ArrayList<Command> list = new ArrayList<Command>();
        for (Binding<?, ?> binding : bindings) {
            list.add(createCommand(binding));
        }
        return list;
    }

    /**
     * Commands with a SpectroMeter source and the POSITION property are collected by
     * CommandManager into one shared SpectroMeterCommandProcessGroup.
     */
    public static Command createOneSpectroMove(final SpectroMeter spectro,
            final SpectroMeterPosition position) {
        Command command = new Command() {

            @Override
            public Property<?> getProperty() {
                return SpectroMeter.POSITION;
            }

            @Override
            public Object getSource() {
                return spectro;
            }

            @Override
            public Object getValue() {
                return position;
            }

            @Override
            public String toString() {
                // The spectrometer is shown one-based: index 0 prints as 1.
                return getProperty().getName() + " " + (spectro.getIndex() + 1) + " " + getValue();
            }

            public void reset() {
                // nothing to do
            }
        };
        return command;
    }

    /**
     * INIT_POSITION, not POSITION, so CommandManager gives this command its own process instead of
     * putting it in the spectro position group.
     */
    public static Command createOneSpectroCalib(final SpectroMeter spectro,
            final SpectroMeterPosition position) {
        Command command = new Command() {

            @Override
            public Property<?> getProperty() {
                return SpectroMeter.INIT_POSITION;
            }

            @Override
            public Object getSource() {
                return spectro;
            }

            @Override
            public Object getValue() {
                return position;
            }

            @Override
            public String toString() {
                return getProperty().getName() + " " + (spectro.getIndex() + 1) + " " + getValue();
            }

            public void reset() {
                // nothing to do
            }
        };
        return command;
    }

    /**
     * A crystal change is not grouped; CommandManager builds its process through CommandProcesses.
     */
    public static Command createOneXtalChange(final SpectroMeter spectro, final Crystal crystal) {
        Command command = new Command() {

            @Override
            public Property<?> getProperty() {
                return SpectroMeter.CRYSTAL;
            }

            @Override
            public Object getSource() {
                return spectro;
            }

            @Override
            public Object getValue() {
                return crystal;
            }

            @Override
            public String toString() {
                return getProperty().getName() + " " + (spectro.getIndex() + 1) + " " + getValue();
            }

            public void reset() {
                // nothing to do
            }
        };
        return command;
    }

    public static Command createOneAccVolChange(final Column column, final double accVol) {
        Command command = new Command() {

            @Override
            public Property<?> getProperty() {
                return Column.ACC_VOL;
            }

            @Override
            public Object getSource() {
                return column;
            }

            @Override
            public Object getValue() {
                // The primitive accVol is autoboxed to a Double when returned as an Object.
                return accVol;
            }

            @Override
            public String toString() {
                return getProperty().getName() + " " + getValue();
            }

            public void reset() {
                // nothing to do
            }
        };
        return command;
    }

    private static Command createMoveStageCommand(final Stage stage,
            final Property<Stage> axis,
            final float position) {
        // The float is wrapped once, so every getValue call returns the same StagePosition
        // instance.
        final StagePosition stagePosition = new StagePosition(position);
        return new Command() {

            @Override
            public Property<?> getProperty() {
                return axis;
            }

            @Override
            public Object getSource() {
                return stage;
            }

            @Override
            public Object getValue() {
                return stagePosition;
            }

            @Override
            public String toString() {
                return getProperty().getName() + " " + getValue();
            }

            public void reset() {
                // nothing to do
            }
        };
    }

    /**
     * A command is added only for each non-null axis, in X, Y, Z order; for example x=1.5, y=null,
     * z=2 gives two commands, X then Z. If all three are null, the list is empty. CommandManager
     * puts every Stage command into one shared StageCommandProcessGroup.
     */
    public static List<Command> createMoveStageCommands(final Stage stage, final Float x,
            final Float y, final Float z) {
        List<Command> listCommand = new ArrayList<Command>();
        if (x != null) {
            listCommand.add(createMoveStageCommand(stage, Stage.X, x.floatValue()));
        }
        if (y != null) {
            listCommand.add(createMoveStageCommand(stage, Stage.Y, y.floatValue()));
        }
        if (z != null) {
            listCommand.add(createMoveStageCommand(stage, Stage.Z, z.floatValue()));
        }
        return listCommand;
    }
}
