/*
 * Collects bindings and tracks which ones hold a user value, which show an error message and which
 * last gained focus, announcing changes through the EDITED_BINDINGS, ON_ERROR_BINDINGS and
 * FOCUS_BINDING property events. addBinding appends a binding to the list and attaches listeners
 * to its USER_VALUE and ERROR_MESSAGE properties, plus a focus listener when the destination is a
 * JComponent. The bulk operations walk the list in insertion order.
 */
package com.ixsano.standalone.ui.bindings;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JComponent;

public class BindingGroup extends AbstractBean{
	
	protected final ArrayList<Binding<?,?>> bindings = new ArrayList<>();
	private final List<Binding<?,?>> unmodifiableBindings = Collections.unmodifiableList(bindings);

	/**
	 * Copy-on-write, so the loop in reset iterates a snapshot while the USER_VALUE listener
	 * removes bindings from this same set.
	 */
	final CopyOnWriteArraySet<Binding<?,?>> editedBindings = new CopyOnWriteArraySet<>();
	private final Set<Binding<?,?>> unmodifiableEditedBindings = Collections.unmodifiableSet(editedBindings);
	
	final CopyOnWriteArraySet<Binding<?,?>> onErrorBindings = new CopyOnWriteArraySet<>();
	private final Set<Binding<?,?>> unmodifiableOnErrorBindings = Collections.unmodifiableSet(onErrorBindings);

	private Binding<?,?> focusBinding;
	
	public static final Property<BindingGroup> EDITED_BINDINGS = Property.createReadOnly(BindingGroup.class, "editedBindings");
	public static final Property<BindingGroup> ON_ERROR_BINDINGS = Property.createReadOnly(BindingGroup.class, "onErrorBindings");
	public static final Property<BindingGroup> FOCUS_BINDING = Property.createReadOnly(BindingGroup.class, "focusBinding");
	
	public List<? extends Binding<?,?>> getBindings() {
		return unmodifiableBindings;
	}
	
	public Set<? extends Binding<?,?>> getEditedBindings() {
		return unmodifiableEditedBindings;
	}
	
	public Set<? extends Binding<?,?>> getOnErrorBindings() {
		return unmodifiableOnErrorBindings;
	}
	
	public Binding<?,?> getFocusBinding() {
		return focusBinding;
	}
	
	/**
	 * Remove all modifications done on destination fields.
	 * All changes are lost.
	 */
	public void reset()
	{
		// When a binding's user value becomes null, the listener from addBinding drops it from
		// editedBindings and fires EDITED_BINDINGS.
		for(Binding<?,?> binding:editedBindings)
		{
			binding.setUserValue(null);
			binding.refresh();
		}
	}
	
	/**
	 * Reset every binding.
	 */
	public void resetAll()
	{
		for(Binding<?,?> binding:bindings)
		{
			binding.reset();
		}
	}
	
	/**
	 * Bind every binding.
	 */
	public void bindAll()
	{
		for(Binding<?,?> binding:bindings)
		{
			binding.bind();
		}
	}
	
	public BindingBuilder builder() {
		return new BindingBuilder(this);
	}
	
	/**
	 * No duplicate check: adding the same binding twice lists it twice and attaches each listener
	 * twice.
	 */
	public void addBinding(final Binding<?,?> binding) {
		bindings.add(binding);
		
		binding.addPropertyListener(Binding.USER_VALUE, new PropertyListener<Binding<?, ?>>() {
			@Override
			public void propertyChanged(PropertyEvent<Binding<?, ?>> event) {
				Binding<?,?> binding = event.getSource();
				if (event.getValue() == null) {
					// remove and add return true only when the set actually changes, so repeated
					// null or non-null values fire no event.
					if (editedBindings.remove(binding)) {
						firePropertyChanged(EDITED_BINDINGS);
					}
				} else {
					if (editedBindings.add(binding)) {
						firePropertyChanged(EDITED_BINDINGS);
					}
				}
			}
		});
		
		binding.addPropertyListener(Binding.ERROR_MESSAGE, new PropertyListener<Binding<?, ?>>() {
			@Override
			public void propertyChanged(PropertyEvent<Binding<?, ?>> event) {
				Binding<?,?> binding = event.getSource();
				if (event.getValue() == null) {
					if (onErrorBindings.remove(binding)) {
						firePropertyChanged(ON_ERROR_BINDINGS);
					}
				} else {
					// Unlike the edited case, this fires on every non-null message, even if the
					// binding is already in the set, so a changed message is still announced.
					onErrorBindings.add(binding);
					firePropertyChanged(ON_ERROR_BINDINGS);
				}
			}
		});
		
		// Only JComponent destinations update focusBinding, and it is never cleared on focus loss,
		// so it keeps the last focused binding.
		if (binding.getDest() instanceof JComponent) {
			JComponent component = (JComponent)binding.getDest();
			component.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
				}
				
				@Override
				public void focusGained(FocusEvent e) {
					focusBinding = binding;
					firePropertyChanged(FOCUS_BINDING);
				}
			});
		}
	}
	
	/**
	 * Activate or deactivate all bindings.
	 * @param active
	 */
	public void setActive(boolean active)
	{
		for(Binding<?,?> binding:bindings)
		{
			binding.setActive(active);
		}
	}
}
