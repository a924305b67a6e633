/*
 * Server command named "projectSaved" that carries one hspFile string.
 */
package com.brivimex.api.commands;

public class ProjectSavedCommand extends ServerCommand {
	public static final String COMMAND_NAME = "projectSaved";

	public ProjectSavedCommand() {
		super(COMMAND_NAME);
	}

	/**
	 * Starts as "" rather than null, so getHspFile returns "" until it is set.
	 */
	protected String hspFile = "";

	public String getHspFile() {
		return hspFile;
	}

	public void setHspFile(String hspFile) {
		this.hspFile = hspFile;
	}
}
