/*
 * Builds a small window where the user picks a vacuum state (NONE, OPEN or CLOSE) from a combo box
 * bound to a MicrospecVaccumOptions bean, and applies it with an Apply button. createContainer
 * builds the form panel and the button panel, then binds the links that the form registered in the
 * shared BindingGroup. It wraps the result in a ValidationLayer and applies look and localisation
 * decoration, which it repeats after every language change. Apply asks for confirmation for any
 * state other than NONE and calls the state's doAction. It then disables both buttons and starts
 * the wait cursor until a one-shot Swing timer of the returned length re-enables them.
 * beforeOpening replaces the window's close handling, so a close request only takes effect while
 * waitCursor.isVisible() is false.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.locale.LanguageChangeListener;
import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.WindowHelper;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.components.GradientPanel;
import com.ixsano.standalone.ui.components.WaitCursor;
import com.ixsano.standalone.ui.floating.FloatingWindowMessage;
import com.ixsano.standalone.ui.model.MicrospecVaccumOptions;
import com.ixsano.standalone.ui.util.ErrorManager;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.util.menu.ReadOnlyMenuActionFilter;
import com.ixsano.standalone.ui.validation.ValidationLayer;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.standalone.ui.visitors.LanguageUIVisitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MicrospecVaccumView extends AbstractBeanUIWindow
{
    private static final Log logger = LogFactory.getLog(MicrospecVaccumView.class);

    private JPanel vaccumPanel;
    private JPanel actionPanel;

    private JButton applyButton;
    private JButton closeButton;

    /**
     * Created during field initialisation, before any button exists. The action reads applyButton,
     * closeButton, waitCursor and options only when it fires, so it relies on createActionPanel
     * having assigned the buttons by then.
     */
    private Action applyAction = createApplyAction();

    /**
     * Lives in the action panel next to the buttons, and its visibility decides whether
     * beforeOpening's listener lets the window close.
     */
    private final WaitCursor waitCursor = new WaitCursor();
    /**
     * Shared by the link registration in createVaccumPanel, the bindAll call and the
     * ValidationLayer in createContainer.
     */
    private final BindingGroup bindingGroup = new BindingGroup();
    /**
     * Model bean that the combo box writes to through its binding, and that the apply action
     * reads.
     */
    private final MicrospecVaccumOptions options = new MicrospecVaccumOptions();

    /**
     * The returned menu action only makes the window given by getParentWindow(null) visible.
     */
    public Action createPopupAction(final String windowID)
    {
        AbstractAction action = new AbstractMenuAction(windowID, new ReadOnlyMenuActionFilter(false)) {
            public void menuActionPerformed(ActionEvent e) {
                getParentWindow(null).setVisible(true);
            }
        };

        return action;
    }

    @Override
    protected Container createContainer()
    {

            // The form panel is built first, because it registers the combo-box link in
            // bindingGroup that bindAll below has to see.
            vaccumPanel = createVaccumPanel();

            actionPanel = createActionPanel();
            final JPanel panel = new JPanel(new BorderLayout());

            panel.setBackground(Color.WHITE);
            panel.setOpaque(false);


            panel.add(vaccumPanel, BorderLayout.CENTER);
            panel.add(actionPanel, BorderLayout.SOUTH);

        // Runs after both panels exist, so the VACCUM_STATE link made in createVaccumPanel is
        // included.
        bindingGroup.bindAll();
        // The validation layer wraps the panel and is returned in place of the bare panel.
        final ValidationLayer validationLayer = new ValidationLayer(panel, bindingGroup);

        final LanguageUIVisitor localizationUIVisitor = new LanguageUIVisitor(this);
        // A listener is registered on every call, and each one re-decorates this same panel with
        // the same localisation visitor.
        LanguageHelper.getInstance().addLocalisationChangeListener(new LanguageChangeListener() {
            public void onLanguageChanged()
            {
                UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE, localizationUIVisitor);
            }
        });
        // Initial decoration, so the panel is localised before any language change occurs.
        UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE, localizationUIVisitor);
        
        return validationLayer;
    }

    /**
     * Setting DO_NOTHING_ON_CLOSE stops the frame from closing by itself, which leaves closing
     * entirely to the listener added below.
     */
    public void beforeOpening()
    {
        // The window may only be closed while no action is in progress
        popupWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Removes every window listener already attached, so the adapter below is the only one
        // that reacts to windowClosing. Iterating is not disturbed, because getWindowListeners
        // returns an array.
        for (WindowListener l : popupWindow.getWindowListeners())
        {
            popupWindow.removeWindowListener(l);
        }
        popupWindow.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // A close request that arrives while the wait cursor is visible is dropped, not
                // queued.
                if (!waitCursor.isVisible())
                {
                    closeWindow();
                }
            }
        });
    }

    private JPanel createActionPanel()
    {
        JPanel actionPanel = new GradientPanel(Color.WHITE, Color.GREEN);
        actionPanel.setOpaque(false);

        applyButton = new JButton(applyAction);
        applyButton.setName("button.apply");
        closeButton = new JButton(WindowHelper.getCloseAction(this));
        closeButton.setName("button.close");

        actionPanel.add(applyButton);
        actionPanel.add(closeButton);
        // The minimum size reserves room for the cursor in the flow of the action panel.
        waitCursor.setMinimumSize(new Dimension(20, 20));
        actionPanel.add(waitCursor);

        // The cursor starts idle, and the apply action starts and stops it.
        waitCursor.stopAnimation();
        return actionPanel;
    }

    /**
     * Despite their names, labelVerticalGroup and valueVerticalGroup are the label and value
     * columns of the horizontal sequential group. Each row becomes a baseline-aligned parallel
     * group in vGroup.
     */
    private JPanel createVaccumPanel()
    {
        BindingBuilder bindingBuilder = bindingGroup.builder();
        JPanel panel = new JPanel();
        panel.setOpaque(false);

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();

        GroupLayout.ParallelGroup labelVerticalGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup valueVerticalGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup[] lastComponents = new GroupLayout.ParallelGroup[]{labelVerticalGroup, valueVerticalGroup};

        // The combo box lists its entries in this order, so NONE is the first one.
        MicrospecVaccumOptions.VaccumState[] vaccumStates = new MicrospecVaccumOptions.VaccumState[]{MicrospecVaccumOptions.VaccumState.NONE,MicrospecVaccumOptions.VaccumState.OPEN,MicrospecVaccumOptions.VaccumState.CLOSE};
        JComboBox vaccumState = new JComboBox(vaccumStates);
        // The returned array is the same one that was passed in, so lastComponents stays {label
        // column, value column}.
        lastComponents = addRowToLayoutGroups("label.vaccumState", vaccumState, layout, lastComponents, vGroup);
        bindingBuilder.linkComboBox(options, MicrospecVaccumOptions.VACCUM_STATE, vaccumState, false);

        hGroup.addGroup(labelVerticalGroup);
        hGroup.addGroup(valueVerticalGroup);

        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

        // BindingUIVisitor receives bindingGroup, whose links now include the combo box.
        UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE, new BindingUIVisitor(bindingGroup));
        Border bevelBorder = BorderFactory.createLoweredBevelBorder();
        TitledBorder titleBorder = BorderFactory.createTitledBorder(bevelBorder, "Vacuum");
        panel.setBorder(titleBorder);
        return panel;
    }

    /**
     * Creates a label whose text and name are both the given key. The label goes into column 0 and
     * the component into column 1, and the pair becomes one baseline row in vGroup. For
     * "label.vaccumState", the label and the combo box end up as row one.
     */
    private GroupLayout.ParallelGroup[] addRowToLayoutGroups(String labelCompoenentName, Component component, GroupLayout layout, GroupLayout.ParallelGroup[] hGroups, GroupLayout.SequentialGroup vGroup)
    {
        JLabel labelComponent;
        labelComponent = new JLabel(labelCompoenentName);
        labelComponent.setName(labelCompoenentName);

        hGroups[0] = hGroups[0].addComponent(labelComponent);
        hGroups[1] = hGroups[1].addComponent(component);

        GroupLayout.ParallelGroup lineGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);

        vGroup.addGroup(lineGroup.
                addComponent(labelComponent).
                addComponent(component));

        return hGroups;
    }

    private Action createApplyAction()
    {
        AbstractAction action = new AbstractAction("Apply") {
            public void actionPerformed(ActionEvent ae)
            {
                // Read from the bean, not from the combo box, so the binding must already have
                // pushed the selection into options.
                MicrospecVaccumOptions.VaccumState currentVaccumState = options.getVaccumState();
                // With NONE selected, Apply does nothing and shows no dialog.
                if(currentVaccumState != MicrospecVaccumOptions.VaccumState.NONE)
                {
                    // The message is looked up through LanguageHelper from the state's key, while
                    // the dialog title is the state's confirmation title as returned.
                    int reply = JOptionPane.showConfirmDialog(popupWindow, LanguageHelper.getInstance().getResource(MicrospecVaccumView.this, currentVaccumState.getConfirmationMessageKey()), currentVaccumState.getConfirmationTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if(reply == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            waitCursor.startAnimation();
                            applyButton.setEnabled(false);
                            closeButton.setEnabled(false);
                            // The returned value becomes the Timer delay in milliseconds. For
                            // example, 5000 keeps the buttons disabled and the cursor animating
                            // for five seconds.
                            int timeToWait = currentVaccumState.doAction();

                            // Re-enable the buttons once the action has had time to complete
                            Timer timer = new Timer(timeToWait, new ActionListener()
                            {
                                public void actionPerformed(ActionEvent e)
                                {
                                    waitCursor.stopAnimation();
                                    applyButton.setEnabled(true);
                                    closeButton.setEnabled(true);
                                }
                            });
                            // Fires only once. Without this, the timer would keep re-enabling the
                            // buttons every timeToWait milliseconds.
                            timer.setRepeats(false);
                            timer.start();
                        }
                        catch (Exception ex)
                        {
                            // When doAction throws, no timer is started, so the buttons and the
                            // cursor are restored here at once before the error is shown.
                            logger.error("An error occured: " + ex);
                            waitCursor.stopAnimation();
                            applyButton.setEnabled(true);
                            closeButton.setEnabled(true);
                            ErrorManager.displayError(new FloatingWindowMessage(currentVaccumState.getConfirmationTitle(), ex.getMessage()));
                        }
                    }
                }
            }
        };
        return action;
    }

    /**
     * Fixed window size of 230 by 140, regardless of content.
     */
    public Dimension getSize() {
        return new Dimension(230, 140);
    }

    protected String getTitle() {
        return "Microspec";
    }
}
