/*
 * Minimal view of a project: its model settings and the name of its model.
 */
package com.miretra.seaview;

/**
 * A project as the browser and its listeners know it: its settings and the name of its model.
 * A project file opened or created locally ({@link LocalProject}) is one.
 */
public interface Project {

	ModelSettings getSettings();

	String getModelName();

}
