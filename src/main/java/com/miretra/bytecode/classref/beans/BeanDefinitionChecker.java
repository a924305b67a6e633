/*
 * Static, non-instantiable wrapper that answers the bean-definition question by delegating
 * straight to SpringBeanSource.isValidFile.
 */
package com.miretra.bytecode.classref.beans;

import com.miretra.lang.java.beandef.SpringBeanSource;

import java.io.File;

/**
 * Tells whether an XML file found on the classpath is a Spring bean definition file.
 */
public class BeanDefinitionChecker {

	private BeanDefinitionChecker() {
	}

	/**
	 * True when Spring can read the file as bean definitions.
	 */
	public static boolean isBeanDefinitionFile(File file) {
		return SpringBeanSource.isValidFile(file);
	}
}
