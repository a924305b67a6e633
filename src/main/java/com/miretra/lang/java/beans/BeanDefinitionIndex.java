/*
 * Declares how bean definition files are loaded, either from a file or from a path inside an
 * archive, and how the collected definitions are read back by bean name.
 */
package com.miretra.lang.java.beans;

import java.io.File;
import java.util.Map;

/**
 * The bean definitions found in bean definition files, by bean name.
 */
public interface BeanDefinitionIndex {

	/**
	 * Reads a bean definition file.
	 */
	void load(File file) throws Exception;

	/**
	 * Reads the bean definition file at a path inside an archive.
	 */
	void load(String path, File archive) throws Exception;

	Map<String, BeanDefinition> getDefinitions();
}
