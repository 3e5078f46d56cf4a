package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;

import java.util.List;

/**
 * Shared contract for init settings dialogs. Each item pairs a live property with its saved init
 * property, validator and converter.
 */
public interface StageSpectroInitModel<A extends AbstractBean> {

    /**
     * Access to all the items that apply to these spectro init modes
     * @return
     */
    List<StageSpectroInitItem<A>> getItemList();
    
    /**
     * Interface for model to specify title
     * @return
     */
    String getTitle();
    
    /**
     * Interface for model to specify border title
     * @return
     */
    String getBorderTitle();
    
    /**
     * Set all the initial "values" from saved init parameters
     */
    void refreshValues();
    
    /**
     * Return the unit name
     * @return
     */
    String getUnitName();
    
}
