/*
 * Builds an empty frame sized to the smaller of 1280x900 and the usable screen area, centred on
 * the screen.
 */
package com.miretra.widgets.app;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The main window of a desktop application. It opens at most 1280x900 pixels, centred on the
 * screen; the application (given here) adds its menus and content and decides what closing it does.
 */
public class MainFrame extends JFrame {

	public MainFrame(GuiApplication application) {
		// Closing the window does nothing by itself; a window listener has to act on the close
		// request.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Each side is capped by the usable screen area: on a 1366x728 area, the frame opens at
		// 1280x728.
		setSize(new Dimension(Math.min(1280, screen.width), Math.min(900, screen.height)));
		// Passing null centres the frame on the screen; the size must already be set for the
		// centring to be right.
		setLocationRelativeTo(null);
	}

}
