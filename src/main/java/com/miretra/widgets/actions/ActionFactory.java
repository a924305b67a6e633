/*
 * Builds actions and action models, resolving each label against a list of definitions before the
 * Swing values are set. Every create and createAction overload goes through build, which loads the
 * icon, looks for a matching definition, then sets the name, icon and tooltip. createModel reuses
 * build and copies its result, while createToggleAction skips the definitions. loadIcon is shared
 * with ActionSpec for looking up images on the class path.
 */
package com.miretra.widgets.actions;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Builds actions from a label, an icon name (an image under /images/ on the class path) and a
 * description. When built with action definitions, an action whose label matches a definition's
 * key or name takes the definition's name, icon and description.
 */
public class ActionFactory {

	/**
	 * build searches this list in order.
	 */
	private final List<ActionDef> definitions;

	public ActionFactory() {
		this(new ArrayList<ActionDef>());
	}

	/** Properties preloaded for the backends of the actions made here (e.g. their controller). */
	private final java.util.Map<String, Object> properties = new java.util.HashMap<String, Object>();

	public void addProperties(java.util.Map<String, ?> values) {
		// putAll copies the entries, so later changes to the caller's map are not seen here.
		properties.putAll(values);
	}

	public ActionFactory(List<ActionDef> definitions) {
		// The list is kept as passed, not copied, so definitions the caller adds later still take
		// part in matching.
		this.definitions = definitions;
	}

	public FactoryAction create(String label) {
		return create(label, null);
	}

	public FactoryAction create(String label, String iconName) {
		return build(label, iconName, null);
	}

	public FactoryAction create(String label, String iconName, String description) {
		return build(label, iconName, description);
	}

	/**
	 * The createAction overloads do exactly what the matching create overloads do.
	 */
	public FactoryAction createAction(String label) {
		return build(label, null, null);
	}

	public FactoryAction createAction(String label, String iconName) {
		return build(label, iconName, null);
	}

	public FactoryAction createAction(String label, String iconName, String description) {
		return build(label, iconName, description);
	}

	/** The model of an action with the given label. */
	public ActionModel createModel(String label) {
		return createModel(label, null);
	}

	/**
	 * The model of an action with the given label and icon name; a matching definition gives its
	 * name, icon and description.
	 */
	public ActionModel createModel(String label, String iconName) {
		// Built only to resolve the definition; the model takes its name, icon and tooltip, and
		// the built action is then dropped.
		FactoryAction built = build(label, iconName, null);
		ActionModel model = new ActionModel((String) built.getValue(Action.NAME), (Icon) built.getValue(Action.SMALL_ICON));
		model.putValue(Action.SHORT_DESCRIPTION, built.getValue(Action.SHORT_DESCRIPTION));
		return model;
	}

	/** An on/off action with the given label and icon name. */
	public ToggleAction createToggleAction(String label, String iconName) {
		// No definition is looked up here, so the label is shown as given and also serves as the
		// tooltip.
		ToggleAction action = new ToggleAction(label, loadIcon(iconName));
		action.putValue(Action.SHORT_DESCRIPTION, label);
		return action;
	}

	/** An on/off action with the given label, icon name and description. */
	public ToggleAction createToggleAction(String label, String iconName, String description) {
		ToggleAction action = new ToggleAction(label, loadIcon(iconName));
		// Only a null description falls back to the label; an empty string is kept as it is.
		action.putValue(Action.SHORT_DESCRIPTION, description != null ? description : label);
		return action;
	}

	private FactoryAction build(String label, String iconName, String description) {
		// Loaded before the lookup, so a definition's icon replaces it only when the definition
		// has one.
		Icon icon = loadIcon(iconName);
		for (ActionDef def : definitions) {
			// The first definition whose key or name equals the label wins, and a null label
			// matches none. Example: for key "save", name "Save file" and no description,
			// build("save", "disk.png", null) gives the name "Save file", the disk.png icon and
			// the tooltip "Save file".
			if (label != null && (label.equals(def.getKey()) || label.equals(def.getName()))) {
				label = def.getName();
				if (def.getIcon() != null) {
					icon = def.getIcon();
				}
				if (def.getDescription() != null) {
					description = def.getDescription();
				}
				break;
			}
		}
		FactoryAction action = new FactoryAction(label, icon);
		// The tooltip falls back to the resolved label, so a renamed action shows its new name.
		action.putValue(Action.SHORT_DESCRIPTION, description != null ? description : label);
		return action;
	}

	/** The icon of the named image under /images/, or null when there is none. */
	static Icon loadIcon(String iconName) {
		if (iconName == null) {
			return null;
		}
		// A leading slash means a class-path path used as given; any other name is looked up under
		// /images/, so "open.png" becomes "/images/open.png".
		URL url = ActionFactory.class.getResource(iconName.startsWith("/") ? iconName : "/images/" + iconName);
		// A missing image gives null rather than an exception.
		return url == null ? null : new ImageIcon(url);
	}

}
