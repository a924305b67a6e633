package com.miretra.foundation.layering;

import org.jdom.Element;

/**
 * The base of every element of a layering system: systems, models, grids, rows, cells and
 * overrides.
 */
public abstract class LayeringElement {

	/** Export type of a plain save. */
	public static final int EXPORT_SAVE = 0;

	/** Export type of a copy to the clipboard or to another diagram. */
	public static final int EXPORT_COPY = 1;

	/**
	 * Gets the XML form of this element.
	 */
	public abstract Element toElement(int exportType);
}
