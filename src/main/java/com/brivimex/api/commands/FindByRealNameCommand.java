/*
 * Command "findByRealName" carrying source names, with optional kinds by position, and flags that
 * control expansion, dependents and focus. Every flag defaults to false. Here focusOnTarget is a
 * primitive, so an omitted value reads false, whereas in FindByIdsCommand it reads true.
 * sourceTypes has a getter but no setter, so only JSON fills it.
 */
package com.brivimex.api.commands;

public class FindByRealNameCommand extends ServerCommand {

	public static final String COMMAND_NAME = "findByRealName";

	public FindByRealNameCommand() {
		super(COMMAND_NAME);
	}

	/**
	 * Valid whenever sourceNames is present, even as an empty array. sourceTypes is not checked,
	 * so its length need not match.
	 */
	@Override
	public boolean isValid() {
		if (sourceNames != null)
			return true;
		else
			return false;
	}

	protected String[] sourceNames;

	/**
	 * The kind of each source name (by position), or null when the kinds are not given.
	 */
	protected String[] sourceTypes;

	protected boolean expandTarget = false;

	protected boolean expandPartitions = false;

	protected boolean exposeDependents = false;
	protected boolean focusOnTarget = false;

	@Deprecated
	protected String focusOnPattern;

	@Deprecated
	protected String hierarchy;

	public String getFocusOnPattern() {
		return focusOnPattern;
	}

	public void setFocusOnPattern(String focusOnPattern) {
		this.focusOnPattern = focusOnPattern;
	}

	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public boolean isExpandPartitions() {
		return expandPartitions;
	}

	public void setExpandPartitions(boolean expandPartitions) {
		this.expandPartitions = expandPartitions;
	}

	public boolean isExposeDependents() {
		return exposeDependents;
	}

	public void setExposeDependents(boolean exposeDependents) {
		this.exposeDependents = exposeDependents;
	}

	public boolean isFocusOnTarget() {
		return focusOnTarget;
	}

	public void setFocusOnTarget(boolean focusOnTarget) {
		this.focusOnTarget = focusOnTarget;
	}

	public boolean isExpandTarget() {
		return expandTarget;
	}

	public void setExpandTarget(boolean expandTarget) {
		this.expandTarget = expandTarget;
	}

	public String[] getSourceNames() {
		return sourceNames;
	}

	public void setSourceNames(String[] sourceNames) {
		this.sourceNames = sourceNames;
	}

	public String[] getSourceTypes() {
		return sourceTypes;
	}

}
