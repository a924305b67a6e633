/*
 * Extends the diagram painter for page export. It turns on exporting mode in the constructor and,
 * when icons are on, draws an icon for the cell's kind over each cell after the normal painting.
 */
package com.miretra.seaview.pages;

import com.miretra.foundation.layering.Cell;
import com.miretra.seaview.ViewModel;
import com.miretra.widgets.icons.ImageProvider;
import com.miretra.widgets.layering.DiagramPainter;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

/**
 * Paints the layering diagrams of a report page (of the model in a page context's view) as images:
 * the selection is not shown. With icons shown, each cell has the icon of its kind in its top left
 * corner ("container.gif" for a composite cell, else "item.gif"), read from the page's images.
 */
public class PageDiagramPainter extends DiagramPainter {

	private final ImageProvider images;
	private final boolean showIcons;

	public PageDiagramPainter(ViewModel view, ImageProvider images, boolean showIcons) {
		this.images = images;
		this.showIcons = showIcons;
		setExporting(true);
	}

	@Override
	public void paintCell(Graphics2D g, Cell cell, Rectangle r, boolean container, int headerHeight,
			boolean selected) {
		super.paintCell(g, cell, r, container, headerHeight, selected);
		if (showIcons) {
			ImageIcon icon = images.getImage(cell.isComposite() ? "container.gif" : "item.gif").getIcon(false);
			// The icon is drawn after super.paintCell so it sits on top of the cell, inset 2
			// pixels from its top left corner.
			g.drawImage(icon.getImage(), r.x + 2, r.y + 2, null);
		}
	}
}
