/*
 * Builds a model either from a ModelLoader or from a project specification. For a specification,
 * it wraps the settings in an untitled LocalProject and runs that project's XbLoader.
 */
package com.miretra.seaview;

/**
 * Loads the model of a project specification, as the headless operations do before they build
 * their views: the specification's settings are opened as an untitled local project and its model
 * is loaded on the calling thread. Made with a model loader, it loads that loader's model.
 */
public class ModelBuilder {

	private final ProjectSpec spec;

	private final ModelLoader loader;

	public ModelBuilder(ProjectSpec spec) {
		this.spec = spec;
		this.loader = null;
	}

	/** Loads the model of the given loader (a project or a snapshot). */
	public ModelBuilder(ModelLoader loader) {
		this.spec = null;
		this.loader = loader;
	}

	/**
	 * The loaded model (an XbSettings); a failure of the load is thrown.
	 */
	public Object build() {
		// Exactly one of loader and spec is set by the constructors; the loader is checked first.
		if (loader != null)
			return loader.new XbLoader().load();
		ModelSettings settings = spec.getSettings();
		// The settings supply their own language pack, and the null argument leaves the project
		// without a file.
		LocalProject project = new LocalProject(settings.getLanguagePack(), null, settings);
		// The load runs synchronously, and the result is returned as an Object.
		return project.new XbLoader().load();
	}
}
