/*
 * Setting a public field triggers no repaint or relayout. Both getPreferredSize and paintComponent
 * derive the font from style and measure icon and text. They treat layout 3 as stacked and any
 * other value as side by side, and alignment 1 as centred and any other value as left.
 */
package com.miretra.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A light label whose fields are set directly and then painted: an icon and a text in a colour
 * and style. The layout puts the icon above the text (3) or to its left (4); the alignment is
 * left (0) or centre (1).
 */
public class SummaryLabel extends JComponent {

	public static final int PLAIN_STYLE = 0;

	public static final int EMPHASIS_STYLE = 1;

	public static final int FLAGGED_PLAIN_STYLE = 2;

	public static final int FLAGGED_EMPHASIS_STYLE = 3;

	public String text;

	public Icon icon;

	public Color color = Color.BLACK;

	public int style = PLAIN_STYLE;

	public int layout = 4;

	public int alignment = 0;

	public SummaryLabel() {
		// Takes the current look and feel's default label font from a throwaway JLabel.
		setFont(new javax.swing.JLabel().getFont());
	}

	private Font styledFont() {
		// Emphasis styles give bold; flagged styles give italic and, in drawText, an underline.
		boolean bold = style == EMPHASIS_STYLE || style == FLAGGED_EMPHASIS_STYLE;
		boolean flagged = style == FLAGGED_PLAIN_STYLE || style == FLAGGED_EMPHASIS_STYLE;
		return getFont().deriveFont((bold ? Font.BOLD : Font.PLAIN) | (flagged ? Font.ITALIC : 0));
	}

	@Override
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(styledFont());
		int tw = text == null ? 0 : fm.stringWidth(text);
		int iw = icon == null ? 0 : icon.getIconWidth();
		int ih = icon == null ? 0 : icon.getIconHeight();
		if (layout == 3) {
			// Stacked: the wider part's width plus 4, and icon height plus text height plus 6. A
			// 16-pixel icon over 15-pixel text gives height 37.
			return new Dimension(Math.max(tw, iw) + 4, ih + fm.getHeight() + 6);
		}
		// Side by side: the widths added plus 8, and the taller part's height plus 4.
		return new Dimension(iw + tw + 8, Math.max(ih, fm.getHeight()) + 4);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Works on a copy, so the hints and font do not leak into the caller's Graphics; the copy
		// is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Font font = styledFont();
		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		int tw = text == null ? 0 : fm.stringWidth(text);
		int iw = icon == null ? 0 : icon.getIconWidth();
		int ih = icon == null ? 0 : icon.getIconHeight();
		int w = getWidth(), h = getHeight();
		if (layout == 3) {
			// Centred alignment centres icon and text separately; left puts both at x = 2.
			int ix = alignment == 1 ? (w - iw) / 2 : 2;
			int tx = alignment == 1 ? (w - tw) / 2 : 2;
			if (icon != null) {
				icon.paintIcon(this, g2, ix, 2);
			}
			drawText(g2, fm, tx, 2 + ih + 2 + fm.getAscent());
		} else {
			// The 4-pixel gap counts only when both icon and text exist. A 16-pixel icon and
			// 40-pixel text, centred in w = 100, start at x = (100 - 60) / 2 = 20.
			int total = iw + (icon != null && text != null ? 4 : 0) + tw;
			int x = alignment == 1 ? (w - total) / 2 : 2;
			if (icon != null) {
				icon.paintIcon(this, g2, x, (h - ih) / 2);
				x += iw + 4;
			}
			drawText(g2, fm, x, (h - fm.getHeight()) / 2 + fm.getAscent());
		}
		g2.dispose();
	}

	private void drawText(Graphics2D g2, FontMetrics fm, int x, int baseline) {
		if (text == null) {
			return;
		}
		g2.setColor(color);
		g2.drawString(text, x, baseline);
		if (style == FLAGGED_PLAIN_STYLE || style == FLAGGED_EMPHASIS_STYLE) {
			g2.drawLine(x, baseline + 2, x + fm.stringWidth(text), baseline + 2);
		}
	}

}
