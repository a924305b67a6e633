/*
 * One build issue, held as a plain value object. The constructor sets its identity: ids, names,
 * pattern, item kind and issue kind. Builders then use setters to add the measure, newness,
 * description, diagram, hierarchy and at most one node or dependency. The getters cover the fields
 * that tables read.
 */
package com.brivimex.api.data;

import com.miretra.foundation.hiView.json.Dependency;
import com.miretra.foundation.hiView.json.NodeJson;

/**
 * One issue found by a build (a tangle, a fat item, an illegal or new dependency, a rule or spec
 * violation) on one item of the model, as it is sent to the viewer and listed in its tables.
 */
public class BuildIssue {

	/**
	 * Issue id, taken as long.
	 */
	private long id;
	private int typeId;
	private String fullName;
	private String displayname;
	private String pattern;
	/** The kind of item: "class", "method", "package", "jar", "folder"... */
	private String type;
	/** The kind of issue: "Tangle", "Fat", "Illegal", "Nd", "Rule violation", "Spec violation". */
	private String issueType;
	/**
	 * The issue's measure, such as a tangle's size; it stays 0 until setMeasure is called.
	 */
	private int measure;
	/**
	 * Boxed so that it can be null. No setter is shown, so it stays null unless it is filled by
	 * other means.
	 */
	private Integer measureDelta;
	/**
	 * Stays 0 until setNewness is called.
	 */
	private int newness;
	private int size;
	private String description;
	private String diagramName;
	private String hierarchy;
	/**
	 * The one node that the issue concerns, when it concerns a single node.
	 */
	private NodeJson singleNode;
	/**
	 * The one dependency that the issue concerns, when it concerns a single dependency.
	 */
	private Dependency singleDependency;

	public BuildIssue(long id, int typeId, String fullName, String displayname, String pattern, String type,
			String issueType) {
		this.id = id;
		this.typeId = typeId;
		this.fullName = fullName;
		this.displayname = displayname;
		this.pattern = pattern;
		this.type = type;
		this.issueType = issueType;
	}

	public String getDisplayname() {
		return displayname;
	}

	public String getType() {
		return type;
	}

	public String getIssueType() {
		return issueType;
	}

	public int getMeasure() {
		return measure;
	}

	public void setMeasure(int measure) {
		this.measure = measure;
	}

	/**
	 * The change of the measure since the baseline; null when the issue is new.
	 */
	public Integer getMeasureDelta() {
		return measureDelta;
	}

	public int getNewness() {
		return newness;
	}

	public void setNewness(int newness) {
		this.newness = newness;
	}

	public int getSize() {
		return size;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDiagramName(String diagramName) {
		this.diagramName = diagramName;
	}

	/**
	 * "package" or "class": the hierarchy the item was found in.
	 */
	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public void setSingleNode(NodeJson singleNode) {
		this.singleNode = singleNode;
	}

	public void setSingleDependency(Dependency singleDependency) {
		this.singleDependency = singleDependency;
	}

	@Override
	public String toString() {
		// Gives issue kind, item kind, full name and measure. For example "Tangle package a.b
		// (3)"; an unset measure shows as "(0)".
		return issueType + " " + type + " " + fullName + " (" + measure + ")";
	}
}
