package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.validators.StageLimitsValidator;
import com.ixsano.standalone.ui.bindings.validators.StageRelativeLimitsValidator;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.conf.Config.StageAxis;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.pos.PosObject;
import com.ixsano.standalone.ui.stage.CalibrationUtil;
import com.ixsano.standalone.ui.stage.StageConverter;
import com.ixsano.standalone.ui.stage.StageUtils;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.util.menu.ReadOnlyMenuActionFilter;
import com.ixsano.standalone.ui.view.wizard.StageWizard;
import com.ixsano.standalone.ui.view.wizard.StageWizard.WizardPageName;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.standalone.ui.visitors.ReadOnlyUIVistor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * View on stage - showing current position And allowing to edit it.
 *
 */
public class StageView extends RelativeMoveView {


	/**Stage to configure*/
	private final Stage stage;


	/**
	 * UI to initialize stage.
	 */
	private final StageWizard wizard;
	
	/**
	 * @param stage - which stage is configured
	 * @param bindingGroup - group to bind instance's fields to main group
	 * @param microProbe - configured micro probe associated to stage
	 */
	public StageView(Stage stage, BindingGroup bindingGroup, MicroProbe microProbe) {
		super(bindingGroup, microProbe, StageView.class);
		
		this.stage = stage;
		
		// One wizard per view; the init action reuses it instead of opening a second one.
		wizard = StageWizard.createInstance(null, microProbe, stage);
		
	}
	

	/** @return wizard used to initialize the stage */
	public StageWizard getStageWizard() {
		return wizard;
		
	}

	/**
	 * Building stage view panel.
	 * 
	 * @return panel of stage view
	 */
	public Container createContainer() {

		/*
		 * local variables initialization
		 */		
		BindingBuilder bindingBuilder = bindingGroup.builder();
		BindingBuilder relativePositionBindingBuilder = relativePositionBindingGroup.builder();
		
		BindingConverter converter = StageConverter.getInstance();
		// Default converter for the builder; each binding below also sets it explicitly.
		bindingBuilder.setConverter(converter);
		
		//Base container for view
		JPanel cp = new JPanel(null);
		cp.setOpaque(false);

		GroupLayout layout = new GroupLayout(cp);
		cp.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		/*
		 * Determine which axis to display
		 */
		Config conf = Config.getConfig();
		
		StageAxis[] axisValues = conf.getAvailableStageAxis(stage);
		
		// Number of axis columns; labelList and both field lists end up with this many entries, in
		// axis order.
		int axisLength = axisValues.length;
		
		/*
		 * Lists initialization to contains all fields, labels, buttons,...
		 */
		ArrayList<JLabel>  labelList = new ArrayList<JLabel>();
		ArrayList<JTextField>  relativePositionsFields = new ArrayList<JTextField>();

		JLabel label;
		JTextField field, relativeField;
		
		/*
		 * layout construction using previously information
		 */
		for (StageAxis stageAxis : axisValues) {
			
			label = new JLabel(stageAxis.label()); 
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			
			field = new JTextField(7);
			
			// positionBindings and absolutePositionsfields are inherited; this loop is where they
			// get one entry per axis.
			positionBindings.add(bindingBuilder
				.linkTextField(stage, stageAxis.property(), field, true)
					.setValidator(new StageLimitsValidator(stageAxis, stage))
					.setConverter(converter));
			

			relativeField =  new JTextField(7);
			// Registered in the visible group so the toggle button hides or shows it together with
			// the row label and the go button.
			relativePositionVisibleGroup.add(relativeField);
			
			// Built with the relative builder but added to the main bindingGroup; the axis
			// property is passed as the last argument, and Stage.W is used for every axis.
			bindingGroup.addBinding(
					// bind the relative position field of this axis
					relativePositionBindingBuilder.linkRelativeTextField(
						stage, 
						Stage.W, 
						relativeField, 
						true, 
						stageAxis.property()
					)
					.setConverter(converter)
					.setValidator(new StageRelativeLimitsValidator(stageAxis, stage))
			);

			labelList.add(label);
			absolutePositionsfields.add(field);
			relativePositionsFields.add(relativeField);

		}

		// Index 0 labels the absolute row and index 1 the relative row; the vertical loop reads
		// them as i - 1.
		ArrayList<JLabel> rowLabelList = new ArrayList<JLabel>();
		String positonLabel = "position (" + StageUtils.getStageDisplayUnitName() + ")";

		rowLabelList.add(new JLabel(positonLabel));
		
		positonLabel = "rel. pos." + " (" + StageUtils.getStageDisplayUnitName() + ")";

		JLabel relativePositionLabel = new JLabel(positonLabel);
		rowLabelList.add(relativePositionLabel);
		relativePositionVisibleGroup.add(relativePositionLabel);


		//Button to make visible/hide row of relative position fields.
		JButton relativePositionOption = new JButton(relativePositionVisibleAction);
		relativePositionOption.setHideActionText(true);
		relativePositionOption.setContentAreaFilled(false);
		relativePositionOption.setBorderPainted(false);
		
		// Button GO to move Stage to a relative position.
		JButton goButton = new JButton(createRelativePositionAction("  go  "));
		goButton.setBorder(BorderFactory.createCompoundBorder());
		relativePositionVisibleGroup.add(goButton);


		// Now that all components are created, adding them to current layout
		
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();

		// Adding buttons (go and relative position) to the layout 
		hGroup.addGroup(layout
								.createParallelGroup()
								.addComponent(relativePositionOption)
								.addComponent(goButton, GroupLayout.Alignment.TRAILING)
							);
		
		// label to display to the left of relativePosition field 

		hGroup.addGroup(layout
						.createParallelGroup()
						.addComponent(rowLabelList.get(0))
						.addComponent(rowLabelList.get(1))
				);

		//Adding (fields + label (over field)) for each stage axis 
		for (int i = 0; i < axisLength; i++) {
			
			// Column i stacks the axis label, absolute field and relative field, so the three
			// lists must hold the same axis at the same index.
			hGroup.addGroup(layout
							.createParallelGroup()
							.addComponent(labelList.get(i), GroupLayout.Alignment.CENTER)
							.addComponent(absolutePositionsfields.get(i))
							.addComponent(relativePositionsFields.get(i))
			);			
		}

		layout.setHorizontalGroup(hGroup);

		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

		// Row order is fixed by this array: 0 axis labels, 1 absolute fields, 2 relative fields.
		// The checks below depend on that order.
		Iterable<? extends JComponent>[] list = (Iterable<? extends JComponent>[]) new ArrayList[]{
				labelList,
				absolutePositionsfields,
				relativePositionsFields
		};
		
		for (int i = 0; i < list.length; i++) {

			Iterable<? extends JComponent> comp = list[i];
			GroupLayout.ParallelGroup pg = 
				layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			
			// Row 0 gets no row label or button. Row 1 gets the toggle button and rowLabelList[0].
			// Row 2 gets the go button and rowLabelList[1].
			if (i > 0) {
				if (i == 1) {
					pg.addComponent(relativePositionOption);
				}
				if (i == 2) {
					pg.addComponent(goButton);
				}
				
				pg.addComponent(rowLabelList.get(i - 1));
			}
			
			for (JComponent component : comp) {
				pg.addComponent(component);
			}
			vGroup.addGroup(pg);
		}

		layout.setVerticalGroup(vGroup);
		
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);

