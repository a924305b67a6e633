/*
 * Adapts a jdom 1 element into a headless context by copying it into jdom 2, and makes a
 * ProjectModel the model loader when a project spec is set. The view model is built on first use
 * from the language pack and cached under "view-model", so every later call gets the same
 * ViewModel. The depot set is stored under "depot-set".
 */
package com.miretra.seaview.pages;

import com.miretra.seaview.DepotSet;
import com.miretra.seaview.ModelHolder;
import com.miretra.seaview.ProjectModel;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.ViewModel;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * The context of a headless check or publish run ({@link ViewContext}): its project is a
 * {@link ProjectModel} made from the project spec, and it holds the view the model is shown in
 * and the depots of the repository.
 */
public class PageContext extends ViewContext {

	static final String VIEW_MODEL = "view-model";
	static final String DEPOT_SET = "depot-set";

	/** A context whose document has a copy of the given (jdom 1) element as its root. */
	public PageContext(org.jdom.Element root, PrintStream out) {
		super(toJdom2(root), out);
	}

	private static org.jdom2.Element toJdom2(org.jdom.Element root) {
		// The copy goes through XML text, so the jdom 2 tree is new and detached; a parse failure
		// becomes an IllegalArgumentException naming the element.
		String xml = new org.jdom.output.XMLOutputter().outputString(root);
		try {
			return new SAXBuilder().build(new StringReader(xml)).detachRootElement();
		} catch (JDOMException | IOException e) {
			throw new IllegalArgumentException("Cannot convert element " + root.getName(), e);
		}
	}

	/** The project of the spec becomes the context's model loader, a {@link ProjectModel}. */
	@Override
	public void setProjectSpec(ProjectSpec spec) {
		setModelLoader(new ProjectModel(spec));
	}

	/** The project set by {@link #setProjectSpec}; null (or an XmlException when required) without one. */
	public ProjectModel getProjectModel(boolean required) {
		// The cast expects the loader to be a ProjectModel; a loader of another kind set through
		// setModelLoader makes it fail.
		return (ProjectModel) getModelLoader(required);
	}

	/** Same as {@link #getProjectModel(boolean)}. */
	public ModelHolder getModelHolder(boolean required) {
		return getProjectModel(required);
	}

	/** The view of the model over the language pack's hierarchy, made once. */
	public ViewModel getViewModel(boolean required) {
		ViewModel view = (ViewModel) getProperty(VIEW_MODEL, false);
		// Without a language pack no view is made and null is returned, unless the view is
		// required, in which case the lookup throws.
		if (view == null && getModelContext(required) != null) {
			view = new ViewModel(getModelContext(required));
			put(VIEW_MODEL, view);
		}
		return view;
	}

	public void setDepotSet(DepotSet depots) {
		put(DEPOT_SET, depots);
	}
}
