package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.Validator;

/**
 * Represents an individual component item that applies to the spec init modes (
 * basically label, entry/editor, inits).
 */
public class StageSpectroInitItem<A extends AbstractBean> {

    private final String propertyName;
    private final Property<A> property;
    private final Property<A> initValueProperty;
    private final Validator validator;
    private final BindingConverter converter;
    /**
     * The bean that property and initValueProperty are read from and written to.
     */
    private final A source;

    /**
     * Constructor
     */
    public StageSpectroInitItem(A source, Property<A> property, Validator validator, BindingConverter converter ) {
        // With no display name, getPropertyName falls back to the property's own name.
        this(source, property, validator, converter, null);
    }

    /**
     * Constructor - contains property name for display instead of the automatic property name
     * @param source
     * @param property
     * @param validator
     * @param propertyName
     */
    public StageSpectroInitItem(A source, Property<A> property, Validator validator, BindingConverter converter, String propertyName) {
        // Items built here have no init value property, so getInitValueProperty returns null.
        this(source, property, null, validator, converter,  propertyName);
    }
    
    /**
     * Full constructor
     * @param source
     * @param property
     * @param initValueProperty
     * @param validator
     * @param propertyName
     */
    public StageSpectroInitItem(A source, Property<A> property, Property<A> initValueProperty, Validator validator, BindingConverter converter, String propertyName) {
        // initValueProperty holds the saved value that a model's refreshValues may copy onto
        // property. It may be null.
        this.property = property;
        this.validator = validator;
        this.source = source;
        this.converter = converter;
        this.propertyName = propertyName;
        this.initValueProperty = initValueProperty;
    }

    /**
     * Access the source of this item ... the model instance
     * @return
     */
    public A getSource() {
        return this.source;
    }

    /**
     * Access the property related to this item
     * @return
     */
    public Property<A> getProperty() {
        return this.property;
    }
    
    /**
     * Access the initialized value property
     * @return
     */
    public Property<A> getInitValueProperty() {
       return this.initValueProperty;
    }

    /**
     * Access the name of the property
     * @return
     */
    public String getPropertyName() {
        // A non-null propertyName overrides the property's own name for display.
        return (this.propertyName != null) ? this.propertyName : this.property.getName();
    }

    /**
     * Access the validator of the item
     * @return
     */
    public Validator getValidator() {
        return this.validator;
    }

    /**
     * The converter
     * @return
     */
    public BindingConverter getConverter() {
        return this.converter;
    }
}
