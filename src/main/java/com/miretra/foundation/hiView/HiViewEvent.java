/*
 * An immutable pair of the view that changed and a change kind, normally STRUCTURE or DECORATION;
 * the constructor accepts any int.
 */
package com.miretra.foundation.hiView;

/**
 * A change of a view that listeners refresh on.
 */
public class HiViewEvent {

	/** The view changed its tree. */
	public static final int STRUCTURE = 1;

	/** The view changed only decorations (tags, flags). */
	public static final int DECORATION = 2;

	private final HiViewContext source;
	private final int kind;

	public HiViewEvent(HiViewContext source, int kind) {
		this.source = source;
		this.kind = kind;
	}

	public HiViewContext getSource() {
		return source;
	}

	public int getKind() {
		return kind;
	}
}
