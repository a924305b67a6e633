/*
 * Copies the given objects at construction and hands out only a read-only view, so a spec's
 * contents cannot be changed through getObjects.
 */
package com.miretra.seaview.tagging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * What a tag source has tagged: the objects (items, edges, links, cells) a tag set is built
 * from.
 */
public class TagSpec {

	private final List<Object> objects;

	public TagSpec(Collection<?> objects) {
		this.objects = new ArrayList<Object>(objects);
	}

	public List<Object> getObjects() {
		return Collections.unmodifiableList(objects);
	}
}
