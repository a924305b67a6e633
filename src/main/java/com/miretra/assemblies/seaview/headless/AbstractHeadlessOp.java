/*
 * Base for headless operations: it holds the named option entries an operation was configured with
 * and turns them into values, repositories, project specs and restructuring transformations. Every
 * argument lookup goes through getArgument, where a value from LegacyArguments replaces the map
 * entry. resolveArgument adds the required check and replaces const(THIS_FILE) with the config
 * file's absolute path. The overrides shown call execute first for the feature and brand checks,
 * then use getRepository and getProjectSpec to load data, and applyTransformations to merge
 * restructuring actions into the spec's configuration.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.brands.Branding;
import com.miretra.foundation.restructuring.info.RestructuringVersion;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Element;

public abstract class AbstractHeadlessOp extends HeadlessArgumentBase {

	private final String operationName;
	/**
	 * Option entries keyed by argument name. getArguments hands out this same live map, so
	 * anything put into it is what lookups and getProjectSpec see.
	 */
	private HashMap<String, ConfigEntry> arguments;
	/**
	 * Raw feature id set through setFeature; ActionsBuildOp maps it through Branding in
	 * getRequiredFeature.
	 */
	protected String feature;

	public AbstractHeadlessOp(String operationName) {
		arguments = new HashMap<>();
		this.operationName = operationName;
	}

	public final HashMap<String, ConfigEntry> getArguments() {
		return arguments;
	}

	/**
	 * A non-null legacy value always wins over the map entry and is wrapped in a fresh
	 * ConfigEntry. A null result means neither source knows the name.
	 */
	public final ConfigEntry getArgument(String argName) {
		ConfigEntry ce = getArguments().get(argName);
		/**
		 * Check if this is in the legacy file bag for compatibility
		 */
		String clientLegacyValue = com.miretra.util.io.LegacyArguments.getValue(argName);
		if (clientLegacyValue != null) {
			ce = new ConfigEntry(argName, clientLegacyValue);
		}
		return ce;
	}

	/**
	 * Checks only the arguments map, not LegacyArguments, so an argument given only through the
	 * legacy bag reads false here while getArgument finds it.
	 */
	public final boolean hasArgument(String argName) {
		return getArguments().get(argName) != null;
	}

	/**
	 * Returns the entry's value, or null when it is absent and optional; a required argument that
	 * is absent throws IllegalStateException. Example: the value "const(THIS_FILE)/../out" with
	 * config file /work/s.xml becomes "/work/s.xml/../out", and every occurrence is replaced.
	 */
	public final String resolveArgument(String argName, HeadlessContext context, boolean required) {
		ConfigEntry ce = getArgument(argName);
		if (ce == null) {
			if (required) {
				throw new IllegalStateException(argName + " is a mandatory. Please specify or ensure structure of configuration file is correct.");
			}
		} else {
			if (ce.value != null && ce.value.indexOf("const(THIS_FILE)") > -1) {
				return ce.value.replace("const(THIS_FILE)", context.getConfigFile().getAbsolutePath());
			}
			return ce.value;
		}
		return null;
	}

	public final String resolveOptionalArgument(String argName, HeadlessContext context) {
		return resolveArgument(argName, context, false);
	}

	public final boolean getBooleanArgument(String argName, boolean defaultValue) {
		ConfigEntry ce = getArgument(argName);
		if (ce == null) {
			return defaultValue;
		}
		// A present entry with a null value gives false, not the default. The comparison ignores
		// case, so "TRUE" counts, while anything else, such as "yes", is false.
		return ce.value == null ? false : ce.value.toLowerCase().equals("true");
	}

	public final String getOperationName() {

		return operationName;
	}

	/*
	 * Opens the repository, which must then be configured.
	 */
	protected Repository getRequiredRepository(HeadlessContext headlessContext) {

		return getRepository(headlessContext, true);
	}

	/**
	 * The repository argument chooses the kind of repository. A value starting with "http" opens a
	 * RemoteRepository on that URL; anything else opens a LocalRepository on an existing
	 * directory, since ensureDirectory is told not to create it. Any failure becomes an
	 * IllegalArgumentException naming the location.
	 */
	protected Repository getRepository(HeadlessContext headlessContext, boolean required) {
		/**
		 * 
		 * If connection is remote, try to open it.
		 */
		String loc = this.resolveArgument(repository, headlessContext, required);
		// A null location reaches this point only for an optional argument; resolveArgument has
		// already thrown for a missing required one.
		if (loc == null && !required)
			return null;
		Repository result = null;

		if (loc.startsWith("http")) {
			try {
				result = new com.miretra.seaview.RemoteRepository(headlessContext.getApplication().getLanguagePack(),
						new URL(loc));
			} catch (Exception ex) {
				throw new IllegalArgumentException("Could not connect to remote repository " + loc);
			}
		} else {
			try {
				result = new com.miretra.seaview.LocalRepository(headlessContext.getApplication().getLanguagePack(),
						super.ensureDirectory(loc, false));
			} catch (Exception ex) {
				throw new IllegalArgumentException("Could not connect to local repository " + loc + "\nREASON: " + ex.getMessage() + "\nMake sure compatible repository " + loc + " is created using Structure101 Client software.");
			}

		}

		return result;
	}

	/**
	 * Return equivalent of GUI's project specification for the Headless Op.
	 */
	protected com.miretra.seaview.ProjectSpec getProjectSpec(HeadlessContext headlessContext) {
		// Builds the project from the whole arguments map through the language pack's project
		// loader, then keeps only its model name and settings.
		com.miretra.seaview.LocalProject project = headlessContext.getApplication().getLanguagePack().getProjectLoader()
				.createProjectFromMap(headlessContext, arguments);
		return new com.miretra.seaview.ProjectSpec(project.getModelName(), project.getSettings());
	}

	/**
	 * Throws when a required feature is named but the application does not grant it, then lets the
	 * brand check the arguments map.
	 */
	protected void execute(HeadlessContext headlessContext) {
		// check the required feature is available
		if (this.getRequiredFeature() != null
				&& !headlessContext.getApplication().checkFeature(this.getRequiredFeature()))
			throw new RuntimeException("S101HeadlessOp:checkFeature failed for "
					+ this.getRequiredFeature());
		Branding.getBrand().checkHeadlessArguments(getArguments());
	}

	/**
	 * Returns null when the repository has no depot named projectId, or when that depot has no
	 * actions element.
	 */
	protected com.miretra.foundation.restructuring.core.RestructureSystem getRestructureActions(Repository repository, String projectId) {
		Depot depot = repository.findDepotByName(projectId);
		com.miretra.foundation.restructuring.core.RestructureSystem restructuring = null;
		if (depot != null) {
			Element restructureElement = depot
					.getActionsAsElement();
			if (restructureElement != null) {

				restructuring = new com.miretra.foundation.restructuring.core.RestructureSystem(restructureElement);
			}
		} 
		return restructuring;
	}

	/**
	 * Actions come from the repository depot when both a repository and a projectId are given, and
	 * otherwise from the spec's configuration. Nothing changes unless the system has actions and
	 * its options are enabled. A set whose version is newer than RestructuringVersion.VERSION is
	 * only logged as severe and is still applied.
	 */
	protected void applyTransformations(HeadlessContext headlessContext, Repository repository, String projectId, com.miretra.seaview.ProjectSpec modelPackage, boolean showLog){
		com.miretra.foundation.restructuring.model.RestructuringSystem restructuring = null;
		List transformations = null;
		if (repository != null && projectId != null) {
			restructuring = getRestructureActions(repository, projectId);
		} else if (modelPackage != null && modelPackage.getConfiguration() != null) {
			restructuring = modelPackage.getConfiguration().getRestructureSystem();
		}
		if (restructuring != null && restructuring.hasActions() && restructuring.getOptions().isEnabled()) {
			com.miretra.foundation.restructuring.core.ActionSet set = restructuring.getActionSet();
			if (RestructuringVersion.VERSION < set.getVersion()) {
				HeadwayLogger
						.severe("Loading a newer SET than this plugin was compiled to support. Current version = v"
								+ RestructuringVersion.VERSION
								+ ". Set version = v"
								+ set.getVersion());
			} else {
				HeadwayLogger
						.info("Loading a compatible SET this plugin was compiled to support (v"
								+ set.getVersion() + ")");
			}
			// get existing transformations
			transformations = new ArrayList(modelPackage.getConfiguration().getTransformations());

			// Each action becomes a Transformation from its source to its target under the
			// language pack's rule. One already in the list, by equals, is not added again, so
			// existing transformations stay first and keep their order.
			for (int i = 0; i < set.size(); i++) {
				com.miretra.util.transform.Transformation t = new com.miretra.util.transform.Transformation(
						headlessContext.getApplication().getLanguagePack().getTransformationRule(), set.getAction(i).getSource(), set
								.getAction(i).getTarget());
				if (!transformations.contains(t)) {
					transformations.add(t);		
				}
			}
			// The merged list is a new ArrayList built from the existing transformations, and it
			// replaces the configuration's list.
			modelPackage.getConfiguration().setTransformations(transformations);
		}
	}

	/**
	 * Clears state an operation keeps between runs; XsReportOp drops its model, calculator and
	 * stream here.
	 */
	protected abstract void reset();

	protected abstract String getDescription();

	/**
	 * Null means execute skips the feature check; otherwise this is the feature the application
	 * must grant.
	 */
	protected abstract String getRequiredFeature();

	protected void setFeature(String featureID) {
		this.feature = featureID;
	}
}
