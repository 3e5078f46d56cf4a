/*
 * Chooses a calibration window once, from the SEM type in the configuration: the simple view for
 * the SX and SU types, and SpectroCalibrationView otherwise. It then exposes a menu action that
 * forwards to that window's own popup action.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.util.menu.FaradayCupMenuActionFilter;
import com.ixsano.standalone.ui.util.menu.ReadOnlyMenuActionFilter;
import com.ixsano.xmas.xm_lib.XmasSemType_t;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class SpectroCalibLauncher {
	
	/**
	 * Fixed at construction, so the SEM type is read only once per launcher.
	 */
	private final AbstractBeanUIWindow calibView;
	private final MicroProbe microProbe;

	public SpectroCalibLauncher(MicroProbe microProbe) {
		this.microProbe = microProbe;
		if (needSimpleCalibration()) {
			calibView = new SimpleSpectroCalibView();
		} else {
			calibView = new SpectroCalibrationView(microProbe);
		}
	}

	public Action createPopupAction(final String name) {
		return new AbstractMenuAction(name, new ReadOnlyMenuActionFilter(false), new FaradayCupMenuActionFilter(microProbe, true)) {
		
			private static final long serialVersionUID = 1745699482993059791L;

			@Override
			public void menuActionPerformed(ActionEvent event) {
				// Creates the window's popup action on each invocation and runs it at once with
				// the same event.
				calibView.createPopupAction(name).actionPerformed(event);
				
			}
		};
	}


	/**
	 * True only for the SX and SU SEM types.
	 */
	private boolean needSimpleCalibration() {
		XmasSemType_t semType = Config.getConfig().getSemType();
		return semType == XmasSemType_t.XM_SEMTYPE_SX || semType == XmasSemType_t.XM_SEMTYPE_SU;
	}

}
