/*
 * Paints validation feedback in a transparent layer over a view. The painter first paints the
 * view, then draws message boxes for bindings in error (only while their target component has
 * focus) and for components that validators report in error (regardless of focus). Any message of
 * type ERROR also gets an invalid icon at its component. The painter reads the shared
 * bindingGroups list on each paint, so groups added later show up on the next repaint. Listeners
 * on binding and validation groups call repaint whenever their error sets or focus change.
 */
package com.ixsano.standalone.ui.validation;

import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.layer.LayerComponent;
import com.ixsano.standalone.ui.layer.Painter;
import com.ixsano.standalone.ui.layer.PainterContext;
import com.ixsano.standalone.ui.util.UIResources;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidationLayer extends LayerComponent {
	private static final long serialVersionUID = 7385049371018128804L;
	private final static Log logger = LogFactory.getLog(ValidationLayer.class);
	
	private final List<BindingGroup> bindingGroups = new ArrayList<BindingGroup>();
		
	/**
	 * A null originalBindingGroup is ignored by addBindingGroup; the validationGroups array is
	 * read by the painter on every paint.
	 */
	public ValidationLayer(JComponent view, BindingGroup originalBindingGroup, ValidationGroup... validationGroups) {
		super(view, null);
		
		setOpaque(false);
		
		addBindingGroup(originalBindingGroup);
    	
    	class ValidationPainter implements Painter {
			private MessageToolTip toolTip;

    		public void paint(Graphics2D g2, PainterContext context) {
    			// The view is painted first so that messages and icons are drawn on top of it.
    			context.paint();
    			
    			for (BindingGroup bindingGroup : bindingGroups) {
		    		for (Iterator<? extends Binding<?, ?>> iterator = bindingGroup.getOnErrorBindings().iterator(); iterator.hasNext();) {
		    			Binding<?, ?> binding = iterator.next();
		    			Object dest = binding.getDest();
		    			// Bindings whose destination is not a JComponent have no position in the
		    			// layer and are skipped.
		    			if (dest instanceof JComponent) {
		    				paintErrors((JComponent)dest, new MessageInfo(binding.getErrorMessage()), true, g2, context);
		    			}
		    		}
    			}
	    		for (ValidationGroup valGroup : validationGroups) {
	    			for (ComponentValidator validator : valGroup.getOnErrorComponents()) {
	    				paintErrors(validator.getComponent(), validator.getMessageInfo(), false, g2, context);
	    			}
	    		}
    			
    		}
			public void paintErrors(JComponent component, MessageInfo errorMessage, boolean focusRequired, Graphics2D g2, PainterContext context) {
				// The point is computed outside the try block so that the icon can still be drawn
				// if the message box cannot be built.
				Point point = convertPointToLayerCoordinates(component);
				try {
					if (!focusRequired || component.hasFocus()) {
						toolTip = MessageToolTipsProxy.getMessageToolTipForComponent(component, g2, view, point, errorMessage);
						Rectangle messageZone = toolTip.getMessageZone();
						// Drawing is skipped when the message box lies outside the area being
						// repainted.
						if (messageZone.intersects(g2.getClipBounds())) {
							Paint p = g2.getPaint();
							if (toolTip.getGradientPaint() != null) {
								g2.setPaint(toolTip.getGradientPaint());
								g2.fillRect(messageZone.x, messageZone.y, messageZone.width, messageZone.height);
							}
							g2.setPaint(p);
							g2.setColor(toolTip.getForeground());
							int i = 0;
							for (String messagePart : toolTip.getMessageLines()) {
								g2.setFont(toolTip.getFont());
								g2.drawString(messagePart, messageZone.x+2, messageZone.y + g2.getFontMetrics().getHeight()*(i+1) - 2);
								i++;
							}
						}
					}
				} catch (MissingPaintInfoForComponentException e) {
					// The failure is logged at debug level only, and painting goes on to the icon.
					logger.debug("Failed to build error message panel: ", e);
				}
				
				// The icon is drawn whether or not the message box was drawn; with a height of 20
				// and top and bottom insets of 2, it sits at point.y+16.
				if (errorMessage.getType() == MessageToolTip.MessageType.ERROR)
					g2.drawImage(UIResources.getInvalidIcon(), point.x, point.y + component.getHeight() - component.getInsets().bottom-component.getInsets().top, null);
			}
    	}
		ValidationPainter painter = new ValidationPainter();
    	setPainter(painter);
		
    	for (ValidationGroup validationGroup : validationGroups) {
			validationGroup.addPropertyListener(ValidationGroup.ON_ERROR_COMPONENTS, new PropertyListener<ValidationGroup>() {

				public void propertyChanged(PropertyEvent<ValidationGroup> event) {
					ValidationLayer.this.repaint();					
				}});
    	}    		
	}
	/**
	 * Sums each ancestor's location up to this layer, so the component must be a descendant of the
	 * layer; a component at (5,3) inside a panel at (10,20) maps to (15,23).
	 */
	private Point convertPointToLayerCoordinates(JComponent component) {
		int x = 0;
		int y = 0;
		for (Component c = component; c != ValidationLayer.this; c = c.getParent()) {
			Point location = c.getLocation();
			x += location.x;
			y += location.y;
		}
		return new Point(x, y);
	}    	
	public void addBindingGroup(BindingGroup bindingGroup) {
		if (bindingGroup != null) {
			bindingGroups.add(bindingGroup);
			bindingGroup.addPropertyListener(BindingGroup.ON_ERROR_BINDINGS, new PropertyListener<BindingGroup>() {
		
				public void propertyChanged(PropertyEvent<BindingGroup> event) {
					repaint();					
				}});
			// A focus change must trigger a repaint because binding messages are shown only for
			// the focused component.
			bindingGroup.addPropertyListener(BindingGroup.FOCUS_BINDING, new PropertyListener<BindingGroup>() {
				
				public void propertyChanged(PropertyEvent<BindingGroup> event) {
					repaint();					
				}});
		}
	}
}
