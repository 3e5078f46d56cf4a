package com.ixsano.standalone.ui.floating;

import com.ixsano.standalone.ui.resources.Icons;

import java.awt.Color;

/**
 * Enumeration of the specific types of floating windows available.
 * Each type of window has a model wrapping its specific display representation
 * (like its icon, its border color...).
 * 
 * 
 */
public enum FloatingWindowType {

	/**
	 * Window model for 'ERROR' messages. Its borders are red.
	 */
	ERROR(new DefaultFloatingWindowModel(Color.RED, Icons.erreur.getIcon().getImage())),
	
	/**
	 * Window model for formatted error messages. Its border are red. Messages are formatted.
	 */
	FORMATTED_ERROR(new FormattedErrorFloatingWindowModel(Color.RED, Icons.erreur.getIcon().getImage())),
	
	/**
	 * Floating window model for commands. Its border are blue.
	 */
	COMMANDS(new CommandsFloatingWindowModel(Color.BLUE, Icons.xm_sp_move.getIcon().getImage())),

	/**
	 * Floating window model for information messages. Its border are yellow and it has no icon.
	 */
	INFORMATION(new DefaultFloatingWindowModel(Color.YELLOW, null));

	/**
	 * The model wrapping content and color of the associated floating window type.
	 */
	private FloatingWindowModel model;
	
	/**
	 * Each constant builds its model once, so all uses of a type share one model and one inside
	 * component.
	 */
	private FloatingWindowType(FloatingWindowModel model) {
		this.model = model;
	}
	
	/**
	 * Gets the display model of a floating window of this type.
	 * @return The display model associated to the floating window type
	 */
	public FloatingWindowModel getModel() {
		// Returns the same instance on every call. The manager reads the size and moveability from
		// it.
		return model;
	}
}
