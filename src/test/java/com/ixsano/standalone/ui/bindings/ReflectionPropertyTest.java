/*
 * Tests reflective Property access on a small bean. It covers an int property, a boolean property
 * read through an "is" getter, a setter overloaded by parameter type, and a read-only property
 * whose setValue throws and leaves the field as it was.
 */
package com.ixsano.standalone.ui.bindings;

import static org.junit.Assert.*;

import org.junit.Test;

public class ReflectionPropertyTest {

	/**
	 * Its fields are package-visible so the test can read the stored value directly and not
	 * through the accessor under test.
	 */
	public static class Bean {
		int x;
		boolean visible;
		Object item;

		public int getX() { return x; }
		public void setX(int x) { this.x = x; }
		public boolean isVisible() { return visible; }
		public void setVisible(boolean visible) { this.visible = visible; }
		public String getItem() { return (String) item; }
		public void setItem(Object item) { this.item = item; }
		/**
		 * The getter returns String, and the test expects "s:a", so Property calls this overload,
		 * which matches the getter's type, and not setItem(Object).
		 */
		public void setItem(String item) { this.item = "s:" + item; }
	}

	@Test
	public void resolvesAccessorsByName() {
		Bean bean = new Bean();
		Property<Bean> x = Property.create(Bean.class, "x");
		Property<Bean> visible = Property.create(Bean.class, "visible");
		Property<Bean> item = Property.create(Bean.class, "item");
		x.setValue(bean, 3);
		visible.setValue(bean, true);
		item.setValue(bean, "a");
		assertEquals(3, x.getValue(bean));
		assertEquals(Boolean.TRUE, visible.getValue(bean));
		assertEquals("s:a", item.getValue(bean));
		// Primitive properties report the primitive class, int.class and not Integer.class, even
		// though getValue returns the boxed value.
		assertEquals(int.class, x.getType());
		assertEquals(boolean.class, visible.getType());
		assertFalse(x.isReadOnly());
		Property<Bean> readOnly = Property.createReadOnly(Bean.class, "x");
		assertTrue(readOnly.isReadOnly());
		try {
			readOnly.setValue(bean, 4);
			fail();
		} catch (RuntimeException expected) {
		}
		// The refused write must not have reached the bean: x still holds the 3 set earlier.
		assertEquals(3, bean.x);
		Property.create(Bean.class, "missing"); // built lazily: no failure before use
	}
}
