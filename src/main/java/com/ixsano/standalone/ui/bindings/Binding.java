/*
 * Links one property of a source bean to one property of a destination object. Once bind is
 * called, a listener on the source property converts each new source value and writes it to the
 * destination, setting the adjusting flag during the write. The binding is itself a bean and fires
 * events for a pending user value and for an error message. While a user value is held, source
 * changes are not pushed to the destination. Conversion toward the source runs an optional
 * converter and validator, and reports failures through the error message instead of throwing.
 */
package com.ixsano.standalone.ui.bindings;

import java.util.IdentityHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Binding<A extends AbstractBean, B> extends AbstractBean{
	
	protected A source;
	protected Property<A> propertySource;
	
	protected B dest;
	protected Property<B> propertyDest;
	
	
	/**
	 * Pending destination-side value that differs from the source value; while it is non-null,
	 * hookForward skips forwarding.
	 */
	Object userValue;
	String errorMessage;
	
	/**
	 * True only while hookForward writes to the destination, so code reached from that write can
	 * tell the change came from the source.
	 */
	boolean isAdjusting;
	boolean bound;		
	boolean active;		
	
	/**
	 * Stored and reported by isUserValueAuthorized; setUserValue does not check it.
	 */
	boolean userValueAuthorized =  true;

	protected BindingConverter converter;
	protected Validator validator;
	
	protected final static Log logger = LogFactory.getLog(Binding.class);
	
	/**
	 * Property keys this binding fires its own change events with, so views can follow the user
	 * value and the error message.
	 */
	public static final Property<Binding<?, ?>> 	
	USER_VALUE 		= Property.create((Class<Binding<?, ?>>) (Class<?>) Binding.class, "userValue"),
	ERROR_MESSAGE 	= Property.create((Class<Binding<?, ?>>) (Class<?>) Binding.class, "errorMessage");
		
    
	/**
	 * For subclasses.
	 */
	protected Binding(){
		source = null;
		dest = null;
		propertyDest = null;
		propertySource = null;
	}
	
	public Binding(A source, Property<A> propertySource , B dest, Property<B> propertyDest){
		this(source, propertySource, dest, propertyDest,  true);
	}
	
	public Binding(A source, Property<A> propertySource , B dest, Property<B> propertyDest, boolean bUserValue){
		this.source = source;
		this.propertySource = propertySource;
		this.dest = dest;
		this.propertyDest = propertyDest;
		this.userValueAuthorized = bUserValue;
	}

	public Object getUserValue() {
		return userValue;
	}

	public void setUserValue(Object userValue) {
		Object sourceValue = getSourceValue();
		
		// A value equal to the current source value is not a pending edit: it clears any stored
		// user value and fires only if one was there.
		if(sourceValue==null ? userValue==null : sourceValue.equals(userValue)){
			
			// if there was an userValue - reset to sourceValue
			if(this.userValue!=null){
				this.userValue = null;
				firePropertyChanged(USER_VALUE);				
			}
			return;
		}
		
		
		// Primitive property types are mapped to their wrappers so that Class.cast accepts boxed
		// values; for an int property the value is cast to Integer. A value of any other type
		// throws ClassCastException, and null passes the cast and clears the user value.
		this.userValue = getWrapperIfNeeded(propertySource.getType()).cast(userValue);		
		firePropertyChanged(USER_VALUE);
	}

	public A getSource() {
		return source;
	}

	public Property<A> getPropertySource() {
		return propertySource;
	}

	public B getDest() {
		return dest;
	}

	public Property<B> getPropertyDest() {
		return propertyDest;
	}
	
	public Object getSourceValue(){
		return propertySource.getValue(source);
	}
	
	public Binding<A,B> setSourceValue(Object value){
		propertySource.setValue(source, value);
		return this;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		firePropertyChanged(ERROR_MESSAGE);
	}
	
	public Binding<A,B> setConverter(BindingConverter converter){
		this.converter = converter;
		return this;
	}
	
	public BindingConverter getConverter(){
		return converter;
	}

	/**
	 * A converter is installed only when a text converter exists for the source property;
	 * otherwise any converter already set is kept.
	 */
	public Binding<A,B> setAutoTextConverter(){
		final TextConverter converter  = TextConverters.getTextConverter(propertySource);
		if(converter!=null){
			this.converter = new BindingConverter() {
				
				public Object convertToSource(Object destValue) throws InvalidInputException {					
					// A null destination value throws NullPointerException here, which
					// convertAndValidateToSourceFormat catches and turns into an error message.
					return converter.convert(destValue.toString());
				}
				
				
				public Object convertToDest(Object sourceValue) {
					return sourceValue==null ? null : sourceValue.toString();
				}
			};
		}
		
		return this;
	}
	
	
	
	public Binding<A,B> setValidator(Validator validator){
		this.validator = validator;
		return this;
	}
	
	public boolean isAdjusting(){
		return isAdjusting;
	}
	
	/**
	 * Returns null both on failure and when the converted value is itself null; the error message
	 * tells the two apart.
	 */
	protected Object convertAndValidateToSourceFormat(Object destValue){
		Object sourceValue;

        try {
        	
            if (converter != null) {
            	sourceValue = converter.convertToSource(destValue);
            } else {
                sourceValue = destValue;
            }
            
            if (validator != null) {
                // The validator gets both the raw destination value and the converted source
                // value.
                validator.validate(destValue, sourceValue);
            }            
            
        } catch (RuntimeException exception) {
            setExceptionErrorMessage(exception);
            return null;
        } catch (InvalidInputException exception) {
        	setExceptionErrorMessage(exception);
            return null;
        }

        // Success clears any earlier error, and fires ERROR_MESSAGE each time it does so.
        setErrorMessage(null);
        
        return sourceValue;
	}
	
	
	
	protected Object convertToDestFormat(Object sourceValue) throws  InvalidInputRuntimeException{
		
		if (converter != null) {
        	return  converter.convertToDest(sourceValue);     
        } else {
             return sourceValue;
         }		
	}
	
	protected void setExceptionErrorMessage(Exception e){
		String message = e.getMessage();
		
		// Falls back to the cause's message and then to fixed text, so the error message is never
		// null after a failure.
		if(message==null) {
			Throwable cause = e.getCause();
			if(cause!=null){
				message = cause.getMessage();
			}
		}
		
		if(message==null){
			message = "invalid input";
		}
		
        setErrorMessage(message);        
	}
	
	public void refresh(){
		// Replays the source property through the source's listeners, which includes the forward
		// hook once the binding is bound.
		source.firePropertyChanged(propertySource);
	}
	
	public void reset(){
		// The user value is cleared first so that the refresh below is not blocked by it.
		setUserValue(null);
		setErrorMessage(null);
		refresh();
	}
	
	public void bind(){
		// A binding can be bound only once; a second call throws.
		if(bound){
			throw new IllegalStateException("this binding is already bound");
		}
		bound = true;
		hookForward(this, source, propertySource, dest, propertyDest);
	}
	
	@Override
	public String toString() {
		return  "" + source + '.' + propertySource.getName() + "->" + dest + '.' + propertyDest.getName()  + " userValue (" + userValue + ')';
	}
	
	static  <A extends AbstractBean, B> void hookForward(final Binding<?,?> binding, final A source, final Property<A> propertySource , final B dest, final Property<B> propertyDest){
		source.addPropertyListener(propertySource, new PropertyListener<A>() {			
			public void propertyChanged(PropertyEvent<A> event) {				
				// A pending user value takes precedence over source changes until it is cleared.
				if(binding.userValue!=null){					
					return;	
				}				
				
				Object changedValue = propertySource.getValue(source);
				logger.debug("event "+ event + " changedValue:" +changedValue);
				
				Object destValue = binding.convertToDestFormat(changedValue);
				
				// The flag is set before the write and cleared in finally, so an exception from
				// the setter cannot leave it stuck on true.
				binding.isAdjusting = true;
				try {
					propertyDest.setValue(dest, destValue);
				} finally{
					binding.isAdjusting = false;
				}				
			}
		});
		
		// Pushes the current source value at once, so the destination starts in sync.
		binding.refresh();
	}

	private static final IdentityHashMap<Class<?>, Class<?>> wrapperMap;
	static
	{
		IdentityHashMap<Class<?>, Class<?>> map =  new IdentityHashMap<Class<?>, Class<?>>();
		map.put(boolean   .class , Boolean  .class);
		map.put(byte      .class , Byte     .class);
		map.put(short     .class , Short    .class);
		map.put(char      .class , Character.class);
		map.put(int       .class , Integer  .class);
		map.put(long      .class , Long     .class);
		map.put(float     .class , Float    .class);
		map.put(double    .class , Double   .class);
		wrapperMap = map;
	}

	private static Class<?> getWrapperIfNeeded(Class<?> type)
	{		
		// Non-primitive types, wrapper classes included, are returned unchanged.
		if(type.isPrimitive()){
			return wrapperMap.get(type);
		}
		return type;

	}
	
	public void setActive(boolean active){
		this.active=active;
	}
	
	public boolean isActive(){		
		return this.active;
	}
	
	public void setUserValueAuthorized(boolean bUserValue) {
		this.userValueAuthorized = bUserValue;
		// Gives subclasses a hook to react to the change; the base implementation does nothing.
		userValueAuthorizationChanged();
	}
	
	public boolean isUserValueAuthorized(){		
		return this.userValueAuthorized;
	}
	
	protected void userValueAuthorizationChanged() {
		
	}
	
}
