package com.ixsano.standalone.ui.floating;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Interface to implement that will define the table model displayed in a table floating window.
 * 
 *
 */
interface FloatingWindowTableModel extends TableModel {

	/**
	 * Gets the renderer of the row given.
	 * @param row The row to get the renderer from.
	 * @return The renderer of the row. 
	 */
	DefaultTableCellRenderer getRenderer(int row);
}
