package com.ixsano.standalone.ui.bindings;

/**
 * Describe object properties, used mainly to get or set value from a particular property on a object.
 * Also contains some helpers to ease creation of new properties.
 *
 * @param <B>
 */
public abstract class Property<B>
{
	private final String name;
	private final Class<B> declaringClass;
	
	/**
	 * Package-private, so properties are created only through the factory methods or subclasses in
	 * this package.
	 */
	Property(Class<B> declaringClass, String name) {
		this.declaringClass = declaringClass;
		this.name = name;
	}
	
	/**
	 * Get property name.
	 * @return the property name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Whether this property is read-only.
	 * @return true if the property is read-only
	 */
	public abstract boolean isReadOnly();
	
	public Class<B> getDeclaringClass() {
		return declaringClass;
	}
	
	/**
	 * Give the type of the property.
	 * @return the type of the property
	 */
	public abstract Class<?> getType();
	
	public abstract Object getValue(B bean);

	public abstract void setValue(B bean, Object value);
	
	@Override
	public String toString() {
		// For example, if getType() returns String.class: "class java.lang.String
		// javax.swing.JTextField.text".
		return getType() + " " + getDeclaringClass().getName() + '.' + name;
	}
	
	/**
	 * Create a reflection based property with the given class and name.
	 * 
	 * @param clazz declaring class
	 * @param name name of the property
	 * @return the created property
	 */
	public static <B> Property<B> create(Class<B> clazz, String name) {
		// Writable by default.
		return create(clazz, name, false);
	}
	
	/**
	 * Same as create but the property is read-only.
	 * 
	 * @param clazz declaring class
	 * @param name name of the property
	 * @return the created property
	 */
	public static <B> Property<B> createReadOnly(Class<B> clazz, String name) {
		return create(clazz, name, true);
	}
	
	/**
	 * Every factory method goes through here, so all created properties are reflection based.
	 * readOnly marks the property as not settable.
	 */
	public static <B> Property<B> create(Class<B> clazz, String name, boolean readOnly) {
		return new ReflectionProperty<B>(clazz, name, readOnly);
	}
}
