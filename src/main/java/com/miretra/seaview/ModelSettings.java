package com.miretra.seaview;

import com.miretra.foundation.hiView.ProjectDiagram;
import com.miretra.foundation.hiView.TransformationProvider;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.restructuring.core.RestructureSystem;
import com.miretra.foundation.xb.ModelBuilder;
import com.miretra.util.paths.SourcePaths;
import com.miretra.util.pattern.ParsedLine;

import java.io.File;
import java.util.List;

import org.jdom2.Element;

/**
 * Defines the interface to transformation settings used for converting model data to its structure model for display and manipulation.
 * 
 * <p>
 * The source of a data model comes from a builder, see {@link #getBuilder()}.
 * </p>
 */
public interface ModelSettings extends TransformationProvider {
	
	/**
	 * The xml format version of these settings.
	 */
	public int getXMLVersion();
	
	/** Writes to the the given element settings for physical layering. */
	public void toPhysicalLayeringElement(Element layers);
	
	/**
	 * Outputs the restructuring settings as an XML element of a project file.
	 * @param export export flag
	 */
	public Element toRestructuringsElement(boolean export);
	
	/**
	 * Builds/outputs an XML element for settings
	 * @param relativeTo indicates directory to save relative paths to; if null, absolute paths assumed
	 * @param includeTransforms true if transformation settings should be included
	 * @param local true if this element is to be used locally
	 */
	public Element toSnapshotElement(File relativeTo, boolean includeTransforms, boolean local);
	
	/**
	 * Generates the project root settings
	 * @param relativeTo output relative to this file
	 */
	public Element toProjectElement(File relativeTo, boolean local);
	
	/** Returns the builder for the model. */
	public ModelBuilder getBuilder();
	
	/** Returns the identifying location of the model. */
	public File getLocation();
	
	/** Returns list of exclusion rules for items during builder processing. */
	public List<ParsedLine> getExcludes();

	/** The items excluded from the XS metrics (they stay in the model). */
	public List<ParsedLine> getMetricsExclusions();

	/** Same as {@link #getMetricsExclusions()}. */
	public default List<ParsedLine> getMetricsExcludes() {
		return getMetricsExclusions();
	}

	/** The items exempt from the key measures (fat items, tangled design): the metrics exclusions. */
	public default List<ParsedLine> getMeasureOptions() {
		return getMetricsExclusions();
	}

	/** The items exempt from the XS offenders and violations: the metrics exclusions. */
	public default List<ParsedLine> getLanguage() {
		return getMetricsExclusions();
	}

	
	/** Returns list of transformation rules for re-writing items during builder processing. */
	@Override
	public List<ParsedLine> getTransformations();
	
	/** Returns the context for these settings. */
	public ModelContext getLanguagePack();

	/** The hierarchy the model of these settings is structured in: the language pack's default view. */
	default com.miretra.foundation.hiView.ViewRoot getBaseStructure() {
		return getLanguagePack().getDefaultViewRoot();
	}

	/** The dependencies a graph of the model takes by default: all of them, except those a restructuring removed. */
	default com.miretra.foundation.hiView.DependencyFilter getDefaultFilter() {
		return new com.miretra.foundation.hiView.filter.DefaultEdgeFilter();
	}

	/** The dependencies a detailed graph of the model takes: every one, those a restructuring removed included. */
	default com.miretra.foundation.hiView.DependencyFilter getDetailedFilter() {
		return ModelContext.ALL_DEPENDENCIES;
	}

	/** The layering of the project as a task keeps it: its layering system. */
	default com.miretra.foundation.layering.LayeringConfiguration getLayeringConfiguration() {
		return getLayeringSystem();
	}

	/* ==========================
	 * Derivative working settings
	 * ==========================*/
	public LayeringSystem getLayeringSystem();
	/**
	 * Pairs with setPhysicalLayeringSystem; the matching file accessor returns a String, not a
	 * File.
	 */
	public LayeringSystem getPhysicalLayeringSystem();
	public String getPhysicalLayeringSystemFile();
	/**
	 * Pairs with setRestructureSystem; toRestructuringsElement writes these settings out.
	 */
	public RestructureSystem getRestructureSystem();

