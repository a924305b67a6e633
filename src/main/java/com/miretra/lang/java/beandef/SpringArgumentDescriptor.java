/*
 * Wraps a Spring constructor argument holder and reduces its value to one string as soon as it is
 * built.
 */
package com.miretra.lang.java.beandef;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.BeanReference;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.parsing.AliasDefinition;

public class SpringArgumentDescriptor implements ArgumentDescriptor {

	private ConstructorArgumentValues.ValueHolder valueHolder;

	public SpringArgumentDescriptor(ConstructorArgumentValues.ValueHolder vh) {
		this.valueHolder = vh;
		// Picks the string by value type: a typed string gives its literal, a bean reference or
		// alias gives its bean name, and an inner bean definition gives its class name; any other
		// value type leaves value null.
		if(vh.getValue() instanceof TypedStringValue) {
			value=((TypedStringValue)vh.getValue()).getValue();
		} else if(vh.getValue() instanceof BeanReference) {
			value=((BeanReference)vh.getValue()).getBeanName();
		} else if(vh.getValue() instanceof BeanDefinitionHolder) {
			value=((BeanDefinitionHolder)vh.getValue()).getBeanDefinition().getBeanClassName();
		} else if(vh.getValue() instanceof AliasDefinition) {
			value=((AliasDefinition)vh.getValue()).getBeanName();
		} 
	}

	private String value;
	
	@Override
	public String getValue() {
		return value;
	}

}
