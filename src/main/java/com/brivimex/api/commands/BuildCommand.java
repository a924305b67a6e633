/*
 * Holds the parameters of the "build" command. CommandFactory re-parses incoming JSON into this
 * class by its name, and Gson fills the protected fields. Fields the JSON omits keep the
 * initializer values below, because Gson builds the object through the no-argument constructor.
 */
package com.brivimex.api.commands;

public class BuildCommand extends ServerCommand {

	public static final String COMMAND_NAME = "build";

	public BuildCommand() {
		super(COMMAND_NAME);
	}

	protected String hspFile = "";
	/**
	 * Defaults to "incremental" when parsingType is absent from the JSON, and hspFile defaults to
	 * an empty string rather than null.
	 */
	protected String parsingType = "incremental";
	protected boolean clearNew = false;
	protected boolean synchronous = false;
	protected boolean calculateIssues = false;
	protected boolean doDeepFatAndTangles = false;
	/**
	 * applyActions is the only flag in this class that defaults to true; the other four booleans
	 * start false.
	 */
	protected boolean applyActions = true;
	
	
	public boolean isApplyActions() {
		return applyActions;
	}

	public void setApplyActions(boolean applyActions) {
		this.applyActions = applyActions;
	}

	public boolean isDoDeepFatAndTangles() {
		return doDeepFatAndTangles;
	}

	public void setDoDeepFatAndTangles(boolean doDeepFatAndTangles) {
		this.doDeepFatAndTangles = doDeepFatAndTangles;
	}

	public String getHspFile() {
		return hspFile;
	}

	public void setHspFile(String hspFile) {
		this.hspFile = hspFile;
	}

	public String getParsingType() {
		return parsingType;
	}

	public void setParsingType(String parsingType) {
		this.parsingType = parsingType;
	}

	public boolean getClearNew() {
		return clearNew;
	}

	public void setClearNew(boolean clearNew) {
		this.clearNew = clearNew;
	}

	public boolean isSynchronous() {
		return synchronous;
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	public boolean isCalculateIssues() {
		return calculateIssues;
	}

	public void setCalculateIssues(boolean calculateIssues) {
		this.calculateIssues = calculateIssues;
	}

}
