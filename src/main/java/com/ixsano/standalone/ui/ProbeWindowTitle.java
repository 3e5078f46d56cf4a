/*
 * Builds the main window title from the fixed prefix, the debug and read-only flags in Config and
 * the current locale's language code, and publishes it as the bindable TITLE property. The title
 * is rebuilt at construction and again on every language change. A later change to the Config
 * flags alone does not rebuild it.
 */
package com.ixsano.standalone.ui;

import com.ixsano.standalone.locale.LanguageChangeListener;
import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.conf.Config;

import java.io.StringWriter;

/**
 * Window title. 
 * 
 */
public class ProbeWindowTitle extends AbstractBean
{

    private String probeWindowTitle;
    private static final String DEFAULT_TITLE = "Probe 1.0 ";
    
    public static final Property<ProbeWindowTitle> TITLE = Property.create(ProbeWindowTitle.class, "probeWindowTitle");
    
    ProbeWindowTitle()
    {
        LanguageHelper.getInstance().addLocalisationChangeListener(new LanguageChangeListener()
        {
            public void onLanguageChanged()
            {
                constructAndSetWindowTitle();
            }
        });
        constructAndSetWindowTitle();
    }
    
    /**
     * Example: with debug off, language "en" and read-only on, the title is "Probe 1.0 - SAMx (en)
     * - (Read-only mode)". With debug on and read-only off, it is "Probe 1.0 (debug) - SAMx (en)".
     */
    private void constructAndSetWindowTitle()
    {
        StringWriter windowTitleSw = new StringWriter();
        windowTitleSw.append(DEFAULT_TITLE);
        if (Config.getConfig().isDebug())
        {
            windowTitleSw.append("(debug) ");
        }
        windowTitleSw.append("- SAMx (");
        windowTitleSw.append(LanguageHelper.getInstance().getLocale().getLanguage());
        windowTitleSw.append(")");
        if (Config.getConfig().isReadOnly())
        {
            windowTitleSw.append(" - (Read-only mode)");
        }
        setProbeWindowTitle(windowTitleSw.toString());
    }

    public String getProbeWindowTitle()
    {
        return probeWindowTitle;
    }

    public void setProbeWindowTitle(String probeWindowTitle)
    {
        this.probeWindowTitle = probeWindowTitle;
        firePropertyChanged(TITLE);
    }
}
