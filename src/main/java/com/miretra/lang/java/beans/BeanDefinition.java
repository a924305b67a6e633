/*
 * Wraps a Spring bean definition together with a SpringBeanDescriptor built from it. The parent
 * name and depends-on list come from the Spring object; the class name, constructor arguments,
 * factory bean and property values come from the descriptor. getDependencies and getProperties
 * turn the named values into small wrappers for the callers that resolve beans and classes.
 */
package com.miretra.lang.java.beans;

import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.beandef.ArgumentDescriptor;
import com.miretra.lang.java.beandef.PropertyDescriptor;
import com.miretra.lang.java.beandef.SpringBeanDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A bean definition: the bean's class (or its parent bean), the beans it depends on and its
 * property values, which may name beans or classes.
 */
public class BeanDefinition {

	private final org.springframework.beans.factory.config.BeanDefinition
		definition;

	private final SpringBeanDescriptor
		descriptor;

	BeanDefinition(org.springframework.beans.factory.config.BeanDefinition definition) {
		this.definition = definition;
		this.descriptor = new SpringBeanDescriptor(definition);
	}

	/**
	 * The dotted class name, or null when the bean takes its class from its parent or a factory.
	 */
	public String getClassName() {
		return descriptor.getClassName();
	}

	public void setClassName(String className) {
		descriptor.setClassName(className);
	}

	public ClassRef getClassRef() {
		// Turns the dotted name into internal form, so "a.b.C" becomes "a/b/C". The result is null
		// when the descriptor has no class name.
		return getClassName() == null ? null : ClassRef.of(getClassName().replace('.', '/'));
	}

	public String getParentName() {
		return definition.getParentName();
	}

	/**
	 * The beans this one needs: those its constructor arguments name, its factory bean and those
	 * it is declared to depend on.
	 */
	public List<BeanDefinitionDependency> getDependencies() {
		// The order is constructor arguments, then the factory bean, then depends-on names. A name
		// listed twice appears twice, and arguments with a null value are skipped.
		List<BeanDefinitionDependency> dependencies = new ArrayList<>();
		for (ArgumentDescriptor argument : descriptor.getConstructorArgs()) {
			if (argument.getValue() != null) {
				dependencies.add(new BeanDefinitionDependency(argument.getValue()));
			}
		}
		if (descriptor.getFactoryBeanName() != null) {
			dependencies.add(new BeanDefinitionDependency(descriptor.getFactoryBeanName()));
		}
		String[] dependsOn = definition.getDependsOn();
		// The null check in the loop condition covers a bean that declares no depends-on list.
		for (int i = 0; dependsOn != null && i < dependsOn.length; i++) {
			dependencies.add(new BeanDefinitionDependency(dependsOn[i]));
		}
		return dependencies;
	}

	/**
	 * The property values that name something: a bean, or a class.
	 */
	public List<BeanDefinitionProperty> getProperties() {
		List<BeanDefinitionProperty> properties = new ArrayList<>();
		for (PropertyDescriptor property : descriptor.getPropertyValues()) {
			if (property.getValue() != null) {
				properties.add(new BeanDefinitionProperty(property.getValue()));
			}
		}
		return properties;
	}
}
