/*
 * Holds a non-null property value of a bean, as collected by BeanDefinition.getProperties.
 */
package com.miretra.lang.java.beans;

/**
 * A property value of a bean, which may name another bean or a class.
 */
public class BeanDefinitionProperty {

	private final String
		name;

	BeanDefinitionProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
