package com.ixsano.standalone.ui;

/**
 * Generic Interface for all windows collaborating in SAMx <BR>
 * It requires closing ability
 * 
 */
public interface UIWindow
{

    /**
     * Window is closing
     */
    public void closeWindow();

}
