/*
 * Unchecked; ConfigElement throws it when a child element count is out of range.
 */
package com.miretra.util.xml.config;

/**
 * A configuration element that is not as the program expects.
 */
public class ConfigException extends RuntimeException {

	public ConfigException(String message) {
		super(message);
	}
}
