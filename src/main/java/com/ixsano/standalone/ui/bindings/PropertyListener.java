/*
 * Callback that receives a PropertyEvent when a watched property of an A changes.
 */
package com.ixsano.standalone.ui.bindings;

public interface PropertyListener<A> {
	public void propertyChanged(PropertyEvent<A> evt);
}
