/*
 * Builds the collapsible side menu: a column of task panes (move, actions, histogram, analysis,
 * bar graph, maintenance, and debug when enabled), each turning Actions from the other views into
 * clickable entries. The constructor creates the dialog and popup views once, all on the same
 * microprobe, and the pane builders only ask them for actions. Stage and spectrometer moves come
 * from the MicroProbeView passed to createContainer, so those entries act on the panel shown in
 * the center. A language listener re-decorates the whole menu whenever the locale changes.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.locale.LanguageChangeListener;
import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.bargraph.ROIHelper;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.floating.FloatingWindowManager;
import com.ixsano.standalone.ui.floating.FloatingWindowMessage;
import com.ixsano.standalone.ui.floating.FloatingWindowType;
import com.ixsano.standalone.ui.histo.XYView;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.StageInitModel;
import com.ixsano.standalone.ui.model.spectro.SpectroInitModel;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.util.ComponentTaskPaneUI;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.view.wizard.StageWizard;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.standalone.ui.visitors.LanguageUIVisitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.plaf.TaskPaneUI;

public class MenuView {

	private final BarGraphView barGraphView;
	private final XYView histogramView;
	private final CountingView countingView;
	private final PeakSearchView peakSearchView;
	private final AnalyticalConditionsView analyticalConditionsView;
	private final UsingPosView usingPosView;
	private final UsingStdView usingStdView;
	/**
	 * Both init views share one generic view class and differ only in the init model (stage or
	 * spectrometer) they wrap.
	 */
	private final StageSpectroInitView<Stage> stageInitView;
	private final StageSpectroInitView<SpectroMeter> spectroInitView;
	private final SpectroCalibLauncher spectroCalibrationView;

	private final MicrospecView microspecView;
	private final MicrospecVaccumView microspecVaccumView;
	/**
	 * Built with this menu as argument and applied to the menu tree on every language change.
	 */
	private LanguageUIVisitor localizationUIVisitor = null;

	public MenuView(XYView histogramView, MicroProbe microProbe) {
		barGraphView = new BarGraphView(microProbe);
		this.histogramView = histogramView;
		countingView = new CountingView(microProbe);
		peakSearchView = new PeakSearchView(microProbe, histogramView);
		analyticalConditionsView = new AnalyticalConditionsView(microProbe);
		usingPosView = new UsingPosView(microProbe);
		usingStdView = new UsingStdView(microProbe);
		stageInitView = new StageSpectroInitView<>(new StageInitModel(microProbe));
		spectroInitView = new StageSpectroInitView<>(new SpectroInitModel(microProbe));
		spectroCalibrationView = new SpectroCalibLauncher(microProbe);
		microspecView = new MicrospecView();
		microspecVaccumView = new MicrospecVaccumView();
		localizationUIVisitor = new LanguageUIVisitor(this);
	}


	public Container createContainer(MicroProbeView microprobeView) {

		// UIManager.put sets a process-wide default, so it also reaches any task pane container
		// created later; it is set here, before the container is built.
		UIManager.put("TaskPaneContainer.useGradient", false);
		final JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
		taskPaneContainer.setBackground(Color.WHITE);


		taskPaneContainer.add(createMovePane(microprobeView));
		taskPaneContainer.add(createActionPane(microprobeView));
		taskPaneContainer.add(createHistogramPane());
		

		taskPaneContainer.add(createAnalysisPane(microprobeView));
		taskPaneContainer.add(createBarGraphPane(microprobeView));
		taskPaneContainer.add(createMaintenancePane(microprobeView));
		
		// The debug pane is added last and only when the configuration says debug, so in normal
		// runs it is absent.
		if (Config.getConfig().isDebug()) {
			taskPaneContainer.add(createDebugTaskPane(microprobeView));
		}



		JScrollPane pane = new JScrollPane(taskPaneContainer);
		pane.setPreferredSize(new Dimension(200,200));
		// Each call registers one more listener on the LanguageHelper singleton; on every locale
		// change it reapplies the default look and the localization visitor to the entire task
		// pane tree.
		LanguageHelper.getInstance().addLocalisationChangeListener(new LanguageChangeListener() {

			public void onLanguageChanged() {
				UIDecorator.decorate(taskPaneContainer, DefaultLookUIVisitor.INSTANCE, localizationUIVisitor);

			}
		});

		return pane;
	}


	/**
	 * Entries built from this action switch the application locale through LanguageHelper, which
	 * in turn triggers the listener registered in createContainer.
	 */
	private static Action createLanguageAction(String name, final Locale locale) {
		return new AbstractAction(name) {
			private static final long serialVersionUID = -3762761485571968804L;

			public void actionPerformed(ActionEvent e) {
				LanguageHelper.getInstance().changeLocalisation(locale);
			}
		};
	}

	/**
	 * Whatever the window type, the window is shown with a fixed error text and a null first
	 * message argument.
	 */
	private static Action createFloatingWindowAction(String name, final FloatingWindowType type) {
		return new AbstractAction(name) {
			private static final long serialVersionUID = 759186864233733264L;

			public void actionPerformed(ActionEvent e) {
				FloatingWindowManager.getWindowManager().displayWindow(type, new FloatingWindowMessage(null, "Error: Probe failed to connect to the server. Please check the server is up and running, or contact the administrator."));
			}
		};
	}

	
	/**
	 * Each pane gets its own ComponentTaskPaneUI around a new JLabel; the builders below cast
	 * getUI() to TaskPaneUI and call createAction on it, relying on the UI installed here.
	 */
	private static JXTaskPane createTaskPane() {
		JXTaskPane taskPane = new JXTaskPane();
		taskPane.setUI(new ComponentTaskPaneUI(new JLabel()));
		return taskPane;
	}



	private JXTaskPane createMovePane(MicroProbeView microprobeView) {
		JXTaskPane taskPane = createTaskPane();
		taskPane.setTitle("Move");
		taskPane.setName("movePane");
		// One UI instance is reused for every entry of this pane so they all share its styling.
		TaskPaneUI ui = (TaskPaneUI) taskPane.getUI();

		JXLabel moveStage = new JXLabel("Move stage");
		moveStage.setName("moveStage");
		taskPane.add(moveStage);
		JPanel moveStagePanel =  new JPanel(new VerticalLayout(2));
		moveStagePanel.setOpaque(false);
		Action tableRelativeAction = microprobeView.getStageView().getRelativePositionVisibleAction();
		// putValue renames the action object returned by the stage view, so its text reads as a
		// sub-item under the label above.
		tableRelativeAction.putValue(Action.NAME , "relatively");
		moveStagePanel.add(createLocalizedActionComponent(ui, tableRelativeAction, "moveStage.relative"));

		Action usingPosAction = usingPosView.getUsingPosAction("using a POS file");
		moveStagePanel.add(createLocalizedActionComponent(ui, usingPosAction, "moveStage.posfile"));

		boolean startWizardAtBeginning = false;
		// The Maintenance pane calls the same factory with true; here the flag is false.
		final AbstractMenuAction usingAnImageAction = microprobeView.getStageView().createInitStageAction("using an image", startWizardAtBeginning);
		final Component usingAnImageComponent = createLocalizedActionComponent(ui, usingAnImageAction, "moveStage.image");
		moveStagePanel.add(usingAnImageComponent);

		// Read before any listener fires, so the else branch always restores the original colour
		// rather than red.
		final Color defaultForeground = usingAnImageComponent.getForeground();
		usingAnImageAction.getAbstractBean().addPropertyListener(StageWizard.OPEN, new PropertyListener<StageWizard>() {
			public void propertyChanged(PropertyEvent<StageWizard> event) {
				// While the stage wizard reports OPEN as true the entry turns red; when it reports
				// false the captured colour returns.
				if (event.<Boolean>getValue()) {
					usingAnImageComponent.setForeground(Color.RED);
				} else {
					usingAnImageComponent.setForeground(defaultForeground);
				}
			}
		});
		// The empty border (10 left, 2 bottom) indents the sub-entries under their heading label;
		// the same border is used for every sub-panel in this class.
		moveStagePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 2, 0));
		taskPane.add(moveStagePanel );

		JXLabel moveSpectro = new JXLabel("Move spectro");
		moveSpectro.setName("moveSpectro");
		taskPane.add(moveSpectro);

		JPanel moveSpectroPanel =  new JPanel(new VerticalLayout(2));
		moveSpectroPanel.setOpaque(false);
		Action spectroRelativeAction = microprobeView.getSpectroMeterBoardView().getRelativePositionVisibleAction();
		spectroRelativeAction.putValue(Action.NAME , "relatively");
		moveSpectroPanel.add(createLocalizedActionComponent(ui, spectroRelativeAction, "moveStage.relative"));
		moveSpectroPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 2, 0));
		taskPane.add(moveSpectroPanel);

		// Added straight to the pane, not to the indented spectrometer panel, so it lines up with
		// the headings.
		Action usingStdAction = usingStdView.getUsingStdAction("using a standard file");
		taskPane.add(createLocalizedActionComponent(ui, usingStdAction, "moveSpectro.stdfile"));



		return taskPane;
	}

	private JXTaskPane createActionPane(MicroProbeView microprobeView) {
		JXTaskPane taskPane = createTaskPane();
		taskPane.setTitle("Actions");
		
		TaskPaneUI ui = (TaskPaneUI) taskPane.getUI();
		taskPane.add(ui.createAction(
				peakSearchView.createPeakSearchPopupAction("Peak search")));

		JXLabel counter = new JXLabel("Counters");
		taskPane.add(counter);
		JPanel counterPanel =  new JPanel(new VerticalLayout(2));
		counterPanel.setOpaque(false);
		// Both counter entries come from one CountingView, so they open popups tied to the same
		// counting state.
		counterPanel.add(ui.createAction(
				countingView.createStatisticsPopupAction("statistic counter")));
		counterPanel.add(ui.createAction(
				countingView.createPeakMinusBackgroundPopupAction("pk/bg counter")));
		counterPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 2, 0));
		taskPane.add(counterPanel);

		return taskPane;
	}

	private JXTaskPane createHistogramPane(){
		JXTaskPane taskPane = createTaskPane();
		taskPane.setTitle("Histogram");
		// These go through JXTaskPane's add(Action) overload, which builds the entry component
		// itself, instead of an explicit createAction call.
		taskPane.add(histogramView.createHistogramVisibleAction());
		taskPane.add(histogramView.createSwitchTabAction());
		return taskPane;
	}
	

	private JXTaskPane createAnalysisPane(MicroProbeView microprobeView) {
		JXTaskPane taskPane = createTaskPane();
		taskPane.setTitle("Analysis");
		TaskPaneUI ui = (TaskPaneUI) taskPane.getUI();
		taskPane.add(ui.createAction(
				analyticalConditionsView.createPopupAction("Analytical conditions")));
		return taskPane;
	}

	private JXTaskPane createBarGraphPane(MicroProbeView microprobeView) {
		JXTaskPane taskPane = createTaskPane();

		taskPane.setTitle("Bar graph");
		taskPane.add(barGraphView.createContainer());
		// Starts expanded so the bar graph is visible without a click.
		taskPane.setExpanded(true);
		
		// Overrides the title set above when the bar graph view reports it is not enabled, e.g.
		// "Bar graph" becomes "Bar graph (no sound)".
		if (!barGraphView.isBarGraphEnabled()) {
			taskPane.setTitle("Bar graph (no sound)");
		}
		

		TaskPaneUI ui = (TaskPaneUI) taskPane.getUI();
		// The ROI add and clear entries exist only in debug mode and call ROIHelper's test helpers
		// directly.
		if (Config.getConfig().isDebug()) {
			taskPane.add(ui.createAction(
					new AbstractAction("Add ROI") {
						private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent arg0) {
							ROIHelper.testOnly_addRandomROI();
						}
					}));
			taskPane.add(ui.createAction(
					new AbstractAction("Clear ROI") {
						private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent arg0) {
							ROIHelper.testOnly_clearROI();
						}
					}));
		}


		return taskPane;
	}

	private JXTaskPane createMaintenancePane(MicroProbeView microprobeView) {

		JXTaskPane taskPane = createTaskPane();
		taskPane.setTitle("Maintenance");
		// Expanded by default, like the bar graph pane.
		taskPane.setExpanded(true);

		taskPane.add(spectroInitView.createPopupAction("Initialisation Spectro"));
		taskPane.add(spectroCalibrationView.createPopupAction("Calibration Spectrometer"));
		taskPane.add(stageInitView.createPopupAction("Initialisation Stage"));
		// Same stage wizard factory as the "using an image" entry in the Move pane, but with true.
		boolean startWizardAtBeginning = true;
		taskPane.add(microprobeView.getStageView().createInitStageAction("Calibration Image", startWizardAtBeginning));
		
		JXLabel microspec = new JXLabel("Microspec");
		taskPane.add(microspec);
		JPanel microspecPanel =  new JPanel(new VerticalLayout(2));
		microspecPanel.setOpaque(false);
		TaskPaneUI ui = (TaskPaneUI) taskPane.getUI();
		microspecPanel.add(ui.createAction(
				microspecView.createPopupAction("Slit/Counter")));
		microspecPanel.add(ui.createAction(
				microspecVaccumView.createPopupAction("Vaccum")));
		microspecPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 2, 0));
		taskPane.add(microspecPanel);

		
		return taskPane;
	}



	private JXTaskPane createDebugTaskPane(MicroProbeView microprobeView) {


		JXTaskPane taskPane = createTaskPane();
		taskPane.setTitle("Debug");

		taskPane.add(createFloatingWindowAction("Test error window", FloatingWindowType.ERROR));
		taskPane.add(createFloatingWindowAction("Test commands window", FloatingWindowType.COMMANDS));
		taskPane.add(createLanguageAction("English", Locale.ENGLISH));
		taskPane.add(createLanguageAction("French", Locale.FRENCH));

		// The reset entry comes from the microprobe view, so it is enabled only while that view
		// has edited bindings.
		taskPane.add(microprobeView.createResetAction());


		return taskPane;
	}

	
	/**
	 * Sets the component's name to the given key, which stays fixed while the visible text changes
	 * with the locale; two entries may share a key, as both "relatively" entries do.
	 */
	private Component  createLocalizedActionComponent(TaskPaneUI ui, Action action, String labelKey) {
		Component actionComponent = ui.createAction(action);
		actionComponent.setName(labelKey);
		return actionComponent;
	}
}
