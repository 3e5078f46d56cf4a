/*
 * Runs one shared dialog that shows one wizard page at a time, chosen from three pages built in
 * the constructor and keyed by WizardPageName. show finds a page and swaps its view into the
 * center of a BorderLayout panel. It then applies the page's modality, title and icon, and rebinds
 * the previous and next buttons to the page's actions, which call show again to move between
 * pages. The open flag is set by show and cleared by Escape, the Close button or closing the
 * window, and each change fires OPEN.
 */
package com.ixsano.standalone.ui.view.wizard;

import com.ixsano.standalone.preferences.PreferencesHelper;
import com.ixsano.standalone.ui.UIWindow;
import com.ixsano.standalone.ui.WindowHelper;
import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.resources.Icons;
import com.ixsano.standalone.ui.stage.CalibrationView;
import com.ixsano.standalone.ui.stage.ChoosePosImageView;
import com.ixsano.standalone.ui.stage.StageControlView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EnumMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class StageWizard extends AbstractBean implements UIWindow {

  private final JPanel content;

  private final JButton prevButton;

  private final JButton nextButton;

  private final JDialog dialog;

  private Container currentView;

  private static StageWizard instance;

  /**
   * Only the first call builds the wizard; later calls return that same instance and ignore their
   * frame, probe and stage arguments.
   */
  public static synchronized StageWizard createInstance(JFrame frame, MicroProbe microProbe,
      Stage stage) {
    if (instance == null) {
      synchronized (StageWizard.class) {
        instance = new StageWizard(frame, microProbe, stage);
      }
    }
    return instance;
  }

  public StageWizard getInstance() {
    return instance;
  }

  private StageWizard(final JFrame frame, MicroProbe microProbe, Stage stage) {
    Box backPanel = new Box(BoxLayout.X_AXIS);

    // show replaces this label with the page action's name through setAction, and hides the button
    // while the page has no such action.
    prevButton = new JButton("XXXXXXXXXX");
    backPanel.add(Box.createHorizontalGlue());
    backPanel.add(prevButton);

    nextButton = new JButton("XXXXXXXXXX");
    backPanel.add(nextButton);

    backPanel.add(Box.createHorizontalStrut(20));

    dialog = new JDialog(frame);
    final JButton closeButton = new JButton(new AbstractAction("Close") {

      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        StageWizard.this.closeWindow();
      }
    });
    backPanel.add(closeButton);

    this.content = new JPanel(new BorderLayout());
    this.content.add(backPanel, BorderLayout.SOUTH);

    dialog.setContentPane(content);
    dialog.setSize(920, 660);
    WindowHelper.useEscapeToExit(this, dialog);
    // A JDialog hides itself on closing by default, so this listener only keeps the open flag in
    // step when the window is closed from its frame.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent arg0) {
        StageWizard.this.setOpen(false);
      }
    });

    PreferencesHelper.registerThisWindow(dialog, "STAGE_WIZARD", 920, 660,
        PreferencesHelper.WindowPreferencesTypes.POSITION_ONLY);

    {
      // The pages are built while this constructor is still running and receive this wizard.
      // register can already use wizardPageMap here because field initializers run before the
      // constructor body, even though the field is declared below.
      ChoosePosImageView c = new ChoosePosImageView(this);

      register(WizardPageName.IMAGE_CHOOSE, c);
    }
    {
      CalibrationView c = new CalibrationView(this, microProbe);

      register(WizardPageName.IMAGE_CALIBRATION, c);
    }
    {
      StageControlView sc = new StageControlView(this, stage);

      register(WizardPageName.STAGE_CONTROL, sc);

    }
  }

  private final EnumMap<WizardPageName, WizardPage> wizardPageMap =
      new EnumMap<WizardPageName, WizardPage>(WizardPageName.class);

  public WizardPage getWizardPage(WizardPageName pageName) {
    return wizardPageMap.get(pageName);
  }

  public enum WizardPageName {
    IMAGE_CHOOSE {

      @Override
      public String toString() {
        return "Manage calibration images";
      }
    },
    IMAGE_CALIBRATION {

      @Override
      public String toString() {
        return "Calibrate image";
      }
    },
    STAGE_CONTROL {

      @Override
      public String toString() {
        return "Move stage";
      }

      @Override
      public Image getIcon() {
        return Icons.xm_sp_move.getIcon().getImage();
      }
    };

    public Image getIcon() {
      return Icons.xm_sp_calib.getIcon().getImage();
    }
  }

  public JDialog getDialog() {
    return dialog;
  }

  /**
   * A null action hides the button. Otherwise setAction makes the button take its text and enabled
   * state from the action, so a page can turn navigation on or off through its Action.
   */
  private void updateButton(WizardPage page, JButton button, WizardPage.WizardButtonType buttonType) {
    Action action = page.getButtonAction(buttonType);

    boolean visible = action != null;
    button.setVisible(visible);
    if (visible) {
      button.setAction(action);
    }
  }

  public void register(WizardPageName pageName, WizardPage wizardPage) {
    wizardPageMap.put(pageName, wizardPage);
  }

  public void show(WizardPageName pageName) {

    WizardPage page = wizardPageMap.get(pageName);
    // Only names passed to register are valid: an unregistered name, or null, throws before
    // anything on screen changes.
    if (page == null) {
      throw new IllegalArgumentException("no page named " + pageName);
    }

    // close previous view and show requested one
    if (currentView != null) {
      content.remove(currentView);
    }

    // reset is called on every show, including a return to a page seen before, and always before
    // getView.
    page.reset();
    // Modality is set before setVisible because a dialog's modality only takes effect when it is
    // made visible.
    dialog.setModal(page.isModal());
    dialog.setTitle(pageName.toString());
    dialog.setIconImage(pageName.getIcon());
    updateButton(page, prevButton, WizardPage.WizardButtonType.PREVIOUS);
    updateButton(page, nextButton, WizardPage.WizardButtonType.NEXT);

    currentView = page.getView();

    content.add(currentView, BorderLayout.CENTER);
    // The dialog may already be visible, so the swapped panel must be revalidated and repainted to
    // lay out and draw the new view.
    content.validate();
    content.repaint();
    dialog.setVisible(true);

    setOpen(true);
  }

  /**
   * Hides the dialog instead of disposing it, so the single instance and its pages can be shown
   * again later through show.
   */
  public void closeWindow() {
    dialog.setVisible(false);
    setOpen(false);
  }

  public void displayWizard(boolean startAtBeginning) {
  }

  private boolean open = false;

  public boolean isOpen() {
    return open;
  }

  public void focus() {
    dialog.requestFocus();
  }

  public static final Property<StageWizard> OPEN = Property.create(StageWizard.class, "open");

  /**
   * Fires OPEN on every call, even when the value does not change.
   */
  public void setOpen(boolean open) {
    this.open = open;
    firePropertyChanged(OPEN);
  }
}
