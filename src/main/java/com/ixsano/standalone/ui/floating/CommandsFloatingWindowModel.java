/*
 * Configures a movable 300 by 200 floating window whose body is a command table, driven by
 * CommandsTableModel, with a colored state legend in its bottom bar. It overrides the text-based
 * defaults of DefaultFloatingWindowModel. Its inside component is a
 * TableFloatingWindowInsideComponent built once per model, so setContent does nothing and rows
 * change only through the table model's own listeners. Position saving is on, so a window that was
 * dragged and then closed reopens where it was.
 */
package com.ixsano.standalone.ui.floating;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class CommandsFloatingWindowModel extends DefaultFloatingWindowModel {

	/**
	 * Built together with the model, and the table model subscribes to the CommandWatcher in its
	 * constructor, so each new instance adds one more subscription.
	 */
	private final TableFloatingWindowInsideComponent insideComponent = new TableFloatingWindowInsideComponent(new CommandsTableModel());
	private final JComponent legendComponent = createLegendComponent();

	public CommandsFloatingWindowModel(final Color borderColor, final Image icon) {
		super(borderColor, icon);
	}

	@Override
	public int getHeight() {
		return 200;
	}

	@Override
	public int getGlassPaneRightExceptionWidth() {
		// FloatingWindow subtracts this from the window width when sizing its drag glass pane,
		// which leaves a 17-pixel strip on the right uncovered.
		return 17;
	}

	@Override
	public int getWidth() {
		return 300;
	}

	@Override
	public boolean isMoveable() {
		return true;
	}

	@Override
	public boolean isPositionToBeSaved() {
		return true;
	}

	@Override
	public FloatingWindowInsideComponent getInsideComponent() {
		return insideComponent;
	}

	@Override
	public void setContent(final FloatingWindowMessage message) {
		// Content is updated by command events, this message is ignored
	}

	@Override
	public JComponent getLegendComponent() {
		return legendComponent;
	}

	/**
	 * Labels are added in display order with pipe labels between the words. Each label is made
	 * transparent so the panel's background shows through.
	 */
	private JComponent createLegendComponent() {
		final JPanel legendPanel = new JPanel();
		legendPanel.setOpaque(false);
		final List<JLabel> labels = new ArrayList<>();
		final JLabel pipeLabel = new JLabel("|");
		final JLabel pipeLabel2 = new JLabel("|");
		final JLabel pipeLabel3 = new JLabel("|");
		final JLabel blackLabel = new JLabel("Running");
		blackLabel.setForeground(Color.BLACK);
		labels.add(blackLabel);
		labels.add(pipeLabel);
		final JLabel greenLabel = new JLabel("Done");
		greenLabel.setForeground(Color.GREEN);
		labels.add(greenLabel);
		labels.add(pipeLabel2);
		final JLabel magentaLabel = new JLabel("Timeout");
		magentaLabel.setForeground(Color.MAGENTA);
		labels.add(magentaLabel);
		labels.add(pipeLabel3);
		final JLabel redLabel = new JLabel("Error");
		redLabel.setForeground(Color.RED);
		labels.add(redLabel);

		for(final JLabel label : labels) {
			label.setOpaque(false);
			legendPanel.add(label);
		}

		return legendPanel;
	}
}
