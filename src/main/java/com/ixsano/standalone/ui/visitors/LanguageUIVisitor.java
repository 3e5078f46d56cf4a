package com.ixsano.standalone.ui.visitors;

import com.ixsano.standalone.locale.BorderTitleText;
import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.util.ProbeConstants;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.jdesktop.swingx.JXTaskPane;

/**
 * This visitor simply sets the text based on the name property of the component
 */
public class LanguageUIVisitor extends UIVisitor {

    /**
     * We expect that all resource names will look like
     * HomeFrame.HOME_IMAGE_UPDATE_COUNT, and the container object will be
     * HomeFrame, etc.
     */
	private final String containerKey;

	/**
	 * Only the simple class name goes into the key, so same-named classes in different packages
	 * share resource keys.
	 */
	public LanguageUIVisitor(Object container) {
		// we use here simple class name, not canonical
		containerKey = container.getClass().getSimpleName() + ProbeConstants.DOT_STRING;
	}

	/**
     * Repaints the table so that its texts are refreshed.
     */
	@Override
	public void visitTable(JTable table) {
		// Schedules a repaint of the whole table with no delay.
		table.repaint(0);
	}

    @Override
    public void visitButton(AbstractButton button) {
        // When no resource exists for the key, the button keeps its current text.
        String labelKey = containerKey + button.getName();
        String label = LanguageHelper.getInstance().getResource(labelKey);
        if (label != null) {
            button.setText(LanguageHelper.getInstance()
                    .getResource(labelKey));
        }
    }

    @Override
    public void visitLabel(JLabel jLabel) {
        String labelKey = containerKey + jLabel.getName();
        String label = LanguageHelper.getInstance().getResource(labelKey);
        if (label != null) {
            jLabel.setText(LanguageHelper.getInstance().getResource(labelKey));
        }
    }

    @Override
    public void visitBorderTitleText(BorderTitleText btt) {
        String labelKey = containerKey + btt.getName();
        String label = LanguageHelper.getInstance().getResource(labelKey);
        if (label != null) {
            // Titled borders are not components, so the parent is repainted to show the new title.
            btt.getBorder().setTitle(label);
            btt.getParent().repaint();
        }
    }

    @Override
    public void visitTaskPane(JXTaskPane taskPane) {
        String labelKey = containerKey + taskPane.getName();
        String label = LanguageHelper.getInstance().getResource(labelKey);
        if (label != null) {
            taskPane.setTitle(label);
        }
    }

}
