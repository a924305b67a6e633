/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.miretra.util.xml.config;

/**
 * A configuration that lacks something the program needs.
 */
public class ConfigurationException extends RuntimeException {

	public ConfigurationException(String message) {
		super(message);
	}
}
