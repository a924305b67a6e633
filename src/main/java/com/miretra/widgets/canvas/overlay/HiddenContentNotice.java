/*
 * Paints one icon inset from the top-right corner of a transparent component and uses the same
 * rectangle for hit-testing, so only the icon catches the mouse and shows the tooltip.
 * setNoticeShown only stores whether content is hidden; the flag takes effect when
 * updateVisibility is called.
 */
package com.miretra.widgets.canvas.overlay;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A notice in the top right corner of a canvas that some content is not shown: an icon telling
 * the reason in its tooltip. It shows while the notice is set to be shown.
 */
public class HiddenContentNotice extends JComponent {

	private static final int MARGIN = 6;

	private final ImageIcon icon;

	private boolean noticeShown = false;

	public HiddenContentNotice(ImageIcon icon, String message) {
		this.icon = icon;
		setOpaque(false);
		setToolTipText(message);
	}

	/** Sets whether content is hidden, for the next {@link #updateVisibility()}. */
	public void setNoticeShown(boolean shown) {
		this.noticeShown = shown;
	}

	public boolean isNoticeShown() {
		return noticeShown;
	}

	public void updateVisibility() {
		setVisible(noticeShown);
	}

	private int iconX() {
		Insets in = getInsets();
		// Right-aligned against the right inset and the margin. Example: width 200, no inset and a
		// 16-pixel icon give x 178.
		return getWidth() - in.right - MARGIN - icon.getIconWidth();
	}

	/** Only the icon takes the mouse, for its tooltip. */
	@Override
	public boolean contains(int x, int y) {
		int ix = iconX();
		int iy = getInsets().top + MARGIN;
		// Points outside the icon's box return false, so the mouse there reaches what lies below.
		return x >= ix && x < ix + icon.getIconWidth() && y >= iy && y < iy + icon.getIconHeight();
	}

	@Override
	protected void paintComponent(Graphics g) {
		icon.paintIcon(this, g, iconX(), getInsets().top + MARGIN);
	}
}