		// Runs after every component is in the layout so the visitors reach all of them; both
		// binding groups are passed so absolute and relative fields are covered.
		UIDecorator.decorate(
				cp,
				DefaultLookUIVisitor.INSTANCE,
				new BindingUIVisitor(bindingGroup),
				new BindingUIVisitor(relativePositionBindingGroup),
				new ReadOnlyUIVistor()
			);


		cp.setBorder(BorderFactory.createTitledBorder("Stage"));
		
		return cp;
		
	}
	
	/**
	 * @param startWizardAtBeginning - true if wizard has to start from image choice page.<br/>
	 * 									False to start from the default image: stage control if it is calibrated, calibration page otherwise.
	 */
	public AbstractMenuAction createInitStageAction(
			String name, 
			final boolean startWizardAtBeginning
	) {

		AbstractMenuAction action = new AbstractMenuAction(name, new ReadOnlyMenuActionFilter(false)) {
			@Override
			public void menuActionPerformed(ActionEvent e) {
				
				// While the wizard is open, choosing the action again only focuses it and keeps
				// the current page.
				if (!wizard.isOpen()) {
					
					if (startWizardAtBeginning) {
						wizard.show(WizardPageName.IMAGE_CHOOSE);
					} else {
						// With no default image, the wizard falls back to the image choice page.
						String imageId = CalibrationUtil.getDefaultImage();

						if (imageId != null) {
							/*
							 * Find out which page has to be displayed.
							 */
							WizardPageName page;
							
							if (CalibrationUtil.isImageCalibrated(imageId)) {
								page = WizardPageName.STAGE_CONTROL;
							} else {
								page = WizardPageName.IMAGE_CALIBRATION;
							}

							/*
							 * Retrieve page, set parameters to display, then display it.
							 */
							wizard.getWizardPage(WizardPageName.STAGE_CONTROL).addWizardParameter("image", null); // no image left by another page
							wizard.getWizardPage(page).addWizardParameter("imageId", imageId);

							logger.debug("imageId: " + imageId);

							wizard.show(page);
							
						} else {
							wizard.show(WizardPageName.IMAGE_CHOOSE);
						}
						
					}
					
				} else {
					wizard.focus();
				}
			}
			
			@Override
			public AbstractBean getAbstractBean() {
				
				return wizard;
			}
			
		};
		
		return action;

	}

	
	/**
	 * To use an existing position file.
	 * 
	 * @return created action.
	 */
	public Action getUsingPosAction(String name) {
		AbstractAction actionPos = new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				
				// A new PosObject is built on each call, and this view keeps no reference to it.
				PosObject po = new PosObject(microProbe);
			
				po.loadObject();
				
			}
		};

		return actionPos;
		
	}

	 /**
	  * Parallel group of components for a stage axis position.
	  * 
	  *
	  */
	class PositionGroup {

		private final ParallelGroup group;

		public PositionGroup(GroupLayout layout, StageAxis stageAxis) {
			group = layout.createParallelGroup(); 
		}

		public ParallelGroup group() {
			return group;
		}
		
		public void addComponent(Component comp) {
			group.addComponent(comp);
		}

		public void addComponent(Component comp, Alignment alignment, int min, int pref, int max) {
			group.addComponent(comp, alignment, min, pref, max);
		}
}

}
