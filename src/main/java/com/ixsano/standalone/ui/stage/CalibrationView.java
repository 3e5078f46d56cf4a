package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.model.CalibrationDataModel;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.validation.ValidationLayer;
import com.ixsano.standalone.ui.view.wizard.StageWizard;
import com.ixsano.standalone.ui.view.wizard.StageWizard.WizardPageName;
import com.ixsano.standalone.ui.view.wizard.WizardPage;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.ImageData;
import com.ixsano.xmas.xm_lib.ImageDimension;
import com.ixsano.xmas.xm_lib.ImagePosition;
import com.ixsano.xmas.xm_lib.StagePosition;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;

/**
 * Wizard page used to calibrate the stage with the displayed image.
 */
public class CalibrationView extends WizardPage
{

   /**
    * Used to communicate/display calibration data.
    */
   private final CalibrationDataModel model = new CalibrationDataModel();

   /**
    * Global panel, composed by an image panel and a coordinate one.
    */
   private final Container view;

   /**
    * Image panel.
    */
   private final BackgroundImagePanel imagePanel;

   /**
    * Used while the image is loading.
    */
   private final JPanel waitPanel = new JPanel();

   /**
    * Microscope stage to interact with.
    */
   private final MicroProbe microProbe;

   /**
    * Logger.
    */
   private static final Logger logger = Logger.getLogger(CalibrationView.class);

   /**
    * All bindings used to listen to field value changes.
    */
   private final BindingGroup bindingGroup;

   /**
    * The global panel.
    */
   private final JPanel globalPanel = new JPanel();

   /**
    * Used to validate the user input.
    */
   private final ValidationLayer validationLayer;

   /**
    * The coordinate components corresponding to image points.
    */
   private final CoordinateComponent[] imagePositions = new CoordinateComponent[3];

   /**
    * The coordinate components corresponding to stage points.
    */
   private final CoordinateComponent[] stagePositions = new CoordinateComponent[3];

   /**
    * Colors to display on panel.
    */
   private final List<Color> colors = new ArrayList<Color>();

   /**
    * The dragable component to use to set coordinates.
    */
   private DragableLocationComponent dragComp;

   /**
    * This is the decal to apply to calibrate coordinate to image.
    */
   private final Point imageDecal = new Point(20, 20);

   /**
    * This is the size of the image, empty until one is loaded.
    */
   private Dimension imageSize = new Dimension();

   /**
    * Get the current image id.
    * 
    * @return the current image id.
    */
   private String getImageId()
   {
      // A stored parameter that is not a String throws ClassCastException.
      return (String) getWizard().getWizardPage(WizardPageName.IMAGE_CALIBRATION).getWizardParameter("imageId");
   }

   /**
    * The default constructor.
    * 
    * @param wizard The wizard to get access to.
    * @param microProbe The microscope stage to drive.
    */
   public CalibrationView(final StageWizard wizard, final MicroProbe microProbe)
   {
      // imagePanel and bindingGroup must exist before createContainer, which uses both.
      super(wizard);

      this.microProbe = microProbe;

      // Background
      imagePanel = new BackgroundImagePanel(imageDecal);

      // Bindings
      bindingGroup = new BindingGroup();

      // Validation
      validationLayer = new ValidationLayer(globalPanel, bindingGroup);

      // View part
      view = createContainer();

      // Wait panel
      final JLabel waitLabel = new JLabel("...Please wait while image is loading...");
      waitLabel.setFont(new Font("Verdana", Font.BOLD, 18));
      waitPanel.add(waitLabel);
      // The wait panel is added after createContainer has placed the markers in imagePanel.
      imagePanel.add(waitPanel);

      // Binding happens only after createContainer has built every CoordinateComponent with
      // bindingGroup.
      bindingGroup.bindAll();

      // Decorator
      UIDecorator.decorate(globalPanel, DefaultLookUIVisitor.INSTANCE, new BindingUIVisitor(bindingGroup));
   }

