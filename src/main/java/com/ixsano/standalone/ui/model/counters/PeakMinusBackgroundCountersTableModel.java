package com.ixsano.standalone.ui.model.counters;

import com.ixsano.standalone.ui.model.CountingOptions;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
*
* TableModel for peak minus background counters.
*
* Companion with a JTable.
* Holds counts in a matrix
* according to number of counts
* (position, peak, mean background, peak minus background)
*
* Has a specific column for relative background counts
* (ie. (Peak - mean Background) / mean Background)
*
* The matrix is private.
* It is accessed only by JTable while user display the table (see getXXXX).
*
* Listens for counts from spectrometer proxies
* (with help of Java listener pattern) and refreshes
* the JTable (with help of JTableModel)
*
*/
public class PeakMinusBackgroundCountersTableModel extends AbstractCountersTableModel {

  /**
   * Count notifications are ignored until enable is called and again after disable.
   */
  private boolean disabled=true;
  private int numberOfRows=0;
  private int maxNumberOfRows=0;
  /**
   * For each extern id, the number of rows already received, which is also the next row for that
   * id.
   */
  private HashMap<String, Integer> mapNumberRowPerColumn=new HashMap<String, Integer>();
  /**
   * counts holds the POS, PK, BG and PKBG columns; REL is kept in relativeCounts. Both are sized
   * by enable, and a null cell means that value has not arrived yet.
   */
  private Double[][] counts;
  private Double relativeCounts[];
  private static final Log logger = LogFactory.getLog(PeakMinusBackgroundCountersTableModel.class);

  private final String[] columnNames = {
    "Pos",
    "Pk",
    "Bg",
    "Pk-Bg",
    "Pk-Bg/Bg"
  };

  private final int numberOfColumns=columnNames.length;

  private final int POS=0;
  private final int PK=1;
  private final int BG=2;
  private final int PKBG=3;
  private final int REL=4;

  abstract class CountingProcess{
    abstract public void process(int row, Map<String, String> map);
  };

  public PeakMinusBackgroundCountersTableModel(final MicroProbe microProbe, final CountingOptions countingOptions) {

    // Maps the count type taken from the extern id (PEAK, BG1, BG2) to the routine that updates
    // its row.
    final Map<String, CountingProcess> processMap=new HashMap<String, CountingProcess>();

    NotificationManager.getNotificationManager().addSpectroMeterListener(new SpectroMeterListener() {
        public void message(Id id, int index, Map<String, String> valueMap){
          if(disabled){
            return;
          }
          switch(id){
            case READ_AVERAGE_COUNT:
              {
                String externId=valueMap.get("EXTERN_ID");
                if(externId!=null && parseExternId(externId)){
              int row=getRowFromExternId(externId);
              // Counts beyond the repeat count given to enable have no row and are dropped.
              if(row>=maxNumberOfRows){
                logger.warn("Peak Counting: too many counts for spectro "+index+", discarded");
                    return;
              }
              long count=Long.parseLong(valueMap.get("COUNT"));
              final String countType=getCountTypeFromExternId(externId);
              CountingProcess countingProcess=processMap.get(countType);
              if(countingProcess!=null){
                countingProcess.process(row, valueMap);
              }
              // A new row needs a full data change so the table grows; an existing row only needs
              // repainting.
              if(row>=numberOfRows){
                  numberOfRows=row+1;
                  fireTableDataChanged();
                } else {
                  fireTableRowsUpdated(row, row);
                }
            try {
                // Spectrometer index is 1-based here.
                microProbe.getSpectrometerList().get(index-1).setCounter(count);
            } catch (Exception e) {
                logger.error("Error while setting the counter value for spectrometer " + (index-1) + ": ", e);
            }
                } else{
            logger.warn("Peak-Background Counting: no external id, discarded");
                }
              }
              break;
            case STOP_COUNTER:
              fireCountingRunningChanged();
              break;
          }
        }
        public void message(Id id, Map<String, String> valueMap){
          logger.warn("Peak-Background Counting: no spectro, discarded");
        }
    });

    processMap.put("PEAK",
      new CountingProcess(){
        public void process(int row, Map<String , String> valueMap){
          double position= Long.parseLong(valueMap.get("POSITION"));
           String cps = valueMap.get("CORRECTED_CPS");
          // A missing CORRECTED_CPS is taken as 0.
          double correctedCps=cps!=null?Double.parseDouble(cps):0.;
          setValueAt(position, row, POS);
          setValueAt(correctedCps, row, PK);
          // Pk-Bg and the ratio need a background. If the background arrives later, the background
          // routine fills them instead. The ratio is 0 when the background is 0, which avoids
          // dividing by zero.
          if(counts[row][BG]!=null) {
            setValueAt(correctedCps-counts[row][BG], row, PKBG);
            double relativeCount= counts[row][BG]!=0.?(correctedCps-counts[row][BG])/counts[row][BG]:0.;
            setValueAt(relativeCount, row, REL);
            }
          }
    }
    );

    CountingProcess backgroundProcess=new CountingProcess(){
        public void process(int row, Map<String,String> valueMap){
          String cps = valueMap.get("CORRECTED_CPS");
          double correctedCps=cps!=null?Double.parseDouble(cps):0.;

          // BG1 and BG2 share this routine, and the second background is averaged with the first.
          // Example: 100 and 120 give 110; with a peak of 220, Pk-Bg is 110 and the ratio is 1.0.
          double meanBG = correctedCps;
          if(counts[row][BG]!=null) {
            meanBG=(counts[row][BG]+correctedCps)/2;
          }
          setValueAt(meanBG, row, BG);

          if( counts[row][PK]!=null) {
            setValueAt(counts[row][PK]-meanBG, row, PKBG);
            double relativeCount= meanBG!=0.?( counts[row][PK].doubleValue()-meanBG)/meanBG:0.;
            setValueAt(relativeCount, row, REL);
          }
        }
    };
    processMap.put("BG1", backgroundProcess);
    processMap.put("BG2", backgroundProcess);

  }

