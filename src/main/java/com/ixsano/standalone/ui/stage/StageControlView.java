/*
 * Wizard page where the user places a draggable red cross on an image and sends the stage to that
 * position. createContainer lays out the image panel with the cross, a coordinate component bound
 * to the same beans, and a GO button. getView then loads the image in a SwingWorker, taking it
 * from the page's "image" parameter or fetching it from the stage service by imageId, and bounds
 * the cross to the image area. Dragging or double-clicking the cross updates the
 * StageLocationBean, whose X and Y the GO action turns into move commands.
 */
package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.model.CalibrationDataModel;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.view.wizard.StageWizard;
import com.ixsano.standalone.ui.view.wizard.WizardPage;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.ImageData;
import com.ixsano.xmas.xm_lib.ImageDimension;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wizard page showing an image on which the user picks a location; the GO button moves the stage to it.
 */
public class StageControlView extends WizardPage {
  /**
   * Built once in the constructor and returned by every getView call.
   */
  private final Container view;
  private final BackgroundImagePanel imagePanel;
  /** The stage to move. */
  private final Stage stage;
  private final CalibrationDataModel model = new CalibrationDataModel();
  private final StageLocationBean stageLocationBean = new StageLocationBean(null);
  private final static Log logger = LogFactory.getLog(StageControlView.class);
  /**
   * Offset passed to the image panel; the same offset is added to the image size to bound the
   * cross's centre.
   */
  private final Point imageDecal = new Point(20, 20);
  /**
   * Set by createContainer, which the constructor calls before any getView, so the worker can use
   * it.
   */
  private DragableStageLocationComponent redComp;

  /**
   * Constructor.
   * 
   * @param wizard
   *          The wizard holding this page.
   * @param stage
   *          The stage to move.
   */
  public StageControlView(final StageWizard wizard, final Stage stage) {
    super(wizard);
    this.stage = stage;
    imagePanel = new BackgroundImagePanel(imageDecal);
    // imagePanel must exist before this call, since createContainer adds children to it.
    view = createContainer();
  }

  /**
   * Displays the image.
   * 
   * @param image
   *          The image to display.
   */
  public void setImage(Image image) {
    imagePanel.setImage(image);
  }

  public Image retrieveImage() throws Exception {
    // The id is read from the STAGE_CONTROL page's wizard parameters.
    final String imageId = (String) getWizard().getWizardPage(StageWizard.WizardPageName.STAGE_CONTROL).getWizardParameter("imageId");
    // Holders filled by the service with the image from commore
    final ImageDimension imageDimension = new ImageDimension();
    final ImageData imageData = new ImageData();
    try {
      // The service fills both holders in place; a failure is logged with the id and rethrown to
      // the caller.
      ServiceAccess.getStage().getImage(imageId, imageDimension, imageData);
    }
    catch( Exception e ) {
      logger.error("Error while retrieving the image " + imageId + " from Commore: " + e);
      throw e;
    }
    final Image image = CalibrationUtil.rgbBufferToBufferedImage(imageData.getRgbData(), imageDimension);
    // The id is recorded only after the conversion succeeds.
    model.setImageId(imageId);
    return image;
  }

