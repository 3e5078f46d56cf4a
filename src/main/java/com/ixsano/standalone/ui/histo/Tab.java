/*
 * Names the two histogram layouts; XYView relies on this declaration order matching the tab
 * positions.
 */
package com.ixsano.standalone.ui.histo;

public enum Tab {
    MULTI, ALL_IN_ONE;
}
