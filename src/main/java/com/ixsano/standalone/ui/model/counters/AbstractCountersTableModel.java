/*
 * Base for counter table models. It keeps a list of ChangeListeners and, when a subclass calls
 * fireCountingRunningChanged, sends each of them a ChangeEvent whose source is the countingRunning
 * flag.
 */
package com.ixsano.standalone.ui.model.counters;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
*
* Base TableModel for counters.
*
* Companion with a JTable.
* Notifies registered change listeners
* when the counting state changes.
*
*/
public abstract  class AbstractCountersTableModel extends AbstractTableModel implements CountersTableModel {

   	private static final long serialVersionUID = 1726631687646339485L;

    private List<ChangeListener> changeListenersList = new ArrayList<ChangeListener>();

  private boolean countingRunning = false;

  public void addChangeListener(ChangeListener changeListener) {
      changeListenersList.add(changeListener);
  }

  public void removeChangeListener(ChangeListener changeListener) {
          changeListenersList.remove(changeListener);
      }

  protected void fireCountingRunningChanged(){
      // Listeners are called one after another on the calling thread, in the order they were
      // added. A listener that was added twice is notified twice.
      ChangeEvent event=new ChangeEvent(countingRunning);
      for(ChangeListener listener : changeListenersList){
          listener.stateChanged(event);
      }
  }
}
