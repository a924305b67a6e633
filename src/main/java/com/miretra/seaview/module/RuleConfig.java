package com.miretra.seaview.module;

import com.miretra.seaview.ModelContext;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XmlElementHandler;
import com.miretra.util.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;

/**
 * Holds exclude, exclude-from-xs and transformation rules and reads and writes
 * them as XML.
 * 
 */
public class RuleConfig implements XmlElementHandler {

	/**
	 * Key name only; this class does not read it.
	 */
	public static String publishArtifactsKey = "publish-architecture-artifacts";

	/* ---[ Members ]--------------------------------------------------------- */

	protected final ModelContext languagePack;

	/** Same as {@link #languagePack}: the name subclasses read it under. */
	protected final ModelContext context;

	/**
	 * Each list keeps insertion order, which is the order the build methods write the rules back
	 * out.
	 */
	protected List<ParsedLine> excludes = new ArrayList<ParsedLine>();

	protected List<ParsedLine> excludesFromXs = new ArrayList<ParsedLine>();

	protected List<ParsedLine> transformations = new ArrayList<ParsedLine>();

	public RuleConfig(ModelContext languagePack) {
		this.languagePack = languagePack;
		this.context = languagePack;
	}

	/**
	 * Replaces the exclude rules with the specified ones.
	 * 
	 * @param excludes
	 *            The excludes to set.
	 */
	public final void setExcludes(List excludes) {
		this.excludes.clear();
		if (excludes != null) {
			this.excludes.addAll(excludes);
		}
	}

	/**
	 * Returns the exclude rules.
	 * 
	 * @return The excludes.
	 */
	public final List<ParsedLine> getExcludes() {
		return excludes;
	}

	/**
	 * Returns the excludes-from-xs rules.
	 */
	public List<ParsedLine> getExcludesFromXs() {
		return excludesFromXs;
	}
	
	
	/**
	 * Returns the language pack.
	 * 
	 * @return The languagePack.
	 */
	public final ModelContext getLanguagePack() {
		return languagePack;
	}

	/**
	 * Removes the specified rule def from the excludes-from-xs list.
	 * 
	 * @param ruleDef
	 *            the rule def to remove
	 */
	public void includeRuleDefInXS(ParsedLine ruleDef) {
		if (ruleDef != null && !excludesFromXs.isEmpty()) {
			excludesFromXs.remove(ruleDef);
		}
	}

	/**
	 * Adds the specified rule def to the excludes-from-xs list if it is not
	 * already there.
	 * 
	 * @param ruleDef
	 *            the rule def to add
	 */
	public final void excludeRuleDefFromXS(ParsedLine ruleDef) {
		if (ruleDef != null && !excludesFromXs.contains(ruleDef)) {
			excludesFromXs.add(ruleDef);
		}
	}

	/**
	 * Returns an unmodifiable list of transformations
	 * 
	 * @return the list
	 */
	public final List<ParsedLine> getTransformations() {
		return Collections.unmodifiableList(transformations);
	}

	/**
	 * Sets the transformations
	 * 
	 * @param transformations
	 *            the list
	 */
	public final void setTransformations(List<ParsedLine> transformations) {
		this.transformations.clear();
		if (transformations != null) {
			this.transformations.addAll(transformations);
		}
	}

	/* ---[ XML methods ]------------------------------------------------------ */

	@Override
	public void startElement(String name, PropertyMap attr) {

		if ("exclude".equals(name)) {
			Rule excludeRuleSet = languagePack.getViewport();
			if (excludeRuleSet != null) {
				String expression = attr.getValue("expression");
				if (expression != null) {
					ParsedLine rule = new ParsedLine(excludeRuleSet, expression);
					if ("false".equals(attr.getValue("active"))) {
						rule.setActive(false);
					}
					excludes.add(rule);
				}
			}

		} else if ("exclude-from-xs".equals(name)) {
			Rule excludeFromExcludes = languagePack.getViewport();
			if (excludeFromExcludes != null) {
				String expression = attr.getValue("expression");
				if (expression != null) {
					ParsedLine rule = new ParsedLine(excludeFromExcludes, expression);
					if ("false".equals(attr.getValue("active"))) {
						rule.setActive(false);
					}
					excludesFromXs.add(rule);
				}
			}

		} else if ("transformation".equals(name)) {

			Rule m2mRuleSet = languagePack.getSelectionState();
			if (m2mRuleSet != null) {
				String segmentsIn = attr.getValue("in");
				String segmentsOut = attr.getValue("out");
				if (segmentsIn != null && segmentsOut != null) {
					ParsedLine rule = new ParsedLine(m2mRuleSet, segmentsIn, segmentsOut);
					if ("false".equals(attr.getValue("active"))) {
						rule.setActive(false);
					}
					// Only transformations are de-duplicated here. Excludes read through this
					// handler are appended even if equal.
					if (!transformations.contains(rule)) {
						transformations.add(rule);
					}

				}
			}

		}
	}

