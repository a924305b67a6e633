package com.miretra.seaview;

import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Creates and opens a project .hsp file in the database folder given.
 */

public abstract class ClientHelper extends ProjectClientBase {

	private File projectFile = null;
	private ModelContext context = null;

	protected String associate;

	public ClientHelper(File file, String dbFolder) {
		projectFile = file;
		context = AppFactory.getInstance();

		associate = dbFolder;
	}

	/**
	 * Each call reruns getHSPFile, so every access loads and re-saves an existing project, or
	 * creates a missing one. It also replaces projectFile with the result.
	 */
	protected final File getProjectFile() throws MalformedURLException {
		projectFile = getHSPFile();
		return projectFile;
	}

	/**
	 * @param dbFolder The dbFolder to set.
	 */
	public void setAssociate(String dbFolder) {
		this.associate = dbFolder;
	}

	/**
	 * Get the absolute file path of the project file.  
	 */
	public String getProjectFilePath() throws MalformedURLException {
		// Goes through getProjectFile, so asking for the path also opens or creates the project
		// file.
		return getProjectFile().getAbsolutePath();
	}

	/**
	 * Override to provide the necessary hsp to represent this client.  In most cases, this would
	 * be a standard Project (.hsp) file.  
	 */
	protected File getHSPFile() throws MalformedURLException {
		File hfile = null;

		// Open the given project in the given db.  
		if (projectFile.exists()) {

			// An existing file gets the subclass settings applied and is saved back, so opening it
			// also rewrites it.
			LocalProject project = context.getModelData().loadProject(projectFile);
			HeadwayLogger.info(" Opened.");
			applyProjectSettings(project.getSettings());
			project.setFile(projectFile);
			project.save();
			hfile = projectFile;

		}

		// Create the project file as it didn't exist.  
		else {
			hfile = createProjectFile();
		}

		return hfile;
	}

	/**
	 * @return Returns the newly created project file.
	 */
	private File createProjectFile() throws MalformedURLException {

		ModelSettings settings = getProjectSettings();

		//  Write the project file.  
		new LocalProject(context, projectFile, settings).save();

		return projectFile;

	}

	/* (non-Javadoc)
	 * @see com.miretra.seaview.ProjectClientBase#getModelSettings()
	 */
	@Override
	protected ModelSettings getModelSettings() {
		return context.getModelData().getDefaultSettings();
	}

	/**
	 * Override to specify settings for the given project.  
	 * @throws java.net.MalformedURLException
	 */
	protected ModelSettings getProjectSettings() throws MalformedURLException {
		// Starts from the model's default settings so a subclass only sets what differs.
		ModelSettings settings = context.getModelData().getDefaultSettings();
		applyProjectSettings(settings);
		return settings;
	}

	/**
	 * Override to set any .hsp settings for a client to annotate the project.  
	 * @param settings
	 * @throws java.net.MalformedURLException
	 */
	protected abstract void applyProjectSettings(ModelSettings settings) throws MalformedURLException;

}
