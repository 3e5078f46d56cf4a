/*
 * Shows a table model in a floating window: the table sits in a non-opaque scroll pane without a
 * viewport border, and selection is turned off. Cell renderers are asked of the model by row, and
 * column widths are recomputed as shares of the table's width each time a column is fetched.
 * Content comes only from the table model, not from messages.
 */
package com.ixsano.standalone.ui.floating;

import com.ixsano.standalone.ui.components.WaitCursor;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Inside component of a floating window, containing a table in a scroll pane.
 * 
 * 
 */
class TableFloatingWindowInsideComponent implements FloatingWindowInsideComponent {
	
	private final JTable table;
	private final JScrollPane scrollPane;  
	
	/**
	 * Renderer for cells, displaying a busy icon.
	 */
	static class CellRenderer extends DefaultTableCellRenderer {
		public static final long serialVersionUID = 1;
		private final WaitCursor wCursor;
		
		public CellRenderer() {
			super();
			wCursor = new WaitCursor();
			wCursor.setMinimumSize(new Dimension(12, 12));
			// Started at construction, so the cursor animates as soon as the renderer exists.
			wCursor.startAnimation();
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Every cell gets the same animated cursor component, whatever its value, row or
			// column.
			return wCursor;
		}
	}
	
	public TableFloatingWindowInsideComponent(final FloatingWindowTableModel tableModel) {
		scrollPane = new JScrollPane();
		this.table = new JTable(tableModel) {
			private static final long serialVersionUID = 8900733242400876940L;

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// The column is ignored: all cells of a row share the renderer the model gives for
				// that row.
				return tableModel.getRenderer(row);
			}
		};  
		
		this.table.setColumnModel(new DefaultTableColumnModel() {
			private static final long serialVersionUID = 4472761148930188407L;

			@Override
			public TableColumn getColumn(int columnIndex) {
				// Returns null when the table has no columns. With several columns, columns 0, 1
				// and 2 take 28%, 45% and 27% of the table width, e.g. 112, 180 and 108 of 400
				// pixels, and later columns get 0. A lone column prefers the full width.
				if(TableFloatingWindowInsideComponent.this.table.getColumnCount() > 0) {
					TableColumn column = super.getColumn(columnIndex);
					if(TableFloatingWindowInsideComponent.this.table.getColumnCount() > 1) {
						int width;
						switch(columnIndex) {
							case 0:
								width = (int) (TableFloatingWindowInsideComponent.this.table.getWidth() * .28);
								break;
							case 1:
								width = (int) (TableFloatingWindowInsideComponent.this.table.getWidth() * .45);
								break;
							case 2:
								width = (int) (TableFloatingWindowInsideComponent.this.table.getWidth() * .27);
								break;
							default:
								width = 0;
								break;
						}
						column.setPreferredWidth(width);
						column.setWidth(width);
					}
					else {
						column.setPreferredWidth(TableFloatingWindowInsideComponent.this.table.getWidth());
					}
					
					return column;
				}
				else
					return null;
			}
		});
		// Runs after the custom column model is set, so the built columns go into it.
		this.table.createDefaultColumnsFromModel();
		// Disable the cell, column and row selection.
		this.table.setCellSelectionEnabled(false);
		this.table.setColumnSelectionAllowed(false);
		this.table.setRowSelectionAllowed(false);

		// Sets a JScrollbar if necessary
		scrollPane.setViewportView(table);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		scrollPane.getViewport().add(table);
		table.setOpaque(false);
		scrollPane.setOpaque(false);
	}
	
	@Override
	public JComponent getComponent() {
		return scrollPane;
	}

	@Override
	public void setMessage(FloatingWindowMessage message) {
	}
}