   @Override
   public Container getView()
   {
      // Clearing the image empties the panel but leaves imageSize from the previous image until
      // the new one loads, so marker nudges use the old size in the meantime.
      setImage(null);
      waitPanel.setVisible(true);

      // Indicate that the application is busy
      view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      final String imageId = getImageId();

      model.setImageId(imageId);

      // Let's run the loading in a separated thread, the display is updated on the event thread when done
      new SwingWorker<Image, Image>()
      {
         @Override
         protected Image doInBackground() throws Exception
         {
            final ImageDimension imageDimension = new ImageDimension();
            final ImageData imageData = new ImageData();

            // Retrieve the image data
            try
            {
               ServiceAccess.getStage().getImage(imageId, imageDimension, imageData);
            }
            catch (final Exception e)
            {
               // Should NOT happen
               logger.error("Error while retrieving the image " + imageId + " from Commore: " + e);
               // The exception is rethrown so that get() in done() fails and the user is told.
               throw e;
            }
            return CalibrationUtil.rgbBufferToBufferedImage(imageData.getRgbData(), imageDimension);
         }

         // done() runs on the event dispatch thread, so Swing components can be updated here.
         @Override
         protected void done()
         {
            // Reset cursor
            view.setCursor(Cursor.getDefaultCursor());

            // Hide wait panel
            waitPanel.setVisible(false);

            final Image image;
            try
            {
               // get() wraps a failure of doInBackground in an ExecutionException. On failure the
               // wait panel stays hidden, no image is stored and the drag limit is not updated.
               image = get();
            }
            catch (final Exception e)
            {
               logger.error("Error while loading the image " + imageId + ": " + e);
               JOptionPane.showMessageDialog(getWizard().getDialog(), "The image could not be loaded", "Image loading failed", JOptionPane.ERROR_MESSAGE);
               return;
            }
            // The drag limit is the image size plus the offset: a 640 x 480 image lets the marker
            // reach (660, 500).
            setImage(image);

            // Send the image to use it in 'stage control' page
            getWizard().getWizardPage(WizardPageName.STAGE_CONTROL).addWizardParameter("image", image);

            // Update the maximum drag point
            dragComp.setMaximumPoint(new Point(image.getWidth(null) + imageDecal.x,
                                               image.getHeight(null) + imageDecal.y));
         }
      }.execute();

      return view;
   }

   @SuppressWarnings("boxing")
   public void setImage(Image image)
   {
      imagePanel.setImage(image);
      if (image != null)
      {
         imageSize = new Dimension(image.getWidth(null), image.getHeight(null));
      }
   }
   
