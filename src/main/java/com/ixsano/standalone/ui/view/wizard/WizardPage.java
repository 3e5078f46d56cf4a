/*
 * Base for wizard pages: it holds a page's button actions and a string-keyed parameter map, and
 * supplies the view that StageWizard.show places in the dialog. The constructor builds the NEXT
 * and PREVIOUS actions, whose handlers ask the subclass for the target page and pass it to the
 * wizard's show.
 */
package com.ixsano.standalone.ui.view.wizard;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class WizardPage {

  private final HashMap<String, Object> wizardParametersMap = new HashMap<String, Object>();

  public void addWizardParameter(String key, Object value) {
    wizardParametersMap.put(key, value);
  }

  /**
   * Returns null for a key that was never added and for one stored with a null value.
   */
  public Object getWizardParameter(String key) {
    return wizardParametersMap.get(key);
  }

  /**
   * @return true if the wizard page should be opened in modal mode, default is non-modal
   */
  public boolean isModal() {
    return false;
  }

  public abstract Container getView();

  private final HashMap<WizardButtonType, Action> m_hmActions =
      new HashMap<WizardButtonType, Action>();

  public static enum WizardButtonType {
    PREVIOUS, NEXT
  };

  private final List<WizardButtonType> unmodifiableActions = new ArrayList<WizardButtonType>();

  private final StageWizard wizard;

  protected StageWizard getWizard() {
    return wizard;
  }

  /**
   * getNextPageName and getPreviousPageName are called from here, before subclass fields are
   * initialized, so overrides must not depend on those fields. A null name leaves that button with
   * no action, and StageWizard then hides it.
   */
  public WizardPage(final StageWizard wizard) {
    this.wizard = wizard;

    if (getNextPageName() != null) {
      m_hmActions.put(WizardButtonType.NEXT, new AbstractAction(getNextPageName()) {

        private static final long serialVersionUID = 5474046258782304830L;

        public void actionPerformed(ActionEvent ev) {
          StageWizard.WizardPageName next = nextPage();
          if (next != null) // stay on the page when it fails
            wizard.show(next);
        }
      });
    }

    if (getPreviousPageName() != null) {
      m_hmActions.put(WizardButtonType.PREVIOUS, new AbstractAction(getPreviousPageName()) {

        private static final long serialVersionUID = 5474046258782304830L;

        public void actionPerformed(ActionEvent ev) {
          // Unlike NEXT, a null or unregistered result is passed straight to show, which throws
          // IllegalArgumentException.
          wizard.show(previousPage());
        }
      });
    }

    // Both current button types are listed, so registerAction rejects every value of
    // WizardButtonType.
    unmodifiableActions.add(WizardButtonType.NEXT);
    unmodifiableActions.add(WizardButtonType.PREVIOUS);
  }

  protected abstract StageWizard.WizardPageName nextPage();

  protected abstract StageWizard.WizardPageName previousPage();

  protected abstract String getNextPageName();

  protected abstract String getPreviousPageName();

  protected abstract Container createContainer();

  protected void registerAction(final WizardButtonType wizardButtonType, final Action action) throws InvalidParameterException {
    if (unmodifiableActions.contains(wizardButtonType)) {
      throw new InvalidParameterException(); // Cannot modify standard actions
    }
    m_hmActions.put(wizardButtonType, action);
  }

  public Action getButtonAction(WizardButtonType buttonType) {
    return m_hmActions.get(buttonType);
  }

  /**
   * StageWizard.show calls this each time the page is shown, before getView; the default does
   * nothing.
   */
  public void reset() {
    // nothing
  }
}
