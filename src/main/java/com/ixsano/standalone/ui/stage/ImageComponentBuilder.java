/*
 * Stand-alone demo that shows a red and a blue cross in a frame and binds the blue cross's X and Y
 * to two text fields. Each cross is placed by its own paint from its LocationBean, and the
 * converters map the bean's Integer values to field text and back.
 */
package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.InvalidInputException;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;

public class ImageComponentBuilder {

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        
        // Each bean starts at (-1,-1), so with a 100x100 size the first paint places the cross at
        // (-51,-51), centred just off the pane's top-left corner.
        LocationBean locationRed = new LocationBean();
        LocationComponent redComp = new LocationComponent(locationRed);
        // JLayeredPane has no layout manager, so every child needs an explicit size; this 100x100
        // overrides the 40x40 preferred size.
        redComp.setSize(100, 100);

        LocationBean locationBlue = new LocationBean();
        LocationComponent blueComp = new LocationComponent(locationBlue);
        blueComp.setColor(Color.BLUE);
        blueComp.setSize(100, 100);
        JLayeredPane layeredPane = new JLayeredPane();
        
        JTextField fieldX = new JTextField("");
        fieldX.setSize(100, 20);
        fieldX.setOpaque(false);
        BindingGroup bindingGroup = new BindingGroup();
        BindingBuilder bindingBuilder = bindingGroup.builder();
        // The converters cast without checks: the bean side must be an Integer and the field side
        // a String.
        bindingBuilder.linkTextField(locationBlue, LocationBean.X, fieldX, false).setConverter(new BindingConverter(){
            public Object convertToDest(Object sourceValue) {
                return ((Integer)sourceValue).toString();
            }
            public Object convertToSource(Object destValue) throws InvalidInputException {
              return new Integer((String)destValue);
            }
          });

        JTextField fieldY = new JTextField("");
        fieldY.setSize(100, 20);
        fieldY.setOpaque(false);
        bindingBuilder.linkTextField(locationBlue, LocationBean.Y, fieldY, false).setConverter(new BindingConverter(){
        public Object convertToDest(Object sourceValue) {
          return ((Integer)sourceValue).toString();
         }
        public Object convertToSource(Object destValue) throws InvalidInputException {
          return new Integer((String)destValue);
         }
        });
        
        bindingGroup.bindAll();

        frame.setContentPane(layeredPane);
        layeredPane.add(redComp, JLayeredPane.DEFAULT_LAYER);
        // Higher layers paint above lower ones: the blue cross over the red one, and both text
        // fields over both crosses.
        layeredPane.add(blueComp, JLayeredPane.PALETTE_LAYER);
        layeredPane.add(fieldX, JLayeredPane.DRAG_LAYER);
        layeredPane.add(fieldY, JLayeredPane.DRAG_LAYER);
        // fieldX keeps the default (0,0) location; fieldY sits directly below it, offset by its
        // 20-pixel height.
        fieldY.setLocation(0, 20);
        
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(100, 100);
        frame.setVisible(true);

    }
}
