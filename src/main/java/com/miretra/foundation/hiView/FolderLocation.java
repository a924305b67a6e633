/*
 * Holds a folder's parent node, dotted path, root name and separator, and derives the name, parent
 * path, qualified path and key from them. Subclasses supply the kind, the label and the flags.
 */
package com.miretra.foundation.hiView;

/**
 * Where a folder sits in a view: the node it hangs below and its dotted path, split at the
 * separator. Subclasses tell what kind of folder the location makes.
 */
public abstract class FolderLocation {

	/** When cleared, folders show their path instead of their label (used while comparing views). */
	public static boolean labelingEnabled = true;

	protected final Node parent;
	protected final String path;
	protected final String rootName;
	protected final char separator;
	/**
	 * Folder's constructor sets this to true through setNew.
	 */
	private boolean created;

	public FolderLocation(Node parent, String path, String rootName, char separator) {
		this.parent = parent;
		this.path = path;
		this.rootName = rootName;
		this.separator = separator;
	}

	public Node getParent() {
		return parent;
	}

	/** The full dotted path of the folder. */
	public String getPath() {
		return path;
	}

	/** The last part of the path. */
	public String getName() {
		// With a dot separator, path a.b.c gives c; a path without a separator is its own name.
		int pos = path.lastIndexOf(separator);
		return pos == -1 ? path : path.substring(pos + 1);
	}

	/** The path of the folder above, or null for a top-level folder. */
	public String getParentPath() {
		int pos = path.lastIndexOf(separator);
		// Path a.b.c gives a.b; a top-level path gives null, which Folder reads as having no
		// parent folder.
		return pos == -1 ? null : path.substring(0, pos);
	}

	/** The path with the root name in front, when there is one. */
	public String getQualifiedPath() {
		// Root name r and path a.b give r.a.b; with no root name the path is returned alone.
		return rootName != null ? rootName + separator + path : path;
	}

	public char getSeparator() {
		return separator;
	}

	/** Identifies the folder within its view: kind, path and the node it hangs below. */
	public String getKey() {
		// Type name dir, qualified path r.a.b and a parent with id 7 give dir:r.a.b@7; a parent
		// that is not a HiViewObject gives id -1.
		long parentId = parent instanceof HiViewObject ? ((HiViewObject) parent).getId() : -1;
		return getTypeName() + ":" + getQualifiedPath() + "@" + parentId;
	}

	/** Whether the folder was made by a builder run rather than found. */
	public boolean isNew() {
		return created;
	}

	public void setNew(boolean created) {
		this.created = created;
	}

	public abstract boolean isContainerNode();

	public abstract boolean isFolder();

	public abstract String getLabel();

	public abstract String getTypeName();

	@Override
	public String toString() {
		return getKey();
	}
}
