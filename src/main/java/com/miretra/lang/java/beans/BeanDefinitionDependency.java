/*
 * Holds the name of a bean that another bean needs, as collected by
 * BeanDefinition.getDependencies.
 */
package com.miretra.lang.java.beans;

/**
 * A bean another bean depends on, by name.
 */
public class BeanDefinitionDependency {

	private final String
		name;

	BeanDefinitionDependency(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