	@Override
	public void endElement(String n) {
		; // nothing to do
	}

	/**
	 * Rules whose getResult() is null are not written, so they are lost on the next save and load.
	 * "active" is always written here.
	 */
	public final Element buildExcludesElement() {
		Element out = new Element("excludes");
		for (Iterator tags = excludes.iterator(); tags.hasNext();) {
			ParsedLine tr = (ParsedLine) tags.next();
			if (tr.getResult() != null) {
				Element child = XmlUtil.addChild(out, "exclude");
				XmlUtil.setAttribute(child, "expression", tr.getExpression());
				XmlUtil.setAttribute(child, "active", tr.isActive());
			}
		}
		return out;
	}

	public final Element buildExcludesFromXsElement() {
		Element out = new Element("excludes-from-xs");
		for (Object tags : excludesFromXs) {
			ParsedLine tr = (ParsedLine) tags;
			if (tr.getResult() != null) {
				Element child = XmlUtil.addChild(out, "exclude-from-xs");
				XmlUtil.setAttribute(child, "expression", tr.getExpression());
				XmlUtil.setAttribute(child, "active", tr.isActive());
			}
		}
		return out;
	}

	public final Element buildTransformationsElement() {
		return buildRuleListElement(transformations, "transformation");
	}

	/**
	 * Constructs an XML element representing the given rule list
	 * 
	 * @param rulelist
	 *            a list to traverse
	 * @param type
	 *            the XML element name of each rule
	 * @return an element named after the type plus "s", holding the given rules
	 */
	public static final Element buildRuleListElement(List rulelist, String type) {
		Element out = new Element(type + "s");
		for (Iterator rules = rulelist.iterator(); rules.hasNext();) {
			ParsedLine rule = (ParsedLine) rules.next();
			if (rule.getResult() != null) {
				Element child = XmlUtil.addChild(out, type);
				XmlUtil.setAttribute(child, "in", rule.getExpression());
				XmlUtil.setAttribute(child, "out", rule.getOutput());
				if (!rule.isActive()) {
					XmlUtil.setAttribute(child, "active", false);
				}
			}
		}
		return out;
	}

	/**
	 * Appends to the existing excludes without clearing them, so loading twice doubles every rule.
	 */
	protected void loadExcludes(Element root) {

		// exclude
		Rule excludeRuleSet = languagePack.getViewport();
		if (excludeRuleSet != null) {
			List elements = root.getChildren();
			for (Iterator it = elements.iterator(); it.hasNext();) {
				Element child = (Element) it.next();
				String expression = child.getAttributeValue("expression");
				if (expression != null) {
					ParsedLine rule = new ParsedLine(excludeRuleSet, expression);
					if ("false".equals(child.getAttributeValue("active"))) {
						rule.setActive(false);
					}
					excludes.add(rule);
				}
			}
		}
	}

	protected void loadExcludesFromXs(Element root) {

		// exclude-from-xs
		Rule excludeFromExcludeRuleSet = languagePack.getViewport();
		if (excludeFromExcludeRuleSet != null) {

			List elements = root.getChildren();
			for (Iterator it = elements.iterator(); it.hasNext();) {
				Element child = (Element) it.next();
				String expression = child.getAttributeValue("expression");
				if (expression != null) {
					ParsedLine rule = new ParsedLine(excludeFromExcludeRuleSet, expression);
					if ("false".equals(child.getAttributeValue("active"))) {
						rule.setActive(false);
					}
					excludesFromXs.add(rule);
				}
			}

		}
	}

	/**
	 * Loads transformations from the given <transformations> element
	 * 
	 * @param root
	 *            <transformations> element
	 */
	protected final void loadTransformations(Element root) {
		loadRules(root, transformations);
	}

	/**
	 * Loads rules from the given XML tree
	 * 
	 * @param root
	 *            an element whose children are the rules
	 * @param rulelist
	 *            a list that the rule objects are added to
	 */
	protected final void loadRules(Element root, List<ParsedLine> rulelist) {
		Rule m2mRuleSet = languagePack.getSelectionState();
		if (m2mRuleSet != null) {
			List elements = root.getChildren();
			for (Iterator it = elements.iterator(); it.hasNext();) {
				Element child = (Element) it.next();
				String segmentsIn = child.getAttributeValue("in");
				String segmentsOut = child.getAttributeValue("out");
				if (segmentsIn != null && segmentsOut != null) {
					ParsedLine rule = new ParsedLine(m2mRuleSet, segmentsIn, segmentsOut);
					if ("false".equals(child.getAttributeValue("active"))) {
						rule.setActive(false);
					}
					rulelist.add(rule);
				}
			}
		}
	}

}
