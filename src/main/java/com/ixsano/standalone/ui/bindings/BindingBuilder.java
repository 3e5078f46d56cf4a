package com.ixsano.standalone.ui.bindings;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * You cannot instanciate this class manually, please obtain one using {@link BindingGroup#builder()}
 */
public class BindingBuilder{
	
	private final BindingGroup group;
	private BindingConverter defaultBindingConverter;
	
	BindingBuilder(BindingGroup group) {
		this.group = group;
	}
	
	public BindingGroup getBindingGroup() {
		return group;
	}
	
	/**
	 * Set converter to apply to the bindings created by this object that have no converter of their own.
	 * @param converter
	 * @return
	 */
	public BindingBuilder setConverter(BindingConverter converter){
		// Only bindings added after this call pick up the new default; existing bindings keep the
		// converter they already have.
		this.defaultBindingConverter = converter;
		return this;
	}
	
	public BindingConverter getConverter() {
		return defaultBindingConverter;
	}
	
	/**
	 * A converter already set on the binding always wins, so linkProgressBar keeps its own. With
	 * no default, the converter stays null.
	 */
	private void addBinding(Binding<?,?> binding) {
		if (binding.getConverter() == null) {
			binding.setConverter(defaultBindingConverter);
		}
		group.addBinding(binding);
	}
	
	/**
	 * Link a property of a source bean with a property of a target object.
	 * @param source bean source
	 * @param propertySource property of the source
	 * @param dest the target
	 * @param propertyDest property of the target
	 * @return the newly added binding
	 */
	public <A extends AbstractBean, B> Binding<A,B> link(A source, Property<A> propertySource, B dest, Property<B> propertyDest) {
		Binding<A,B> binding = new Binding<A, B>(source, propertySource, dest, propertyDest);
		addBinding(binding);
		return binding;
	}
	
	/**
	 * Binding for a {@link JTextField}.
	 * Modifications are processed on "enter" or on focus lost.
	 * 
	 * @param source
	 * @param propertySource
	 * @param dest
	 * @param bUserValue see {@link Binding#isUserValueAuthorized()}
	 * @return created binding
	 */
	public <A extends AbstractBean> Binding<A,JTextField> linkTextField(A source, Property<A> propertySource, JTextField dest, boolean bUserValue) { 
		Binding<A,JTextField> binding = new Binding<A, JTextField>(source, propertySource, dest, JTEXTFIELD_TEXT, bUserValue) {
			
			// Text restored by Escape. It starts as the field's text at creation and is updated
			// only by a successful direct write or while the binding is adjusting.
			String strOldValue = new String(dest.getText());

			final void commitText()
			{
				if(isAdjusting())
					return;
				String text = dest.getText();
				// An empty field is never committed, so clearing the text leaves the source value
				// unchanged.
				if(text==null || text.isEmpty())
				{
					return;
				}
				if(isUserValueAuthorized())
				{
					setUserValue(convertAndValidateToSourceFormat(text));
				}
				else
				{
					// userValue is non-null only for the duration of the direct write to the
					// source, and is cleared right after.
					userValue = this;
					A bean= getSource();
					Property<A> property = getPropertySource();
					property.setValue(bean, convertAndValidateToSourceFormat(text));
					// Recorded after the write so that Escape restores the last committed text.
					strOldValue = text;
					userValue = null;
				}

			}

			@Override
			public void bind() {
				// fall back to automatic text conversion when no converter is set
				if(getConverter() == null)
				{
					// Must run before super.bind() so the initial transfer to the field already
					// uses this converter.
					setAutoTextConverter();
				}
				super.bind();
				dest.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if(e.getKeyCode()==KeyEvent.VK_ENTER)
						{
							commitText();
						}
						else if(e.getKeyCode()==KeyEvent.VK_ESCAPE)
						{
							// we restore initial value which was before we went to edition
							dest.setText(strOldValue);
						}
					}
				});
				dest.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						commitText();
					}
				});
				dest.getDocument().addDocumentListener(new DocumentListener() {
					@Override
					public void insertUpdate(DocumentEvent e) {
						documentChanged();
					}
					@Override
					public void removeUpdate(DocumentEvent e) {
						documentChanged();
					}
					@Override
					public void changedUpdate(DocumentEvent e) {
						documentChanged();
					}
					private void documentChanged() {
						// The binding itself is writing the field, so the text is kept as the
						// restore value rather than treated as user input.
						if(isAdjusting())
						{
							// while adjusting, remember the text as the value to restore
							strOldValue = dest.getText();
							return;
						}
						String text = dest.getText();
						if(text==null || text.isEmpty())
						{
							return;
						}
						// Without user-value authorization, keystrokes are not applied; the source
						// changes only on Enter or focus lost.
						if(isUserValueAuthorized())
						{
							setUserValue(convertAndValidateToSourceFormat(text));
						}					
					}
				});				
			}
			
			@Override
			protected void userValueAuthorizationChanged() {
				// The field accepts typing only while user values are authorized.
				dest.setEditable(isUserValueAuthorized());
			}
		};
		addBinding(binding);
		return binding;
	}
	
	
	/**
	 * Use to bind a {@link JTextField} with a property; the field text is also re-applied when linkedProperty changes.
	 * Modifications are processed on "enter" or on focus lost.
	 * @param source
	 * @param propertySource
	 * @param dest
	 * @param bUserValue
	 * @param linkedProperty
	 * @return created binding
	 */
	public <A extends AbstractBean> RelativeBinding<A,JTextField> linkRelativeTextField(A source, Property<A> propertySource, JTextField dest, boolean bUserValue, Property<A> linkedProperty)
	{
		// bUserValue is not passed to the constructor; the captured parameter decides the commit
		// path below.
		RelativeBinding<A,JTextField> binding = new RelativeBinding<A, JTextField>(source, propertySource, dest, JTEXTFIELD_TEXT, linkedProperty) {
			
			String strOldValue = new String(dest.getText());

			final void commitText()
			{
				// A hidden field never commits, including when linkedProperty changes.
				if(dest.isVisible())				
				{
					
					if(isAdjusting())
						return;
					String text = dest.getText();
					if(text==null || text.isEmpty())
					{
						return;
					}
					if(bUserValue)
					{
						setUserValue(convertAndValidateToSourceFormat(text));
					}
					else
					{
						userValue = this;
						A bean = getSource();
						Property<A> property = getPropertySource();
						property.setValue(bean, convertAndValidateToSourceFormat(text));
						strOldValue = text;
						userValue = null;
					}
				}
			}

			@Override
			public void bind() {
				// fall back to automatic text conversion when no converter is set
				if(getConverter() == null)
				{
					setAutoTextConverter();
				}
				super.bind();
				dest.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if(e.getKeyCode()==KeyEvent.VK_ENTER)
						{
							commitText();
						}
						else if(e.getKeyCode()==KeyEvent.VK_ESCAPE)
						{
							// we restore initial value which was before we went to edition
							dest.setText(strOldValue);
						}
					}
				});
				dest.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						commitText();
					}
				});
				dest.getDocument().addDocumentListener(new DocumentListener() {
					@Override
					public void insertUpdate(DocumentEvent e) {
						documentChanged();
					}
					@Override
					public void removeUpdate(DocumentEvent e) {
						documentChanged();
					}
					@Override
					public void changedUpdate(DocumentEvent e) {
						documentChanged();
					}
					private void documentChanged() {
						
						if(dest.isVisible())
						{
							// Any edit in a visible field activates the binding.
							setActive(true);
							if(isAdjusting())
							{
								// while adjusting, remember the text as the value to restore
								strOldValue = dest.getText();
								return;
							}
							String text = dest.getText();
							if(text==null || text.isEmpty())
							{
								return;
							}
							if(bUserValue)
							{
								setUserValue(convertAndValidateToSourceFormat(text));
							}
						}											
					}
				});	
				
				// When linkedProperty changes on the source, the field's current text is committed
				// again under the same rules as Enter.
				source.addPropertyListener(linkedProperty, new PropertyListener() {
					
					@Override
					public void propertyChanged(PropertyEvent event) {
											
						commitText();
					}
				});
			}
			
		};
		addBinding(binding);
		return binding;
	
	}
	
	/**
	 * Use to bind a {@link JComboBox} with a property
	 * @param source
	 * @param propertySource
	 * @param dest
	 * @param bUserValue
	 * @return
	 */
	public <A extends AbstractBean> Binding<A,JComboBox> linkComboBox(A source, Property<A> propertySource, JComboBox dest, boolean bUserValue) {
		Binding<A,JComboBox> binding = new Binding<A, JComboBox>(source, propertySource, dest, JCOMBO_SELECTED_ITEM) {
			@Override
			public void bind() {
				super.bind();
				dest.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						if(isAdjusting())
							return;
						Object item = dest.getSelectedItem();
						// A null selection is ignored and leaves the source unchanged.
						if(item==null)
							return;
						if(bUserValue)
						{
							setUserValue(convertAndValidateToSourceFormat(item));
						}
						else
						{
							userValue = this;
							A bean = getSource();
							Property<A> property = getPropertySource();
							property.setValue(bean, convertAndValidateToSourceFormat(item));
							userValue = null;
						}
					}
				});

			}
			
		};
		addBinding(binding);
		return binding;
		
	}
	
	/**
	 * Use to bind a {@link JCheckBox} with a property
	 * @param source
	 * @param propertySource
	 * @param dest
	 * @param bUserValue
	 * @return
	 */
	public <A extends AbstractBean> Binding<A,JCheckBox> linkCheckBox(A source, Property<A> propertySource, JCheckBox dest, boolean bUserValue) {
		Binding<A,JCheckBox> binding = new Binding<A, JCheckBox>(source, propertySource, dest, JCHECKBOX_IS_CHECKED) {
			@Override
			public void bind() {
				super.bind();
					dest.addActionListener(new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							if(isAdjusting())
								return;
							logger.debug("checked item "+dest.isSelected());
							Object item = dest.isSelected();
							if(item==null)
								return;
							if(bUserValue)
							{
								setUserValue(convertAndValidateToSourceFormat(item));
							}
							else
							{
								userValue = this;
								A bean = getSource();
								Property<A> property = getPropertySource();
								property.setValue(bean, convertAndValidateToSourceFormat(item));
								userValue = null;
							}

						}
					});

			}
			
		};
		addBinding(binding);
		return binding;
		
	}
	
	public <A extends AbstractBean> Binding<A,JProgressBar> linkProgressBar(A source, Property<A> propertySource, JProgressBar dest) {
		Binding<A,JProgressBar> binding = new Binding<A, JProgressBar>(source, propertySource, dest, JPROGRESSBAR_VALUE);
		// One-way binding: writing back to the source throws, and the source value must be a
		// Number. Non-integer values are truncated, e.g. 42.9 becomes 42.
		binding.setConverter(new BindingConverter() {
			
			@Override
			public Object convertToSource(Object destValue) {
				throw new UnsupportedOperationException();
			}
			
			@Override
			public Object convertToDest(Object sourceValue) {
				return ((Number)sourceValue).intValue();
			}
		});
		addBinding(binding);
		return binding;
		
	}
	
	/**
	 * Use to bind a {@link JSpinner} with a property
	 * @param source
	 * @param propertySource
	 * @param dest
	 * @param bUserValue
	 * @return
	 */
	public <A extends AbstractBean> Binding<A,JSpinner> linkSpinner(A source, Property<A> propertySource, JSpinner dest, boolean bUserValue) {
		Binding<A,JSpinner> binding = new Binding<A, JSpinner>(source, propertySource, dest, JSPINNER_VALUE) {
			@Override
			public void bind() {
				super.bind();
					dest.addChangeListener(new ChangeListener() {
						
						@Override
						public void stateChanged(ChangeEvent e) {
							if(isAdjusting())
								return;
							// The spinner must use a SpinnerNumberModel, otherwise this cast
							// throws.
							SpinnerNumberModel model = (SpinnerNumberModel)dest.getModel();
							if(bUserValue)
							{
								setUserValue(convertAndValidateToSourceFormat(model.getNumber()));
							}
							else
							{
								A bean = getSource();
								Property<A> property = getPropertySource();
								property.setValue(bean, convertAndValidateToSourceFormat(model.getValue()));
								userValue = null;
							}
						}
					});

			}
			
		};
		addBinding(binding);
		return binding;
		
	}
	
	// Property Getters
	
	private static final Property<JTextField> JTEXTFIELD_TEXT = 
			Property.create(JTextField.class,"text");
	private static final Property<JCheckBox> JCHECKBOX_IS_CHECKED = 
			Property.create(JCheckBox.class,"selected");
	private static final Property<JComboBox> JCOMBO_SELECTED_ITEM = 
			Property.create(JComboBox.class,"selectedItem");
	private static final Property<JProgressBar> JPROGRESSBAR_VALUE = 
			Property.create(JProgressBar.class,"value");
	private static final Property<JSpinner> JSPINNER_VALUE = 
			Property.create(JSpinner.class,"value");
}
