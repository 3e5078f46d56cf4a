/*
 * Drives the running frame from the fixture to show that a validation error too wide for the board
 * is split by its tooltip into several lines that together keep every character. A reflection
 * helper finds a property's binding among the validation layer's groups, which gives the test the
 * bound text field and the binding's error message.
 */
package com.ixsano.standalone.ui.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.model.spectro.Pha;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class ValidationLayerJobTest {

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	/** The board's binding of that property (on that source, or on any when null), as the validation layer holds it. */
	public static Binding<?, ?> binding(Property<?> property, Object source) throws Exception {
		// Runs on the event thread and reads the private bindingGroups list by reflection. It
		// returns the first match in group order, or null.
		return ProbeFixture.onEdt(() -> {
			Field f = ValidationLayer.class.getDeclaredField("bindingGroups");
			f.setAccessible(true);
			for (Object g : (List<?>) f.get(ProbeFixture.find(ProbeFixture.frame, ValidationLayer.class, null)))
				for (Binding<?, ?> b : ((BindingGroup) g).getBindings())
					if (b.getPropertySource() == property && (source == null || b.getSource() == source))
						return b;
			return null;
		});
	}

	@Test
	public void anErrorTooLongForTheBoardIsCutIntoLinesKeepingEveryCharacter() throws Exception {
		ValidationLayer layer = ProbeFixture.onEdt(() -> ProbeFixture.find(ProbeFixture.frame, ValidationLayer.class, null));
		Binding<?, ?> blin = binding(Pha.BLIN, null);
		JTextField field = (JTextField) blin.getDest();
		String before = ProbeFixture.onEdt(field::getText);
		// The field sits in a section shown only after this click, which is undone at the end.
		ProbeFixture.click(ProbeFixture.frame, "show pha values");
		ProbeFixture.onEdt(() -> {
			ProbeFixture.frame.toFront();
			field.requestFocus();
			return null;
		});
		ProbeFixture.waitFor(field::hasFocus);
		StringBuilder entry = new StringBuilder();
		// Forty repeats of ten letters give a 400-character entry with no space to break on.
		for (int i = 0; i < 40; i++)
			entry.append("abcdefghij");
		String message = ProbeFixture.onEdt(() -> {
			field.setText(entry.toString());
			BufferedImage image = new BufferedImage(layer.getWidth(), layer.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setClip(0, 0, image.getWidth(), image.getHeight());
			// The layer is painted into an offscreen image before the tooltip's lines are read
			// below.
			layer.paint(g);
			return blin.getErrorMessage();
		});
		assertTrue(message, message.contains(entry));
		List<String> lines = ProbeFixture.onEdt(() -> {
			Field f = MessageToolTipsProxy.class.getDeclaredField("messageToolTipsMap");
			f.setAccessible(true);
			return ((Map<?, MessageToolTip>) f.get(null)).get(field).getMessageLines();
		});
		assertTrue(lines.toString(), lines.size() > 1);
		// Spaces are ignored because wrapping may drop them at breaks. All other characters must
		// come back in order.
		assertEquals(message.replace(" ", ""), String.join("", lines).replace(" ", ""));
		ProbeFixture.onEdt(() -> {
			// Putting back the earlier text clears the error on the shared frame.
			field.setText(before);
			return null;
		});
		ProbeFixture.click(ProbeFixture.frame, "hide pha values");
	}
}
