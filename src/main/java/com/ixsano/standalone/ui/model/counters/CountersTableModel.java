package com.ixsano.standalone.ui.model.counters;

import com.ixsano.standalone.ui.model.CountingOptions;

import javax.swing.table.TableModel;

/**
*
* TableModel for counters.
*
* Companion with a JTable.
* Enabled with counting options before a counting
* and disabled afterwards.
*
*/
public interface CountersTableModel extends TableModel{

 public void fireTableStructureChanged();

  /**
   * Starts accepting counts for a run sized by these options; disable stops accepting them.
   */
  public void enable(CountingOptions opts);

  public void disable();


}
