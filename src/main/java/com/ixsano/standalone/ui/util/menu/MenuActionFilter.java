package com.ixsano.standalone.ui.util.menu;

/**
 * Ce filtre s'applique à un JMenuItem. Le {@link AbstractMenuAction} utilise les filtres pour vérifier que l'action
 * peut être réalisée.
 * 
 */
public interface MenuActionFilter {
    /**
     * @return Retourne un message explicatif si une de ces conditions n'est pas vérifiée.
     */
    String getUnavailableMessage();
    
    /**
     * Vérifie si le filtre est disponible.
     * 
     * @return true si le filtre est disponible, false sinon.
     */
    boolean isAvailable();
}
