/*
 * Server command named "spotlight-by-relationship" that carries a relationship name, the ids it
 * starts from and whether to include dependents, dependencies or both.
 */
package com.brivimex.api.commands;

import com.google.gson.annotations.SerializedName;

public class SpotlightByRelationshipCommand extends ServerCommand{
	
	protected boolean includeDependents;
	protected boolean includeDependencies;
	protected String relationship; 
	
	/**
	 * The array is read and written under the JSON key "id", not "ids". Only getters exist here,
	 * so these fields are filled by deserialization or by subclass or same-package code.
	 */
	@SerializedName("id")
	protected String[] ids;
	
	
	public SpotlightByRelationshipCommand() {
		super("spotlight-by-relationship");
	}


	public String[] getIds() {
		return ids;
	}

	public String getRelationship() {
		return relationship;
	}

	public boolean isIncludeDependents() {
		return includeDependents;
	}

	public boolean isIncludeDependencies() {
		return includeDependencies;
	}
}
