package com.ixsano.standalone.ui;

import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.util.ProbeConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * ProbeParameters manages all command-line arguments for SAMx.
 * 
 */
public class ProbeParameters
{
    /**
     * Each instance puts itself into probeParametersMap when it is constructed, keyed by its usage
     * string. Creating one is therefore enough to make the option recognized.
     */
    private abstract class ProbeParameter
    {
        /**
         * Parameter usage to be printed out in a help String intended for the
         * console (if service doesn't like the launch commands/arguments).
         * 
         */
        protected final String usageString;
        /**
         * A simple description (in English) of the parameter, to be displayed
         * in a help message for the console.
         * 
         */
        protected final String roleDescription;

        /**
         * ProbeParameter constructor
         * 
         * @param usageString
         *            is the parameter name to be enter in the console, like
         *            "-o", "-verbose", etc.
         * @param roleDescription
         *            is the role of the command
         */
        private ProbeParameter(String usageString, String roleDescription)
        {
            this.usageString = usageString;
            this.roleDescription = roleDescription;

            // A second parameter with the same usage string replaces the first in the map.
            ProbeParameters.probeParametersMap.put(usageString, this);
        }

        /**
         * This method is invoked when the parameter is find in the given
         * arguments by the ProbeParameters constructor. The code must contain
         * the needed instructions to execute the mission of the parameter.
         * 
         */
        protected abstract void executeParameterAction();

    }

    /**
     * Created on the first call to getInstance(). Later calls return the same object, so the
     * parameters are registered only once.
     */
    private static ProbeParameters instance = null;

    /**
     * @return the ProbeParameters instance
     */
    public static ProbeParameters getInstance()
    {
        if (instance == null)
            instance = new ProbeParameters();
        return instance;
    }

    /**
     * All valuable command-lines parameters to be accepted by SAMx are listed
     * in this Map. It is then used to launch the corresponding actions when
     * reading parameters.
     * 
     */
    private final static Map<String, ProbeParameter> probeParametersMap = new HashMap<String, ProbeParameter>();

    /**
     * String description for ProbeParameters usage. It is built dynamically,
     * according to the number of parameters in <I>probeParametersMap</I>, in
     * ProbeParameters constructor.
     * 
     */
    private String parametersUsageDescription;

    /**
     * Private ProbeParameters constructor (for unique instance creation in a
     * Singleton way). It initializes all available command-lines parameters,
     * and construct the description String to be returned by a call to
     * <I>getParametersUsageDescription()</I> method.
     * 
     */
    private ProbeParameters()
    {
        // The variable is never read. The constructor call alone registers the parameter.
        @SuppressWarnings("unused")
        ProbeParameter roParameter = new ProbeParameter("-ro", "activates read-only mode")
        {
            @Override
            protected void executeParameterAction()
            {
                Config.getConfig().setReadOnly(true);
            }
        };

        @SuppressWarnings("unused")
        ProbeParameter debugParameter = new ProbeParameter("-debug", "activates debug mode")
        {
            @Override
            public void executeParameterAction()
            {
                Config.getConfig().setDebug(true);
            }
        };

        StringBuffer parametersUsageBuffer = new StringBuffer();

        parametersUsageBuffer.append(ProbeConstants.PROBE_PARAMETERS_USAGE + ProbeConstants.RETURN_CHAR);

        // Lines follow HashMap iteration order, which need not match the order the parameters are
        // declared in.
        for (String key : probeParametersMap.keySet())
        {
            ProbeParameter parameter = probeParametersMap.get(key);
            parametersUsageBuffer.append(parameter.usageString).append(ProbeConstants.TAB_CHAR)
                    .append(parameter.roleDescription);
            parametersUsageBuffer.append(ProbeConstants.RETURN_CHAR);
        }

        // Built once here. A parameter registered after this point does not appear in the usage
        // text.
        parametersUsageDescription = parametersUsageBuffer.toString();
    }

    /**
     * Return value from ProbeParameters constructor that was initialized
     * according to all parameters of the available in the class.
     * 
     * @return the ProbeParameters usage description dynamically built when
     *         constructing this class.
     */
    public String getParametersUsageDescription()
    {
        return parametersUsageDescription;
    }

    /**
     * This method takes a list of parameters (there's no validation by checking
     * if the first char is a '-' char, or if it is in the allowed list), and
     * invokes the action fixed for. It returns true if the parameter was found,
     * false if it is not in the <I>probeParametersMap</I> list. <BR>
     * Note that there's no crash if a parameter is misspelled or non-existent.
     * 
     * @param args -
     *            the argument list of the command-line
     * @return true if the command-line arguments matches with any command in
     *         ProbeParameters or false if not
     */
    public boolean scanParamaters(String[] args)
    {
        // An empty argument array returns true. Any unknown argument makes the result false, but
        // the known ones still run. Actions run in argument order, and a repeated argument runs
        // again.
        boolean result = true;

        // Scan parameters and invoke corresponding action
        for (String arg : args)
        {
            // Each argument is looked up whole and case-sensitively. "-RO" or "-ro=x" does not
            // match "-ro".
            ProbeParameter parameter = probeParametersMap.get(arg);
            if (parameter == null)
            {
                result = false;
            }
            else
            {
                parameter.executeParameterAction();
            }
        }
        return result;
    }

}
