/*
 * Checked exception that carries only a message.
 */
package com.miretra.assemblies.plugin.cli;

public class PluginException extends Exception {

	public PluginException(String msg) {
		super(msg);
	}
}
