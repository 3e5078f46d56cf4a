package com.ixsano.standalone.ui.model.counters;

import com.ixsano.standalone.ui.model.CountingOptions;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
*
* TableModel for Statistics counters.
*
* Companion with a JTable.
* Holds counts in a matrix according to 
* number of counts and number of spectrometers
* (number of columns is based on number of
* spectrometer in MicroProbe).
*
* The matrix is private.
* It is accessed only by JTable while user display the table (see getXXXX).
*
* Listens for counts from spectrometer proxies
* (with help of Java listener pattern) and refreshes
* the JTable (with help of JTableModel)
*
*/
public class StatisticsAllCountersTableModel extends AbstractCountersTableModel {

  private boolean disabled=true;
  private final int numberOfColumns;
  /**
   * Next free row per column, keyed by the 0-based spectrometer index. enable must seed every
   * column with 0 before counts arrive.
   */
  private final HashMap<Integer, Integer> mapNumberRowPerColumn=new HashMap<Integer, Integer>();
  private int numberOfRows=0;
  private int maxNumberOfRows=0;
  private Long[][] counts;

  private static final Log logger = LogFactory.getLog(StatisticsAllCountersTableModel.class);

  public StatisticsAllCountersTableModel(final MicroProbe microProbe, final CountingOptions countingOptions) {

    // One column per spectrometer, fixed at construction.
    numberOfColumns=microProbe.getSpectrometerList().size();

    NotificationManager.getNotificationManager().addSpectroMeterListener(
    new SpectroMeterListener() {

        public void message(Id id, int index, Map<String, String> valueMap){
          if(disabled){
            return;
          }
          switch(id){
            case READ_AVERAGE_COUNT:
              {
                String externId=valueMap.get("EXTERN_ID");
                if(externId!=null && parseExternId(externId)){
          long count=Long.parseLong(valueMap.get("COUNT"));
          int col=index-1;
          int row=mapNumberRowPerColumn.get(col);
          // Counts beyond the repeat count given to enable are dropped.
          if(row>=maxNumberOfRows){
            logger.warn("Statistics Counting: too many counts for spectro "+index+", discarded");
                return;
          }
          setValueAt(count, row, col);
          mapNumberRowPerColumn.put(col, row+1);
          // A new row triggers a structure change; otherwise only the single cell is repainted.
          if(numberOfRows<=row) {
            numberOfRows=row+1;
              fireTableStructureChanged();
            } else {
              fireTableCellUpdated(row, col);
            }
            try {
              microProbe.getSpectrometerList().get(index-1).setCounter(count);
            } catch (Exception e) {
                logger.error("Error while setting the counter value for spectrometer " + (index-1) + ": ", e);
            }
                } else{
           logger.warn("Statistics Counting: no valid external id, discarded");
                }
              }
              break;
            case STOP_COUNTER:
              // Only the stop with index 0 reports the end of counting; per-spectrometer stops are
              // ignored.
              if(index==0)
                fireCountingRunningChanged();
              break;
          }
        }
        public void message(Id id, Map<String,String> valueMap){
          logger.warn("Statistics Counting: no spectro, discarded");
        }
    });
  }

   public void enable(CountingOptions opts){
     numberOfRows=0;
     maxNumberOfRows=opts.getRepeat();
     for(int i=0;i<numberOfColumns;i++){
       mapNumberRowPerColumn.put(i, 0);
     }
     counts=new Long[maxNumberOfRows][numberOfColumns];
    disabled=false;
  }

  private boolean parseExternId(final String externId){
    // Only the prefix is checked; the rest of the id is not used.
    boolean ok=externId.startsWith("ALL_SPECTRO_COUNTING_");
    return ok;
  }

  /**
  *
  * Get column class.
  *
  * @param columnIndex index of column
  * @return class of column
  */
  public Class<?> getColumnClass(final int columnIndex) {
      return Long.class;
  }

  /**
  *
  * Get number of columns.
  *
  * @return number of columns
  */
  public int getColumnCount() {
    return numberOfColumns;
  }

  /**
  *
  * Get name of column.
  *
  * @param columnIndex index of column
  * @return name of column
  */
  public String getColumnName(int columnIndex) {
    return SpectroMeterName.convertToName(columnIndex);
  }

  /**
  *
  * Get number of rows.
  *
  * @return number of rows
  */
  public int getRowCount() {
      return numberOfRows;
  }

  /**
  *
  * Get value at cell.
  *
  * @param rowIndex row coordinate
  * @param columnIndex column coordinate
  * @return value at cell
  */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Rows past the array give -1.
    if(rowIndex<counts.length) {
       return counts[rowIndex][columnIndex];
    }
      return new Long(-1);
  }

  /**
   * Set value at cell.
   * 
   * @param value the value
  * @param rowIndex row of value
  * @param columnIndex column of value
   */
  public void setValueAt(Long value, int rowIndex, int columnIndex) {
    // Writes past the array are ignored.
    if(rowIndex<counts.length) {
      counts[rowIndex][columnIndex]=value;
    }
  }
  
  public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
  }

  public void disable(){
    disabled=true;
  }
 }
