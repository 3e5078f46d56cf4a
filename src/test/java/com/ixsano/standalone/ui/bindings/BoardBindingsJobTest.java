/*
 * Checks that a bound state text field narrower than the ellipsis shows only the ellipsis and
 * gives the full state as its tooltip. Every change and read runs on the event thread through
 * ProbeFixture.onEdt. The test restores the spectrometer's state afterwards, because the probe
 * model is shared with the other tests that call ProbeFixture.start.
 */
package com.ixsano.standalone.ui.bindings;

import static org.junit.Assert.assertEquals;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.validation.ValidationLayerJobTest;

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
		JTextField field = (JTextField) ValidationLayerJobTest.binding(SpectroMeter.STATE, spectro).getDest();
		String before = spectro.getState();
		String shown = ProbeFixture.onEdt(() -> {
			// A width of 4 pixels leaves room for no character of "Counting", so the text set by
			// the binding must collapse to the ellipsis alone.
			field.setSize(4, field.getHeight());
			spectro.setState("Counting");
			return field.getText();
		});
		assertEquals("...", shown);
		assertEquals("Counting", ProbeFixture.onEdt(field::getToolTipText));
		// Puts the original state back and revalidates the parent so that layout gives the field
		// its normal width again; later tests see the shared model and field unchanged.
		ProbeFixture.onEdt(() -> {
			spectro.setState(before);
			field.getParent().revalidate();
			return null;
		});
	}
}
