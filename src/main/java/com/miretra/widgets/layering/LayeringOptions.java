/*
 * The contract a layering view reads its display state from: flags as getter and setter pairs,
 * plus factory methods for a painter and per-layer elements meant to match those flags.
 * Implementations decide where the values live; DiagramOptions, for one, maps its names-or-details
 * choice onto the show-labels flag.
 */
package com.miretra.widgets.layering;

import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.layering.LayerElement;
import com.miretra.widgets.icons.IconFactory;

import javax.swing.Icon;

/**
 * The display options of a layering view, and the painter and elements made to suit them.
 */
public interface LayeringOptions {

	LayeringPainter createPainter();

	LayeringElement createElement(LayeringLayer layer);

	/** The icon of an element's content. */
	Icon getIcon(LayerElement content, ImageRequest req);

	IconFactory getIconFactory();

	void setVisible(boolean visible);

	boolean isVisible();

	void setLocked(boolean locked);

	boolean isLocked();

	/**
	 * When false, DefaultLayeringPainter hands over empty labels, so none are drawn.
	 */
	boolean isShowLabels();

	void setShowLabels(boolean showLabels);

	/**
	 * When false, DefaultLayeringPainter paints every cell as unselected.
	 */
	boolean isHighlightSelection();

	void setHighlightSelection(boolean highlightSelection);

	boolean isShowLegend();

	void setShowLegend(boolean showLegend);

	boolean isShowTooltips();

	void setShowTooltips(boolean showTooltips);

	boolean isFitToWindow();

	/**
	 * A second, negated getter for fit-to-window, next to isFitToWindow.
	 */
	boolean isNotFitToWindow();

	void setFitToWindow(boolean fitToWindow);

	boolean isSelectable();

	void setSelectable(boolean selectable);

	boolean isEditable();

	void setEditable(boolean editable);

	boolean isAnimated();

	void setAnimated(boolean animated);

	void setMaxDepth(int maxDepth);

	int getMaxDepth();

	void setWrapText(boolean wrapText);

	boolean isWrapText();

	/**
	 * Read by DefaultLayeringPainter on each call to fade cell colours halfway to white.
	 */
	void setDimmed(boolean dimmed);

	boolean isDimmed();

	boolean isFrozen();

	void setFrozen(boolean frozen);
}
