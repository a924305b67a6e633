package com.brivimex.api.responders;

import com.google.gson.annotations.SerializedName;

/**
 * Response carrying a message for the user.
 *
 */

public class UserMessageResponse extends ServerResponse{

	
	/**
	 * Answers to "userMessage"; uMsg is stored as given, so a null message stays null.
	 */
	public UserMessageResponse(String uMsg)
	{
		super();
		cmdResponseFor = "userMessage";
		userMessage = uMsg;
	}
	
	public String getCmdResponseFor() {
		return cmdResponseFor;
	}
	
	public void setCmdResponseFor(String cmdResponseFor) {
		this.cmdResponseFor = cmdResponseFor;
	}
	
		
	  @SerializedName("userMessage")
	  protected String userMessage = null;
	  
	public String getUserMessage() {
			return userMessage;
		}
	public void setUserMessage(String uMessage) {
		    userMessage = uMessage;
		}
}
