/*
 * Loads bean definitions from a file or a classpath entry and exposes them as descriptors keyed by
 * bean name.
 */
package com.miretra.lang.java.beandef;

import java.io.File;
import java.util.Map;

public interface BeanSource {
	
	public Map<String, BeanDescriptor> getBeanDescriptors();

	public  void loadFromClasspath(String configFile, File classPathEntry);
	
	public  void loadFromFile(File configFile);
	
}