	/** The architecture diagrams of the project: its layering system. */
	public default LayeringSystem getDiagrams() {
		return getLayeringSystem();
	}

	/** The project's restructuring actions as a snapshot publishes them; null when it has none. */
	public default com.miretra.foundation.restructuring.model.ActionList getActions() {
		return getRestructureSystem() == null ? null
				: new com.miretra.foundation.restructuring.model.ActionList(toRestructuringsElement(false));
	}
	public String getRestructuringSystemFile();
	
	/** 
	 * Returns the owner of this data model.
	 */
	public DepotProxy getAssociate();

	/** The repository the project's edition opens projects from and publishes to; null when it has none (or outside a client edition). */
	public default String getRepository() {
		return client() == null ? null : client().getRepository();
	}

	/** The edition the project is shown in, when it is a client edition (one with menus, icons and editors); else null. */
	private com.miretra.seaview.browser.interaces.ClientLanguagePack client() {
		return getLanguagePack() instanceof com.miretra.seaview.browser.interaces.ClientLanguagePack
				? (com.miretra.seaview.browser.interaces.ClientLanguagePack) getLanguagePack() : null;
	}

	/** The editor of the project's transformations in its edition; null when the edition has none. */
	public default com.miretra.widgets.rules.RuleEditorPanel getTransformer() {
		return client() == null ? null : client().getTransformations();
	}

	/** The icons of the project's edition; null outside a client edition. */
	public default com.miretra.widgets.icons.IconFactory getIconSource() {
		return client() == null ? null : client().getIconFactory();
	}

	/** Adds the menus of the project's edition to the menu bar (none outside a client edition). */
	public default void addMenus(javax.swing.JMenuBar menuBar, com.miretra.widgets.actions.ButtonFactory buttonFactory,
			com.miretra.widgets.actions.ActionFactory actionFactory) {
		if (client() != null)
			client().populateMenuBar(menuBar, buttonFactory, actionFactory);
	}

	/** The icon of the action that shows the source viewer, as the project's edition names it. */
	public default String getSourceViewerIcon() {
		return client() == null ? "source.gif" : client().getSourceIconName();
	}

	/** The term for the leaf items of the project's model (e.g. "Classes"), as its edition names them. */
	public default String getElementLabel() {
		return client() == null ? getLanguagePack().getLabel() : client().getElementLabel();
	}

	/**
	 * Takes a raw List, but getExcludes returns List<ParsedLine>, so entries should be ParsedLine.
	 */
	public void setExcludes(List excludes);
	/**
	 * These two take one ParsedLine at a time rather than a whole list.
	 */
	public void includeRuleDefInXS(ParsedLine line);
	public void excludeRuleDefFromXS(ParsedLine line);
	/**
	 * Pairs with getTransformations, which TransformationProvider also exposes.
	 */
	public void setTransformations(List<ParsedLine> transformations);
	public void setLayeringSystem(LayeringSystem system);
	public void setPhysicalLayeringSystem(LayeringSystem system);
	public void setRestructureSystem(RestructureSystem system);
	/**
	 * Sets the owner returned by getAssociate.
	 */
	public void setAssociate(DepotProxy owner);
	
	/** @return the files which are archived with the project. */
	public String[] getFilesToArchive();
	
	/** if true, name clashes should be resolved. */
	public boolean resolveNameClashes();
	
	/** @return the action set mode. */
	public int getActionSetMod();
	
	/** @return whether architecture artifacts should be published */
	public boolean getPublishArchitectureArtifacts();
	
	/**
	 * Indicates whether this project has no data.
	 */
	public boolean isEmptyProject();
	
	/** Whether the top level element should be shown as a module in the views. */
	public boolean isShowAsModule();
	/**
	 * Sets the flag read by isShowAsModule.
	 */
	public void setShowAsModule(boolean showAsModule);

	/** Whether the items these settings exclude from XS are left out of the metrics too. */
	public boolean isExcludeFromMetrics();

	/** The key the layout settings of this model are stored under. */
	public String getLayoutKey();

	/** The architecture diagram the project file holds. */
	public ProjectDiagram getProjectDiagram();

	/** Where the sources of the model's items are found. */
	public SourcePaths getSourcePaths();

	public void setSourcePaths(SourcePaths sourcePaths);
	
}
