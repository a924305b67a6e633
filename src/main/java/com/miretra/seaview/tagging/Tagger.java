package com.miretra.seaview.tagging;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.xb.Attributes;

/**
 * Tagger: Implementors determine what to tag in tagAll(); applyTags() runs
 * the tagging on the assigned TagSet.
 * 
 */
public abstract class Tagger {

	private TagSet tagSet;

	private boolean active = true;

	public boolean changed = false;

	public boolean flagChanged = false;

	/**
	 * @return Returns the active.
	 */
	public boolean getActive() {
		return active;
	}

	/**
	 * @param active
	 *            The active to set.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Tag everything in the given tag set. Implementors should set the changed
	 * or flagChanged flag if any changes are made. Implementors should call
	 * tagNodeAndLinks(), tagEdge() or tagObject().
	 * 
	 * @param systemObjects
	 *            The objects to which tagging is to be applied.
	 */
	protected abstract void tagAll(TagSet systemObjects);

	/**
	 * Applies tagging to the assigned TagSet. Returns {@code true} if the
	 * 'changed' field was set by tagAll(), in which case the root of every view
	 * gets flag 2 set.
	 */
	/** Same as {@link #applyTags()}. */
	public final boolean execute() {
		return applyTags();
	}

	public final boolean applyTags() {
		// Calling applyTags before setTagSet fails here.
		if (tagSet == null) {
			throw new IllegalStateException("TagSet not set!");
		}

		tagAll(tagSet);

		// applyTags does not reset changed, so a second run may report true even if the new tagAll
		// did nothing.
		if (changed) {
			HiViewContext[] allViews = tagSet.context.getAllViews();
			for (int i = 0; i < allViews.length; i++) {
				allViews[i].root.setFlag(2, true);
			}
			return true;
		}

		return false;
	}

	public final void setTagSet(TagSet tagSet) {
		this.tagSet = tagSet;
	}

	/**
	 * Returns {@code true} if any tags or flags have changed after calling
	 * tagAll().
	 */
	public final boolean hasChanges() {
		return changed || flagChanged;
	}

	/**
	 * Tags the entity's own key and, if its parent is an entity, the parent's key as well. A node
	 * that is not an EntityNode is ignored.
	 */
	protected void tagNodeAndLinks(HiViewObject node) {
		if (node instanceof EntityNode) {
			EntityNode eNode = (EntityNode) node;
			tagEdge(eNode.getKey());
			if (eNode.hasParent() && eNode.getParent().isEntity()) {
				tagEdge(((EntityNode) eNode.getParent()).getKey());
			}
		}
	}

	protected void tagEdge(NodeKey node) {
		if (node != null) {
			Attributes attr = (Attributes) node.attributes;
			// Writes and marks changed only when the state differs, so repeating a tagging in the
			// same mode reports no change.
			if (attr.isEnabled() != active) {
				attr.setEnabled(active);
				changed = true;
			}
		}
	}

	protected void tagObject(Edge child) {
		if (child != null && (child.hasFlag(268435456) != active)) {
			child.setFlag(268435456, active);
			flagChanged = true;
		}
	}

}
