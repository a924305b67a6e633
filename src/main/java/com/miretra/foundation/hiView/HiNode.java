/*
 * Declares what hierarchy readers may ask of a node: navigation to its parent and children, names
 * and paths, measurements, its graph, display state, and JSON output of its id, pattern, display
 * name and properties. HiViewObject implements all of it, and several methods there return the
 * same thing, such as getParent and getContainer, or childIterator, children and getChildIterator.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.dependency.ChildIterator;
import com.miretra.foundation.graph.Graph;
import java.util.List;
import javax.json.stream.JsonGenerator;

/**
 * A node of the hierarchy as the hierarchy readers see it; every model node ({@link HiViewObject}) is one.
 */
public interface HiNode {

	ChildIterator childIterator();

	ChildIterator children();

	ChildIterator getChildIterator();

	Graph getGraph();

	HiViewObject getContainer();

	HiViewObject getParent();

	/** The children of the node, as the node type the caller reads them as. */
	<T extends HiNode> List<T> getChildren();

	Measure getMeasurement(Measure measure);

	MetricValue getMetricValue(Metric metric);

	Content getContent();

	String getLongNodeName(boolean qualified);

	String getName();

	String getName(boolean qualified);

	String getNodeName(boolean qualified);

	/**
	 * In HiViewObject the names are joined by '/', and the root alone with includeRoot false gives
	 * "/".
	 */
	String getPath(boolean includeRoot);

	String getType();

	View getView();

	boolean canContain();

	boolean hasChildren();

	boolean hasEntity();

	boolean isComposite();

	boolean isContainer();

	boolean isExpanded();

	boolean isGroup();

	boolean isHidden();

	boolean isPlaceholder();

	boolean isPopulated();

	boolean isRoot();

	int getChildCount();

	int getIndex();

	int getSize();

	void addChild(HiNode child);

	/**
	 * These write name/value pairs, so the generator must already be inside a JSON object.
	 */
	void writeDisplayName(JsonGenerator g, String key);

	void writeId(JsonGenerator g);

	void writePattern(JsonGenerator g, String key);

	void writeProperties(JsonGenerator g);

	/** What a node holds: the items directly inside it. */
	interface Content {

		/**
		 * HiViewObject answers with its current children.
		 */
		List getItems();
	}
}
