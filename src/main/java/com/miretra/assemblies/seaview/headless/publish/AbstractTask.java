/*
 * Holds one configured task. Its key also serves as its type, element name and label, and its
 * named arguments are filled by setArgument before a run and cleared by reset after it. execute
 * calls setup and then publish, and publish stops the run unless the application grants the
 * feature from getRequiredFeature, which defaults to the title and so to null. The argument
 * readers all end in getArgumentValue or in the raw item map, and the repository and project
 * helpers read that same map, so arguments must be set before any of them is called.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.JdomBridge;
import com.miretra.assemblies.seaview.headless.S101HeadlessRuntimeException;
import com.miretra.foundation.restructuring.Interval;
import com.miretra.foundation.restructuring.history.ActionSet;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;
import com.miretra.seaview.config.ConfigArguments;
import com.miretra.seaview.config.ConfigItem;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.util.mapping.MappingRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 * Base of the configured headless tasks: holds the task's key, its description (the feature it
 * is licensed under once branded) and its arguments, and offers the argument, repository and
 * project helpers. execute sets the task up and publishes; publishing first checks the licence
 * feature the task requires.
 */
public abstract class AbstractTask extends ConfigArguments {

	private final String key;
	protected String description;
	/**
	 * Keyed by argument name. A later setArgument with the same name replaces the earlier item
	 * whole, nested elements included.
	 */
	private final HashMap<String, ConfigItem> arguments = new HashMap<>();

	public AbstractTask(String key) {
		this.key = key;
		// Until setDescription is called, the description equals the key.
		this.description = key;
	}

	public final String getKey() {
		return key;
	}

	public final String getType() {
		return key;
	}

