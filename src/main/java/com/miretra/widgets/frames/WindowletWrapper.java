/*
 * A Swing panel that hosts one windowlet in a windowlet frame, with a title strip on top and the
 * windowlet's component in the centre. When the windowlet is of the windowing kind, its header
 * strip joins the title strip and the wrapper is handed back to it through setFrame.
 */
package com.miretra.widgets.frames;

import com.miretra.widgets.windowing.WindowletHost;
import com.miretra.widgets.windowlet.Windowlet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The component of a windowlet frame: the windowlet's title, with its menus beside it, above its
 * content. The title is highlighted while the frame is active.
 */
public class WindowletWrapper extends JPanel implements WindowletHost {

	private static final Color ACTIVE = new Color(200, 215, 240);

	private static final Color INACTIVE = new Color(230, 230, 230);

	private final WindowletFrame frame;

	private final JLabel title = new JLabel();

	public WindowletWrapper(WindowletFrame frame, Windowlet windowlet) {
		super(new BorderLayout());
		this.frame = frame;
		title.setOpaque(true);
		title.setBackground(INACTIVE);
		title.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		setTitle(windowlet.getTitle());
		JPanel strip = new JPanel(new BorderLayout());
		strip.add(title, BorderLayout.CENTER);
		add(strip, BorderLayout.NORTH);
		Component content = windowlet.getComponent();
		add(content, BorderLayout.CENTER);
		if (windowlet instanceof com.miretra.widgets.windowing.Windowlet) {
			// the windowlet's menus go beside its title, unless its component shows them already
			Component header = ((com.miretra.widgets.windowing.Windowlet) windowlet).getHeaderStrip();
			// A header already inside the content is left there: Swing gives a component only one
			// parent, so adding it to the strip would move it out of the content.
			if (header != null && !SwingUtilities.isDescendingFrom(header, content))
				strip.add(header, BorderLayout.EAST);
			((com.miretra.widgets.windowing.Windowlet) windowlet).setFrame(this);
		}
	}

	public WindowletFrame getFrame() {
		return frame;
	}

	/**
	 * Shows the title; a null or empty title hides the title bar.
	 */
	@Override
	public void setTitle(String text) {
		title.setText(text);
		title.setVisible(text != null && text.length() > 0);
	}

	public String getTitle() {
		return title.getText();
	}

	public void setActive(boolean flag) {
		// Only the title label's background shows the active state; the content is left unchanged.
		title.setBackground(flag ? ACTIVE : INACTIVE);
		title.repaint();
	}
}
