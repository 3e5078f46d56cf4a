/*
 * Bean holding the chosen microspec vacuum action. Each VaccumState constant carries its own
 * behavior: OPEN and CLOSE send a microspec command through the micro service and return a number
 * to the caller, while NONE keeps the base methods, which send nothing and return 0. The
 * confirmation title and message key supply text for a prompt.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.xmas.service.ServiceAccess;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;

/**
 * Model class for controlling the micro-spec vaccum.
 * 
 */
public class MicrospecVaccumOptions extends AbstractBean {

    public static enum VaccumState {
        /**
         * Default state; it uses the base methods, so doAction sends nothing and the message key
         * is empty.
         */
        NONE,

        OPEN {
            @Override
            public int doAction() throws CommoreInternalException, CommoreExecutionException, Exception {
                // Sends command XM_MF_MICROSPEC_COMMAND with argument 1, while CLOSE sends the
                // same command with argument 0.
                ServiceAccess.getMicro().XmasMicroFunctionInt(XM_MF_MICROSPEC_COMMAND, 1);
                return 120000;
            }

            @Override
            public String getConfirmationMessageKey() {
                return "confirm.open";
            }
        },

        CLOSE {
            @Override
            public int doAction() throws CommoreInternalException, CommoreExecutionException, Exception {
                ServiceAccess.getMicro().XmasMicroFunctionInt(XM_MF_MICROSPEC_COMMAND, 0);
                return 20000;
            }

            @Override
            public String getConfirmationMessageKey() {
                return "confirm.close";
            }
        },

        /**
         * Ends the constant list; the trailing comma before it is allowed.
         */
        ;

        private static int XM_MF_MICROSPEC_COMMAND = 12;

        public int doAction() throws CommoreInternalException, CommoreExecutionException, Exception {
            return 0;
        }

        public String getConfirmationTitle() {
            return "Microspec Vaccum Control";
        }

        public String getConfirmationMessageKey() {
            return "";
        }
    }

    /**
     * Starts at NONE. Setting it only records the choice and fires VACCUM_STATE; it does not call
     * doAction.
     */
    private VaccumState vaccumState = VaccumState.NONE;

    // Property selectors
    public static final Property<MicrospecVaccumOptions> VACCUM_STATE = Property.create(MicrospecVaccumOptions.class, "vaccumState");

    /**
     * Constructor
     */
    public MicrospecVaccumOptions() {
    }

    /**
     * Get the vaccum state
     * 
     * @return the vaccum state.
     */
    public VaccumState getVaccumState() {
        return vaccumState;
    }

    /**
     * Set the vaccum state.
     * 
     * @param vaccumState the new state
     */
    public void setVaccumState(VaccumState vaccumState) {
        this.vaccumState = vaccumState;
        firePropertyChanged(VACCUM_STATE);
    }
}
