/*
 * Prepares the page context of a layering spec operation. execute loads the project model, chooses
 * the layering from the project file or from the repository depot, and puts it and the
 * collaboration graph into the context as named attributes. Subclasses supply where each layering
 * comes from, and reset gives the next run a fresh context.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.restructuring.actions.HiModelFactory;
import com.miretra.foundation.xb.XbModel;
import com.miretra.seaview.Depot;
import com.miretra.seaview.ModelBuilder;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.ProjectModel;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;
import com.miretra.seaview.pages.ReportContext;

import org.jdom2.Element;

/**
 * Base of the headless operations measured against a layering spec. execute loads the local
 * project, puts its collaboration graph ("layering-collab-graph") into the page context and the
 * layering it is measured against ("layering-system-calculator"): the project file's when the
 * spec preference argument is true, else the one stored with the depot.
 */
public abstract class SpecBasedTask extends HeadlessOpBase {

	/**
	 * The report's root element is named after the task, and output goes to standard output.
	 */
	protected ReportContext pageContext;

	public SpecBasedTask(String name) {
		super(name);
		// Ready before execute, so subclasses can use it from their own constructors.
		pageContext = new ReportContext(new Element(name), System.out);
	}

	/** Prefix of the files the task writes. */
	protected abstract String getFilePrefix();

	/** Name of the argument that chooses the project file's layering over the depot's. */
	protected abstract String getSpecPreference();

	/** The layering stored with the depot. */
	protected abstract Element getLayeringElement(Depot depot);

	/** The layering of the project file. */
	protected abstract LayeringSystem getLayeringSystem(ProjectModel model);

	public abstract boolean isSpecBased();

	@Override
	protected void execute(HeadlessContext context) {
		// The base part of the run comes first; after it the spec is read.
		super.execute(context);
		ProjectSpec spec = getProjectSpec(context);
		if (spec == null)
			throw new IllegalStateException("project-spec needs to be defined when publishing.");
		// The language pack and the spec must be set before getModel, which builds the model from
		// them.
		pageContext.setLanguagePack(context.getAppContext().getLanguagePack());
		pageContext.setProjectSpec(spec);
		ProjectModel model = pageContext.getModel(true);

		LayeringSystem layering = null;
		// The preference argument defaults to false, so when it is not given the depot's layering
		// is used.
		if (getBooleanArgument(getSpecPreference(), false)) {
			layering = getLayeringSystem(model);
		} else {
			// Only the depot path needs the repository; the project-file path never opens it.
			Repository repository = getRequiredRepository(context);
			Depot depot = repository.findDepotByName(resolveArgument(project, context, true));
			// With no depot of that name, or no stored layering in it, no layering is set and the
			// run continues.
			Element element = depot == null ? null : getLayeringElement(depot);
			if (element != null)
				layering = new LayeringSystem(JdomBridge.toJdom1(element), false);
		}
		// A missing layering leaves the attribute unset rather than storing null.
		if (layering != null)
			pageContext.setAttribute("layering-system-calculator", layering);

		// The graph is built on every path, even when no layering was found.
		XbModel xb = (XbModel) new ModelBuilder(model).build();
		ModelSettings settings = pageContext.getSettings(true);
		HiModel hiModel = HiModelFactory.create(xb, settings.getBaseStructure(), model.getConfig());
		// The graph comes from the settings' default filter.
		Graph graph = hiModel.buildGraph(settings.getDefaultFilter(), true);
		pageContext.setAttribute("layering-collab-graph", graph);
	}

	@Override
	protected String getDescription() {
		return getOperationName();
	}

	@Override
	protected void reset() {
		// Attributes set by an earlier run are discarded with the old context.
		pageContext = new ReportContext(new Element(getOperationName()), System.out);
	}
}
