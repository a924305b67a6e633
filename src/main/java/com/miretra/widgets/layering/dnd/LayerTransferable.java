/*
 * Offers dragged layers as a LayerSelection under a JVM-local flavor, and keeps a static dragging
 * flag shared by all layer drags.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Layer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries dragged layers, within the application, as a {@link LayerSelection}. A shared flag says
 * whether a layer drag is going on.
 */
public class LayerTransferable implements Transferable {

	/** The flavor of a {@link LayerSelection} handed within this program. */
	public static final DataFlavor LAYER_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=" + LayerSelection.class.getName(),
			"Layers");

	/**
	 * Static and volatile, so one value serves all instances and threads; setDragging and
	 * clearDragging both write it.
	 */
	private static volatile boolean dragging = false;

	private final LayerSelection selection;

	public LayerTransferable(Layer[] layers) {
		this.selection = new LayerSelection(layers);
	}

	public static void setDragging(boolean flag) {
		dragging = flag;
	}

	public static void clearDragging() {
		dragging = false;
	}

	public static boolean isDragging() {
		return dragging;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { LAYER_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return LAYER_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// Returned by reference: the JVM-local flavor passes the object itself, so it can only be
		// received within the same Java VM.
		return selection;
	}
}
