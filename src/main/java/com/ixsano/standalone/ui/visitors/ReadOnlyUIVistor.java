package com.ixsano.standalone.ui.visitors;

import com.ixsano.standalone.ui.conf.Config;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public class ReadOnlyUIVistor extends UIVisitor {

    /**
     * {@link UIVisitor} which makes all components read-only if tool is started in read-only mode
     */
    private static final boolean readOnly = Config.getConfig().isReadOnly();

	@Override
    public void visitComponent(JComponent component) {
        if (readOnly) {
		    component.setEnabled(false);
        }
	}

    @Override
    public void visitButton(AbstractButton button) {
        visitComponent(button);
    }

    /**
     * Labels stay enabled so their colours still show.
     */
    @Override
    public void visitLabel(JLabel label) {
        // do nothing, as we want to keep color formatting
    }

    @Override
    public void visitComboBox(final JComboBox comboBox) {

        if (readOnly) {
            // The combo is disabled, and any later selection change is reverted to the index held
            // at visit time. This includes changes made from code.
            final int selectedIndex = comboBox.getSelectedIndex();
            comboBox.setEnabled(false);
            comboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent arg0) {
                    comboBox.setSelectedIndex(selectedIndex);
                    comboBox.setForeground(Color.BLACK);
                }
            });
        }
    }

    /**
     * Spinners are never disabled, even in read-only mode.
     */
    @Override
    public void visitSpinner(JSpinner spinner) {
        // don't do anything, as we want to keep color formatting
    }

    @Override
    public void visitTextField(JTextField textField) {
        if (readOnly) {
		    textField.setEnabled(false);
        }
    }
}
