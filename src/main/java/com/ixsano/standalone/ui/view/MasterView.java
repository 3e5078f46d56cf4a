/*
 * Builds the main window content for a microprobe: the side menu on the west and, in the center,
 * the microprobe controls at the top with an optional histogram below. The constructor creates the
 * three views once and hands the same histogram view to the menu, so the menu's histogram actions
 * work on the instance laid out here; createContainer then assembles them.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.histo.XYView;
import com.ixsano.standalone.ui.model.MicroProbe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class MasterView {

	private final MenuView menuView;
	private final MicroProbeView microProbeView;
	private final XYView histogramView;

	public MasterView(MicroProbe microprobe) {
		microProbeView = new MicroProbeView(microprobe);
		histogramView = new XYView();
		menuView = new MenuView(histogramView, microprobe);
	}



	public MicroProbeView getMicroProbeView() {
		return microProbeView;
	}

	public Container createContainer() {

		JPanel panel = new JPanel(new BorderLayout());

		panel.setBackground(Color.WHITE);
		panel.add(menuView.createContainer(microProbeView), BorderLayout.WEST);

		JPanel centerPane = new JPanel(new BorderLayout());
		centerPane.setOpaque(false);
		// A GridBagLayout holding one child with default constraints keeps the microprobe panel at
		// its preferred size and centered, rather than stretched across the width.
		JPanel upPane = new JPanel(new GridBagLayout());
		upPane.setOpaque(false);
		upPane.add(microProbeView.createContainer());
		centerPane.add(upPane, BorderLayout.NORTH );
		Config config = Config.getConfig();
		int spectroCount = config.getSpectroMeterCount();
		// With zero spectrometers configured the histogram is never added and the center holds
		// only the top panel.
		if (spectroCount > 0) {
			Container downPane = histogramView.createContainer();
			centerPane.add(downPane);
		}
		panel.add(centerPane, BorderLayout.CENTER);
		return panel;
	}
}
