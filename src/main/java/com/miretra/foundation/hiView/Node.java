/*
 * The contract view builders and scopes use for tree nodes. It covers identity (key and id), names
 * and titles, structural queries, tree edits through addChild and detach, and writing nodes as
 * JSON to a javax.json stream generator.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.dependency.ChildIterator;
import java.util.List;
import javax.json.stream.JsonGenerator;

/**
 * A node of a view tree as the view builders and scopes see it; every model node ({@link HiViewObject}) is one.
 */
public interface Node {

	ChildIterator childIterator();

	/**
	 * Returns a HiViewObject; NodeFilter.accept passes this as the parent to isFiltered.
	 */
	HiViewObject getParent();

	NodeIterator getChildren();

	Object getKey();

	String getDisplayName(boolean html);

	String getFqName();

	String getName(boolean qualified);

	String getSimpleName(boolean qualified);

	String getTitle(boolean detail);

	String getType();

	String getTypeName();

	View getView();

	boolean isAtomic();

	boolean isDependentsExposed();

	boolean isConcrete();

	boolean isContainer();

	boolean isDerived();

	boolean isEntity();

	boolean isExpanded();

	boolean isIncluded();

	boolean isLeaf();

	boolean isMetaModule();

	boolean isNested();

	boolean isRoot();

	/**
	 * Takes a Node, unlike ModelNode.isWithin, which takes a HiViewObject.
	 */
	boolean isWithin(Node ancestor);

	int getSize();

	int getTypeCode();

	long getId();

	void addChild(Node child);

	void detach();

	void writeJsonDetails(JsonGenerator g);

	void writeJsonHeader(JsonGenerator g);

	/**
	 * Unlike the other two JSON writers, this one also takes a key.
	 */
	void writeJsonPattern(JsonGenerator g, String key);
}
