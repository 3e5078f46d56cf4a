/*
 * Builds one StageSpectroInitItem per entry of Stage.getInitPropertiesMap, in that map's order.
 * Each item pairs an axis position property with its init property, a limits validator and the
 * shared StageConverter. refreshValues copies each stored init value onto the live position of the
 * same stage.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.validators.StageLimitsValidator;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.stage.StageConverter;
import com.ixsano.standalone.ui.stage.StageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data model for the stage init settings
 */
public class StageInitModel implements StageSpectroInitModel<Stage> {

   private final StageConverter converter = StageConverter.getInstance();
   private final List<StageSpectroInitItem<Stage>> itemList = new ArrayList<StageSpectroInitItem<Stage>>();
   private final Stage stage;
   
   @SuppressWarnings("unchecked")
   public StageInitModel(MicroProbe microProbe) {
         
       stage = microProbe.getStage();
      
      Map<Property<?>, Property<?>> propertiesMap = Stage.getInitPropertiesMap();
      
      for(Map.Entry<Property<?>, Property<?>> entry : propertiesMap.entrySet()) {
         
         // The position property's name, for example "X", becomes "x" and must match a
         // Config.StageAxis constant. Otherwise valueOf throws IllegalArgumentException and
         // construction fails. The same name is the item's display name.
         String associatedPropertyName = entry.getValue().getName();
         
         // create stage spectro init item
         
         StageSpectroInitItem<Stage> stageInitItem = new StageSpectroInitItem<Stage>(stage, (Property<Stage>) entry.getKey(),
               (Property<Stage>) entry.getValue(),
               new StageLimitsValidator( Config.StageAxis.valueOf( associatedPropertyName.toLowerCase() ), stage ), converter, associatedPropertyName);
         
         itemList.add(stageInitItem);
      }
      
   }

   
   public BindingConverter getConverter() {
      return this.converter;
   }

   
   @Override
   public List<StageSpectroInitItem<Stage>> getItemList() {
      // Returns the model's own list, so a caller's changes alter the items that refreshValues
      // walks.
      return this.itemList;
   }
    
    /**
    * {@inheritDoc}
    */
   @Override
   public String getTitle() {
      return "Init Stage";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getBorderTitle() {
      return "Stage coordinates";
   }
   
   
   @Override
   public void refreshValues() {
      
      for(StageSpectroInitItem<Stage> item : itemList) {
         // An init value that was never set is null, and this copies null onto the live position.
         item.getProperty().setValue(stage, item.getInitValueProperty().getValue(stage));
      }
   
   }

   
   @Override
   public String getUnitName() {
       return StageUtils.getStageDisplayUnitName();
   }
   
}
