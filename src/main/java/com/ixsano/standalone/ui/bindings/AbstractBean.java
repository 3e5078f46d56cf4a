/*
 * Gives beans an observer mechanism with two kinds of listener. Listeners registered for the
 * bean's class receive every event; listeners registered for one Property receive only that
 * property's events. Both kinds are kept in lazily created copy-on-write lists, so a listener may
 * add or remove listeners while an event is being delivered. Firing either reuses a cached event
 * for the property or builds a new one carrying the old and new values, then delivers it to the
 * class-wide listeners first and to the property's own listeners second.
 */
package com.ixsano.standalone.ui.bindings;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractBean {
	private CopyOnWriteArrayList<PropertyListener<?>> allPropertiesListeners;
	private HashMap<Property<?> , CopyOnWriteArrayList<? extends PropertyListener<?>>> propertyMapListeners;
	/**
	 * One reusable event per property, used only by the fire method without values; each is built
	 * on first use and then shared by every later fire of that property.
	 */
	private final HashMap<Property<?> , PropertyEvent<?>> eventCache = new HashMap<Property<?>, PropertyEvent<?>> ();
	
	
	/**
	 * Throws ClassCastException when this bean is not an instance of the property's declaring
	 * class. Register, remove and fire methods use it as a guard.
	 */
	private <A> A checkCast(Property<A> property){
		return property.getDeclaringClass().cast(this);
	}
	
	public <A> void addPropertyListener(Class<A> type, PropertyListener<A> listener){
		// The cast result is discarded; it only makes the call fail fast with ClassCastException
		// when this bean is not of the given type.
		type.cast(this);
		if(allPropertiesListeners==null){
			allPropertiesListeners =  new CopyOnWriteArrayList<PropertyListener<?>>();
		}
		// Duplicates are not filtered, so a listener added twice is notified twice per event.
		allPropertiesListeners.add(listener);
		
	}

	public <A> void removePropertylistener(Class<A> type, PropertyListener<A> listener){
		type.cast(this);
		if(allPropertiesListeners==null) return;
		allPropertiesListeners.remove(listener);
	}

	public <A> void addPropertyListener(Property<A> property, PropertyListener<A> listener) {
		checkCast(property);		
		// A null listener is silently ignored, but only after the type check has passed.
		if(listener==null) return;
		
		if(propertyMapListeners==null){
			propertyMapListeners =  new HashMap<Property<?>, CopyOnWriteArrayList<? extends PropertyListener<?>>>();
		}
		@SuppressWarnings("unchecked")
		CopyOnWriteArrayList<PropertyListener<A>> list = (CopyOnWriteArrayList<PropertyListener<A>>) propertyMapListeners.get(property);
		// The first listener for a property creates that property's list.
		if(list==null){
			list = new CopyOnWriteArrayList<PropertyListener<A>>();
			propertyMapListeners.put(property, list);
		}
        list.add(listener);
	}
	
	public <A> void removePropertyListener(Property<A> property, PropertyListener<A> listener) {
		checkCast(property);	
		if(listener==null) return;
		if(propertyMapListeners==null) return;
		
		@SuppressWarnings("unchecked")
		CopyOnWriteArrayList<PropertyListener<A>> list = (CopyOnWriteArrayList<PropertyListener<A>>) propertyMapListeners.get(property);
		if(list==null){
			return;
		}
        list.remove(listener);
	}
	
	
	public void firePropertyChanged(Property<?> property){
		captureFirePropertyChanged(property);
	}
	
	private <A> void captureFirePropertyChanged(Property<A> property){
		A bean = checkCast(property);
		
		@SuppressWarnings("unchecked")
		PropertyEvent<A> event = (PropertyEvent<A> )eventCache.get(property);
		
		// The cached event carries no old or new values, so listeners must read the current value
		// from the bean.
		if(event==null){
			event = new PropertyEvent<A>(bean, property);
			eventCache.put(property, event);
			
		}
		unsafeFirePropertyChanged(event);		
	}
	
	public void  firePropertyChanged(Property<?> property, Object oldValue, Object newValue){
		capturefirePropertyChanged(property, oldValue, newValue);
	}
	
	private <A> void  capturefirePropertyChanged(Property<A> property, Object oldValue, Object newValue){
		
		A bean = checkCast(property);
		
		// A fresh event is built on every call because the old and new values differ each time.
		PropertyEvent<A> event = new PropertyEvent<A> (bean, property, oldValue, newValue);		
		unsafeFirePropertyChanged(event);		
	}
	
	private <A> void unsafeFirePropertyChanged(PropertyEvent<A> event){
				
		if(allPropertiesListeners!=null){			
			for ( PropertyListener<?> prop : allPropertiesListeners) {
				// Unchecked cast: class-wide listeners were registered for the bean type, so they
				// receive events for every property.
				@SuppressWarnings("unchecked")
				PropertyListener<A> listener = (PropertyListener<A> )prop;
				listener.propertyChanged(event);
			}
		}
		
		if(propertyMapListeners!=null){
			@SuppressWarnings("unchecked")
			CopyOnWriteArrayList<PropertyListener<A>> list = (CopyOnWriteArrayList<PropertyListener<A>>) propertyMapListeners.get(event.getProperty());
			if(list!=null){
				for (PropertyListener<A> propertyListener : list) {
					propertyListener.propertyChanged(event);
				}
			}
		}
		
	}

}
