/*
 * Names a project and carries its model settings, converting transformation and exclude rules
 * between the settings and the XML elements of a project file. Location and layering are read
 * straight from the settings, and each XML setter rebuilds the whole rule list and replaces the
 * old one.
 */
package com.miretra.seaview;

import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.seaview.module.RuleConfig;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * The specification of a project that an operation builds its model from: the project's name
 * and its settings (builder, location, transformations, layering).
 */
public class ProjectSpec {

	private final ModelSettings settings;

	private String name;

	public ProjectSpec(String name, ModelSettings settings) {
		this.name = name;
		this.settings = settings;
	}

	public ModelSettings getSettings() {
		return settings;
	}

	/** Same as {@link #getSettings()}. */
	public ModelSettings getConfig() {
		return settings;
	}

	/** Same as {@link #getSettings()}. */
	public ModelSettings getConfiguration() {
		return settings;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The location of the project's model (see {@link ModelSettings#getLocation()}). */
	public File getLocation() {
		return settings.getLocation();
	}

	/** The architecture (layering) of the project. */
	public LayeringSystem getLayeringSystem() {
		return settings.getLayeringSystem();
	}

	/** The transformations of the settings as a project file holds them (a "transformations" element). */
	public Element getTransformations() {
		// Requires the settings to be a RuleConfig; any other settings type fails here with a
		// ClassCastException.
		return ((RuleConfig) settings).buildTransformationsElement();
	}

	/**
	 * Replaces the transformations of the settings with those of the element (each child with its
	 * "in", "out" and "active" attributes); a null element leaves none.
	 */
	public void setTransformations(Element transformations) {
		// A fresh list replaces the old rules entirely; with a null element or no rule set from
		// the language pack it stays empty, so all transformations are cleared.
		List<ParsedLine> rules = new ArrayList<ParsedLine>();
		Rule ruleSet = settings.getLanguagePack().getSelectionState();
		if (transformations != null && ruleSet != null) {
			for (Element child : transformations.getChildren()) {
				String in = child.getAttributeValue("in");
				String out = child.getAttributeValue("out");
				// A child lacking either attribute is skipped; a child with in="a.*", out="b" and
				// active="false" becomes an inactive rule mapping a.* to b.
				if (in != null && out != null)
					rules.add(active(new ParsedLine(ruleSet, in, out), child));
			}
		}
		settings.setTransformations(rules);
	}

	/** The excludes of the settings as a project file holds them (an "excludes" element). */
	public Element getExcludes() {
		return ((RuleConfig) settings).buildExcludesElement();
	}

	/**
	 * Replaces the excludes of the settings with those of the element (each child with its
	 * "expression" and "active" attributes); a null element leaves none.
	 */
	public void setExcludes(Element excludes) {
		List<ParsedLine> rules = new ArrayList<ParsedLine>();
		Rule ruleSet = settings.getLanguagePack().getViewport();
		if (excludes != null && ruleSet != null) {
			for (Element child : excludes.getChildren()) {
				String expression = child.getAttributeValue("expression");
				// Children without an expression are skipped; the rule set for excludes comes from
				// the language pack's viewport, not from the selection state that transformations
				// use.
				if (expression != null)
					rules.add(active(new ParsedLine(ruleSet, expression), child));
			}
		}
		settings.setExcludes(rules);
	}

	private static ParsedLine active(ParsedLine rule, Element e) {
		// Only the exact text "false" deactivates; a missing attribute or another spelling such as
		// "False" leaves the rule as ParsedLine made it.
		if ("false".equals(e.getAttributeValue("active")))
			rule.setActive(false);
		return rule;
	}

	@Override
	public String toString() {
		return name;
	}
}
