/*
 * Reply to a server command, tagged with that command's name and carrying error, status and
 * loopback text that Gson reads and writes under fixed JSON keys.
 */
package com.brivimex.api.commands;

import com.google.gson.annotations.SerializedName;
import com.brivimex.api.responders.ServerResponse;

public class CommandResponse extends ServerResponse {

	/**
	 * Takes the name from the command being answered, so command must be non-null.
	 */
	public CommandResponse(ServerCommand command) {
		cmdResponseFor = command.getCommandName() ;
	}

	@Override
	public String getCmdResponseFor() {
		return cmdResponseFor ;
	}

	@Override
	public void setCmdResponseFor(String cmdResponseFor) {
		this.cmdResponseFor = cmdResponseFor;
	}

	/**
	 * Error, status and loopback start as "" rather than null. Status and loopback have no setter
	 * here, so only subclasses or reflection-based (Gson) deserialization fill them.
	 */
	@SerializedName("error")
	protected String error = "";

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@SerializedName("status")
	protected String status = "";

	public String getStatus() {
		return status;
	}

	@SerializedName("loopbackPayload")
	protected String loopbackPayload = "";

	public String getLoopbackPayload() {
		return loopbackPayload;
	}

}
