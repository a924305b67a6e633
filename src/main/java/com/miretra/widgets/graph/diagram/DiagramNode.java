/*
 * A Piccolo node that paints a rounded box sized to its text, with fill, border, optional halo
 * ring and selected look. Setters store a value and request a repaint; the canvas sets halos and
 * selection, while a decorator may set colours and text.
 */
package com.miretra.widgets.graph.diagram;

import com.miretra.foundation.diagram.GraphEvent;
import com.miretra.foundation.diagram.NodeEvent;
import com.miretra.foundation.graph.GraphNode;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A node of a graph drawn on a {@link DiagramCanvas}: a rounded box with the node's text. It paints
 * its text itself, so a click anywhere on the box picks the node.
 */
public class DiagramNode extends PNode {

	static final Font FONT = new Font("Dialog", Font.PLAIN, 11);

	private static final int PAD = 6;

	/** Measures texts without a screen. */
	private static final FontMetrics METRICS = new java.awt.image.BufferedImage(1, 1,
			java.awt.image.BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);

	private final GraphNode node;

	private String text;

	private Color fill = new Color(0xEE, 0xF2, 0xFA);

	private Color border = new Color(0x60, 0x70, 0x90);

	private Color halo;

	private boolean selected;

	public DiagramNode(GraphNode node, String text) {
		this.node = node;
		setText(text);
	}

	/** The graph node drawn. */
	public GraphNode getGraphNode() {
		return node;
	}

	public String getText() {
		return text;
	}

	/** Sets the text and sizes the box to it. */
	public void setText(String text) {
		// A null text is stored as empty, so the box shrinks to its padding only.
		this.text = text == null ? "" : text;
		// Keeps the position and resizes the box: width = text width + 12, height = font height +
		// 12, so a 60 px text gives a 72 px wide box.
		setBounds(getX(), getY(), METRICS.stringWidth(this.text) + 2 * PAD, METRICS.getHeight() + 2 * PAD);
		invalidatePaint();
	}

	/** The colours of the box and its outline; null keeps the present one. */
	public void setColors(Color fill, Color border) {
		if (fill != null)
			this.fill = fill;
		if (border != null)
			this.border = border;
		invalidatePaint();
	}

	/** A coloured ring drawn around the box (a highlight), or null for none. */
	public void setHalo(Color halo) {
		this.halo = halo;
		invalidatePaint();
	}

	public Color getHalo() {
		return halo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		invalidatePaint();
	}

	/** The event that a double-click on this node raises: the graph node and the model node behind it. */
	public GraphEvent getGraphEvent() {
		// A new event object on every call, carrying this box, the graph node and its model node.
		return new NodeEvent(this, node, node.getModelNode());
	}

	@Override
	protected void paint(PPaintContext context) {
		Graphics2D g = context.getGraphics();
		RoundRectangle2D box = new RoundRectangle2D.Double(getX(), getY(), getWidth(), getHeight(), 8, 8);
		// The 5 px halo is stroked before the fill, so the fill hides its inner half and only a
		// ring outside the border shows.
		if (halo != null) {
			g.setColor(halo);
			g.setStroke(new BasicStroke(5f));
			g.draw(box);
		}
		// A selected box uses a darker fill and a 2 px border instead of 1 px.
		g.setColor(selected ? fill.darker() : fill);
		g.fill(box);
		g.setColor(border);
		g.setStroke(new BasicStroke(selected ? 2f : 1f));
		g.draw(box);
		g.setFont(FONT);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.BLACK);
		// The text starts one PAD in from the left and its baseline sits PAD plus the ascent below
		// the top.
		g.drawString(text, (float) (getX() + PAD), (float) (getY() + PAD + fm.getAscent()));
	}
}
