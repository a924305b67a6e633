package com.brivimex.api.responders;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class serves as a superclass for all JSON responses
 * from the server, except for things that are built dynamically.
 */

public class ServerResponse implements Serializable {
	
	public ServerResponse()
	{
		super();
	}
	
	/**
	 * Always true in this class; subclasses may override it.
	 */
	public boolean isValid()
	{
		return true;		// override
	}
	
	  /**
	   * Null here; the subclasses set it in their constructors to the command they answer.
	   */
	  @SerializedName("cmdResponseFor")
	  protected String cmdResponseFor = null;

	public String getCmdResponseFor() {
		return cmdResponseFor;
	}
	public void setCmdResponseFor(String cmdResponseFor) {
		this.cmdResponseFor = cmdResponseFor;
	}
	
	

}
