/*
 * Gson-serializable handshake reply carrying cmdResponseFor, which defaults to COMMAND_NAME, and a
 * clientNumber. It does not extend ServerResponse, so it declares its own copies of that field and
 * of isValid.
 */
package com.brivimex.api.responders;

import com.google.gson.annotations.SerializedName;

/**
 * Response to the initial server handshake.
 *
 */

public class InitialServerHandshakeResponse {

	public static final String COMMAND_NAME = "initialServerHandshakeCommand";
	
	public InitialServerHandshakeResponse()
	{
		super();
	}
	
	public boolean isValid()
	{
		return true;		// override
	}
	
	  @SerializedName("cmdResponseFor")
	  protected String cmdResponseFor = COMMAND_NAME;

	public String getCmdResponseFor() {
		return cmdResponseFor;
	}
	
	public void setCmdResponseFor(String cmdResponseFor) {
		this.cmdResponseFor = cmdResponseFor;
	}
	
	  /**
	   * Stays 0 until setClientNumber assigns a number.
	   */
	  @SerializedName("clientNumber")
	  protected int clientNumber = 0;

	public int getClientNumber() {
		return clientNumber;
	}
	public void setClientNumber(int clientNumber) {
		this.clientNumber = clientNumber;
	}
	
}
