package com.ixsano.standalone.ui.bindings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Property read and written through the bean's "get"/"is" getter and "set" setter of the same name.
 * Accessors are looked up on first use, so a constant may name a property without accessors.
 */
class ReflectionProperty<B> extends Property<B> {
	private final boolean readOnly;
	private Method getter;
	private Method setter;

	ReflectionProperty(Class<B> clazz, String name, boolean readOnly) {
		super(clazz, name);
		this.readOnly = readOnly;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public Class<?> getType() {
		return getter().getReturnType();
	}

	@Override
	public Object getValue(B bean) {
		return invoke(getter(), bean);
	}

	@Override
	public void setValue(B bean, Object value) {
		if (readOnly)
			throw new UnsupportedOperationException("Read-only property " + getName());
		invoke(setter(), bean, value);
	}

	private String suffix() {
		return Character.toUpperCase(getName().charAt(0)) + getName().substring(1);
	}

	private synchronized Method getter() {
		if (getter == null) {
			for (String prefix : new String[] { "get", "is" }) {
				try {
					getter = getDeclaringClass().getMethod(prefix + suffix());
					break;
				} catch (NoSuchMethodException e) {
					// try the next prefix
				}
			}
			if (getter == null)
				throw new IllegalStateException("No getter for " + getDeclaringClass().getName() + '.' + getName());
		}
		return getter;
	}

	/** The one-argument "set" method, preferring the one taking the getter's type. */
	private synchronized Method setter() {
		if (setter == null) {
			for (Method m : getDeclaringClass().getMethods()) {
				if (m.getName().equals("set" + suffix()) && m.getParameterTypes().length == 1
						&& (setter == null || m.getParameterTypes()[0] == getType()))
					setter = m;
			}
			if (setter == null)
				throw new IllegalStateException("No setter for " + getDeclaringClass().getName() + '.' + getName());
		}
		return setter;
	}

	private static Object invoke(Method method, Object bean, Object... args) {
		try {
			return method.invoke(bean, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
