/*
 * Abstract bean for one requested change: a source object, a property on it and a target value. It
 * also tracks a run state, an estimated duration and a computed remaining duration, and fires a
 * property-change event whenever one of them is set.
 */
package com.ixsano.standalone.ui.command;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;

public abstract class Command extends AbstractBean {

    public enum CommandState {
        RUNNING, DONE, TIMEOUT, ERROR, USER_CANCELLED
    }

    /**
     * These property keys are passed to firePropertyChanged, so listeners can tell which of the
     * three tracked values changed.
     */
    public static final Property<Command> STATE = Property.create(Command.class, "state");

    public static final Property<Command> ESTIMATED_DURATION = Property.create(Command.class,
            "estimatedDuration");

    public static final Property<Command> COMPUTED_REMAINING_DURATION = Property.create(Command.class,
            "computedRemainingDuration");



    /**
     * Subclasses supply the object, property and value the command targets; CommandManager groups
     * and routes commands by getSource and getProperty.
     */
    public abstract Object getSource();

    public abstract Property<?> getProperty();

    public abstract Object getValue();

    /**
     * CommandManager calls this after the command's processes are queued, so any pending user
     * input can be cleared.
     */
    public abstract void reset();

    /**
     * Null until first set; CommandManager sets it to ERROR on the event thread when the command's
     * process fails.
     */
    private CommandState state;

    private Double estimatedDuration;

    private Integer computedRemainingDuration;

    public CommandState getState() {
        return state;
    }

    /**
     * The field is assigned before the event fires, so listeners that read the getter during the
     * event see the new value.
     */
    public void setState(CommandState state) {
        this.state = state;
        firePropertyChanged(STATE);
    }

    public Double getEstimatedDuration() {
        return estimatedDuration;
    }

    public void setEstimatedDuration(Double estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
        firePropertyChanged(ESTIMATED_DURATION);
    }

    public Integer getComputedRemainingDuration() {
        return computedRemainingDuration;
    }

    public void setComputedRemainingDuration(Integer remainingDuration) {
        this.computedRemainingDuration = remainingDuration;
        firePropertyChanged(COMPUTED_REMAINING_DURATION);
    }

}
