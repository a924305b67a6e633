/*
 * Abstract producer of views. Subclasses supply getViewInfo and buildContext, and this class adds
 * exclusion handling, root tracking and graph building around them. prepare or setHints must run
 * before a build so that isExcluded sees the current patterns, and each call replaces the earlier
 * ones. create runs buildContext, stores the new root on the ViewRoot made over this factory, then
 * builds every container's collaboration graph up front. build wraps prepare and create into an
 * ImageRequest.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.XbSettings;
import com.miretra.foundation.xb.Model;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.SimpleProgressJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds views of a model: a language pack's factory turns the graph of the model settings into
 * a tree of model nodes.
 */
public abstract class ViewFactory {

	/** The options of the build in progress, or null. */
	protected HiViewOptions options;

	/**
	 * Patterns of the current build; each is either an exact qualified name or a prefix ending in
	 * ".*".
	 */
	private final List<String> excluded = new ArrayList<String>();

	/** The view root this factory builds for (set when the root is made over it), or null. */
	ViewRoot viewRoot;

	public ViewRoot getViewRoot() {
		return viewRoot;
	}

	/** Describes the kind of view this factory builds. */
	public abstract ViewInfo getViewInfo();

	public String getName() {
		return getViewInfo().getName();
	}

	/** Whether the views built nest packages (a hierarchy) rather than list them flat. */
	public boolean isHierarchical() {
		return false;
	}

	/** The separator of the qualified names in the views built. */
	public char getSeparator() {
		return '.';
	}

	/** Takes over the settings for the next build: the qualified-name patterns to leave out. */
	public void prepare(ViewSettings settings) {
		// Clearing first keeps patterns from carrying over from an earlier build; null settings or
		// a null list leave nothing excluded.
		excluded.clear();
		if (settings != null && settings.getExcluded() != null) {
			excluded.addAll(settings.getExcluded());
		}
	}

	/** Takes the excludes of the project's settings (their patterns) as the hints of the next build. */
	public void setHints(com.miretra.seaview.ModelSettings settings) {
		List<String> patterns = new ArrayList<String>();
		if (settings.getExcludes() != null)
			for (com.miretra.util.pattern.ParsedLine line : settings.getExcludes())
				patterns.add(line.getPattern());
		// The lambda serves as a ViewSettings whose getExcluded returns the collected patterns, so
		// both entry points go through prepare.
		prepare(() -> patterns);
	}

	/**
	 * Whether the qualified name is left out of the views: it equals an excluded pattern, or a
	 * pattern ending in ".*" covers it.
	 */
	public boolean isExcluded(String qualifiedName) {
		for (String p : excluded) {
			// Example: "com.a.*" keeps "com.a." as its prefix, so "com.a.B" and "com.a.b.C" are
			// excluded, while "com.ab.X" and "com.a" itself are not.
			if (p.equals(qualifiedName) || (p.endsWith(".*") && qualifiedName.startsWith(p.substring(0, p.length() - 1)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the view of the model (reusing the previous view when the settings allow), with the
	 * collaboration graph of each of its containers, which readers of the view take as built.
	 */
	public HiViewContext create(XbSettings settings, HiViewContext previousContext, ProgressJob job, HiViewOptions options) {
		// A null context from buildContext skips root tracking and graph building and is returned
		// as it is.
		HiViewContext view = buildContext(settings, previousContext, job, options);
		if (viewRoot != null && view != null)
			viewRoot.setRootObject(view.root);
		if (view != null)
			buildGraphs(view.root);
		return view;
	}

	/** Builds the collaboration graphs of the container and of the containers below it. */
	private static void buildGraphs(HiViewObject node) {
		// Only containers are descended, so no graph is built here for leaves, and a root that is
		// not a container ends the walk at once.
		if (node.isContainer()) {
			node.getGraph(true);
			for (HiViewObject child : node.getChildren())
				buildGraphs(child);
		}
	}

	/**
	 * Builds the view of the model for a request, reusing the previous request's view when the
	 * model settings allow; the settings are taken over first.
	 */
	public ImageRequest build(Model model, ImageRequest previous, ProgressMonitor monitor, ViewSettings settings) {
		prepare(settings);
		// A monitor that already is a ProgressJob is reused; any other monitor gets a fresh job
		// titled after the view name.
		ProgressJob job = monitor instanceof ProgressJob ? (ProgressJob) monitor
				: new SimpleProgressJob("Build " + getName() + " view", true, true);
		HiViewContext previousContext = previous != null ? previous.getContext() : null;
		// Passes the options field rather than a parameter, so it holds whatever was last set
		// there, possibly null.
		return new ImageRequest(model, create(model, previousContext, job, options));
	}

	/**
	 * The view of the model under this factory's view root, built with the project settings. The
	 * view is built anew: a previous context is not reused.
	 */
	public com.miretra.foundation.dependency.DefaultKeys create(HiViewContext previousContext, XbSettings model,
			ProgressMonitor monitor, com.miretra.seaview.ModelSettings settings) {
		return com.miretra.foundation.restructuring.model.Counter.build(model, getViewRoot(), settings);
	}

	protected abstract HiViewContext buildContext(XbSettings settings, HiViewContext previousContext,
			ProgressJob job, HiViewOptions options);

	@Override
	public String toString() {
		return getName();
	}
}