   @Override
   public Container createContainer()
   {
      // --- Left part
      final JPanel coordinatesPanel = new JPanel();

      imagePanel.setOpaque(false);
      // OverlayLayout stacks the point markers, the drag marker and the wait panel over the same
      // area.
      imagePanel.setLayout(new OverlayLayout(imagePanel));

      /*
       * We begin with creating all coordinate panel
       */
      
      // Creating components for coordinate panel
      List<CoordinateComponent> componentList = buildCoordinateComponentList(imagePanel);
      
      // Create the drag bean
      LocationBean locationDrag = new LocationBean();
      dragComp = new DragableLocationComponent(locationDrag);
      dragComp.setColor(Color.BLACK);
      
      // Init global constraints
      GridBagConstraints globalConstraints = new GridBagConstraints();
      final GridBagLayout globalLayout = new GridBagLayout();
      
      // Components are added while the panels still have their default layout. Their constraints
      // are registered directly on the GridBagLayout that is installed at the end of this method.
      addPanelWithConstraints(globalPanel, imagePanel, globalLayout, globalConstraints, 0, 0, 1, 1, 1, 1, 
    		  GridBagConstraints.BOTH,
    		  null,
    		  GridBagConstraints.NORTH);
      
      imagePanel.add(dragComp);

      // Init default layout and constraints
      final GridBagLayout coordinatesLayout = new GridBagLayout();
      GridBagConstraints coordinatesConstraints = new GridBagConstraints();
      
      // Set properties for constraints
      coordinatesConstraints.anchor = GridBagConstraints.CENTER;
      coordinatesConstraints.insets = new Insets(10, 10, 10, 10);
      coordinatesConstraints.fill = GridBagConstraints.BOTH;
      coordinatesConstraints.gridheight = 1;
      coordinatesConstraints.gridwidth = 1;
      coordinatesConstraints.weightx = 0;
      coordinatesConstraints.weighty = 0;
      coordinatesConstraints.gridx = 1;

      // Spawn the first label
      final JLabel labelCoordImage = new JLabel("Image");
     
      coordinatesPanel.add(labelCoordImage);
      coordinatesLayout.addLayoutComponent(labelCoordImage, coordinatesConstraints);

      // Spawn the second one
      coordinatesConstraints.gridx = 2;

      final JLabel labelCoordTable = new JLabel("Stage");
     
      coordinatesPanel.add(labelCoordTable);
      coordinatesLayout.addLayoutComponent(labelCoordTable, coordinatesConstraints);

      // And spawn all imagePositions/table pairs
      layoutCoordinateComponent(coordinatesPanel, 
    		  componentList,
    		  coordinatesLayout, 
    		  coordinatesConstraints,
    		  locationDrag
      );

      // Set overall coordinate layout
      coordinatesPanel.setLayout(coordinatesLayout);
      
      addPanelWithConstraints(globalPanel,
    		  coordinatesPanel,
    		  globalLayout,
    		  globalConstraints,
    		  1, 0, 1, 1, 0, 0, 
    		  GridBagConstraints.NONE,
    		  new Insets(10, 10, 10, 10),
    		  GridBagConstraints.BASELINE
      );
      
      imagePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
      coordinatesPanel.setBorder(BorderFactory.createTitledBorder("Coordinates"));

      // Set the disabled/enabled state on next buttuon: you can not continue
      // until calibration is done
      getButtonAction(WizardPage.WizardButtonType.NEXT).setEnabled(model.isFull());
     
      // Set layout
      globalPanel.setLayout(globalLayout);
      
      // The validation layer wrapping globalPanel is returned, not globalPanel itself.
      return validationLayer;
   }

   /**
    * Build a coordinate component list, this is used to set initial component list for coordinate panel.
    * 
    * @param imagePanel Panel where coordinate components should be added.
    * @return The list of initial components.
    */
   private List<CoordinateComponent> buildCoordinateComponentList(final JPanel imagePanel)
   {
      // Components lists
      List<CoordinateComponent> componentList = new ArrayList<CoordinateComponent>();
         
      // Counter used to index image/stage points locations
      int i = 0;
      
      // Spawn the three points
      buildCoordinateComponent(imagePanel, Color.BLUE, componentList, i++);
      buildCoordinateComponent(imagePanel, Color.GREEN, componentList, i++);
      buildCoordinateComponent(imagePanel, Color.RED, componentList, i++);
      
      return componentList;
   }
   
