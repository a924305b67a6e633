package com.miretra.widgets.windowlet;

import com.miretra.util.NameUtils;
import com.miretra.widgets.panes.ComponentWindowlet;
import com.miretra.widgets.panes.Windowlet;

import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.jdom2.Element;

/**
 * Represents a windowlet that is contained within a windowlet frame.
 */
public class WindowletFrame extends LayoutFrame {
	/**
	 * content is set exactly once by loadContent: either the loaded windowlet or an error
	 * windowlet in its place.
	 */
	private Windowlet content;
	private WindowletFramePanel frame;

	/**
	 * Constructs a new windowlet frame, loading a single windowlet for content.
	 */
	public WindowletFrame(Element xml, LayoutContainer parent, WindowletLoader loader) {
		super(xml, parent, false);
		initialize(loader);
	}

	@Override
	protected void loadContent(WindowletLoader loader) {
		List xmlContent = super.getChildElements("windowlet", 1, 1, "Windowlet frames require a single child windowlet element");

		//try to load the contained windowlet
		// but if it fails, create an error window in its place
		try {
			// Any exception from the loader is caught, so this method always leaves both content
			// and frame set.
			content = loader.loadWindowlet((Element) xmlContent.get(0));
		} catch (Exception e) {
			//get the stack trace
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(bos));

			//render as html
			StringBuffer htm = new StringBuffer();
			htm.append("<html><b>Error loading component. Stack trace follows</b><p><small><pre>");
			htm.append(bos.toString());
			htm.append("</pre>");

			//create the component
			JLabel label = new JLabel(htm.toString());
			label.setBackground(Color.WHITE);
			label.setForeground(Color.RED);
			label.setOpaque(true);
			label.setVerticalAlignment(JLabel.TOP);

			//present in an error window
			content = new ComponentWindowlet(
				new JScrollPane(label), "Error"
			);
		}

		frame = new WindowletFramePanel(this, content);
	}

	@Override
	public Component getComponent() {
		// Throws until loadContent has built the panel.
		if (frame == null)
			throw new IllegalStateException();
		return frame;
	}

	public Windowlet getContent() {
		if (content == null)
			throw new IllegalStateException();
		return content;
	}

	@Override
	protected String getName() {
		if (content != null) {
			// The name is the lower-cased short name with a trailing "windowlet" cut off; for
			// example "ChartWindowlet" gives "chart". The 9 is the length of "windowlet".
			String key = NameUtils.getShortName(content).toLowerCase();
			if (key.endsWith("windowlet"))
				key = key.substring(0, key.length() - 9);
			return key;
		} else
			return super.getName();
	}

	@Override
	protected void refresh() {
		// Requires content to be loaded. There is no null check here, unlike getContent.
		content.update(getState());
	}

	@Override
	public void setActive(boolean flag) {
		super.setActive(flag);
		// setActive can run before loadContent has built the panel, hence the null check.
		if (frame != null)
			frame.setActive(flag);
	}

	/**
	 * Overridden to return true.
	 */
	@Override
	public boolean isReusable() {
		return true;
	}
}
