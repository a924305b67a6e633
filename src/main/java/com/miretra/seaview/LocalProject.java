package com.miretra.seaview;

import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Constants;
import com.miretra.util.ObjectUtil;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.xml.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.jdom2.Document;

/**
 * An implementation of {@link ModelLoader} where the project data is available on the local disk (i.e. not in
 * a {@link Repository}).
 * 
 */
public final class LocalProject extends ModelLoader implements Project {

	/**
	 * The first super argument is true exactly when no file is given. lastModified stays 0 in that
	 * case.
	 */
	public LocalProject(ModelContext parent, File file, ModelSettings settings) {
		super(file == null, parent);

		if (file != null)
			HeadwayLogger.info("LocalProject loaded: " + file);

		this.file = file;
		if (file != null)
			lastModified = file.lastModified();

		this.settings = settings;
	}

	private File file;
	private ModelSettings settings;

	private String label;

	private ProjectSession session;

	private long lastModified;

	/**
	 * Sets the version string returned by {@link #getModelVersion()} in place of the one derived from the file.
	 */

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getModelName() {

		// In the "actions" and "rules-physical" modes, a configured system file takes the place of
		// the project file as the name.
		String mode = Constants.getMode();
		if ("actions".equals(mode)) {
			if (settings.getRestructuringSystemFile() != null)
				return settings.getRestructuringSystemFile();
		} else if ("rules-physical".equals(mode)) {
			if (settings.getPhysicalLayeringSystemFile() != null)
				return settings.getPhysicalLayeringSystemFile();
		}

		return file != null ? file.toString() : "<untitled>";

	}

	@Override
	public String getModelVersion() {

		if (label != null)
			return label;

		if (file != null) {
			String name = file.getName();
			// The version is cut at the first dot: "proj.v2.hsp" gives "proj".
			int i = name.indexOf(".");
			return i == -1 ? name : name.substring(0, i);
		}

		return "untitled";

	}

	public void setFile(File file) {
		if (!ObjectUtil.areEqual(this.file, file)) {
			this.file = file;
			setModified(true);
		}
		// The timestamp is refreshed even when the file is unchanged. The file must not be null
		// here.
		lastModified = getFile().lastModified();
	}

	@Override
	public String getCacheKey() {
		return getFile().getAbsolutePath();
	}

	/** Same as {@link #getFile()}: where the project file is. */
	public File getLocation() {
		return getFile();
	}

	/** Same as {@link #getFile()}. */
	public File getProjectFile() {
		return getFile();
	}

	public File getFile() {
		return file;
	}

	public long getLastModified() {
		return lastModified;
	}

	@Override
	public ModelFactory getModelFactory() {
		return file == null ? null : new FileModelFactory(file);
	}

	/** Same as {@link #getSettings()}. */
	public ModelSettings getProperties() {
		return getSettings();
	}

	@Override
	public ModelSettings getSettings() {
		return settings;
	}

	public void setSettings(ModelSettings settings) {
		setSettings(settings, false);
	}

	/** Takes new settings for the loaded project (see {@link #setSettings(ModelSettings, boolean)}). */
	public void applySettings(ModelSettings settings, boolean force) {
		setSettings(settings, force);
	}

	/** Moves the project to the given file (see {@link #setFile(File)}). */
	public void setProjectFile(File file) {
		setFile(file);
	}

	/** The model contexts of the project's files. */
	public ModelContexts getModelContexts() {
		return new ModelContexts(getModelContext());
	}

	/** The analysis the project's actions are measured with: its edition's. */
	public com.miretra.foundation.metrics.AnalysisProvider getRestructureConfig() {
		return getModelContext().getRestructureConfig();
	}

	/** The session the commands on this project work in; its model is the project's. */
	public ProjectSession getSession() {
		if (session == null)
			session = new ProjectSession(file != null ? getCacheKey() : getModelName(), getModelContext().getGranularity());
		return session;
	}

	/** The loaded model under the key of this project's session. */
	public XbSettings getModel(String key) {
		if (!getSession().getModelKey().equals(key))
			throw new IllegalArgumentException("No model of this project under " + key);
		if (getCurrentModel() == null)
			throw new IllegalStateException("The model of " + key + " is not loaded");
		return getCurrentModel();
	}

	/** The settings holding the project's layering and physical layering systems. */
	public ModelSettings getLayeringModel() {
		return getSettings();
	}

	public void setSettings(ModelSettings settings, boolean force) {

		// A project that has no settings keeps none, and this call is ignored.
		if (this.settings == null)
			return;

		if (force || !this.settings.equals(settings)) {
			this.settings = settings;
			setModified(true);
		}

	}

	@Override
	public boolean supportsIncremental() {
		// Any failure while reaching the builder counts as having no incremental support.
		try {
			return settings.getBuilder().supportsIncremental();
		} catch (Exception e) {
			return false;
		}
	}

	/** Same as {@link #getAssociate()}. */
	public DepotProxy getDepotProxy() {
		return getAssociate();
	}

	/** Same as {@link #setAssociate(DepotProxy)}. */
	public void setDepotProxy(DepotProxy depotProxy) {
		setAssociate(depotProxy);
	}

	public DepotProxy getAssociate() {
		if (settings == null)
			return null;
		return settings.getAssociate();
	}

	public void setAssociate(DepotProxy assoc) {
		if (settings == null)
			return;
		if (!ObjectUtil.areEqual(settings.getAssociate(), assoc)) {
			settings.setAssociate(assoc);
			setModified(true);
		}
	}

	@Override
	protected XbSettings createModel(ProgressJob task) {
		return settings.getBuilder().buildModel(getCurrentModel(), task);
	}

	public void commitSettings() {

		save();

		if (getSettings().getRestructuringSystemFile() != null)
			getSettings().toRestructuringsElement(false);
		if (getSettings().getPhysicalLayeringSystemFile() != null)
			getSettings().toPhysicalLayeringElement(null);

		setModified(false);
		// Re-read after all writes, so later change checks compare against this project's own
		// save.
		if (getFile() != null)
			lastModified = getFile().lastModified();

	}

	public void save() {
		try {
			// In spec editor mode nothing is written and no check is made, even without a file.
			if (Constants.inSpecEditorMode())
				return;

			if (file == null)
				throw new IllegalArgumentException("Location cannot be null!");
			setFile(file);

			File parent = file.getAbsoluteFile().getParentFile();
			if (!parent.exists()) {
				Files.createDirectories(parent.toPath());
			}

			Document doc = new Document(getSettings().toProjectElement(file, false));

			try (FileOutputStream out = new FileOutputStream(file)) {
				XmlUtil.OUTPUTTER.output(doc, out);
			}
			setModified(false);
			lastModified = getFile().lastModified();
		} catch (IOException ie) {
			// Lets the IOException through without declaring it.
			throw sneakyThrow(ie);
		}

	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
