/*
 * Describes one holder below a base node by its path, cutting the path at the separator only when
 * asked. The base class answers "package", a container that is not folder-only; subclasses change
 * getKind, which label, type, key and toString all read.
 */
package com.miretra.foundation.hiView;

/**
 * Names a holder node to be found or made below a base node: the full dotted name of the holder
 * (a package, say) split at the separator, with an optional prefix. Subclasses tell the kind and
 * label of the holders they select.
 */
public abstract class NodeSelector {

	/** When set, selectors check their names on construction. */
	public static boolean checksEnabled = false;

	protected final HiViewObject target;
	protected final String remainder;
	protected final String prefix;
	protected final char separator;

	public NodeSelector(HiViewObject target, String remainder, String prefix, char separator) {
		// The check runs only while the static flag is on, and it affects every selector built
		// after the flag is set; with it off, a null remainder is kept and getName and
		// getParentName later throw.
		if (checksEnabled && (remainder == null || remainder.isEmpty())) {
			throw new IllegalArgumentException("Empty holder name below " + target);
		}
		this.target = target;
		this.remainder = remainder;
		this.prefix = prefix;
		this.separator = separator;
	}

	/** The base node below which the holder lives. */
	public HiViewObject getTarget() {
		return target;
	}

	/** The full name of the holder, without prefix. */
	public String getPath() {
		return remainder;
	}

	/** The full name of the holder, with the prefix. */
	public String getQualifiedName() {
		// The prefix is joined with no separator between: prefix "lib." and path "a.b" give
		// "lib.a.b".
		return prefix != null ? prefix + remainder : remainder;
	}

	/** The last part of the name. */
	public String getName() {
		// Example with '.': "a.b.c" gives name "c" and parent name "a.b", while "a" gives name "a"
		// and parent name null.
		int pos = remainder.lastIndexOf(separator);
		return pos == -1 ? remainder : remainder.substring(pos + 1);
	}

	/** The full name of the holder above this one, or null for a top-level name. */
	public String getParentName() {
		int pos = remainder.lastIndexOf(separator);
		return pos == -1 ? null : remainder.substring(0, pos);
	}

	public char getSeparator() {
		return separator;
	}

	/** Identifies the holder within its view: kind, full name and base node. */
	public String getKey() {
		// Example: kind "package", no prefix, path "a.b" and base id 7 give "package:a.b@7"; no
		// base node gives "@-1".
		return getKind() + ":" + getQualifiedName() + "@" + (target != null ? target.getId() : -1);
	}

	/** Whether the holders are plain folders (and not packages). */
	public boolean isFolderOnly() {
		return false;
	}

	public boolean isContainer() {
		return true;
	}

	/** The label shown for the holders of this kind. */
	public String getLabel() {
		return getKind();
	}

	/** The kind of holder ("package", "folder", ...). */
	public String getKind() {
		return "package";
	}

	public String getType() {
		return getKind();
	}

	@Override
	public String toString() {
		return getKey();
	}
}
