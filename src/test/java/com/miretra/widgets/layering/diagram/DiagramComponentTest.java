/*
 * Each test builds rows and cells on the model field, creates a DiagramComponent, sets its size to
 * its own preferred size, and reads the placement back with getCellBounds and getCellAt. The fifth
 * constructor argument decides whether the content of expanded cells is laid out: with false, a
 * nested cell has no bounds. The last test prints the component into an image and samples pixels.
 */
package com.miretra.widgets.layering.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.Row;
import com.miretra.widgets.layering.DiagramPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Lays out and prints a small layering diagram, as the architecture publisher does. */
class DiagramComponentTest {

	/**
	 * JUnit creates a new test instance for each method, so every test starts from an empty model.
	 */
	private final Model model = new Model(new LayeringSystem('.'));

	private Cell cell(Row row, String name, Color color) {
		Cell c = row.addCell();
		c.setName(name);
		c.setColor(color);
		return c;
	}

	@Test
	void layersStackDownwardsAndShareTheWidth() {
		Row top = model.addRow();
		Cell ui = cell(top, "ui", Color.YELLOW);
		Row bottom = model.addRow();
		Cell core = cell(bottom, "core", Color.GREEN);
		Cell util = cell(bottom, "util", Color.CYAN);

		DiagramComponent c = new DiagramComponent(model, null, null, new DiagramPainter(), true, null);
		// The bounds are read only after the component has been sized to its preferred size.
		c.setSize(c.getPreferredSize());

		Rectangle a = c.getCellBounds(ui);
		Rectangle b = c.getCellBounds(core);
		Rectangle d = c.getCellBounds(util);
		assertTrue(a.y + a.height <= b.y, "upper layer is above the lower one");
		assertEquals(b.y, d.y);
		assertTrue(b.x + b.width <= d.x, "cells of a layer go left to right");
		assertEquals(a.x, b.x);
		assertEquals(a.x + a.width, d.x + d.width, "each layer spans the diagram");
		// Probing one pixel inside util's top-left corner must hit util itself, not its neighbour
		// core.
		assertSame(util, c.getCellAt(d.x + 1, d.y + 1));
	}

	@Test
	void expandedCellHoldsItsContent() {
		Cell outer = cell(model.addRow(), "app", Color.ORANGE);
		Cell inner = cell(outer.createChildGrid().addRow(), "service", Color.PINK);
		// inner sits in a child grid of outer, and outer is expanded so that this content is part
		// of the layout.
		outer.setExpanded(true);

		DiagramComponent c = new DiagramComponent(model, null, null, null, true, null);
		c.setSize(c.getPreferredSize());
		assertTrue(c.getCellBounds(outer).contains(c.getCellBounds(inner)));
		assertSame(inner, c.getCellAt(c.getCellBounds(inner).x + 1, c.getCellBounds(inner).y + 1));

		// Same model with false as the fifth argument: the nested cell is not laid out, so it gets
		// no bounds.
		DiagramComponent flat = new DiagramComponent(model, null, null, null, false, null);
		flat.setSize(flat.getPreferredSize());
		assertNull(flat.getCellBounds(inner));
	}

	@Test
	void printsCellsInTheirColours() {
		// The empty name leaves no label text over the centre pixel that is sampled.
		Cell only = cell(model.addRow(), "", Color.RED);
		DiagramComponent c = new DiagramComponent(model, null, null, new DiagramPainter(), true, null);
		c.setSize(c.getPreferredSize());
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.createGraphics();
		// printAll paints the component into the image without it being shown on screen.
		c.printAll(g);
		g.dispose();
		Rectangle r = c.getCellBounds(only);
		assertEquals(Color.RED.getRGB(), image.getRGB(r.x + r.width / 2, r.y + r.height / 2));
		// Pixel (1,1) is expected to lie outside the cell, so anything painted there must not take
		// the cell's colour.
		assertNotEquals(Color.RED.getRGB(), image.getRGB(1, 1));
	}
}
