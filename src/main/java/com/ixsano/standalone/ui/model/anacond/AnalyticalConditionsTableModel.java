/*
 * Swing table model that lists the analytical conditions a search service returns for one element
 * and accelerating voltage, one row per condition, with spectrometer, X-ray line, position and
 * crystal columns. setSearchValues replaces the rows and records an error message that is exposed
 * as the header text when the table is empty. Cell rendering and createCommands both look up
 * spectrometers in the MicroProbe, so setMicroProbe must be called before either is used.
 * createCommands turns a chosen row into a spectrometer move, plus a crystal change when needed.
 */
package com.ixsano.standalone.ui.model.anacond;

import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.components.NoValueAbleTableModel;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MendeleievElement;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.crystal.Crystals;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.standalone.ui.model.spectro.SpectroUtils;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.AnalyticalConditions;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.tuple.Tuple;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnalyticalConditionsTableModel extends NoValueAbleTableModel {

    /**
     * Rows in the order the search service returned them; setSearchValues clears and refills this
     * list.
     */
    private List<AnalyticalConditions> analyticalConditionsList = new ArrayList<AnalyticalConditions>();
    /**
     * Resource keys, matched by index with columnNames, which holds the fallback header used when
     * no localized text exists.
     */
    private final static  ArrayList<String> columnKeys = new ArrayList<String>(4);
    private final static ArrayList<String> columnNames = new ArrayList<String>(4);
    private MicroProbe microProbe;
    private static final Log logger = LogFactory.getLog(AnalyticalConditionsTableModel.class);
    /**
     * Message from the last failed search; reset to null at the start of every search.
     */
    private String error;


    static{
         columnKeys.add("spectro.header");
         columnKeys.add("line.header");
         columnKeys.add("position.header");
         columnKeys.add("crystal.header");
         columnNames.add("Spectrometer");
          columnNames.add("Line");
          // Built once when the class loads, so the unit shown here is the one reported at that
          // time.
          columnNames.add("Position (" + SpectroUtils.getSpectroDisplayUnitName() +  ")");
          columnNames.add("Crystal");

    }

    /**
     * Matches the four entries in columnKeys and columnNames.
     */
    public int getColumnCountWhenNotEmpty() {
        return 4;
    }
    @Override
    public int getRowCount() {
        if(analyticalConditionsList ==null || analyticalConditionsList.isEmpty()){
            return 0;
        }
        return analyticalConditionsList.size();
    }

    @Override
    public String getValueAt(int rowIndex, int columnIndex) {
      // A row past the end, or any row in an empty list, yields null instead of an exception.
      if(rowIndex  >= analyticalConditionsList.size() || analyticalConditionsList.size() <=0)
          return null;

      AnalyticalConditions analyticalCondition = analyticalConditionsList.get(rowIndex);
      switch (columnIndex){
          case 0 :
        // Spectro counterbase =1 whereas spectro list base =0
              return analyticalCondition.getSpectroNumberBase1().toString();
          case 1:
              return Crystals.getXRayLine(analyticalCondition.getXrayLine()).toString();
          case 2:
              // The unit is read from Config on every call, so a changed display unit is used on
              // the next repaint.
              return SpectroMeterPosition.convertToString(analyticalCondition.getSpectroPosition(),Config.getConfig().getSpectroMeterDisplayedUnit());
          case 3:
              return getXtalValueAndAvailability(analyticalCondition);
          default:
              return "";
      }
    }

    /**
     * Returns false for a row past the end; otherwise reports whether the row's X-ray line is an
     * alpha line.
     */
    public boolean isAlpha(int rowIndex) {
        if(rowIndex  >= analyticalConditionsList.size() || analyticalConditionsList.size() <=0)
            return false;
        Crystals.XRayLine ray=Crystals.getXRayLine( analyticalConditionsList.get(rowIndex).getXrayLine());
       return ray.isAlpha();
    }

    /**
     * Appends " *" when the condition's crystal is the one mounted on its spectrometer. For
     * example, a condition on spectrometer 2 is compared with list index 1, and a match on crystal
     * X shows "X *".
     */
    private String getXtalValueAndAvailability(AnalyticalConditions analyticalCondition) {
        String xTalName = analyticalCondition.getXtal();
        if(xTalName.equals(microProbe.getSpectrometerList().get(analyticalCondition.getSpectroNumberBase1()-1).getCrystal().getName())){
            return xTalName + " *";
        }
        else {
            return xTalName;
        }
    }

    public void setMicroProbe(MicroProbe microProbe) {
        this.microProbe = microProbe;
    }

    /**
     * Uses the localized text when LanguageHelper finds the key, otherwise the English fallback at
     * the same index.
     */
    public String getColumnNameWhenNotEmpty(int columnIndex) {
        String columnName = LanguageHelper.getInstance().getResource(this, columnKeys.get(columnIndex));
        if(columnName != null)
            return columnName;
        return columnNames.get(columnIndex);
    }

    /**
     * The list and the error are cleared first, so a failed search leaves an empty table that
     * shows the stored error. Every failure is logged, stored and rethrown as a
     * CommoreExecutionException. The finally block refreshes the table on success and on failure.
     */
    public void setSearchValues(MendeleievElement element, Double accVol) throws CommoreExecutionException {
        analyticalConditionsList.clear();
        error = null;
        try {
            List<Tuple> tupleList = new ArrayList<Tuple>();
            // The service fills tupleList, and each tuple becomes one row.
            ServiceAccess.getSearch().getAllAnalyticalConditions(element.getNumber(),accVol, tupleList);
            for(Tuple t : tupleList){
                AnalyticalConditions analyticalCondition = new AnalyticalConditions(t);
               analyticalConditionsList.add(analyticalCondition);
            }
        } catch (CommoreInternalException e) {
            logger.error("Exception while retrieving analytical conditions from Commore: " +  e);
            setError("Communication reset by peer.");
            throw new CommoreExecutionException("Communication reset by peer.");
        }
        catch (CommoreExecutionException e) {
            logger.error("Exception while retrieving analytical conditions from Commore: " +  e);
            setError("No available information for element " + element.getSymbol()+ " and accelerating voltage " + accVol);
            throw new CommoreExecutionException("No available information for element " + element.getSymbol()+ " and accelerating voltage " + accVol);
        }
        catch (Exception e){
            logger.error("Exception while retrieving analytical conditions from Commore: " + e);
            setError("An error occured");
            throw new CommoreExecutionException("An error occured");
        }
        finally{
            fireTableStructureChanged();
        }
    }

    /**
     * selectedConditionNumber must be a valid row index. The list always holds the move command,
     * followed by a crystal change only when the required crystal differs from the mounted one.
     */
    public List<Command> createCommands(int selectedConditionNumber) {
       AnalyticalConditions analyticalCondition = analyticalConditionsList.get(selectedConditionNumber);
        int selectedSpectroIndex = analyticalCondition.getSpectroNumberBase1();
        // The position is cut to an int value, then widened to long for SpectroMeterPosition.
        long position = analyticalCondition.getSpectroPosition().intValue();
        SpectroMeterPosition spectroMeterPosition = new SpectroMeterPosition(position,Config.getConfig().getSpectroMeterDisplayedUnit());
        List<Command> commandList = new ArrayList<Command>();
        // Spectrometer numbers start at 1 and the list starts at 0, so spectrometer 3 is at index
        // 2.
        SpectroMeter spectroToMove = microProbe.getSpectrometerList().get(selectedSpectroIndex-1);
        commandList.add(CommandHelper.createOneSpectroMove(spectroToMove,spectroMeterPosition));
        Crystal crystal = Crystals.getCrystal(analyticalCondition.getXtal());
        if(!crystal.equals(spectroToMove.getCrystal())){
            commandList.add(CommandHelper.createOneXtalChange(spectroToMove,crystal));
        }
               return commandList;
    }

    private void setError(String error){
        this.error = error;
    }

    protected String getColumnHeaderWhenEmpty() {
        return error;
    }

    protected boolean isEmpty() {
       return analyticalConditionsList.isEmpty();
    }
}