   /**
    * Build a coordinate component and add them to panel.
    * 
    * @param panel Panel where coordinate component must be added to.
    * @param color Equal to the corresponding image point color.
    * @param componentList Existing component list.
    * @param i accessor to point location.
    * 
    * @return The component list, with the new image and stage coordinate components appended.
    */
   private List<CoordinateComponent> buildCoordinateComponent(
		   final JPanel panel,
		   final Color color,
		   final List<CoordinateComponent> componentList,
		   final int i
   )
   {
	   // Create the bean which will keep data
	   LocationBean locationBean = new LocationBean();
	   
	   // Create the Image Location Component
	   LocationComponent locationComponent = new LocationComponent(locationBean);
       locationComponent.setColor(color);
       imagePanel.add(locationComponent);

       // Create the corresponding image coordinate component
       CoordinateComponent coordinateComponent = new CoordinateComponent(locationBean, imageDecal, bindingGroup);
       // imagePositions and stagePositions share the point index that nextPage parses back from
       // the component name.
       imagePositions[i] = coordinateComponent;
       coordinateComponent.setName(i + "");

       // Create the visibility bean that will bind corresponding components
       VisibilityBean visibilityBean = new VisibilityBean();
       // One visibility bean is shared by the marker and both coordinate fields of this point, so
       // showing or hiding it affects all three.
       locationComponent.setVisibility(visibilityBean);
       coordinateComponent.setVisibility(visibilityBean);
       
       // Add image coordinate component to the list
       componentList.add(coordinateComponent);

       // Create corresponding stage component
       CoordinateComponent coordinateComponentTable = new CoordinateComponent(new LocationBean(), new Point(0, 0), true, bindingGroup);
       stagePositions[i] = coordinateComponentTable;
       coordinateComponentTable.setVisibility(visibilityBean);
       coordinateComponentTable.setName(i + "");
       
       // Add stage coordinate component to the list
       componentList.add(coordinateComponentTable);

       // By default, hide all three points
       visibilityBean.setVisible(false);

       // Colors are inserted at index i, so points must be built in order 0, 1, 2. A gap makes
       // List.add throw IndexOutOfBoundsException.
       colors.add(i, color);
       
       return componentList;
   }
   
