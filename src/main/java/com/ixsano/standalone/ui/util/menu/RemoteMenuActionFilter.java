package com.ixsano.standalone.ui.util.menu;

import com.ixsano.standalone.ui.conf.Config;

/**
 * Ce filtre est utilisé avec les items du menu devant être activés ou non en fonction du mode de fonctionnement
 * "Distant" le mode "Distant" signifie que nous sommes connectés à la sonde à partir d'un soft situé sur une autre
 * machine.
 * 
 */
public class RemoteMenuActionFilter implements MenuActionFilter {
    
    /** true si le menu doit etre disponible dans le cas d'une connection distant, false sinon */
    private boolean allowedWhenRemotelyConnected;

    // ///////////////////////////////////////////////////////////////////
    // CONSTRUCTEURS
    // ///////////////////////////////////////////////////////////////////
    /**
     * Initialise le filtre "Remote"
     * 
     * @param allowedWhenRemotelyConnected Vrai si l'action est autorisé lorsque remotelyConnected ; faux si
     *            l'action est prohibé lorsque remotelyConnected
     */
    public RemoteMenuActionFilter(final boolean allowedWhenRemotelyConnected) {
        // Fixed at construction. With true the filter never blocks anything.
        this.allowedWhenRemotelyConnected = allowedWhenRemotelyConnected;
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
        // Shown by AbstractMenuAction in its error dialog when isAvailable returns false.
        return "This item isn't available when connected to a remote host";
    }

    /*
     * (non-Javadoc)
     * 
     * @see MenuActionFilter#isAvailable()
     */
    public boolean isAvailable() {
        // When allowed, Config is not consulted at all. Otherwise the item is available only while
        // Config reports a local connection, read at each check.
        return allowedWhenRemotelyConnected || Config.getConfig().isLocal();
    }
}
