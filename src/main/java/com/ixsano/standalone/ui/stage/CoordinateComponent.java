/*
 * A panel of labelled text fields, one each for the X and Y properties of a LocationBean, bound to
 * the bean through the given BindingGroup. The bean's values include an image margin that the
 * fields hide. For both X and Y the converter subtracts imageMargin.x on the way to a field and
 * adds it back on the way to the bean, and it shows the undefined value -1 as 0. An optional
 * VisibilityBean switches the panel and its fields between enabled and disabled.
 */
package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class CoordinateComponent extends JPanel
{
	private static final long serialVersionUID = -272909681147500955L;
	private VisibilityBean m_visibility = null;
	private LocationBean locationBean = null;
	
	private boolean editable = true;
	
	/**
	 * The order X, then Y ties each property to the field at the same position, which
	 * getXFieldValue and getYFieldValue read as index 0 and 1.
	 */
	private List<Property<LocationBean>> propertiesList = new ArrayList<Property<LocationBean>>();
    private List<JTextField> coordinateFields;
    
	public CoordinateComponent(LocationBean locationBean, final Point imageMargin, BindingGroup bindingGroup)
	{
		this(locationBean, imageMargin, true,bindingGroup);
	}

	public CoordinateComponent(LocationBean locationBean, final Point imageMargin, boolean editable, BindingGroup bindingGroup)
	{
		this.locationBean = locationBean;
		// This is assigned before createComponent, which applies it to every field.
		this.editable = editable;
		
		BindingBuilder bindingBuilder = bindingGroup.builder();
		
		propertiesList.add(LocationBean.X);
		propertiesList.add(LocationBean.Y);

		// The fields must exist before createComponent lays them out and before the bindings
		// attach to them.
		coordinateFields = new ArrayList<JTextField>();
		for (int i = 0; i < propertiesList.size(); i++)
		{
			coordinateFields.add(new JTextField(10));
		}
			
		createComponent();
		
		// With a null bean the fields are laid out but stay unbound.
		if (locationBean != null)
		{
			BindingConverter converter = new BindingConverter()
			{

				public Object convertToDest(Object sourceValue)
				{
					Integer source = (Integer)sourceValue;
					// -1 marks an undefined location
					if (source != -1)
						source = source - imageMargin.x;
					else
						source = 0;
					
					return source.toString();
				}

				public Object convertToSource(Object destValue) throws InvalidInputException
				{
					return new Integer(new Integer((String)destValue) + imageMargin.x);
				}
			};
			
			// The iterator advances in step with propertiesList, pairing X with the first field
			// and Y with the second.
			Iterator<JTextField> fieldIterator = coordinateFields.iterator();
			for (Property<LocationBean> property : propertiesList)
				bindingBuilder.linkTextField(locationBean, property, fieldIterator.next(), true ).setConverter(converter);
		}
	}

	public VisibilityBean getVisibility()
	{
		return m_visibility;
	}
	
	public LocationBean getLocationBean()
	{
		return locationBean;
	}

	/**
	 * Horizontally, each row is a label, a related gap and a field fixed at its preferred width.
	 * Vertically, the rows stack with label and field aligned on their baselines.
	 */
	public void createComponent()
	{
        List<JLabel> labels = new ArrayList<JLabel>();
        for (Property<LocationBean> property : propertiesList)
           labels.add(new JLabel(property.getName()));

        // Use GroupLayout to position components
       
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);

        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        Iterator<JTextField> fieldIt = coordinateFields.iterator();
        for (JLabel label : labels) {
            hGroup.addGroup(layout.createSequentialGroup()
                .addComponent(label)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fieldIt.next(), GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        layout.setHorizontalGroup(hGroup);

        int i = 0;
        GroupLayout.SequentialGroup vSequence = layout.createSequentialGroup();
        for (JLabel label : labels) {
            vSequence.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(label)
                .addComponent(coordinateFields.get(i++), GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(vSequence);
        layout.setVerticalGroup(vGroup);
        for (JTextField field : coordinateFields){
        	field.setEditable(editable);
        }
		
	}

	/**
	 * A new listener is added on every call. The panel's enabled state then follows isVisible on
	 * each property change.
	 */
	public void setVisibility(VisibilityBean visibilityBean)
	{
		m_visibility = visibilityBean;
		m_visibility.addPropertyListener(VisibilityBean.class, new PropertyListener<VisibilityBean>()
		{
			public void propertyChanged(PropertyEvent<VisibilityBean> event)
			{
				boolean componentIsEnable = m_visibility.isVisible();
				setEnabled(componentIsEnable);
				
				repaint();
			}
		});

	}
		
	/**
	 * Only direct children are switched. Each JTextField thus follows the panel, so a hidden
	 * location greys out its fields.
	 */
	public void setEnabled(boolean enabled)
	{
	
		super.setEnabled(enabled);
		
		Component[] aComp = getComponents();
		
		for (Component component : aComp)
			component.setEnabled(enabled);
		
	}
    /**
     * Parses the field's current text as shown, without the margin added back, and throws
     * NumberFormatException for text that is not an integer.
     */
    public int getXFieldValue(){
    	return Integer.parseInt(coordinateFields.get(0).getText());
    }
    public int getYFieldValue(){
    	return Integer.parseInt(coordinateFields.get(1).getText());
    }

}
