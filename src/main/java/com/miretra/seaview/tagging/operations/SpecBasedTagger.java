/*
 * Implements tagAll by handing the tag set to TagUtils.apply with itself as the visitor, so
 * subclasses choose the effect only through their visit methods.
 */
package com.miretra.seaview.tagging.operations;

import com.miretra.seaview.tagging.ObjectTagger;
import com.miretra.seaview.tagging.TagSet;
import com.miretra.seaview.tagging.TagUtils;

/**
 * A tagger that works on the objects of its tag set, which the caller fills from the groups the
 * user has selected: it visits each of them (see {@link TagUtils}).
 */
public abstract class SpecBasedTagger extends ObjectTagger {

	@Override
	protected void tagAll(TagSet systemObjects) {
		TagUtils.apply(systemObjects, this);
	}
}