   /**
    * Layout coordinate components in a grid, this is for coordinate panel.
    * 
    * @param coordinatesPanel local panel for coordinates.
    * @param coordinateComponents Image / table coordinate component list.
    * @param bagLayout Panel coordinate layout.
    * @param constraints Global coordinate constraints
    * @param locationDrag Location of the dragable marker.
    */
   private void layoutCoordinateComponent(
		   final JPanel coordinatesPanel,
		   final List<CoordinateComponent> coordinateComponents,
		   final GridBagLayout bagLayout,
		   final GridBagConstraints constraints,
		   final LocationBean locationDrag
   )
   {
	   // Add all component for all rows
	   int yCount = 0;
	   for (int i = 1; i <= 3; i++)
	   {
          // Point index
		   int index = i - 1;

		   // Point label
           constraints.gridx = 1;
           constraints.gridy = yCount + 1;
           final JLabel labelPoint = new JLabel("Point " + i);
           
           coordinatesPanel.add(labelPoint);
           // GridBagLayout keeps a copy of the constraints, so the same object can be changed for
           // the next component.
           bagLayout.addLayoutComponent(labelPoint, constraints);

           // Set point button
           constraints.gridx = 2;
           final JButton setPointButton = new JButton("Set");
           
           coordinatesPanel.add(setPointButton);
           bagLayout.addLayoutComponent(setPointButton, constraints);

           // imageComponent = Image position
           // stageComponent = Stage position
           constraints.gridx = 1;
           constraints.gridy = yCount + 2;

           // cache this for inner class
           final CoordinateComponent imageComponent = coordinateComponents.get(yCount++);
           // The list holds the image component, then the stage component, for each point, so two
           // consecutive reads take one point's pair. yCount grows by 2 per point, which puts the
           // labels on grid rows 1, 3 and 5 and the coordinates on rows 2, 4 and 6.
           coordinatesPanel.add(imageComponent);
           bagLayout.addLayoutComponent(imageComponent, constraints);

           constraints.gridx = 2;

           final CoordinateComponent stageComponent = coordinateComponents.get(yCount++);
           coordinatesPanel.add(stageComponent);
           bagLayout.addLayoutComponent(stageComponent, constraints);

           setPointButton.addActionListener(new AbstractAction()
           {
              private static final long serialVersionUID = 1L;

              // True means the next click sets the point; false means it deletes it.
              private boolean bSet = true;

              public void actionPerformed(final ActionEvent e)
              {
                 if (bSet)
                 {
                    // The marker location is in panel coordinates, offset by imageDecal. After the
                    // point is stored, the marker is nudged 15 pixels right and down. On an axis
                    // where the location exceeds the image size minus 15, it moves left or up
                    // instead. With an image 640 wide, x = 630 moves to 615 and x = 300 moves to
                    // 315.
                    final Point point = new Point(locationDrag.getX(), locationDrag.getY());
                    imageComponent.getLocationBean().setLocation(point);
                    
                    // set value on the stage position
                    final Point stagePoint = new Point((int) microProbe.getStage().getX().getValue(),
                                                       (int) microProbe.getStage().getY().getValue());
                    // Stage axis values are truncated to int, so 12.7 is stored as 12.
                    stageComponent.getLocationBean().setLocation(stagePoint);
                    imageComponent.getVisibility().setVisible(true);
                    setPointButton.setText("delete");

                    // Move the drag marker away from the point just set
                    locationDrag.setLocation(new Point(point.x <= imageSize.width - 15 ? point.x + 15 : point.x - 15,
                                                       point.y <= imageSize.height - 15 ? point.y + 15 : point.y - 15));
                    
                    // The drag location includes the image offset, so imageDecal is subtracted to
                    // get pixel coordinates in the image. A marker at (120, 70) records image
                    // point (100, 50). The stage point is stored as read.
                    setModelPoint(index,
                                  (int) point.getX() - imageDecal.x,
                                  (int) point.getY() - imageDecal.y,
                                  (int) stagePoint.getX(),
                                  (int) stagePoint.getY());
                 }
                 else
                 {
                    // Hide
                    imageComponent.getVisibility().setVisible(false);
                    setPointButton.setText("set");

                    model.removePoint(index);
                 }
                 
                 // bSet still holds the state from before the click. A set therefore paints the
                 // label in the point's color, and a delete paints it black.
                 labelPoint.setForeground(bSet ? colors.get(index) : Color.BLACK);
                 bSet = !bSet;
                 // Firing this reruns the listeners that enable NEXT, since the model may have
                 // just become full or lost a point.
                 bindingGroup.firePropertyChanged(BindingGroup.EDITED_BINDINGS);
              }
           });

           PropertyListener<BindingGroup> listener = new PropertyListener<BindingGroup>()
           {
              public void propertyChanged(PropertyEvent<BindingGroup> e)
              {
                 // NEXT is enabled only when no binding is in error and the model holds every
                 // point.
                 getButtonAction(WizardPage.WizardButtonType.NEXT).setEnabled(
                                                                              (bindingGroup.getOnErrorBindings().isEmpty() && model.isFull()));
              }
           };

           // Each point row registers its own copy of this listener, so one event runs the same
           // check up to three times. Firing right after registering brings the NEXT button in
           // line with the current state.
           bindingGroup.addPropertyListener(BindingGroup.EDITED_BINDINGS, listener);
           bindingGroup.firePropertyChanged(BindingGroup.EDITED_BINDINGS);
           
           bindingGroup.addPropertyListener(BindingGroup.ON_ERROR_BINDINGS, listener);
           bindingGroup.firePropertyChanged(BindingGroup.ON_ERROR_BINDINGS);
	   }
   }

   /**
    * Add a given component to a grid bad layout panel.
    * 
    * @param fatherPanel Grid bag layout where constrainst are managed	.
    * @param childPanel The component to add.
    * @param gbl global grid bag layout 
    * @param c constraint to apply on childPanel.
    * @param gridx component x tile place.
    * @param gridy component y tile place.
    * @param gridheight component height .
    * @param gridwidth component width.
    * @param weightx x-axis weigth.
    * @param weighty y-axis weigth.
    * @param fill fill mode of the component.
    * @param insets local insets, kept unchanged when null
    * @param anchor anchor of the component.
    */
   private void addPanelWithConstraints(
		   final JPanel fatherPanel,
		   final JPanel childPanel,
		   final GridBagLayout gbl,
		   GridBagConstraints c,
		   final int gridx,
		   final int gridy,
		   final int gridheight,
		   final int gridwidth,
		   final int weightx,
		   final int weighty,
		   final int fill,
		   final Insets insets,
		   final int anchor
   )
   {
	   // Build a constraint
	   c.gridx = gridx;
	   c.gridy = gridy;
	   c.gridheight = gridheight;
	   c.gridwidth = gridwidth;

	   c.weightx = weightx;
	   c.weighty = weighty;
	   c.fill = fill;
	   c.anchor = anchor;
	   // Null insets leave the shared constraints as they are, so the first call, on fresh
	   // constraints, keeps zero insets.
	   if (insets != null) {
		   c.insets = insets;
	   }

	   // Add component and its constraints
	   fatherPanel.add(childPanel);
       gbl.addLayoutComponent(childPanel, c);
       
   }   

