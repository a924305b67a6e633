package com.miretra.foundation.hiView.views;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.PathNamer;

/**
 * <p>
 * Default naming strategy used by {@link AbstractViewBuilder}: the parent
 * path of an element is its title up to the last '.' separator.
 * </p>
 */
public class DotPathNamer implements PathNamer {

	@Override
	public Object getDefaultContext() {
		return null;
	}

	@Override
	public int contextDepth(Object context) {
		// The depth is always 0, so the empty-folder skip in AbstractViewBuilder.resolveFolder
		// never applies with this namer.
		return 0;
	}

	@Override
	public Node defaultOwner(EntityNode component, String dotPath,
			Object context) {

		return component.getView().baseNode;
	}

	@Override
	public String parentPathOf(EntityNode e) {

		// The parent path is the title up to the last '.', e.g. "a.b.C" gives "a.b". A title with
		// no '.' gives null.
		String nm = e.getTitle(false);
		int pos = nm.lastIndexOf(getSeparator());
		return pos == -1 ? null : nm.substring(0, pos);
	}

	@Override
	public String rootName() {
		return null;
	}

	@Override
	public char getSeparator() {
		return '.';
	}

}
