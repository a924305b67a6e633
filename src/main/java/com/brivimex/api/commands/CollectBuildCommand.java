/*
 * Command "collectBuild" that names a build by its int bid and picks, through boolean flags, which
 * result sets to populate. None of the flags has an initializer, so each is false unless the JSON
 * sets it, unlike BuildCommand's applyActions. isValid reports false only for a negative bid.
 */
package com.brivimex.api.commands;

public class CollectBuildCommand extends ServerCommand {

	public static final String COMMAND_NAME = "collectBuild";

	public CollectBuildCommand() {
		super(COMMAND_NAME);
	}

	/**
	 * A missing bid stays 0 and passes, so only an explicit negative such as -1 fails.
	 */
	@Override
	public boolean isValid() {
		return (bid > -1);
	}

	protected int bid;
	protected boolean populateIssues;
	protected boolean populateViolations;
	protected boolean populateTangles;
	protected boolean populateFat;
	protected boolean populateDelta;
	protected boolean doDeepFatAndTangles;

	public boolean isDoDeepFatAndTangles() {
		return doDeepFatAndTangles;
	}

	public void setDoDeepFatAndTangles(boolean doDeepFatAndTangles) {
		this.doDeepFatAndTangles = doDeepFatAndTangles;
	}

	public boolean isPopulateIssues() {
		return populateIssues;
	}

	public void setPopulateIssues(boolean populateIssues) {
		this.populateIssues = populateIssues;
	}

	public boolean isPopulateViolations() {
		return populateViolations;
	}

	public void setPopulateViolations(boolean populateViolations) {
		this.populateViolations = populateViolations;
	}

	public boolean isPopulateTangles() {
		return populateTangles;
	}

	public void setPopulateTangles(boolean populateTangles) {
		this.populateTangles = populateTangles;
	}

	public boolean isPopulateFat() {
		return populateFat;
	}

	public void setPopulateFat(boolean populateFat) {
		this.populateFat = populateFat;
	}

	public boolean isPopulateDelta() {
		return populateDelta;
	}

	public void setPopulateDelta(boolean populateDelta) {
		this.populateDelta = populateDelta;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	/**
	 * Returns the same field as isDoDeepFatAndTangles; both getters read the one value.
	 */
	public boolean doDeepFatAndTangles() {
		return this.doDeepFatAndTangles;
	}

}
