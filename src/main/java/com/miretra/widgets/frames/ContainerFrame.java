/*
 * Base of frames that show one piece of content instead of child frames. It reads the detachable
 * and maximizable attributes, finds the application window its component sits in, and refreshes by
 * relaying out and repainting that component. Any attempt to attach a child frame fails.
 */
package com.miretra.widgets.frames;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdom2.Element;

/**
 * A frame that holds content rather than child frames. Its element may say whether the content can
 * be maximized ({@code maximizable}, default true) or detached into its own window
 * ({@code detachable}, else the default given by the subclass).
 */
public abstract class ContainerFrame extends BaseFrame {

	private final boolean detachable;

	protected ContainerFrame(Element element, BaseFrame parent, boolean detachable) {
		super(element, parent);
		String d = element.getAttributeValue("detachable");
		// Boolean.parseBoolean turns anything but true, in any case, into false, so
		// detachable="yes" gives false; without the attribute the subclass's default holds.
		this.detachable = d != null ? Boolean.parseBoolean(d) : detachable;
	}

	public boolean isDetachable() {
		return detachable;
	}

	public boolean isMaximizable() {
		// Only the text false, in any case, turns maximizing off; a missing or other value leaves
		// it on.
		return !"false".equalsIgnoreCase(element.getAttributeValue("maximizable"));
	}

	/**
	 * The application frame this frame is shown in, or null while it is not shown in one.
	 */
	public JFrame getOwnerFrame() {
		Window w = SwingUtilities.getWindowAncestor(getComponent());
		return w instanceof JFrame ? (JFrame) w : null;
	}

	/**
	 * A container frame holds content, not child frames.
	 */
	@Override
	public void attachChild(FrameItem item) {
		throw new IllegalStateException("Frame '" + getTypeKey() + "' cannot hold child frames");
	}

	@Override
	public void refresh() {
		Component c = getComponent();
		if (c instanceof JComponent) {
			((JComponent) c).revalidate();
		}
		c.repaint();
	}
}
