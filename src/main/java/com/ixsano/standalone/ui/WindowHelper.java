package com.ixsano.standalone.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Escape, window closing, a button and an Action all route to UIWindow.closeWindow(), so every
 * close path runs the same code.
 */
public class WindowHelper
{

    /**
     * use escape key to close a dialog
     * 
     * @param widget
     * @param dialog
     */
    public static void useEscapeToExit(final UIWindow widget, final JDialog dialog)
    {
        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                widget.closeWindow();
            }
        };
        // Escape with no modifiers. WHEN_IN_FOCUSED_WINDOW fires whichever component inside the
        // dialog has focus.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        dialog.getRootPane().registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * register a WindowListener that will call widget.closeWindow()
     * 
     * @param widget
     * @param dialog
     */
    public static void addWindowListener(final UIWindow widget, JDialog dialog)
    {
        // Reacts to windowClosing only. Whether the dialog then hides depends on its default close
        // operation.
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                widget.closeWindow();
            }
        });

    }

    /**
     * register a CloseButton that will call widget.closeWindow()
     * 
     * @param widget
     * @param button
     */
    public static void registerCloseButton(final UIWindow widget, JButton button)
    {
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                widget.closeWindow();
            }
        });
    }
    
    /**
     * Action that will call <code>widget.closeWindow()</code> which will close the widget.
     * 
     * @param widget that will be closed
     * @return an Action
     */
    public static Action getCloseAction(final UIWindow widget)
    {
        // "Close" is the action name, which Swing uses as the label of a button built from this
        // Action.
        return new AbstractAction("Close")
        {
            public void actionPerformed(ActionEvent e)
            {
                widget.closeWindow();
            }
        };
    }
}
