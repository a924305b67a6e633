/*
 * The view of a model node that browser windows use: tree navigation, names, flags, properties and
 * metric access. resetMetric is what Metric.evaluate calls, when refresh is set, before it reads
 * the value again. getProperty and setProperty read and write values by key.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.dependency.ChildIterator;
import com.miretra.foundation.graph.Graph;
import java.util.List;

/**
 * A node of the model as the browser windows see it; every model node ({@link HiViewObject}) is one.
 */
public interface ModelNode extends com.miretra.util.data.DataObject {

	/**
	 * Takes a HiViewObject, unlike Node.isWithin, which takes a Node.
	 */
	boolean isWithin(HiViewObject ancestor);

	ChildIterator childIterator();

	Graph getGraph();

	HiViewContext getContext();

	HiViewContext getModel();

	List getChildren();

	List getLinkedNodes();

	boolean isRoot();

	HiViewObject getParentNode();

	List<HiViewObject> getPathFrom(HiViewObject ancestor);

	Object getKey();

	Object getProperty(Object key);

	String getName(boolean qualified);

	String getQualifiedName(boolean withHolders);

	String getType();

	View getTree();

	boolean isConcrete();

	boolean isContainer();

	boolean isExcludable();

	boolean isGroup();

	boolean isReachableFrom(HiViewObject start);

	boolean isVirtual();

	int getFlag(int n);

	/**
	 * Metric.evaluate calls this with refresh set, just before asking the node for its value.
	 */
	void resetMetric(Metric metric);

	/** The value of the metric for this node (a measure without a value when it has none). */
	Measure getMeasure(Metric metric);

	/**
	 * Stores under the key that getProperty reads back.
	 */
	void setProperty(Object key, Object value);
}
