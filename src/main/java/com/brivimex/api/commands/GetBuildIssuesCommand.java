/*
 * Command "getBuildIssues" that selects, for build bid, which kinds of issue to fetch. The
 * no-argument constructor, which Gson uses, leaves violations, tangles, fat methods, new
 * dependencies and deep lists on, and fat packages and fat classes off. The eight-argument
 * constructor sets every flag from its arguments.
 */
package com.brivimex.api.commands;

public class GetBuildIssuesCommand extends ServerCommand {

	public static final String COMMAND_NAME = "getBuildIssues";

	public GetBuildIssuesCommand() {
		super(COMMAND_NAME);
	}

	protected int bid;

	
	/**
	 * Field initializers run in both constructors. The eight-argument constructor then overwrites
	 * every flag, so these defaults matter only for the no-argument one.
	 */
	protected boolean getViolations=true;
	protected boolean getTangles=true;
	protected boolean getFatPackages;
	protected boolean getFatClasses;
	protected boolean getFatMethods=true;
	protected boolean getNewDependencies=true;
	protected boolean getDeepLists=true;

	/**
	 * Arguments map in order to violations, tangles, fat packages, fat classes, fat methods, new
	 * dependencies and deep lists. For example, (5, true, false, false, false, true, true, false)
	 * asks build 5 for violations, fat methods and new dependencies only.
	 */
	public GetBuildIssuesCommand(
			int bid, 
			boolean viol,
			boolean tangles, 
			boolean fatpack,
			boolean fatclass,
			boolean fatmethod,
			boolean deps,
			boolean deep
			) {
		super(COMMAND_NAME);
		this.bid = bid;
		getViolations=viol;
		getTangles=tangles;
		getFatPackages=fatpack;
		getFatClasses=fatclass;
		getFatMethods=fatmethod;
		getNewDependencies=deps;
		getDeepLists=deep;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public boolean isGetViolations() {
		return getViolations;
	}

	public void setGetViolations(boolean getViolations) {
		this.getViolations = getViolations;
	}

	public boolean isGetTangles() {
		return getTangles;
	}

	public void setGetTangles(boolean getTangles) {
		this.getTangles = getTangles;
	}

	public boolean isGetFatPackages() {
		return getFatPackages;
	}

	public boolean isGetFatClasses() {
		return getFatClasses;
	}

	public boolean isGetFatMethods() {
		return getFatMethods;
	}

	public void setGetFatPackages(boolean getFatPackages) {
		this.getFatPackages = getFatPackages;
	}

	public void setGetFatClasses(boolean getFatClasses) {
		this.getFatClasses = getFatClasses;
	}

	public void setGetFatMethods(boolean getFatMethods) {
		this.getFatMethods = getFatMethods;
	}

	public boolean isGetNewDependencies() {
		return getNewDependencies;
	}

	public void setGetNewDependencies(boolean getNewDependencies) {
		this.getNewDependencies = getNewDependencies;
	}

	public boolean isGetDeepLists() {
		return getDeepLists;
	}

	public void setGetDeepLists(boolean getDeepLists) {
		this.getDeepLists = getDeepLists;
	}

}
