/*
 * Loads a model for a report or check run by handing every request to one LocalProject built from
 * the spec's settings. The holder keeps no state of its own, so whatever that project answers for
 * settings, factory, cache key, model name, version and incremental support is what this loader
 * reports.
 */
package com.miretra.seaview;

import com.miretra.foundation.xb.XbSettings;
import com.miretra.util.progress.ProgressJob;

/**
 * The model loader of a report or check run: the project of a project spec (its settings, read
 * from the local disk as an untitled project), whose settings the run may change before the
 * model is loaded.
 */
public class ModelHolder extends ModelLoader {

	private final LocalProject project;

	public ModelHolder(ProjectSpec spec) {
		// Both the superclass and the project take their language pack from the spec's settings.
		super(true, spec.getSettings().getLanguagePack());
		this.project = new LocalProject(spec.getSettings().getLanguagePack(), null, spec.getSettings());
	}

	@Override
	protected XbSettings createModel(ProgressJob task) {
		return project.createModel(task);
	}

	@Override
	public ModelSettings getSettings() {
		return project.getSettings();
	}

	@Override
	public ModelFactory getModelFactory() {
		return project.getModelFactory();
	}

	@Override
	public String getCacheKey() {
		return project.getCacheKey();
	}

	@Override
	public String getModelName() {
		return project.getModelName();
	}

	@Override
	public String getModelVersion() {
		return project.getModelVersion();
	}

	@Override
	public boolean supportsIncremental() {
		return project.supportsIncremental();
	}
}
