/*
 * Unchecked Error holding a numeric code and text, where getMessage and toString both render them
 * as "code;message".
 */
package com.mibefen.nalplibrary;

public class NALPError extends Error {
	private int errorCode;  
	private String errorMessage;
  
	public NALPError() {
		// errorMessage stays null here, so toString yields "0;null".
		super("Undefined Error");
		this.errorCode = 0;
	}  
  
	public NALPError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
  
	public String getErrorMessage() {
		return this.errorMessage;
	}
	public String getMessage() {
		return toString();
	}	
  
	public int getErrorCode() {
		return this.errorCode;
	}  
  
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append(this.errorCode);
		ret.append(";");
		ret.append(this.errorMessage);
		return ret.toString();
	}
}
