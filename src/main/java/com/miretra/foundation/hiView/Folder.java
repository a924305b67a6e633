/*
 * A virtual view node backed by a FolderLocation, from which it takes its path, kind, container
 * flag and lookup key.
 */
package com.miretra.foundation.hiView;

/**
 * A folder of a view: a node made at a {@link FolderLocation} to group the nodes whose path lies
 * there. It shows its label, or its path while labelling is off.
 */
public class Folder extends HiViewObject {

	private final FolderLocation location;
	private boolean pinned;

	public Folder(FolderLocation location) {
		super();
		this.location = location;
		// Every folder made marks its location as new.
		location.setNew(true);
	}

	public FolderLocation getLocation() {
		return location;
	}

	/** A pinned folder stays even when it is left empty. */
	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	@Override
	public String getName() {
		if (name != null) {
			return name;
		}
		// Shows only the last part of the path under a parent folder whose path is this folder's
		// parent path: a.b under folder a reads b; anywhere else it reads a.b.
		String parentPath = location.getParentPath();
		if (parentPath != null && parent instanceof Folder
				&& parentPath.equals(((Folder) parent).location.getPath())) {
			return location.getName();
		}
		return location.getPath();
	}

	@Override
	public String getLabel(boolean html) {
		// With labelling on and a label set, the label goes in front of the name, separated by a
		// space.
		return FolderLocation.labelingEnabled && location.getLabel() != null ? location.getLabel() + " " + getName() : getName();
	}

	@Override
	public String getQualifiedName(boolean withHolders) {
		return location.getPath();
	}

	@Override
	public String kind() {
		return location.getTypeName();
	}

	@Override
	public boolean isContainer() {
		return location.isContainerNode();
	}

	@Override
	public boolean isVirtual() {
		return true;
	}

	@Override
	public int typeCode() {
		return 10;
	}

	@Override
	public Object getKey() {
		// Keyed by its location, so a folder is found by its kind, path and parent node.
		return location.getKey();
	}
}
