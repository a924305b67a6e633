/*
 * Most answers are passed on to the selector. The node itself adds an optional explicit name, a
 * completeness flag and re-registration with its view after a move.
 */
package com.miretra.foundation.hiView;

/**
 * A node that holds other nodes under a name (a package or folder made from the names of the
 * entities, not an entity itself). Its name, kind and label come from its {@link NodeSelector}.
 * Its key is its qualified name, the text it is written under in lists of items and read back by.
 */
public class HolderNode extends VirtualNode {

	private NodeSelector selector;
	private boolean complete = true;

	public HolderNode(NodeSelector selector) {
		super();
		this.selector = selector;
	}

	public NodeSelector getSelector() {
		return selector;
	}

	/** The last part of the holder's name when it lies below the holder of the part above, else the full name. */
	@Override
	public String getName() {
		// An explicit name, set directly or carried over by inheritFrom, always wins over the
		// selector.
		if (name != null) {
			return name;
		}
		String parentName = selector.getParentName();
		// For example, if the selector's parent name is "a.b" and the parent holder's path is also
		// "a.b", the short name is returned. Under any other parent, or under a parent that is not
		// a holder, the full path is returned.
		if (parentName != null && parent instanceof HolderNode
				&& parentName.equals(((HolderNode) parent).selector.getPath())) {
			return selector.getName();
		}
		return selector.getPath();
	}

	@Override
	public String getQualifiedName(boolean withHolders) {
		return selector.getQualifiedName();
	}

	@Override
	public String getLabel(boolean html) {
		return getName();
	}

	@Override
	public String kind() {
		return selector.getKind();
	}

	@Override
	public boolean isContainer() {
		return selector.isContainer();
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	@Override
	public int typeCode() {
		// Folder-only holders report type code 11, other holders 10.
		return selector.isFolderOnly() ? 11 : 10;
	}

	/** Whether every member the holder should hold has been placed in it. */
	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * Takes over from a holder this one replaces: its flags and properties stay with the old one,
	 * but an explicit name carries over when this holder has none.
	 */
	public void inheritFrom(HiViewObject other) {
		// Only fills in a missing name; an explicit name already on this holder is never
		// overwritten.
		if (name == null && other instanceof HolderNode && ((HolderNode) other).name != null) {
			name = ((HolderNode) other).name;
		}
		// The excluded, hidden and expanded flags are copied from the other node.
		setExcluded(other.isExcluded());
		setHidden(other.isHidden());
		setExpanded(other.isExpanded());
	}

	/** Brings the holder up to date after it moved: it is registered again under its selector. */
	public void update() {
		View view = context;
		if (view != null) {
			// Unregistering first removes the entry made under the old state, so register can
			// index the holder afresh.
			view.unregister(this);
			view.register(this);
		}
		// Runs whether or not the holder belongs to a view.
		invalidateGraph();
	}
}
