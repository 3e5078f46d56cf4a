package com.ixsano.standalone.ui.visitors;

import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.conf.Config;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Component visitor, which knows about bindings and can perform various tweaks
 */
public class BindingUIVisitor extends UIVisitor {
	
	/**
	 * HashMap, " dest components "-> " corresponding binding "
	 */
	private final HashMap<Object, Binding<?, ?>> bindingMap;

	private static final Log logger = LogFactory.getLog(BindingUIVisitor.class);

	/**
     * If application is started in read-only mode, this property is set to true, ( and we should
     * not change foreground colors )
     */
    private final boolean readOnlyApplication;

    /**
     * Indexes the group's bindings by destination component. If two bindings share a destination,
     * the later one in the group wins. The read-only flag is read once, at construction.
     */
    public BindingUIVisitor(BindingGroup bindingGroup) {

        // put bindings to HashMap by dest
        readOnlyApplication = Config.getConfig().isReadOnly();
        HashMap<Object, Binding<?, ?>> hmBindings =
                new HashMap<Object, Binding<?, ?>>();
        for (Binding<?, ?> binding : bindingGroup.getBindings()) {
            Object dest = binding.getDest();
            hmBindings.put(dest, binding);
        }
        this.bindingMap = hmBindings;
    }

	/**
	 * Adds action listener to set the value in Binding
	 */
	@Override
	public void visitTextField(final JTextField textField) {
		// Non-editable fields get no listener and skip the base visit, so visitComponent never
		// runs for them.
		if (textField.isEditable()) {			
			final Binding<?, ?> binding = bindingMap.get(textField);
			if (binding != null) {
				textField.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// Enter applies a command only while the binding holds a user value. A
						// null user value means there is nothing to send.
						if (binding.getUserValue() != null) {
							Command command = CommandHelper.createCommand(binding);
							try {
								CommandManager.getCommandManager().applyOneCommand(command);
							} catch (InterruptedException e1) {
								logger.error("Exception while command running: " + e1);
							}
						}						
					}
				});
			}			
			super.visitTextField(textField);
		}
	}

	@Override
	public void visitComboBox(JComboBox comboBox) {
		super.visitComboBox(comboBox);
	}

    @Override
    public void visitComponent(final JComponent component) {
        // Components without a binding are left untouched. Blue marks a pending user value and
        // black its absence. In read-only mode the colours are never changed.
        final Binding<?, ?> binding = bindingMap.get(component);
        if (binding == null) {
            return;
        }
        // if user value is changed from initial to any other, change
        // component's color
        binding.addPropertyListener(Binding.USER_VALUE,
                new PropertyListener<Binding<?, ?>>() {
                    public void propertyChanged(
                            PropertyEvent<Binding<?, ?>> event) {
                        if (!readOnlyApplication) {
                            component.setForeground(binding.getUserValue() == null ? Color.BLACK
                                    : Color.BLUE);
                        }
                    }
                });
    }
}
