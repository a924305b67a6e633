package com.miretra.seaview;

import com.miretra.foundation.layering.LayeringSystem;

import java.io.File;

/**
 * The specification of a project that an operation builds its model from: the project's name
 * and its settings (builder, location, transformations, layering).
 */
public class ProjectSpec {

	private final ModelSettings settings;

	private String name;

	public ProjectSpec(String name, ModelSettings settings) {
		this.name = name;
		this.settings = settings;
	}

	public ModelSettings getSettings() {
		return settings;
	}

	/** Same as {@link #getSettings()}. */
	public ModelSettings getConfig() {
		return settings;
	}

	/** Same as {@link #getSettings()}. */
	public ModelSettings getConfiguration() {
		return settings;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The location of the project's model (see {@link ModelSettings#getLocation()}). */
	public File getLocation() {
		return settings.getLocation();
	}

	/** The architecture (layering) of the project. */
	public LayeringSystem getLayeringSystem() {
		return settings.getLayeringSystem();
	}

	@Override
	public String toString() {
		return name;
	}
}
