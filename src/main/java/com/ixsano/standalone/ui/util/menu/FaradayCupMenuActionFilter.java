package com.ixsano.standalone.ui.util.menu;

import com.ixsano.standalone.ui.model.Column;
import com.ixsano.standalone.ui.model.MicroProbe;

/**
 * Ce filtre est utilisé avec les items du menu "Column" et "Probe" qui contrôlent la faraday cage
 * 
 */
public class FaradayCupMenuActionFilter implements MenuActionFilter {
    /** La colonne associé à la microsonde */
    private final Column column;

    /** true si l'action est interdite lorsque la faraday cage est allumée, false sinon */
    private boolean forbiddenifOn;

    // ///////////////////////////////////////////////////////////////////
    // CONSTRUCTEURS
    // ///////////////////////////////////////////////////////////////////
    /**
     * Prépare la faraday cage.
     * 
     * @param microProbe La microsonde associée au filtre.
     * @param forbiddenWhenOn true si l'action est interdite lorsque la faraday cage est allumée, false sinon.
     */
    public FaradayCupMenuActionFilter(final MicroProbe microProbe, final boolean forbiddenWhenOn) {
        // The column is read once here, so microProbe must be non-null and a later change of its
        // column is not seen.
        column = microProbe.getColumn();
        forbiddenifOn = forbiddenWhenOn;
    }

    // ///////////////////////////////////////////////////////////////////
    // FROM MenuActionFilter
    // ///////////////////////////////////////////////////////////////////
    /*
     * (non-Javadoc)
     * 
     * @see MenuActionFilter#getUnavailableMessage()
     */
    public String getUnavailableMessage() {
        return "This action isn't available when faraday cage is on";
    }

    /*
     * (non-Javadoc)
     * 
     * @see MenuActionFilter#isAvailable()
     */
    public boolean isAvailable() {
        // Available when "cage exists and is on" differs from forbiddenifOn. With true, the action
        // runs only if the cage is absent or off. With false, it runs only if a cage exists and is
        // on. A missing cage counts as off.
        return (column.isFaradayCageExists() && column.isFaradayCageOn()) != forbiddenifOn;
    }
}
