package com.ixsano.standalone.ui.model.counters;

import com.ixsano.standalone.ui.model.CountingOptions;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Single-column table of the counts received for one spectro; a row is added each time a new count
 * index arrives.
 */
public class StatisticsCountersTableModel extends AbstractCountersTableModel {

	/**
	 * Starts disabled so that messages arriving before enable() are dropped; counts is only
	 * allocated by enable().
	 */
	private boolean disabled = true;
	private final CountingOptions countingOptions;

	private SpectroMeterName spectroMeterIndex;
	private HashMap<String, Integer> mapNumberRowPerColumn = new HashMap<String, Integer>();
	private final int numberOfColumns = 1;
	private int numberOfRows = 0;
	private int maxNumberOfRows = 0;
	private Long[] counts;

	private static final Log logger = LogFactory.getLog(StatisticsCountersTableModel.class);	

	public StatisticsCountersTableModel(final MicroProbe microProbe, final CountingOptions countingOptions) {
		super();
		this.countingOptions = countingOptions;

		NotificationManager.getNotificationManager().addSpectroMeterListener(new SpectroMeterListener() {			
			@Override
			public void message(Id id, int index, Map<String, String> valueMap) {
				// Messages are also ignored after disable(), until the next enable().
				if (disabled) { // Do not accept messages when disabled
					return;
				}

				switch (id) {
				case READ_AVERAGE_COUNT: // Reception of a count value
					// Retrieve external id
					String externId = valueMap.get("EXTERN_ID");			
					// Only ids with the ONE_SPECTRO_COUNTING_ prefix are accepted; COUNT is then
					// read and must parse as a long.
					if (externId == null || !parseExternId(externId)) {
						logger.warn("Statistics Counting: no external id, discarded");
					} else { // Right external Id
						// Retrieve received value
						long count = Long.parseLong(valueMap.get("COUNT"));	
						// Retrieve row index from extern id
						int row = getRowFromExternId(externId);
						// Add value in the correct cell
						if (row >= maxNumberOfRows) { // If there are too many counts
							// The row is past the repeat count given to enable(), so the counts
							// array has no slot for it.
							logger.warn("Statistics Counting: too many counts for spectro " + index + ", discarded");
							return; // Do not add the value to the model
						}
						setValueAt(count, row, 0);
						// The structure is refreshed only when the row count grows; later rows set
						// numberOfRows to row+1.
						if ( numberOfRows <= row) { // If a new count has been received
							numberOfRows=row+1;
							fireTableStructureChanged();	
						}
						// Refresh spectroMeter counter value 
						try {
							// The message index is base 1 and the spectrometer list is base 0; a
							// failure here is logged and the table value is kept.
							microProbe.getSpectrometerList().get(index-1).setCounter(count);
						} catch (Exception e) {
							logger.error("Error while setting the counter value for spectrometer " + (index-1) + ": ", e);								
						}
					}
					break;
				case STOP_COUNTER: // Statistics counting is over
					// The end of counting is reported only for the spectro selected in the
					// counting options, compared as a base 0 index.
					if( (index-1) == spectroMeterIndex.getIndex()) { // if valid spectro id
						fireCountingRunningChanged();
					}
					break;
				default:
				}			
			}
			@Override
			public void message(Id id, Map<String, String> valueMap) {
				// Not to be managed here
				logger.warn("Statistics Counting: no spectro, discarded");
			}
		});
	}

	@Override
	public void enable(CountingOptions countingOptions) {
		// The spectro comes from the options given to the constructor, while the repeat count
		// comes from the argument.
		spectroMeterIndex = this.countingOptions.getSpectroIndex();
		numberOfRows = 0;	//last one added
		maxNumberOfRows = countingOptions.getRepeat();
		counts = new Long[maxNumberOfRows];
		// The per-id row counters are reset so that row numbering restarts at 0 for this counting.
		mapNumberRowPerColumn = new HashMap<String, Integer>(); // to be compliant with spectro indications	
		disabled = false; // Ready to accept messages
	}

	private boolean parseExternId (String externId) { // For being accepted by the table model, the external Id must have the right format
		return externId.startsWith("ONE_SPECTRO_COUNTING_");
	}

	/**
	 * Returns 0, 1, 2... on successive calls with the same id, so the third count for an id goes
	 * to row 2.
	 */
	private int getRowFromExternId(String externId) {
		Integer row = mapNumberRowPerColumn.get(externId);
		if (row==null) {
			row = 0;
		}
		mapNumberRowPerColumn.put(externId, row+1);
		return row;
	}

	public Class<?> getColumnClass(int columnIndex) {
		return Long.class;
	}

	public int getColumnCount() {
		return numberOfColumns;
	}

	public String getColumnName(int columnIndex) {
		// Until a count arrives, the name is read from the options, because spectroMeterIndex is
		// null before the first enable().
		if (numberOfRows == 0) { // If no counting has been received yet for this model
			return countingOptions.getSpectroIndex().getName();
		} else { // Else
			return spectroMeterIndex.getName();
		}
	}

	public int getRowCount() {       
		return numberOfRows;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < counts.length) {
			return counts[rowIndex];
		}
		// Rows beyond the counts array show -1.
		return new Long(-1);
	}

	public void setValueAt(Long value, int rowIndex, int columnIndex) {
		// Writes outside the array are ignored.
		if (rowIndex < counts.length) {
			counts[rowIndex] = value;
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public void disable() {		
		disabled = true;		
	}	
}
