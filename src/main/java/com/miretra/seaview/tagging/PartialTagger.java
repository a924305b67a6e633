package com.miretra.seaview.tagging;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeIterator;

/**
 * Starting from the root of the first view, finds the entities whose level of
 * type 2 is 1 and tags them and their subentities.
 * 
 */
public class PartialTagger extends Tagger {

	@Override
	protected void tagAll(TagSet systemObjects) {
		HiViewContext[] views = systemObjects.context.getAllViews();
		// TODO: for all roots

		if (views.length > 0) {
			// note start from root
			tagPartial(views[0].root);
		}
	}

	private void tagPartial(HiViewObject node) {
		// This check runs on every recursive call, but it throws on the first one, before anything
		// is tagged.
		if (!super.getActive()) {
			throw new IllegalStateException(
					"PartiallyTaggedTagger currently not implemented for tagMode=false");
		}
		// Descent stops at the first matching entity, and tagSubtree then tags everything below it
		// whatever its level.
		if (node.isEntity() && node.getLevel(2) == 1) {
			tagSubtree(node);
		} else {
			for (NodeIterator it = node.getChildren(); it.hasNext();) {
				tagPartial(it.next());
			}
		}
	}

	private void tagSubtree(HiViewObject node) {
		super.tagNodeAndLinks(node);

		for (NodeIterator it = node.getChildren(); it.hasNext();) {
			tagSubtree(it.next());
		}
	}

}
