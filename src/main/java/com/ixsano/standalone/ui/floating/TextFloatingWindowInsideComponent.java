/*
 * Shows a message in a read-only text area, in black and the shared sans-serif font. Only the body
 * is shown, laid out by MessageFormatter against the area with the value 350.
 */
package com.ixsano.standalone.ui.floating;

import com.ixsano.standalone.ui.util.MessageFormatter;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * Inside component of a floating window, containing only text.
 * The body of the message is formatted when displayed.
 * 
 * 
 */
class TextFloatingWindowInsideComponent implements FloatingWindowInsideComponent {
	
	private final JTextArea textComponent;
	private static final Font font;
	
	public TextFloatingWindowInsideComponent() {
		this.textComponent = new JTextArea();
		this.textComponent.setForeground(Color.BLACK);
		this.textComponent.setFont(font);
		this.textComponent.setEditable(false);
	}
	
	@Override
	public void setMessage(FloatingWindowMessage message) {
		textComponent.setText(MessageFormatter.formatMessage(message.getBody(), textComponent, 350));
	}

	@Override
	public JComponent getComponent() {
		return textComponent;
	}

	static {
		// Decoded once when the class loads, so every instance shares one font and the constructor
		// always finds it set.
		font = Font.decode("SansSerif");
	}
}
