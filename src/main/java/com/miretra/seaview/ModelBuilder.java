package com.miretra.seaview;

/**
 * Loads the model of a project specification, as the headless operations do before they build
 * their views: the specification's settings are opened as an untitled local project and its model
 * is loaded on the calling thread.
 */
public class ModelBuilder {

	private final ProjectSpec spec;

	public ModelBuilder(ProjectSpec spec) {
		this.spec = spec;
	}

	/**
	 * The loaded model (an XbSettings); a failure of the load is thrown.
	 */
	public Object build() {
		ModelSettings settings = spec.getSettings();
		LocalProject project = new LocalProject(settings.getLanguagePack(), null, settings);
		return project.new XbLoader().load();
	}
}
