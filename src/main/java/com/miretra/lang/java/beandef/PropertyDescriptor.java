/*
 * Gives a bean property's value as a single string.
 */
package com.miretra.lang.java.beandef;

public interface PropertyDescriptor {

	public String getValue();

}
