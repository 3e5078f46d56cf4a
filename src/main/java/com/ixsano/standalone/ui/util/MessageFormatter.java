package com.ixsano.standalone.ui.util;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Wraps a text into lines that fit a width in pixels, in the font of a component.
 */
public final class MessageFormatter {

	private MessageFormatter() {
	}

	/**
	 * @return the text with line breaks so that each line fits maxWidth pixels (a single word wider than
	 *         that is cut); "" for a null text
	 */
	public static String formatMessage(String text, JComponent component, int maxWidth) {
		if (text == null) {
			return "";
		}
		Font font = component.getFont() != null ? component.getFont() : UIManager.getFont("Label.font");
		FontMetrics fm = component.getFontMetrics(font);
		StringBuilder result = new StringBuilder();
		for (String paragraph : text.split("\n", -1)) {
			if (result.length() > 0) {
				result.append('\n');
			}
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (fm.stringWidth(candidate) <= maxWidth) {
					line.setLength(0);
					line.append(candidate);
					continue;
				}
				if (line.length() > 0) {
					result.append(line).append('\n');
					line.setLength(0);
				}
				// cut a word too wide for one line
				while (word.length() > 1 && fm.stringWidth(word) > maxWidth) {
					int end = word.length() - 1;
					while (end > 1 && fm.stringWidth(word.substring(0, end)) > maxWidth) {
						end--;
					}
					result.append(word, 0, end).append('\n');
					word = word.substring(end);
				}
				line.append(word);
			}
			result.append(line);
		}
		return result.toString();
	}
}