  @Override
  public Container getView() {
    setImage(null);
    // The stage bean gets the current image id on every showing, before the worker starts.
    stageLocationBean.setImageId((String)getWizard().getWizardPage(StageWizard.WizardPageName.STAGE_CONTROL).getWizardParameter("imageId"));
    logger.debug("imageId: " + stageLocationBean.getImageId());
    new SwingWorker<Void, Image>() {

      @Override
      protected Void doInBackground() throws Exception {
        Image image = (Image)getWizard().getWizardPage(StageWizard.WizardPageName.STAGE_CONTROL).getWizardParameter("image");
        // No image given to the page: fetch it from the service
        if (image == null) {
          // The wait cursor covers only the service fetch; an image already given as a parameter
          // is used directly.
          view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          image = retrieveImage();
          view.setCursor(Cursor.getDefaultCursor());
        }
        setImage(image);
        // Example: a 640x480 image with the (20,20) offset caps the cross centre at (660,500);
        // until this runs the cross is unbounded.
        redComp.setMaximumPoint(new Point(image.getWidth(null)+imageDecal.x, image.getHeight(null)+imageDecal.y));
        return null;
      }
    }.execute();
    return view;
  }
  @Override
  public Container createContainer() {
    final JPanel view = new JPanel();
    imagePanel.setLayout(new OverlayLayout(imagePanel));

    final LocationBean locationRed = new LocationBean();
    redComp = new DragableStageLocationComponent(locationRed, stageLocationBean);

    imagePanel.add(redComp);
    // A double-click anywhere on the image centres the cross on the clicked point and commits it
    // to the stage bean; single clicks are ignored.
    imagePanel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          redComp.modifyLocation(e.getPoint());
        }
      }
    });

    final StageCoordinateComponent coordinateComponent = new StageCoordinateComponent(locationRed, stageLocationBean,true/*modifiable*/, false);

        final GridBagLayout bagLayout = new GridBagLayout();
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The image spans seven rows in column 0 and, with weight 5 against 0 elsewhere, takes all
        // spare space and fills both ways.
        constraints.gridheight = 7;
        constraints.gridwidth = 1;
        constraints.weightx = 5;
        constraints.weighty = 5;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.BOTH;

        // Components are registered with bagLayout directly because the panel still has its
        // default layout; GridBagLayout copies the constraints on registration, so the same object
        // can be changed and reused for the next component.
        view.add(imagePanel);
        bagLayout.addLayoutComponent(imagePanel, constraints);

        final JPanel coordinatesPanel = new JPanel();
        coordinatesPanel.add(coordinateComponent);
        
        constraints.gridy = 0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        // These insets carry over to the GO button as well, since the constraints object is not
        // reset.
        constraints.insets = new Insets(10, 20, 10, 0);

        constraints.gridx = 1;
        view.add(coordinatesPanel);
        bagLayout.addLayoutComponent(coordinatesPanel, constraints);
    
        constraints.gridy = 1;
        final JButton goButton = new JButton(createGoAction("GO", locationRed));
        view.add(goButton);
        bagLayout.addLayoutComponent(goButton, constraints);
    
    view.setLayout(bagLayout);

        imagePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        coordinatesPanel.setBorder(BorderFactory.createTitledBorder("Coordinates"));

    return view;
  }


  /**
   * Coordinates are read from the stage bean when the button is pressed, not from the drag bean,
   * so only committed positions are sent.
   */
  private Action createGoAction(final String name, final LocationBean locationBean) {
    final AbstractAction action = new AbstractAction(name) {
      @Override
      public void actionPerformed(final ActionEvent ae) {
        
        /* list of commands to be sent (can be several commands regarding the context)*/
        List<Command> commands = CommandHelper.createMoveStageCommands(stage,
                                                                       stageLocationBean.getX(),
                                                                       stageLocationBean.getY(),
                                                                       null);
      try {
        CommandManager.getCommandManager().applyAllCommands(commands);
      } catch( Exception e ) {
        // A failed send is only logged; the finally block returns focus to the wizard either way.
        logger.error("Error while sending the move stage command with commore: " + e);
      }
      finally {
        getWizard().focus();
      }
      }
    };
    return action;
  }

  /**
   * The next-page hooks name no page; the back hooks name "Manage" and IMAGE_CHOOSE.
   */
  @Override
  protected String getNextPageName() {
    return null;
  }

  @Override
  protected String getPreviousPageName() {
    return "Manage";
  }

  @Override
  protected StageWizard.WizardPageName nextPage() {
    return null;
  }

  @Override
  protected StageWizard.WizardPageName previousPage() {
    return StageWizard.WizardPageName.IMAGE_CHOOSE;
  }
}
