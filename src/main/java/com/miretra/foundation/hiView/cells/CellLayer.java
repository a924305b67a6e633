/*
 * A layer not placed in any grid that exports itself as a "layer" element holding the exported
 * children.
 */
package com.miretra.foundation.hiView.cells;

import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringElement;
import org.jdom.Element;

/**
 * A layer of cells in a levelized structure map.
 */
public class CellLayer extends Layer {

	/** A layer not yet placed in a grid. */
	public CellLayer() {
		// The null passed to Layer is what marks this layer as not yet placed.
		super(null);
	}

	@Override
	public Element toElement(int exportType) {
		Element e = new Element("layer");
		for (Object child : children) {
			// Children that are not LayeringElements are skipped and leave no trace in the export;
			// exportType is passed down unchanged.
			if (child instanceof LayeringElement) {
				e.addContent(((LayeringElement) child).toElement(exportType));
			}
		}
		return e;
	}
}
