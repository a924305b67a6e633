/*
 * Default naming: split mode 0, separator '.', no prefix and no context key. An entity's parent
 * name is its qualified name up to the last '.', and holders are placed under the top node of the
 * entity's view, or under the entity's current parent when it has no view.
 */
package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NameStrategy;

/**
 * The name strategy used when a builder is given none: names are split at '.', the holder of
 * "a.b.C" is "a.b", and holders are made below the view's top node.
 */
public class DefaultNameStrategy implements NameStrategy {

	@Override
	public int getSplitMode(Object obj) {
		return 0;
	}

	@Override
	public String getParentName(EntityNode entity) {
		String name = entity.getQualifiedName(false);
		int pos = name.lastIndexOf(getSeparator());
		// Example: "a.b.C" gives "a.b"; a name with no '.', such as "C", gives null, so there is
		// no holder name.
		return pos == -1 ? null : name.substring(0, pos);
	}

	@Override
	public String getPrefix() {
		return null;
	}

	@Override
	public char getSeparator() {
		return '.';
	}

	@Override
	public Object getContextKey() {
		return null;
	}

	@Override
	public HiViewObject getParent(EntityNode entity, String qualName, Object context) {
		HiViewContext view = entity.getContext();
		// The qualName and context arguments are not consulted; only the entity's view, or failing
		// that its parent, decides the result.
		return view != null ? view.getTopNode() : entity.getParent();
	}
}
