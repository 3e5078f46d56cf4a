package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.model.MendeleievElement;
import com.ixsano.standalone.ui.model.MendeleievElements;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * The combobox model for the combo that displays the elements, filtered by
 * what the user typed.
 * 
 */
public class ElementsComboBoxModel extends DefaultComboBoxModel {
	/** The full list to display. */
	private static final List<MendeleievElement> elements = MendeleievElements
	  .getElementList();

	/**
	 * Creates a new element model containing the elements from the table.
	 */
	public ElementsComboBoxModel() {
		// Starts with every element, in the order of the static list.
		super(elements.toArray());
	}

	/**
	 * Only displays the elements starting with String <code>typed</code>, so,
	 * the String could be "a" and we would find "Ac", "Al" and so on. The
	 * first element of the list is always kept.
	 * 
	 * @param typed
	 *            What the user typed, or <code>null</code> for all elements
	 */
	void filterElements(String typed) {
		// Rebuilt from the full static list each time, so an earlier filter never narrows a later
		// one.
		removeAllElements();
		if (typed != null) {
			// Index 0 is kept whatever was typed. The rest are matched case-insensitively on the
			// symbol prefix, so empty text keeps every element. subList(1, ...) needs a non-empty
			// list.
			addElement(elements.get(0));
			for (MendeleievElement element : elements.subList(1, elements.size())) {
				if (element.getSymbol().toLowerCase().startsWith(
				  typed.toLowerCase())) {
					addElement(element);
				}
			}
		}
		else {
			for (MendeleievElement element : elements) {
				addElement(element);
			}
		}
		// notify that the combo box content has changed
		fireContentsChanged(this, 0, getSize());
	}
}