   /**
    * Resets the row count, sizes both arrays to the repeat count and renews the map, so row
    * numbering restarts at 0 for every id.
    */
   public void enable(CountingOptions opts){
     numberOfRows=0;
     maxNumberOfRows=opts.getRepeat();
     counts=new Double[maxNumberOfRows][numberOfColumns];
     relativeCounts=new Double[maxNumberOfRows];
     mapNumberRowPerColumn=new HashMap<String, Integer>();
    disabled=false;
  }


  private boolean parseExternId(final String externId){
    boolean ok=externId.startsWith("PEAK_BACKGROUND_COUNTING_");
    return ok && getCountTypeFromExternId(externId)!=null;
  }

  /**
   * The type is the segment between the last two underscores, e.g.
   * "PEAK_BACKGROUND_COUNTING_BG1_0" gives "BG1".
   */
  private String getCountTypeFromExternId(String externId){
    int pos2=externId.lastIndexOf('_');
    String numberVal=externId.substring(pos2+1);
    if(numberVal==null){
      return null;
    }
    int pos1=externId.substring(0, pos2).lastIndexOf('_');
    return externId.substring(pos1+1, pos2);
  }
  /**
   * Each call takes the next row for that id: the first call gives 0, the next gives 1, and so on.
   */
  private int getRowFromExternId(String externId){
    Integer row=mapNumberRowPerColumn.get(externId);
    if(row==null){
      row=0;
    }
    mapNumberRowPerColumn.put(externId, row+1);
    return row;
  }

  /**
  *
  * Get column class.
  *
  * @param columnIndex index of column
  * @return class of column
  */
  public Class<?> getColumnClass(final int columnIndex) {
      return columnIndex!=REL ? Double.class : Double.class;
  }

  /**
  *
  * Get number of columns.
  *
  * @return number of columns
  */
  public int getColumnCount() {
    return columnNames.length;
  }

  /**
  *
  * Get name of column.
  *
  * @param columnIndex index of column
  * @return name of column
  */
  public String getColumnName(int columnIndex) {
    return columnNames[ columnIndex % columnNames.length ];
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
    // REL is read from its own array. Rows past the arrays give -1.
    if(columnIndex==REL&&rowIndex<relativeCounts.length) {
     return relativeCounts[rowIndex];
    }
    if(rowIndex<counts.length) {
       return counts[rowIndex][columnIndex];
    }
      return new Double(-1);
  }

  /**
   * Set value at cell.
   * Does not refresh the JTable;
   * the caller takes care of it.
   *
   * @param value the value
  * @param rowIndex row of value
  * @param columnIndex column of value
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // Values must be Double, or the cast throws. Unknown columns are ignored.
    switch(columnIndex){
      case POS:
       counts[rowIndex][columnIndex]=(Double)value;
        break;
      case PK:
         counts[rowIndex][columnIndex]=(Double)value;
        break;
      case BG:
         counts[rowIndex][columnIndex]=(Double)value;
        break;
      case PKBG:
         counts[rowIndex][columnIndex]=(Double)value;
        break;
      case REL:
        relativeCounts[rowIndex]=(Double)value;
        break;
    }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
  }

  public void disable(){
    disabled=true;
  }
 }
