/*
 * Status bar with a clickable label for the most recently started command and a fixed mode label
 * beside it. A CommandWatcher listener puts the last running command's text on the label and
 * starts a timer that pulses the label's colour. A STATE listener on that command stops the pulse
 * and restores the default text once no command runs. Clicking the label opens the Commands
 * floating window. A visibility listener on that window turns off the label's click, hand cursor
 * and hint while the window is open, and turns them back on when it closes.
 */
package com.ixsano.standalone.ui;

import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandWatcher;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.floating.FloatingWindow;
import com.ixsano.standalone.ui.floating.FloatingWindowManager;
import com.ixsano.standalone.ui.floating.FloatingWindowType;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.JXStatusBar;

public class StatusBar extends JXStatusBar
{
    private static final long serialVersionUID = 7797591895715013020L;

    private static final String DEFAULT_MESSAGE = "No commands running at this time";
    private static final String CLICK_MESSAGE = " (Click to see all commands)";

    private boolean commandsWindowVisible = false;
    private String text;
    private JLabel commandsLabel = new JLabel();

    /**
     * Grey ramp from black to light grey that the animation timer walks forward and back.
     */
    private static final List<Color> colors = new ArrayList<Color>();

    static
    {
        colors.add(Color.BLACK);
        colors.add(new Color(75, 75, 75));
        colors.add(new Color(110, 110, 100));
        colors.add(new Color(130, 130, 130));
        colors.add(new Color(150, 150, 150));
        colors.add(new Color(170, 170, 170));
        colors.add(new Color(190, 190, 190));
    }

    // GUI Creation
    StatusBar()
    {
        // Initialize Status Bar
        text = DEFAULT_MESSAGE;
        setFont(new Font("Verdana", Font.PLAIN, 11));
        setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

        // Create a timer for animation
        final Timer timer = new Timer(100, new ActionListener()
        {
            private int colorIndex = 0;
            private boolean asc = true;

            // With 7 colours the index rises from 0 to 6. At 7 the first branch turns it back to
            // 6, and the fall ends at 0 with the index at -1, which the second branch resets to 0.
            // Each end colour therefore shows on two ticks, so a full cycle takes 14 ticks, or 1.4
            // seconds at the 100 ms delay.
            public void actionPerformed(ActionEvent ev)
            {
                if (asc && colorIndex >= colors.size())
                {
                    asc = false;
                    colorIndex--;
                }
                if (!asc && colorIndex < 0)
                {
                    asc = true;
                    colorIndex = 0;
                }
                if (asc)
                    commandsLabel.setForeground(colors.get(colorIndex++));
                else
                    commandsLabel.setForeground(colors.get(colorIndex--));
            }
        });

        // Watch for last command running
        CommandWatcher.getCommandWatcher().addPropertyListener(CommandWatcher.RUNNING_COMMANDS_LIST,
                new PropertyListener<CommandWatcher>()
                {
                    public void propertyChanged(final PropertyEvent<CommandWatcher> event)
                    {
                        // The event value is cast unchecked to a command list. An empty list
                        // changes nothing here, because resetting the label is left to the
                        // displayed command's STATE listener.
                        List<Command> receivedCommands = (List<Command>) event.getValue();
                        if (receivedCommands.size() > 0)
                        {
                            // Print the last command
                            final Command displayedCommand = receivedCommands.get(receivedCommands.size() - 1);
                            setCommandsText(displayedCommand.toString());
                            timer.start();
                            
                            // Listen for state change
                            displayedCommand.addPropertyListener(Command.STATE, new PropertyListener<Command>()
                            {
                                // Fires on the first STATE change of any kind. Because it removes
                                // itself first, each displayed command is watched only once.
                                public void propertyChanged(PropertyEvent<Command> event)
                                {
                                    // Remove listener and stop animation
                                    displayedCommand.removePropertyListener(Command.STATE, this);
                                    // A newer command still runs: it stays displayed
                                    if (CommandWatcher.getCommandWatcher().getRunningCommandsList().size() > 0)
                                        return;
                                    timer.stop();
                                    commandsLabel.setForeground(Color.BLACK);
                                    
                                    // Reset text after timer has been stopped and color is back to black default color
                                    setCommandsText(DEFAULT_MESSAGE);
                                }
                            });
                        }
                    }
                });

        // Watch for the Commands window to be opened
        FloatingWindowManager.getWindowManager().addWindowVisibleListener(FloatingWindowType.COMMANDS,
                commandsWindowListener);

        // The mouse listener and window listener fields are already set here, because Java runs
        // field initializers before the constructor body, whatever their position in the source.
        setActive(true);
        
        // Populate bar
        add(commandsLabel, JXStatusBar.Constraint.ResizeBehavior.FILL);
        JXStatusBar.Constraint constraint = new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FIXED);
        // The mode label keeps 150 pixels and the commands label takes the remaining width.
        constraint.setFixedWidth(150);
        add(createModeLabel(), constraint);
    }
    
    // Helpers

    /**
     * When it is active, the label is clickable, else it is not.
     * 
     * @param value
     */
    private void setActive(boolean value)
    {
        if (value)
        {
            commandsLabel.addMouseListener(openWindowMouseListener);
            commandsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else
        {
            commandsLabel.removeMouseListener(openWindowMouseListener);
            commandsLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // Re-renders the stored text so that the click hint is added or dropped to match the new
        // state.
        setCommandsText(text);
    }

    public void setCommandsText(String value)
    {
        text = value;
        // The hint is appended only while the Commands window is hidden and a command is shown.
        // The default message never gets it.
        if (!commandsWindowVisible && !DEFAULT_MESSAGE.equals(value))
        {
            commandsLabel.setText(value + (commandsWindowVisible ? "" : CLICK_MESSAGE));
        }
        else
        {
            commandsLabel.setText(value);
        }
    }

    /**
     * Create modeLabel
     * 
     * @return the label showing the current mode
     */
    private JLabel createModeLabel()
    {
        // Read-only and debug together give "Read-only mode - Debug", debug alone gives "Probe 1.0
        // - Debug", and neither gives "Probe 1.0". The text is fixed once the bar is built.
        String modeText = "Probe 1.0";
        
        if (Config.getConfig().isReadOnly())
        {
            modeText = "Read-only mode";
        }
        
        if (Config.getConfig().isDebug())
        {
            modeText += " - Debug";
        }
        
        JLabel modeLabel = new JLabel(modeText);
        
        return modeLabel;
    }

    // Private
    private final MouseListener openWindowMouseListener = new MouseAdapter()
    {
        public void mouseClicked(MouseEvent ev)
        {
            // Only the primary mouse button opens the Commands window.
            if (ev.getButton() == MouseEvent.BUTTON1)
                FloatingWindowManager.getWindowManager().displayWindow(FloatingWindowType.COMMANDS, null);
        }
    };

    private final PropertyListener<FloatingWindow> commandsWindowListener = new PropertyListener<FloatingWindow>()
    {
        public void propertyChanged(PropertyEvent<FloatingWindow> event)
        {
            // Showing the window makes the label inactive; hiding it makes the label clickable
            // again.
            commandsWindowVisible = (Boolean) event.getValue();
            setActive(!commandsWindowVisible);
        }
    };
}
