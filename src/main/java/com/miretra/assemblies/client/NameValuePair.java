/*
 * An immutable name and value pair whose toString gives name=value, such as "depth=3"; null parts
 * print as "null".
 */
package com.miretra.assemblies.client;

/**
 * A name and its value, as a client passes options to the server.
 */
public class NameValuePair {

	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