   /**
    * Method which enables to set the image correspondancy to calibrate the stage.
    * 
    * @param index The current correspondancy.
    * @param imageX Horizontal coordinate.
    * @param imageY Vertical coordinate.
    * @param stageX Horizontal stage position.
    * @param stageY Vertical stage position.
    */
   private void setModelPoint(final int index,
                              final int imageX,
                              final int imageY,
                              final int stageX,
                              final int stageY)
   {
      logger.debug("set points for index: " + index + " : " + imageX + "/" + imageY + " - " + stageX + "/" + stageY);

      ImagePosition imagePos = new ImagePosition();
      imagePos.setX(imageX);
      imagePos.setY(imageY);

      StagePosition stagePos = new StagePosition();
      stagePos.setX(stageX);
      stagePos.setY(stageY);

      model.setPoint(index, imagePos, stagePos);
   }

   @Override
   protected String getNextPageName()
   {
      return "Calibrate";
   }

   @Override
   protected String getPreviousPageName()
   {
      return "Manage";
   }

   @Override
   @SuppressWarnings("boxing")
   protected WizardPageName nextPage()
   {
      // Cache edited fields
      final List<? extends Binding<?, ?>> bindings = new ArrayList<Binding<?, ?>>(bindingGroup.getEditedBindings());

      // Set all correspondancies
      Iterator<? extends Binding<?, ?>> it = bindings.iterator();
      // The loop runs over a copy of the edited bindings, not the group's own collection. Values
      // typed into the fields replace whatever the Set button stored for that point.
      while (it.hasNext())
      {
         Binding<?, ?> binding = it.next();
         JTextField source = JTextField.class.cast(binding.getDest());
         // Each CoordinateComponent is named with its point index. The image and stage components
         // of a point share that name, so an edit in either field resolves to the same index here.
         // A name that is not a decimal integer makes the Integer constructor throw
         // NumberFormatException.
         final String itemNumber = source.getParent().getName();
         logger.debug("user-modified coordinate component's id : " + itemNumber);
         
         // The index is unboxed for the array lookups below; any value outside 0 to 2 throws
         // ArrayIndexOutOfBoundsException.
         final Integer itemId = new Integer(itemNumber);
         
         final CoordinateComponent imagePos = imagePositions[itemId];
         final CoordinateComponent stagePos = stagePositions[itemId];

         setModelPoint(itemId,
               imagePos.getXFieldValue(),
               imagePos.getYFieldValue(),
               stagePos.getXFieldValue(),
               stagePos.getYFieldValue());
      }

      // Calibration uses whatever points the model holds. On failure its error is shown and no
      // next page is returned.
      boolean ok = model.calibrate();
      if (ok)
      {
         StageWizard wizard = getWizard();
         // The stage control page receives the image id here, in addition to the image sent after
         // loading.
         wizard.getWizardPage(WizardPageName.STAGE_CONTROL).addWizardParameter("imageId", getImageId());
         return WizardPageName.STAGE_CONTROL;
      }
      JOptionPane.showMessageDialog(getWizard().getDialog(), model.getCalibrationError(), "Calibration failed", JOptionPane.ERROR_MESSAGE);
      return null;
   }

   @Override
   protected WizardPageName previousPage()
   {
      return WizardPageName.IMAGE_CHOOSE;
   }
}
