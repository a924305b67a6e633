/*
 * Progress and outcome of a build or actions request, exchanged with clients as JSON through Gson.
 * Three constructors cover the cases. A registered build starts at 0 percent. A failure is
 * complete with its error. An actions result is complete with its action lists. toString and
 * buildFromJson are inverses over all fields, and copy relies on that to snapshot a result.
 */
package com.brivimex.api.data;

import com.google.gson.Gson;
import com.miretra.foundation.restructuring.api.ActionLists;

/**
 * The state of one build of the command server (or of one actions request): its id and kind, how
 * far it has got, its error if it failed, its issues and actions once collected. Sent to the
 * clients as JSON and read back from it.
 */
public class BuildResult {

	private String name;
	private int bid;
	private String parsingType;
	private boolean synchronous;
	private boolean parseNeeded;
	private String kind;
	private boolean forceParse;
	private String error;
	/**
	 * 0 to 100; from 100 on, isComplete is true.
	 */
	private int percentDone;
	/**
	 * Set only through setters, when a build reports its build number, machine id and licence
	 * text.
	 */
	private String buildNo;
	private String machineID;
	private String licenseText;
	/**
	 * Filled only by the actions constructor; null for builds.
	 */
	private ActionLists actions;
	/**
	 * Null until setBuildIssues is called after issues are worked out.
	 */
	private BuildIssues buildIssues;

	/**
	 * A build that has been registered and is about to run.
	 */
	public BuildResult(String name, int bid, String parsingType, boolean synchronous, boolean parseNeeded, String kind,
			boolean forceParse) {
		this.name = name;
		this.bid = bid;
		this.parsingType = parsingType;
		this.synchronous = synchronous;
		this.parseNeeded = parseNeeded;
		this.kind = kind;
		this.forceParse = forceParse;
	}

	/**
	 * A build that failed (or could not start): complete, with its error.
	 */
	public BuildResult(int bid, String error) {
		// The name, parsing type and flags stay at their defaults. Because percentDone is 100,
		// isComplete is true, so a refusal counts as finished.
		this.bid = bid;
		this.kind = "build";
		this.error = error;
		this.percentDone = 100;
	}

	/**
	 * The result of an actions request: complete, with the actions.
	 */
	public BuildResult(ActionLists actions) {
		// bid stays 0 here, so findBuild cannot tell actions results apart by id.
		this.kind = "actions";
		this.actions = actions;
		this.percentDone = 100;
	}

	/**
	 * Reads a result sent as JSON; null for null text.
	 */
	public static BuildResult buildFromJson(String json) {
		// Gson builds the object from the fields directly and does not call these constructors.
		return json == null ? null : new Gson().fromJson(json, BuildResult.class);
	}

	/**
	 * A snapshot of the result as it stands, so later progress does not change it.
	 */
	public BuildResult copy() {
		// The round trip through Gson gives new objects for every field, including the issues and
		// actions, so the copy does not change as the build goes on.
		return buildFromJson(toString());
	}

	public int getBid() {
		return bid;
	}

	public String getKind() {
		return kind;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getPercentDone() {
		return percentDone;
	}

	public void setPercentDone(int percentDone) {
		this.percentDone = percentDone;
	}

	/**
	 * True once the build has got to 100 percent (an error ends it there too).
	 */
	public boolean isComplete() {
		// Uses >= so that a value above 100 also counts as complete.
		return percentDone >= 100;
	}

	public void setBuildNo(String buildNo) {
		this.buildNo = buildNo;
	}

	public void setMachineID(String machineID) {
		this.machineID = machineID;
	}

	public void setLicenseText(String licenseText) {
		this.licenseText = licenseText;
	}

	public ActionLists getActions() {
		return actions;
	}

	public BuildIssues getBuildIssues() {
		return buildIssues;
	}

	public void setBuildIssues(BuildIssues buildIssues) {
		this.buildIssues = buildIssues;
	}

	/**
	 * The result as JSON.
	 */
	@Override
	public String toString() {
		// Every non-null field goes out under its field name; Gson leaves null fields out by
		// default.
		return new Gson().toJson(this);
	}
}
