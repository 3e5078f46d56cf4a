/*
 * Shows a SwingX task pane container holding one pane, "My Tasks", with a single action that does
 * nothing, inside a panel drawn at 70% opacity in a frame that exits on close.
 */
package com.ixsano.standalone.demo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

public class TaskPaneSample
{

	public static void main(String[] args)
	{
		JXPanel panel = new JXPanel();
		panel.setLayout(new BorderLayout());

		// Set before the container is built so its look picks up a flat background instead of a
		// gradient.
		UIManager.put("TaskPaneContainer.useGradient", false);

		JXTaskPaneContainer tpc = new JXTaskPaneContainer();

		JXTaskPane tasks = new JXTaskPane();
		tasks.setTitle("My Tasks");

		AbstractAction action = new AbstractAction("action")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
			}
		};
		// Swing uses the short description as the tooltip of the entry built for this action.
		action.putValue(Action.SHORT_DESCRIPTION, "action");

		// Adding an Action makes the pane create a clickable entry for it.
		tasks.add(action);

		tpc.add(tasks);

		panel.setAlpha(0.7f);
		javax.swing.RepaintManager.setCurrentManager(null); // swingx 0.9.3's RepaintManagerX calls Container.getPeer, gone since Java 9

		panel.add(tpc, BorderLayout.CENTER);

		// pack() at the end sizes the frame from this preferred size.
		panel.setPreferredSize(new Dimension(250, 200));

		JFrame frame = new JFrame("TaskPane Example 1");
		frame.add(panel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // we want the example to quit when the frame is closed
		frame.pack();
		frame.setVisible(true);
	}
}
