/*
 * Edits four settings of spectrometer number 1 through the micro service from ServiceAccess: slit
 * position, slit size, and the FPC and SPC flags. They are held in a MicrospecOptions bean bound
 * to two text fields and two check boxes. The constructor fills the bean from the service through
 * getMicrospecConfig. Ok writes all four values back and closes the window, and Cancel reloads
 * them from the service before closing, which drops unsaved edits. The bean stores slit size as
 * the service's integer divided by 1000, and Ok multiplies it back and rounds.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.locale.LanguageChangeListener;
import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.components.GradientPanel;
import com.ixsano.standalone.ui.floating.FloatingWindowMessage;
import com.ixsano.standalone.ui.model.MicrospecOptions;
import com.ixsano.standalone.ui.util.ErrorManager;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.util.menu.ReadOnlyMenuActionFilter;
import com.ixsano.standalone.ui.validation.ValidationLayer;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.standalone.ui.visitors.LanguageUIVisitor;
import com.ixsano.xmas.service.ServiceAccess;

import fr.cantor.commore.util.Out;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MicrospecView extends AbstractBeanUIWindow {
	
	private static final Log logger = LogFactory
			.getLog(MicrospecView.class);

	private JPanel slitPanel;
	private JPanel counterPanel;
	
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Both actions are created during field initialisation, before the constructor body runs. They
	 * use options and the service only when fired.
	 */
	private Action okAction = createOkAction();
	private Action cancelAction = createCancelAction();

	private final BindingGroup bindingGroup = new BindingGroup();
	/**
	 * The single model instance that the constructor, Ok, Cancel and all four bindings share.
	 */
	private final MicrospecOptions options = new MicrospecOptions();

	public MicrospecView() {
		// Loads the current values from the service. A failure is only logged, so options keeps
		// any values read before the failure, and its own defaults for the rest.
		getMicrospecConfig();
	}

	public Action createPopupAction(final String windowID) {
		AbstractAction action = new AbstractMenuAction(windowID,
				new ReadOnlyMenuActionFilter(false)) {
			public void menuActionPerformed(ActionEvent e) {
				getParentWindow(null).setVisible(true);
			}
		};

		return action;
	}

	protected Container createContainer() {

	
			// Both form panels register their links in bindingGroup, so they must be built before
			// bindAll below.
			slitPanel = createSlitPanel();
			counterPanel = createCounterPanel();
			JPanel actionPanel = createActionPanel();
			final JPanel panel = new JPanel(new BorderLayout());

			panel.setBackground(Color.WHITE);
			panel.setOpaque(false);

			// The slit form goes at the top, the counter check boxes in the middle and the buttons
			// at the bottom.
			panel.add(slitPanel, BorderLayout.NORTH);
			panel.add(counterPanel, BorderLayout.CENTER);
			panel.add(actionPanel, BorderLayout.SOUTH);

		// Runs after createSlitPanel and createCounterPanel, so all four links (position, size,
		// FPC and SPC) are bound.
		bindingGroup.bindAll();
		final ValidationLayer validationLayer = new ValidationLayer(panel, bindingGroup);

		final LanguageUIVisitor localizationUIVisitor = new LanguageUIVisitor(
				this);
		// Added on every createContainer call, and it re-decorates this panel whenever the
		// language changes.
		LanguageHelper.getInstance().addLocalisationChangeListener(
				new LanguageChangeListener() {
					public void onLanguageChanged() {
						UIDecorator.decorate(panel,
								DefaultLookUIVisitor.INSTANCE,
								localizationUIVisitor);
					}
				});
		UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE,
				localizationUIVisitor);

		return validationLayer;
	}


	private JPanel createActionPanel() {
		JPanel actionPanel = new GradientPanel(Color.WHITE, Color.GREEN);
		actionPanel.setOpaque(false);

		okButton = new JButton(okAction);
		cancelButton = new JButton(cancelAction);

		actionPanel.add(okButton);
		actionPanel.add(cancelButton);

		return actionPanel;
	}

	/**
	 * Two labelled text-field rows in a two-column GroupLayout. Despite their names, the two
	 * "VerticalGroup" groups are the label and value columns of the horizontal layout.
	 */
	private JPanel createSlitPanel() {
		BindingBuilder bindingBuilder = bindingGroup.builder();
		JPanel panel = new JPanel();
		panel.setOpaque(false);

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();

		GroupLayout.ParallelGroup labelVerticalGroup = layout
				.createParallelGroup();
		GroupLayout.ParallelGroup valueVerticalGroup = layout
				.createParallelGroup();
		GroupLayout.ParallelGroup[] lastComponents = new GroupLayout.ParallelGroup[] {
				labelVerticalGroup, valueVerticalGroup };

		JTextField slitPositionField = new JTextField("1", 5);
		lastComponents = addRowToLayoutGroups("label.position",
				slitPositionField, layout, lastComponents, vGroup);
		// Binds the position field to SLIT_POSITION. The size field below binds to SLIT_SIZE,
		// which holds the value already divided by 1000.
		bindingBuilder.linkTextField(options,
				MicrospecOptions.SLIT_POSITION, slitPositionField, false);

		JTextField slitSizeField = new JTextField("1", 5);
		lastComponents = addRowToLayoutGroups("label.size", slitSizeField,
				layout, lastComponents, vGroup);
		bindingBuilder.linkTextField(options, MicrospecOptions.SLIT_SIZE,
				slitSizeField, false);

		hGroup.addGroup(labelVerticalGroup);
		hGroup.addGroup(valueVerticalGroup);

		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);

		UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE,
				new BindingUIVisitor(bindingGroup));
		Border bevelBorder = BorderFactory.createLoweredBevelBorder();
		TitledBorder titleBorder = BorderFactory.createTitledBorder(bevelBorder,
				"Slit");
		panel.setBorder(titleBorder);
		return panel;
	}

	/**
	 * Adds the label to column 0 and the component to column 1, and one baseline-aligned row to
	 * vGroup. It returns the same array it was given.
	 */
	private GroupLayout.ParallelGroup[] addRowToLayoutGroups(
			String labelComponentName, Component component,
			GroupLayout layout, GroupLayout.ParallelGroup[] hGroups,
			GroupLayout.SequentialGroup vGroup) {
		JLabel labelComponent;
		labelComponent = new JLabel(labelComponentName);
		labelComponent.setName(labelComponentName);

		hGroups[0] = hGroups[0].addComponent(labelComponent);
		hGroups[1] = hGroups[1].addComponent(component);

		GroupLayout.ParallelGroup lineGroup = layout
				.createParallelGroup(GroupLayout.Alignment.BASELINE);

		vGroup.addGroup(lineGroup.addComponent(labelComponent).addComponent(
				component));

		return hGroups;
	}

	/**
	 * Lays the two check boxes side by side in a single row: one column each horizontally and one
	 * shared parallel group vertically, with default rather than baseline alignment.
	 */
	private JPanel createCounterPanel() {
		BindingBuilder bindingBuilder = bindingGroup.builder();
		JPanel panel = new JPanel();
		panel.setOpaque(false);

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();

		GroupLayout.ParallelGroup fpcVerticalGroup = layout
				.createParallelGroup();
		GroupLayout.ParallelGroup spcVerticalGroup = layout
				.createParallelGroup();

		JCheckBox fpcChkbox = new JCheckBox("FPC");
		JCheckBox spcChkbox = new JCheckBox("SPC");

		
		fpcVerticalGroup.addComponent(fpcChkbox);
		spcVerticalGroup.addComponent(spcChkbox);
		
		GroupLayout.ParallelGroup lineGroup = layout
				.createParallelGroup();
		vGroup.addGroup(lineGroup
				.addComponent(fpcChkbox).addComponent(spcChkbox));

		hGroup.addGroup(fpcVerticalGroup);
		hGroup.addGroup(spcVerticalGroup);
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);

		// The links are registered after the layout is set. Their order relative to the layout
		// does not matter, but they must exist before createContainer calls bindAll.
		bindingBuilder.linkCheckBox(options,
				MicrospecOptions.GET_FPC, fpcChkbox, false);
		bindingBuilder.linkCheckBox(options,
				MicrospecOptions.GET_SPC, spcChkbox, false);

		UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE,
				new BindingUIVisitor(bindingGroup));
		Border bevelBorder = BorderFactory.createLoweredBevelBorder();
		TitledBorder titleBorder = BorderFactory.createTitledBorder(bevelBorder,
				"Counter");
		panel.setBorder(titleBorder);
		return panel;
	}

	private Action createOkAction() {
		AbstractAction action = new AbstractAction("Ok") {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Spectrometer 1 is the same fixed number that getMicrospecConfig reads from.
					int spectronum = 1;
					// The four calls run in sequence. If one throws, the settings already sent
					// stay applied, the rest are skipped and the window stays open, hence the "not
					// all applied" message. For slit size, a bean value of 0.25 is sent as
					// Math.round(250.0) = 250.
					ServiceAccess.getMicro().XmasSetSlitPos(spectronum,
						options.getSlitPosition());
					// The service expects the slit size in thousandths
					ServiceAccess.getMicro().XmasSetSlitSize(spectronum,
						(int) Math.round(options.getSlitSize()*1000));
					ServiceAccess.getMicro().XmasSetFPC(spectronum,
						options.isGetFPC());
					ServiceAccess.getMicro().XmasSetSPC(spectronum,
						options.isGetSPC());
					// Reached only when all four setters succeed.
					closeWindow();
				} catch (Exception ex) {
					logger.error("An error occured: " + ex);
					ErrorManager.displayError(new FloatingWindowMessage("Microspec settings not all applied", ex.getMessage()));
				}
			}
		};
		return action;
	}

	private Action createCancelAction() {
		AbstractAction action = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent ae) {
				// Re-reading from the service resets options to the device values, so edits made
				// in the bound fields are discarded.
				getMicrospecConfig();
				closeWindow();
			}
		};
		return action;
	}

	/**
	 * Each value is returned through an Out holder filled by the service call and then copied into
	 * options. An exception stops the sequence, leaving the earlier values set and the later ones
	 * unchanged.
	 */
	private void getMicrospecConfig() {
		try {
			
			int spectronum = 1;
			
			Out<Integer> pos = new Out<Integer>();
			ServiceAccess.getMicro().XmasGetSlitPos(spectronum, pos);
			options.setSlitPosition(pos.get());

			Out<Integer> muSize = new Out<Integer>();
			ServiceAccess.getMicro().XmasGetSlitSize(spectronum, muSize);
			// Divides by 1000.0 so the result is a double. For example, 250 becomes 0.25 rather
			// than 0 from integer division.
			options.setSlitSize(muSize.get()/1000.0);

			Out<Boolean> useFPC = new Out<Boolean>();
			ServiceAccess.getMicro().XmasGetFPC(spectronum, useFPC);
			options.setGetFPC(useFPC.get());

			Out<Boolean> useSPC = new Out<Boolean>();
			ServiceAccess.getMicro().XmasGetSPC(spectronum, useSPC);
			options.setGetSPC(useSPC.get());
		} catch (Exception ex) {
			logger.error("An error occured: " + ex);
		}
	}

	/**
	 * Fixed window size of 190 by 230, regardless of content.
	 */
	public Dimension getSize() {
		return new Dimension(190, 230);
	}

	protected String getTitle() {
		return "Microspec";
	}
}
