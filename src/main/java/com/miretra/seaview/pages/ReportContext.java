/*
 * Holds the objects of a measurement run by name in an XmlSource over a document rooted at the
 * given element, together with the run's output stream. It is separate from ViewContext: setting a
 * project spec stores a ProjectModel under "project", and attributes are plain named values read
 * without the required check.
 */
package com.miretra.seaview.pages;

import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.ProjectModel;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;
import com.miretra.util.xml.XmlSource;

import java.io.PrintStream;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * The context of a headless measurement run (spec conformance, layering metrics, package
 * feedback): the language pack, the project made from the project spec, the repository, and the
 * named objects (graphs, layerings) the run puts in and reads back. In each typed getter the flag
 * says whether the value is required (an XmlException when absent).
 */
public class ReportContext extends XmlSource {

	static final String LANGUAGE_PACK = "language-pack";
	static final String PROJECT = "project";
	static final String REPOSITORY = "repository";

	/** Where the run reports what it does. */
	public final PrintStream out;

	/** A context whose document has the given (parentless) element as its root. */
	public ReportContext(Element root, PrintStream out) {
		super(new Document(root));
		this.out = out;
	}

	public void setLanguagePack(ModelContext languagePack) {
		put(LANGUAGE_PACK, languagePack);
	}

	/** The project to measure, as a spec: the context's project is the {@link ProjectModel} it makes. */
	public void setProjectSpec(ProjectSpec spec) {
		// A new ProjectModel is made from the spec on every call.
		put(PROJECT, new ProjectModel(spec));
	}

	public ProjectModel getModel(boolean required) {
		return (ProjectModel) getProperty(PROJECT, required);
	}

	/** The settings of the project (see {@link #getModel(boolean)}). */
	public ModelSettings getSettings(boolean required) {
		ProjectModel model = getModel(required);
		// When the project is absent and not required, this returns null rather than failing.
		return model != null ? model.getSettings() : null;
	}

	public void setRepository(Repository repository) {
		put(REPOSITORY, repository);
	}

	public void setAttribute(String key, Object value) {
		put(key, value);
	}

	public Object getAttribute(String key) {
		// Never required: an absent key gives null.
		return getProperty(key, false);
	}
}
