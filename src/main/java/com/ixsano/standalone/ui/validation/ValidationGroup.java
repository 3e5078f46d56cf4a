package com.ixsano.standalone.ui.validation;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Un groupe de validation sert à vérifier la validité d'un ensemble logique de composants JComponent.
 * 
 */
public class ValidationGroup extends AbstractBean {

 // /////////////////////////////////////////////////////////////////////////////
   // PROPRIETES
   // /////////////////////////////////////////////////////////////////////////////
   /** Liste des composants à vérifier. */
   private final CopyOnWriteArraySet<ComponentValidator> componentsToValidate = new CopyOnWriteArraySet<ComponentValidator>();

   /** Liste des composants en erreur. */
   final CopyOnWriteArraySet<ComponentValidator> onErrorComponents = new CopyOnWriteArraySet<ComponentValidator>();

   // /////////////////////////////////////////////////////////////////////////////
   // PROPERTY
   // /////////////////////////////////////////////////////////////////////////////
   /** Propriété des composants en erreur */
   public final static Property<ValidationGroup> ON_ERROR_COMPONENTS = Property.createReadOnly(ValidationGroup.class,
           "onErrorComponents");

   // /////////////////////////////////////////////////////////////////////////////
   // METHODES PUBLIQUES
   // /////////////////////////////////////////////////////////////////////////////
   /**
    * Ajout d'un composant à la liste associé au validateur
    * 
    * @param validator Validateur du composant à ajouter.
    */
   public void addComponentToValidate(final ComponentValidator validator) {
       // The set ignores duplicates, but each call still adds a listener. Adding the same
       // validator twice makes it notify the group twice.
       componentsToValidate.add(validator);

       validator.addPropertyListener(ComponentValidator.ERROR_MESSAGE, new PropertyListener<ComponentValidator>() {
           public void propertyChanged(final PropertyEvent<ComponentValidator> event) {
               // Membership follows getMessageInfo alone. Any non-null info, including an INFO
               // message, puts the validator in the error set.
               if (validator.getMessageInfo() == null) {
                   onErrorComponents.remove(validator);
                   // The event fires even when the set did not change.
                   firePropertyChanged(ON_ERROR_COMPONENTS);
               } else {
                   onErrorComponents.add(validator);
                   firePropertyChanged(ON_ERROR_COMPONENTS);
               }
           }
       });
   }

   // /////////////////////////////////////////////////////////////////////////////
   // MUTATEURS
   // /////////////////////////////////////////////////////////////////////////////
   /** @return {@link #onErrorComponents} */
   public Set<ComponentValidator> getOnErrorComponents() {
       // The live set is returned. Its iterators work on a snapshot, so callers can iterate while
       // validators change it.
       return onErrorComponents;
   }

   /**
    * Supprime tous les composant de la liste {@link #onErrorComponents}.
    */
   public void reset() {
       // Only the set is cleared. The validators keep their messages, and any validator that
       // notifies again is re-added.
       onErrorComponents.removeAll(onErrorComponents);
       firePropertyChanged(ON_ERROR_COMPONENTS);
   }
}
