package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.ClosingOperation;
import com.ixsano.standalone.ui.ClosingOperations;
import com.ixsano.standalone.ui.bargraph.AbstractBarGraphItem;
import com.ixsano.standalone.ui.bargraph.BarGraph;
import com.ixsano.standalone.ui.bargraph.BarGraphComboBoxModel;
import com.ixsano.standalone.ui.bargraph.BarGraphComponent;
import com.ixsano.standalone.ui.bargraph.BarGraphItem;
import com.ixsano.standalone.ui.bargraph.PreviouslySelectedBean;
import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.resources.Icons;
import com.ixsano.standalone.ui.sound.ThreadsTonePlayer;
import com.ixsano.standalone.ui.sound.TonePlayer;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.xmas.service.ServiceAccess;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.LineUnavailableException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the hierarchy of components for all barGraph stuff.
 */
public class BarGraphView extends AbstractBean implements ClosingOperation {
    private static final Log logger = LogFactory.getLog(BarGraphView.class);

    /** The model holding all we need. */
    private MicroProbe microProbe;

    /** <code>true</code> if the barGraph is running */
    private boolean running;

    /**
     * This timer stops the barGraph and the player when no barGraph value has
     * been received from the server for a while.
     */
    private Timer barGraphTimeoutTimer = new Timer(1500, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            // Fires 1500 ms after the last value, because each value restarts this non-repeating
            // timer. Only the local state is reset here: mustActOnServer is false, so no stop is
            // sent to the server, but RUNNING listeners are still notified.
            logger.debug("Bargraph timeout >> Stop");
            setRunning(false, false, true);
            shutTheFuckUp();
        }
    });

    /** Used to play the sounds while the barGraph is running */
    private TonePlayer tonePlayer = null;

    /** The note each new barGraph value is compared with before playing it */
    private int currentNote;

    /**
     * True if this GUI sent the "start the countings" to the server. It is
     * set back to false only once a final "stop the countings" was sent
     * successfully. This is important especially when the barGraph combo box
     * is changed: if the "start the countings" was sent by this gui, then the
     * restart will be sent if needed.
     */
    private boolean iDidStartTheCounting = false;

    private boolean initialized = false;

    /** The combo barGraph. Shows all the roi as well */
    private final JComboBox barGraphCombo;

    /** The model of that combo */
    private final BarGraphComboBoxModel barGraphComboModel;

    /**
     * Map used to associate some maximum cps with a text representing those
     * cps, ie Kcps or Mcps
     */
    private final Map<Long, String> barMaxTextMap = new HashMap<Long, String>();

    /** The bean used to save the previously selected item (none while the combo is empty) */
    private PreviouslySelectedBean previouslySelectedItem = new PreviouslySelectedBean(0, null);

    /** The barGraph being shown. */
    private BarGraph barGraph;

    /** Running state as boolean. */
    public static final Property<BarGraphView> RUNNING = Property
            .create(BarGraphView.class, "running");

    /**
     * Creates a new BarGraphView.
     * 
     * @param microProbe
     *            The model holding everything we need
     */
    public BarGraphView(MicroProbe microProbe) {
        this.microProbe = microProbe;
        // start our world
        barGraphComboModel = new BarGraphComboBoxModel(microProbe);
        barGraphCombo = new JComboBox(barGraphComboModel);
        // register to the closing operations
        ClosingOperations.getInstance().registerClosingOperation(this);
        // the timeout fires only once, each new value restarts it
        barGraphTimeoutTimer.setRepeats(false);
        // Keeps the shown barGraph bound to the combo selection and reacts to the model being
        // refilled.
        barGraphComboModel.addListDataListener(new ListDataListener() {
            @Override
            public void contentsChanged(ListDataEvent e) {
                listChanged();
            }

            @Override
            public void intervalAdded(ListDataEvent e) {
                listChanged();
                // An addition may have replaced the selected entry, so the earlier one is
                // reselected instead of falling back to the first entry.
                selectPreviouslySelectedItem();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                if (isRunning()) {
                    // needRestart keeps iDidStartTheCounting true. running also stays true, so
                    // selectPreviouslySelectedItem can restart the counting once items come back.
                    stopCounting(false, true);
                }
            }

            private void listChanged() {
                logger.debug("Bargraph combo box modified (by model OR action in GUI)");
                // barGraph is null until createContainer builds the panel. It stays null if the
                // combo had no first item then.
                if (barGraph != null) {
                    barGraph.setBarGraphItem((BarGraphItem) barGraphCombo
                            .getSelectedItem());
                }
            }
        });
        // try to get a player
        try {
            // Without a sound card tonePlayer stays null. In that case no VALUE listener is
            // registered, the mute action is disabled and isBarGraphEnabled returns false.
            tonePlayer = new ThreadsTonePlayer();
        } catch (LineUnavailableException e) {
            tonePlayer = null;
            logger
                    .error("Player cannot start, because no sound card is available: "
                            + e);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Shorthand that also acts on the server and notifies listeners.
     */
    public void setRunning(boolean mustRun) {
        this.setRunning(mustRun, true, true);
    }

    /**
     * Sets the running state.
     * 
     * @param mustRun
     *            <code>true</code> for running, <code>false</code> otherwise
     * @param mustActOnServer
     *            <code>true</code> if the stuff on the server-side must also be
     *            performed/stopped
     * @param mustNotify
     *            <code>true</code> if this change must be notified through a
     *            necessary firePropertyChanged event
     */
    public void setRunning(boolean mustRun, boolean mustActOnServer,
            boolean mustNotify) {
        // The state is set and notified before any server call, so listeners see the new value
        // whatever the server call does.
        this.running = mustRun;
        if (mustNotify) {
            firePropertyChanged(RUNNING);
        }
        if (mustActOnServer) {
            // Counting
            if (mustRun) {
                // Precondition: the combo has a selected BarGraphItem, because startCounting casts
                // and uses it. The start action checks for a selection before calling.
                startCounting();
            } else {
                // The timer is stopped first so it cannot fire a second, local-only stop after
                // this one.
                barGraphTimeoutTimer.stop();
                stopCounting();
            }
        }
    }

    /**
     * Creates the container. Its layout is simply a {@link BorderLayout} where
     * all components will be placed, depending on their type.
     * 
     * @return The container you can use
     */
    public Container createContainer() {
        // Must run before values are handled as "started elsewhere": it fills barMaxTextMap and
        // only sets initialized at the end.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        // init the map linking a cps with the max text
        initBarCountMaxTextMap(barMaxTextMap);
        // take the first item of the combo
        BarGraphItem firstItem = barGraphComboModel.getElementAt(0);
        // When the model yields no first item, no graph panel is built and barGraph stays null.
        if (firstItem != null) {
            // create and add the bar graph
            panel.add(createBarGraphPanel(firstItem));
            // This selection is made before the combo action is installed below, so it does not
            // run the switching logic of that action.
            barGraphCombo.setSelectedItem(firstItem);
            // remember that one was selected
            previouslySelectedItem = new PreviouslySelectedBean(0, firstItem);
        }
        // create the actions: must be available BEFORE the running action is
        // called
        final Action startAction = createStartAction();
        final Action stopAction = createStopAction();
        // add a listener on the running property to enable/disable the
        // start and stop actions
        addPropertyListener(RUNNING, new PropertyListener<BarGraphView>() {
            public void propertyChanged(PropertyEvent<BarGraphView> event) {
                final boolean isRunning = isRunning();
                // only start when stopped, only stop when running
                startAction.setEnabled(!isRunning);
                stopAction.setEnabled(isRunning);
            }
        });
        // since we know the initial value, lets fire the event right now
        firePropertyChanged(RUNNING);
        // now add the combo action
        barGraphCombo.setAction(createBarGraphComboAction());
        barGraphCombo.setEditable(false);
        // action buttons
        final JToolBar bar = new JToolBar();
        bar.setOpaque(false);
        bar.add(startAction);
        bar.add(stopAction);
        // don't start/stop the barGraph when not local
        if (!Config.getConfig().isLocal()) {
            // Applied after the initial RUNNING event. Later RUNNING events go through the
            // listener above, which sets these two from the running state only.
            startAction.setEnabled(false);
            stopAction.setEnabled(false);
        }
        bar.add(createMuteAction());
        bar.add(barGraphCombo);
        // add everything now
        panel.add(bar, BorderLayout.NORTH);
        // correctly decorate
        UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE);
        // now the form is initialized
        initialized = true;
        return panel;
    }

    /**
     * Adds a cps value to the map along with some text for its unit. The text
     * is created from the value and the unit parameters so that you can create
     * such text. For instance, you want to add a max for a barGraph of 2 * 10^6
     * count per second. In that case you give <code>countValue</code> 2e6 and
     * <code>countMin</code> 1e6, and you will get, in the map, a "2 Mcps" text
     * tied to a 2e6 count per second.
     * 
     * @param barMaxTextMap
     *            The map
     * @param countValue
     *            The count value
     * @param countMin
     *            The minimum unit in order to let the text be without a comma
     * @param countUnitText
     *            The unit of that value
     */
    private static void addBarCountMaxTextToMap(
            Map<Long, String> barMaxTextMap, long countValue, long countMin,
            String countUnitText) {
        // Integer division truncates to whole units. 2000000 with unit 1000000 gives 2, so the key
        // is 2000000 and the text is "2 Mcps". 2500000 also gives 2, so it is stored under key
        // 2000000, not under the value passed. Putting an existing key replaces its text.
        final long countValuePerMin = countValue / countMin;
        barMaxTextMap.put(countValuePerMin * countMin, ""
                + countValuePerMin + " " + countUnitText);
    }

    /**
     * Creates the hashmap linking a max cps value to its cps max text
     * representation, ie Kcps or Mcps
     * 
     * @param barMaxTextMap
     *            The map that will contain those values
     */
    private static void initBarCountMaxTextMap(
            Map<Long, String> barMaxTextMap) {
        // seven decades, with 1, 2 and 5 steps: from 1 cps up to 5 Mcps
        for (long lDec = 1, i = 0; i < 7; i++, lDec *= 10) {
            // lDec goes 1, 10, ... 1000000, and the unit switches at 1000 and 1000000. For
            // example, lDec 10000 uses base 1000 and adds 10000, 20000 and 50000 as "10 Kcps", "20
            // Kcps" and "50 Kcps".
            final String strUnitMultiplier = lDec >= 1000000 ? "Mcps"
                    : lDec >= 1000 ? "Kcps" : "cps";
            final long lBase = lDec >= 1000000 ? 1000000 : lDec >= 1000 ? 1000
                    : 1;
            addBarCountMaxTextToMap(barMaxTextMap, 1 * lDec, lBase,
                    strUnitMultiplier);
            addBarCountMaxTextToMap(barMaxTextMap, 2 * lDec, lBase,
                    strUnitMultiplier);
            addBarCountMaxTextToMap(barMaxTextMap, 5 * lDec, lBase,
                    strUnitMultiplier);
        }
        // add this entry cause there is no factor for 0
        barMaxTextMap.put(0l, "no cps");
    }

    /**
     * Runs the specified note if the barGraph is running
     * 
     * @param frequency
     *            The frequency to run
     */
    private void runTone(int frequency) {
        // tonePlayer is not checked here. The only caller is the VALUE listener, which is
        // registered only when a player exists.
        if (isRunning()) {
            tonePlayer.runNote(frequency);
        }
    }

    /**
     * Stops the playing
     */
    private void shutTheFuckUp() {
        if (tonePlayer != null) {
            tonePlayer.stopPlayer();
        }
        // the next value plays again, even the same note
        currentNote = -1;
    }

    /**
     * Starts counting
     */
    private void startCounting() {
        // Set first: it gates the non-forced stops in stopCounting and the restart in
        // selectPreviouslySelectedItem.
        iDidStartTheCounting = true;
        ((BarGraphItem)barGraphCombo.getSelectedItem()).startCounting();
    }

    /**
     * Stops the counting. Ie tells the daqServer that we don't want to get
     * counting values anymore
     */
    private void stopCounting() {
        // Forced stop. Once the server accepts it, iDidStartTheCounting is cleared.
        stopCounting(true, false);
    }

    /**
     * Sends the stop to the daqServer. Shuts the sound off whether the server
     * accepts the stop or not.
     * 
     * @param force
     *            <code>true</code> if a stop must still be sent to the server
     *            whatever was the previous state of the
     *            <code>iDidStartTheCounting</code> field value
     * @param needRestart
     *            <code>true</code> if we shutdown the previous counting to
     *            restart another one. In that case, the
     *            <code>iDidStartTheCounting</code> field must remain true since
     *            this stop comes from a restart triggered by this gui
     */
    private void stopCounting(boolean force, boolean needRestart) {
        // if the counting can be stopped
        if (iDidStartTheCounting || force) {
            if (tonePlayer != null) {
                shutTheFuckUp();
            }
            logger.debug("COUNTING >> Stop sent to server");
            // try to send a stop to the server
            try {
                // iDidStartTheCounting is cleared only after the server accepted the stop. On any
                // exception it keeps its value, so a later non-forced stop is sent again.
                ServiceAccess.getCounting().StopVideoCounting();
                if (!needRestart) {
                    iDidStartTheCounting = false;
                }
            } catch (CommoreInternalException cie) {
                // Failures are logged and not rethrown, so setRunning and the closing hook carry
                // on. The sound has already been cut above.
                logger.error("Error while stopping the bar graph: ", cie);
            } catch (CommoreExecutionException cee) {
                logger.error("Error while stopping the bar graph: ", cee);
            } catch (Exception e) {
                logger.error("Error while stopping the bar graph: ", e);
            }
        }
    }

    @Override
    public void onApplicationClosing() {
        if (running) {
            // Not forced, so the server is only told to stop when this GUI started the counting. A
            // counting started elsewhere keeps running after close.
            stopCounting(false,false);
        }
    }

    /**
     * Creates the JPanel holding the barGraph.
     * 
     * @param item
     *            The BarGraphItem for which we are building the BarGraph in
     *            that panel
     * @return A JPanel with the BarGraph for the specified BarGraphItem
     */
    private JPanel createBarGraphPanel(BarGraphItem item) {
        // creates the barGraph model, ie we just set in the right initial
        // values and listens to server events
        barGraph = new BarGraph(item);
        // tone player shall resume its playing with the new value
        if (tonePlayer != null) {
            // Sound and the timeout only exist with a player. Without one, incoming values never
            // switch running on and never arm the timeout.
            barGraph
                    .addPropertyListener(barGraph.VALUE,
                            new PropertyListener<BarGraph>() {
                                public void propertyChanged(
                                        PropertyEvent<BarGraph> event) {
                                    // this form shall be initialised
                                    if (initialized) {
                                        // A value arriving while stopped means another program
                                        // started the counting. Only the local state follows;
                                        // nothing is sent to the server. Values received before
                                        // createContainer finishes do not change the state.
                                        if (!isRunning()) {
                                            logger
                                                    .debug("BarGraph has been started by another program");
                                            setRunning(true, false, true);
                                        }
                                    }
                                    // The value is truncated to int and played as the note only
                                    // when it differs from the last one. A currentNote of -1, set
                                    // on stop, mute and item switch, makes the next value play
                                    // even if it repeats.
                                    final int possibleCN = (int) barGraph
                                            .getValue();
                                    if (currentNote != possibleCN) {
                                        runTone(possibleCN);
                                        currentNote = possibleCN;
                                    }
                                    // restart the timeout
                                    barGraphTimeoutTimer.restart();
                                }
                            });
        }
        // The combo follows the spectro or ROI reported by the server, which also runs the combo
        // action. An index with no matching item leaves the selection unchanged.
        barGraph.addPropertyListener(barGraph.SPECTRO_FROM_SERVER,
                new PropertyListener<BarGraph>() {
                    public void propertyChanged(PropertyEvent<BarGraph> event) {
                        final BarGraphItem itemFromServer = barGraphComboModel
                                .findSpectroItem((Integer) event.getValue());
                        if (itemFromServer != null) {
                            barGraphCombo.setSelectedItem(itemFromServer);
                        }
                    }
                });
        barGraph.addPropertyListener(barGraph.ROI_FROM_SERVER,
                new PropertyListener<BarGraph>() {
                    public void propertyChanged(PropertyEvent<BarGraph> event) {
                        final BarGraphItem itemFromServer = barGraphComboModel
                                .findROIItem((Integer) event.getValue());
                        if (itemFromServer != null) {
                            barGraphCombo.setSelectedItem(itemFromServer);
                        }
                    }
                });
        JPanel jBarGraphPanel = new JPanel();
        // creates the max label modifier
        final JTextField jBarGraphLabelMax = new JTextField("no cps", 7);
        barGraph.addPropertyListener(barGraph.MAX,
                new PropertyListener<BarGraph>() {
                    public void propertyChanged(PropertyEvent<BarGraph> event) {
                        // Maxima not already in the table are added in Mcps. For example, a max of
                        // 10000000 is stored as "10 Mcps" and then looked up again.
                        String text = barMaxTextMap.get(barGraph.getMax());
                        if (text == null) {
                            // above the map's last decade: in Mcps
                            addBarCountMaxTextToMap(barMaxTextMap, barGraph.getMax(), 1000000, "Mcps");
                            text = barMaxTextMap.get(barGraph.getMax());
                        }
                        jBarGraphLabelMax.setText(text);
                    }
                });
        // Display only.
        jBarGraphLabelMax.setEnabled(false);
        jBarGraphPanel.add(jBarGraphLabelMax, BorderLayout.NORTH);
        BarGraphComponent component = new BarGraphComponent(barGraph);
        jBarGraphPanel.setOpaque(false);
        jBarGraphPanel.add(component);
        return jBarGraphPanel;
    }

    /**
     * Selects the previously selected item. That method is called whenever a
     * new item is added to the model: it reselects that old item if it is
     * still there, otherwise the item on the same index (or the last one), so
     * that we don't always get back to the first item in the list.
     */
    private void selectPreviouslySelectedItem() {
        BarGraphItem foundItem = null;
        final BarGraphItem previous = previouslySelectedItem.getItem();
        logger.debug("Was selected on barGraph combo: " + previous);
        // Matching uses equals rather than identity, so an equal item rebuilt by the model is
        // found. If several match, the last one wins.
        for (BarGraphItem item : barGraphComboModel.getItems()) {
            if (item.equals(previous)) {
                logger.debug("To reselect on barGraph combo: " + previous);
                foundItem = item;
            }
        }
        if (foundItem != null) {
            barGraphCombo.setSelectedItem(foundItem);
            // Restarts only a counting that this GUI started and that is still marked running.
            // Otherwise running is cleared locally without sending a stop.
            if (isRunning() && iDidStartTheCounting) {
                startCounting();
            } else {
                setRunning(false, false, true);
            }
        } else {
            // Falls back to the old index, clamped to the last entry. For example, old index 4
            // with 3 items selects index 2.
            int previousIndex = previouslySelectedItem.getIndex();
            if (barGraphCombo.getItemCount() <= previousIndex) {
                previousIndex = barGraphCombo.getItemCount() - 1;
            }
            barGraphCombo.setSelectedIndex(previousIndex);
            // Full stop: a forced stop is sent to the server and listeners are notified.
            setRunning(false);
        }
    }

    /**
     * Creates The Mute action. It is disabled when there is no tone player.
     * 
     * @return The mute action
     */
    private Action createMuteAction() {
        final Action muteAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Only enabled when a player exists. Resetting currentNote makes the next value
                // play its note again after unmuting.
                tonePlayer.setMute(!tonePlayer.isMute());
                currentNote = -1;
            }
        };
        final ImageIcon audioVolume = Icons.audio_volume.getIcon();
        final ImageIcon audioVolumeMuted = Icons.audio_volume_muted.getIcon();
        if (tonePlayer != null) {
            tonePlayer.addPropertyListener(TonePlayer.MUTE,
                    new PropertyListener<TonePlayer>() {
                        public void propertyChanged(
                                PropertyEvent<TonePlayer> event) {
                            // put the new state
                            if ((Boolean) event.getValue()) {
                                muteAction.putValue(AbstractAction.SMALL_ICON,
                                        audioVolumeMuted);
                            } else {
                                muteAction.putValue(AbstractAction.SMALL_ICON,
                                        audioVolume);
                            }
                        }
                    });
        }
        // Initial icon. Later changes arrive through the MUTE listener.
        muteAction
                .putValue(AbstractAction.SMALL_ICON,
                        (tonePlayer == null || tonePlayer.isMute()) ? audioVolumeMuted
                                : audioVolume);
        muteAction.setEnabled(tonePlayer != null);

        return muteAction;
    }

    /**
     * Creates the "Start to count" action
     * 
     * @return The "Start to count" action
     */
    private Action createStartAction() {
        Action startAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Starting needs a selection, because startCounting casts and uses it.
                if (barGraphCombo.getSelectedItem() != null) {
                    setRunning(true);
                }
            }
        };
        startAction.putValue(AbstractAction.SMALL_ICON, Icons.media_playback_start
                .getIcon());
        return startAction;
    }

    /**
     * Creates the "Stop to count" action
     * 
     * @return The "Stop to count" action
     */
    private Action createStopAction() {
        Action stopAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setRunning(false);
            }
        };
        stopAction.putValue(AbstractAction.SMALL_ICON, Icons.media_playback_stop
                .getIcon());
        return stopAction;
    }

    /**
     * Creates the action for the barGraph combo.
     * 
     * @return An action that performs any action on selected item of the
     *         combobox item
     */
    private Action createBarGraphComboAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Acts only when the selection is a different object than the remembered one; the
                // comparison is identity, not equals.
                final AbstractBarGraphItem selectedItem = (AbstractBarGraphItem) barGraphCombo
                        .getSelectedItem();
                // shall I act on that ?
                if (selectedItem != null
                        && selectedItem != previouslySelectedItem.getItem()) {
                    // always cut the player before switching the item
                    shutTheFuckUp();
                    // Entries below the spectrometer count are spectrometers and the rest are
                    // ROIs. With 3 spectrometers, index 3 is the first ROI and sets -1.
                    final int selectedIndex = barGraphCombo.getSelectedIndex();
                    // remember the new selection
                    previouslySelectedItem = new PreviouslySelectedBean(
                            selectedIndex, selectedItem);
                    // the selected index is greater than the spectro list, so
                    // that means that the user has switched to a ROI item
                    if (selectedIndex < microProbe.getSpectrometerList().size()) {
                        microProbe.setSelectedSpectroMeterIndex(selectedIndex);
                    } else {// switching to a ROI
                        microProbe.setSelectedSpectroMeterIndex(-1);
                    }
                    // restart the counting on the new item
                    if (running) {
                        // Starts the counting on the newly selected item. The player was cut
                        // above, and no stop is sent first.
                        setRunning(true);
                    }
                }// It's the same item...
            }
        };
    }
    
    /**
     * True only when a tone player could be created.
     */
    public boolean isBarGraphEnabled() {
    	return this.tonePlayer != null;
    }
}
