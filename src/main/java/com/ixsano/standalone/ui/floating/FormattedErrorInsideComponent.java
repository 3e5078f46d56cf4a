package com.ixsano.standalone.ui.floating;

import com.ixsano.standalone.ui.util.MessageFormatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Inside component of a floating window, containing (from top to bottom) a 'head' message and the 'body' message.
 * The body message is formatted when displayed.
 * 
 * 
 */
class FormattedErrorInsideComponent implements FloatingWindowInsideComponent {
	
	private class CommandErrorPanel extends JPanel {
		
		private static final long serialVersionUID = -2763473294862990451L;
		private JLabel headLabel;
		private JTextArea bodyArea;
		
		private CommandErrorPanel() {
			super();
			this.headLabel = new JLabel();
			this.bodyArea = new JTextArea();
			GridBagLayout layout = new GridBagLayout();
			this.setLayout(layout);
			this.setBackground(Color.WHITE);
			this.setOpaque(true);

			headLabel.setOpaque(true);
			bodyArea.setOpaque(true);
			bodyArea.setEditable(false);
			bodyArea.setFont(Font.decode("SansSerif"));
			// Head is written in white on red
			headLabel.setBackground(Color.RED);
			headLabel.setForeground(Color.WHITE);
			
			// Head centered on top, body below it
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.CENTER;
			// The head keeps its preferred size, centered in its cell.
			constraints.fill = GridBagConstraints.NONE;
			this.add(headLabel, constraints);
			constraints.gridy = 1;
			constraints.fill = GridBagConstraints.BOTH;
			// The body fills its cell and is aligned to the line start below the head.
			constraints.anchor = GridBagConstraints.LINE_START;
			this.add(bodyArea, constraints);
		}
		
		private void setMessage(FloatingWindowMessage message) {
			headLabel.setText(message.getHead());
			// Only the body is wrapped, to a width of 350 measured against this panel. The head is
			// shown as is.
			bodyArea.setText(MessageFormatter.formatMessage(message.getBody(),
					FormattedErrorInsideComponent.this.commandErrorPanel, 350));
		}
		
		/**
		 * Overriden to apply the given color to the body area if it exists
		 */
		@Override
		public void setForeground(Color color) {
			// The JPanel constructor can set the foreground before bodyArea is assigned, hence the
			// null check. The color goes only to the body, so the head stays white.
			if(bodyArea != null) {
				bodyArea.setForeground(color);
			}
		}
	}
	
	/**
	 * The panel containing the message (head and body)
	 */
	private CommandErrorPanel commandErrorPanel;
	
	public FormattedErrorInsideComponent() {
		commandErrorPanel = new CommandErrorPanel();
	}
	
	@Override
	public JComponent getComponent() {
		return commandErrorPanel;
	}

	@Override
	public void setMessage(FloatingWindowMessage message) {
		commandErrorPanel.setMessage(message);
	}
}
