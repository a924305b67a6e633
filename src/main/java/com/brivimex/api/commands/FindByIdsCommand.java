/*
 * Command "findByIds" carrying an array of id strings plus flags for how the matches are shown.
 * @SerializedName pins the JSON keys of ids and hierarchy, so renaming those fields keeps the wire
 * format unchanged.
 */
package com.brivimex.api.commands;

import com.google.gson.annotations.SerializedName;

public class FindByIdsCommand extends ServerCommand {

	public static final String COMMAND_NAME = "findByIds";

	public FindByIdsCommand() {
		super(COMMAND_NAME);
	}

	@SerializedName("ids")
	protected String[] ids;

	protected boolean exposeDependents;

	protected boolean expandTarget;

	/**
	 * Boxed so that a value absent from the JSON stays null, which lets isFocusOnTarget tell an
	 * omitted value from false.
	 */
	protected Boolean focusOnTarget;

	@Deprecated
	@SerializedName("hierarchy")
	protected String hierarchy;

	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

	public boolean isExposeDependents() {
		return exposeDependents;
	}

	public void setExposeDependents(boolean exposeDependents) {
		this.exposeDependents = exposeDependents;
	}

	public boolean isExpandTarget() {
		return expandTarget;
	}

	public void setExpandTarget(boolean expandTarget) {
		this.expandTarget = expandTarget;
	}

	/**
	 * Defaults to true when unset: JSON without focusOnTarget yields true, and an explicit false
	 * yields false. The setter takes a primitive, so once it is called the field is never null
	 * again.
	 */
	public boolean isFocusOnTarget() {
		if (focusOnTarget == null) {
			return true;
		} else {
			return focusOnTarget;
		}
	}

	public void setFocusOnTarget(boolean focusOnTarget) {
		this.focusOnTarget = focusOnTarget;
	}

}
