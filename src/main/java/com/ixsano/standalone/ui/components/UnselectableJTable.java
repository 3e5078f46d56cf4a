package com.ixsano.standalone.ui.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A {@link JTable} allowing only row selection, where releasing the mouse
 * on the selected row clears the selection.
 */
public class UnselectableJTable extends JTable {
	private static final long serialVersionUID = 7597257371411731533L;
	
	/**
	 * -1 means no row is remembered as selected.
	 */
	private int selectedRow = -1;
	
	
	/**
	 * Constructs a new default {@code UnselectableJTable}.
	 */
	public UnselectableJTable() {
		// The calls go through super because the overridden setters here ignore their argument.
		super.setCellSelectionEnabled(false);
		super.setColumnSelectionAllowed(false);
		super.setRowSelectionAllowed(true);
		addMouseListener();
	}
	
	/**
	 * Constructs a {@code UnselectableJTable} that is initialised with
	 * {@code tableModel} as the data model, a default column model, and a default
	 * selection model.
	 * 
	 * @param tableModel the data model for the table
	 */
	public UnselectableJTable(TableModel tableModel) {
		super(tableModel);
		addMouseListener();
	}
	
	/**
	 * Adds the listener clearing the selection when the selected row is clicked again.
	 */
	private void addMouseListener() {
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				// rowAtPoint gives -1 below the last row. If nothing is remembered, a release
				// there counts as a match and clears the selection.
				int row = UnselectableJTable.this.rowAtPoint(event.getPoint());
				
				// Tracking uses mouse release positions only, so selection changes made with the
				// keyboard are not seen here.
				if (row == selectedRow) {
					UnselectableJTable.this.clearSelection();
					selectedRow = -1;
				} else
					selectedRow = row;
			}
		});
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#setCellSelectionEnabled(boolean)
	 */
	@Override
	public final void setCellSelectionEnabled(boolean cellSelectionEnabled) {
		// Method is declared final to prevent override.
		// Forbidden to change the monoselect state of this component.
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#setColumnSelectionAllowed(boolean)
	 */
	@Override
	public final void setColumnSelectionAllowed(boolean columnSelectionAllowed) {
		// Method is declared final to prevent override.
		// Forbidden to change the monoselect state of this component.
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#setRowSelectionAllowed(boolean)
	 */
	@Override
	public final void setRowSelectionAllowed(boolean rowSelectionAllowed) {
		// Method is declared final to prevent override.
		// Forbidden to change the monoselect state of this component.
		super.setRowSelectionAllowed(true);
	}
}