	/**
	 * The name of the root element of the report the task writes: its key.
	 */
	protected String getElementName() {
		return key;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The task's title; null when it has none.
	 */
	public String getTitle() {
		return null;
	}

	/**
	 * The name the task is shown under.
	 */
	public String getLabel() {
		return key;
	}

	/**
	 * The licence feature the task needs (its branded title), or null when it needs none.
	 */
	public String getRequiredFeature() {
		// getTitle returns null here, so a task that overrides neither method skips the feature
		// check in publish.
		return getTitle();
	}

	/**
	 * Drops what the task holds once it has run: its arguments.
	 */
	public void reset() {
		// After this, hasArgument is false for every name and getProject returns null until
		// arguments are set again.
		arguments.clear();
	}

	/**
	 * Called before the task publishes.
	 */
	public void setup() {
		HeadwayLogger.info("Running " + key);
	}

	/**
	 * Sets an argument (and its nested elements), replacing one of the same name.
	 */
	public void setArgument(String name, String value, Map<String, Element> elements) {
		ConfigItem item = new ConfigItem(name, value);
		for (Map.Entry<String, Element> e : elements.entrySet())
			item.putElement(e.getKey(), e.getValue());
		arguments.put(name, item);
	}

	public void execute(ConfigSource src) {
		// With the base setup, the start of the run is logged even when the feature check in
		// publish then throws.
		setup();
		publish(src);
	}

	/**
	 * Checks the licence feature of the task; subclasses do their work after calling this.
	 */
	public void publish(ConfigSource src) {
		String feature = getRequiredFeature();
		// A refusal ends the run with S101HeadlessRuntimeException before any subclass work is
		// done.
		if (feature != null && !src.getApplication().checkFeature(feature))
			throw new S101HeadlessRuntimeException("checkFeature failed for " + feature);
	}

	public final boolean hasArgument(String name) {
		// Present means an item was stored under the name, whatever its value.
		return arguments.get(name) != null;
	}

	/**
	 * The argument's value with "const(THIS_FILE)" replaced by the configuration file's path; a
	 * missing required argument throws.
	 */
	public final String getArgumentValue(String name, ConfigSource src, boolean required) {
		String value;
		try {
			value = readArgument(arguments, name, required);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		// Every occurrence is replaced. For example, const(THIS_FILE).bak with a configuration at
		// /w/cfg.xml becomes /w/cfg.xml.bak.
		if (value != null && value.contains("const(THIS_FILE)"))
			value = value.replace("const(THIS_FILE)", src.getFile().getAbsolutePath());
		return value;
	}

	public final String getOptionalArgument(String name, ConfigSource src) {
		return getArgumentValue(name, src, false);
	}

	public final String getParameter(String name, ConfigSource src) {
		return getArgumentValue(name, src, false);
	}

	public final String getParam(String name, ConfigSource src) {
		return getArgumentValue(name, src, false);
	}

	public final String readParameter(String name, ConfigSource src, boolean required) {
		return getArgumentValue(name, src, required);
	}

	public final String getRequiredParam(String name, ConfigSource src, boolean required) {
		return getArgumentValue(name, src, required);
	}

	/**
	 * Only "true" in any case gives true; an absent argument gives the default.
	 */
	public final boolean getBooleanArgument(String name, boolean defaultValue) {
		ConfigItem item = arguments.get(name);
		// Reads the stored item directly, so no const(THIS_FILE) expansion applies to boolean
		// arguments.
		return item == null ? defaultValue : item.isEnabled();
	}

	public final boolean getBooleanParameter(String name, boolean defaultValue) {
		return getBooleanArgument(name, defaultValue);
	}

	/** Same as {@link #getBooleanArgument(String, boolean)}. */
	public final boolean getBooleanParam(String name, boolean defaultValue) {
		return getBooleanArgument(name, defaultValue);
	}

	/**
	 * The repository of the "repository" argument, which is required.
	 */
	protected Repository getRepository(ConfigSource src) {
		return getRepository(src, true, null);
	}

	/**
	 * The repository of the "repository" argument, else the one the local project is associated
	 * with; null when neither is given and it is not required.
	 */
	protected Repository getRepository(ConfigSource src, boolean required, LocalProject project) {
		// The name is read as optional here, so the required flag is enforced by the overload that
		// resolves it, not when the argument is read.
		return getRepository(getOptionalArgument(REPOSITORY_KEY, src), required, project);
	}

	protected Repository resolveRepository(ConfigSource src, boolean required, LocalProject project) {
		return getRepository(src, required, project);
	}

	protected Repository openRepository(ConfigSource src, boolean required, LocalProject project) {
		return getRepository(src, required, project);
	}

	/**
	 * The local project made from the arguments ("local-project", or the baseline of "project").
	 */
	protected LocalProject loadProject(ConfigSource src) {
		try {
			// The whole argument map goes to the language pack's project loader, so the project
			// arguments must already be set.
			return src.getApplication().getLanguagePack().getProjectLoader().createProjectFromMap(src, arguments);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * As loadProject, or null when the arguments name no project.
	 */
	protected LocalProject getProject(ConfigSource src) {
		// Either argument is enough to try a load. With neither, the loader is never called.
		if (!hasArgument(LOCAL_PROJECT_KEY) && !hasArgument(PROJECT_KEY))
			return null;
		return loadProject(src);
	}

	/**
	 * Adds the actions stored with the depot to the project's mapping rules, unless the project
	 * file's own are used.
	 */
	protected void applyRestructuring(ConfigSource src, Repository repository, String projectName, LocalProject project,
			boolean fromProjectFile) {
		// Any of these conditions leaves the project's rules untouched.
		if (fromProjectFile || repository == null || projectName == null)
			return;
		Depot depot = repository.findDepotByName(projectName);
		// A depot missing from the repository is treated the same as one with no stored actions.
		Element actionElem = depot == null ? null : depot.getActionsAsElement();
		if (actionElem == null)
			return;
		// The depot gives a jdom2 element, which passes through JdomBridge.toJdom1 before
		// ActionSet reads it.
		ActionSet actions = new ActionSet(JdomBridge.toJdom1(actionElem));
		if (!actions.isAvailable() || !actions.getState().hasActions())
			return;
		OperationHistory history = actions.getHistory();
		// A newer history is only logged, not rejected, and loading goes on.
		if (Interval.VERSION < history.getVersion()) {
			HeadwayLogger.severe("Loading a newer SET than this plugin was compiled to support. Current version = v"
					+ Interval.VERSION + ". Set version = v" + history.getVersion());
		}
		ModelSettings settings = project.getSettings();
		// Works on a copy of the current transformations, so existing rules keep their order and
		// new ones are appended.
		List rules = new ArrayList(settings.getTransformations());
		for (int j = 0; j < history.size(); j++) {
			// Each history entry becomes a rule from its source to its target, in the pack's
			// transformation-rule syntax.
			MappingRule rule = new MappingRule(src.getApplication().getLanguagePack().getTransformationRule(),
					history.get(j).getSource(), history.get(j).getTarget());
			// A rule the list already holds by equals is skipped, whether it came from the
			// settings or from an earlier entry.
			if (!rules.contains(rule))
				rules.add(rule);
		}
		// Writing the list back is what applies the actions, and it changes the project's settings
		// in place.
		settings.setTransformations(rules);
	}
}
