/*
 * Paints a two-box diagram from three fields. setDiagram stores the names and label, updates the
 * tool tip and asks for a repaint. paintComponent then lays out two equal boxes at the left and
 * right edges with a labelled arrow between them. Box text that does not fit is shortened with an
 * ellipsis.
 */
package com.miretra.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A small diagram of two boxes joined by an arrow from the first to the second, labelled; nothing
 * is drawn while no box is set. Its tool tip says the same in words.
 */
public class DiagramPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private String from;

	private String to;

	private String label;

	public DiagramPanel() {
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(200, 60));
	}

	/** Draws the boxes (null for none) and the arrow's label. */
	public void setDiagram(String from, String to, String label) {
		this.from = from;
		this.to = to;
		this.label = label;
		// The tool tip is cleared whenever either box is missing, matching the blank painting.
		setToolTipText(from == null || to == null ? null : from + " uses " + to + (label == null ? "" : " (" + label + ")"));
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g1) {
		super.paintComponent(g1);
		// With either name null only the background is painted.
		if (from == null || to == null)
			return;
		Graphics2D g = (Graphics2D) g1;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		FontMetrics fm = g.getFontMetrics();
		int h = fm.getHeight() + 8;
		int y = (getHeight() - h) / 2;
		// Each box gets half the width left after 80 pixels of margin and arrow room, but never
		// less than 40. On a 200-pixel panel w = 60, so the boxes span 10 to 70 and 130 to 190.
		int w = Math.max(40, (getWidth() - 80) / 2);
		drawBox(g, fm, from, 10, y, w, h);
		drawBox(g, fm, to, getWidth() - 10 - w, y, w, h);
		int x0 = 10 + w, x1 = getWidth() - 10 - w, ym = y + h / 2;
		g.setStroke(new BasicStroke(1.5f));
		g.drawLine(x0, ym, x1, ym);
		// The arrow head is a triangle 8 pixels long and 8 high, with its tip on the right box's
		// left edge.
		g.fillPolygon(new int[] { x1, x1 - 8, x1 - 8 }, new int[] { ym, ym - 4, ym + 4 }, 3);
		if (label != null)
			g.drawString(label, (x0 + x1 - fm.stringWidth(label)) / 2, ym - 4);
	}

	private static void drawBox(Graphics2D g, FontMetrics fm, String text, int x, int y, int w, int h) {
		g.setColor(new Color(0xEE, 0xEE, 0xFF));
		g.fillRect(x, y, w, h);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(x, y, w, h);
		String shown = text;
		// Each pass drops the last two characters and adds one ellipsis, so the text gets one
		// shorter. It stops once the text fits within w - 6 or is a single character.
		while (shown.length() > 1 && fm.stringWidth(shown) > w - 6)
			shown = shown.substring(0, shown.length() - 2) + "\u2026";
		g.drawString(shown, x + 4, y + 4 + fm.getAscent());
	}
}
