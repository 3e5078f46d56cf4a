package com.ixsano.standalone.ui.bindings;

import static org.junit.Assert.assertEquals;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.validation.ValidationLayer;

import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoardBindingsJobTest {

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	@Test
	public void aStateFieldNarrowerThanTheEllipsisShowsTheEllipsisAndTheStateAsTooltip() throws Exception {
		SpectroMeter spectro = ProbeFixture.microProbe().getSpectrometerList().get(0);
		JTextField field = ProbeFixture.onEdt(() -> {
			Field f = ValidationLayer.class.getDeclaredField("bindingGroups");
			f.setAccessible(true);
			for (Object g : (List<?>) f.get(ProbeFixture.find(ProbeFixture.frame, ValidationLayer.class, null)))
				for (Binding<?, ?> b : ((BindingGroup) g).getBindings())
					if (b.getPropertySource() == SpectroMeter.STATE && b.getSource() == spectro)
						return (JTextField) b.getDest();
			return null;
		});
		String before = spectro.getState();
		String shown = ProbeFixture.onEdt(() -> {
			field.setSize(4, field.getHeight());
			spectro.setState("Counting");
			return field.getText();
		});
		assertEquals("...", shown);
		assertEquals("Counting", ProbeFixture.onEdt(field::getToolTipText));
		ProbeFixture.onEdt(() -> {
			spectro.setState(before);
			field.getParent().revalidate();
			return null;
		});
	}
}
