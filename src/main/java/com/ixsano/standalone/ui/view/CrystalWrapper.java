package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.model.crystal.Crystal;

/**
 * A simple wrapper for a crystal, displaying its name, element and line.
 * 
 */
public class CrystalWrapper {
    private final Crystal crystal;

    public CrystalWrapper(Crystal crystal) {
        this.crystal = crystal;
    }

    public Crystal getCrystal() {
        return crystal;
    }

    @Override
    public String toString() {
        // The combo text: the crystal name in parentheses, then the element symbol and the line's
        // enum name. Crystal, element and line must be non-null.
        return "(" + crystal.getName() + ") "
                + crystal.getElement().getSymbol() + " "
                + crystal.getLine().name();
    }
}
