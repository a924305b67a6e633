/*
 * Reduces a Spring property value to one string. A bean reference or alias gives its bean name, a
 * typed string gives its literal, and an inner bean definition gives its class name; other value
 * types leave it null. The property name itself is not kept.
 */
package com.miretra.lang.java.beandef;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.BeanReference;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.parsing.AliasDefinition;

public class SpringPropertyDescriptor implements PropertyDescriptor {

	public SpringPropertyDescriptor(PropertyValue value) {

		Object val = value.getValue();
		if (val instanceof BeanReference) {
			name = ((BeanReference) val).getBeanName();
		} else if (val instanceof TypedStringValue) {
			name = ((TypedStringValue) val).getValue();
		} else if (val instanceof BeanDefinitionHolder) {
			name = ((BeanDefinitionHolder) val).getBeanDefinition().getBeanClassName();
		} else if (val instanceof AliasDefinition) {
			name = ((AliasDefinition) val).getBeanName();
		} 
	}

	private String name;

	@Override
	public String getValue() {
		return name;
	}

}
