package com.miretra.lang.java.beandef;

/**
 * Descriptor for a constructor argument.
 */
public interface ArgumentDescriptor {
	
	/**
	 * @return the value of the constructor argument
	 */
	public String getValue();

}
