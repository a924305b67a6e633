package com.miretra.widgets.frames;

import com.miretra.widgets.windowing.WindowletHost;
import com.miretra.widgets.windowlet.Windowlet;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The component of a windowlet frame: the windowlet's title above its content. The title is
 * highlighted while the frame is active.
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
		add(title, BorderLayout.NORTH);
		add(windowlet.getComponent(), BorderLayout.CENTER);
		if (windowlet instanceof com.miretra.widgets.windowing.Windowlet) {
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
		title.setBackground(flag ? ACTIVE : INACTIVE);
		title.repaint();
	}
}
