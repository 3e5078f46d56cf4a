package com.ixsano.standalone.ui.util.menu;

import com.ixsano.standalone.ui.bindings.AbstractBean;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action abstraite devant être utilisée par tous les ActionListener associés aux JMenuItems. Un tableau de filtres
 * peut être passé en paramètre. Ainsi il n'est pas nécessaire de définir des actions spécifiques pour chaque JMenuItem
 * et n'importe quelle combinaison de filtres peut être envisagée.
 * 
 */
public abstract class AbstractMenuAction extends AbstractAction {

    /** Id de sérialisation */
    private static final long serialVersionUID = 2132430021206174828L;
    
    /** Filtres à vérifier. */
    private final MenuActionFilter[] actionFilters;

    // ///////////////////////////////////////////////////////////////////
    // CONSTRUCTEURS
    // ///////////////////////////////////////////////////////////////////
    /**
     * Construit une action avec ses filtres devant être réalisés sans nom associé.
     * 
     * @param filters Listes des filtres. Peut être vide
     */
    public AbstractMenuAction(final MenuActionFilter... filters) {
        // Delegates with a null name, so the action has no menu text unless one is set later
        // through the Action properties.
        this(null, filters);
    }

    /**
     * Construit une action avec ses filtres.
     * 
     * @param name Le nom associé à l'action
     * @param filters Listes des filtres. Peut être vide
     */
    public AbstractMenuAction(final String name, final MenuActionFilter... filters) {
        super(name);
        // The array is stored as passed. A null array is allowed and means no filters, because
        // checkFilters tests for null.
        actionFilters = filters;
    }

   /*
    * (non-Javadoc)
    * 
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
    @Override
    public void actionPerformed(final ActionEvent arg0) {
        // Filters are evaluated on every trigger rather than at construction, so they see the mode
        // and state at click time.
        String filterResult = checkFilters();
        if (filterResult == null) {
            menuActionPerformed(arg0);
        } else {
            // A refused action only shows the message of the first failing filter, and
            // menuActionPerformed is not called.
            JOptionPane.showMessageDialog(null, filterResult, "Forbidden action", JOptionPane.ERROR_MESSAGE);
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // METHODES PRIVEES
    // ///////////////////////////////////////////////////////////////////
    /**
     * Vérifie si les filtres des informations
     * 
     * @return null si tous les filtres sont valides. Un message d'erreur s'il existe au moins un filtre qui n'est pas
     *         vérifié.
     */
    private String checkFilters() {
        if (actionFilters != null) {
            for (MenuActionFilter filter : actionFilters) {
                // Filters are tested in array order and the first unavailable one wins, so later
                // filters are never consulted. Elements must be non-null.
                if (!filter.isAvailable()) {
                    return filter.getUnavailableMessage();
                }
            }
        }
        return null;
    }

    // ///////////////////////////////////////////////////////////////////
    // METHODES ABSTRAITES
    // ///////////////////////////////////////////////////////////////////
    /**
     * Notifie que l'action est correctement réalisée.
     * 
     * @param arg0 Les informations associées à l'événement principal (cliquage ).
     * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public abstract void menuActionPerformed(ActionEvent arg0);

    // ///////////////////////////////////////////////////////////////////
    // PROPRIETES (getter/setter)
    // ///////////////////////////////////////////////////////////////////
    /**
     * @return Le bean associé, null par défaut
     */
    public AbstractBean getAbstractBean() {
        // Subclasses override this to expose their bean. The base action has none.
        return null;
    }
}
