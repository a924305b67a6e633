/*
 * Server command sent under the name "getXBase", adding no fields of its own.
 */
package com.brivimex.api.commands;

public class GetXBaseCommand extends ServerCommand {
	public GetXBaseCommand() {
		super("getXBase");
	}
}
