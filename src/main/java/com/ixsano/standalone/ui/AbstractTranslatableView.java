/*
 * Builds a view's container through the subclass's internalCreateContainer, then translates a root
 * container by passing it to UIDecorator with a LanguageUIVisitor. It also registers a language
 * listener that re-translates the same root on every language change. The root defaults to the
 * returned container unless setTranslationRootComponent chose another one first.
 */
package com.ixsano.standalone.ui;

import com.ixsano.standalone.locale.LanguageChangeListener;
import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.visitors.LanguageUIVisitor;

import java.awt.Container;

public abstract class AbstractTranslatableView {
	
	private LanguageUIVisitor languageVisitor = null;
	private Container translationRootComponent = null;
	
	/**
	 * Before createContainer, this sets what gets translated at once. Afterwards, it only changes
	 * what the language listener re-translates, because that listener reads the field when it
	 * fires.
	 */
	protected void setTranslationRootComponent(Container translationRootComponent) {
		this.translationRootComponent = translationRootComponent;
	}

	public Container createContainer(){
		Container container = internalCreateContainer();
		
		if(this.translationRootComponent == null) //if it has not set,set it in the same way as component returns
			this.translationRootComponent = container;
		
		this.languageVisitor = new LanguageUIVisitor(this);

		// Each createContainer call adds one more listener, and this code never removes any of
		// them.
		LanguageHelper.getInstance().addLocalisationChangeListener(new LanguageChangeListener() {
			public void onLanguageChanged() {
				UIDecorator.decorate(translationRootComponent, languageVisitor);
			}
		});
		
		UIDecorator.decorate(this.translationRootComponent,this.languageVisitor); //uses the translationRootComponent to decorate (=translate)
		return container;
	}
	
	protected abstract Container internalCreateContainer();
	
}
