/*
 * Blocks mouse and keyboard input to a Swing window while it is busy by installing a transparent
 * panel as the window's glass pane. setBusy and applyBlocked hand the work to the event thread.
 * There the panel is either shown with a wait cursor and given focus, or hidden with focus
 * returned to the window. While the panel is shown, each mouse press, release and move is traced
 * to the deepest component beneath it. Only components registered through addUnblockedComponent
 * get a re-targeted copy of the event, and key presses are consumed.
 */
package com.miretra.widgets.busy;

import com.miretra.widgets.SwingThreading;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class BusyGlassPane implements BusyIndicator {

	private final RootPaneContainer rootContainer;

	private final Component component;

	private final GlassPanel glassPane;

	private JMenuBar menuBar;

	/**
	 * Components that still receive mouse events while blocked. They are matched by equals against
	 * the deepest component under the pointer, so a click on a child of a registered container is
	 * not forwarded.
	 */
	private final List unblockedComponents = new ArrayList();

	public BusyGlassPane(RootPaneContainer container) {

		this(container, null);

	}

	private BusyGlassPane(RootPaneContainer container, JMenuBar menu) {

		rootContainer = container;

		component = (Component) container;

		// The menu bar is read once here, so a menu bar set on the frame later is not seen. For
		// windows that are not a JFrame it stays null, and the menu bar branch in
		// dispatchToUnderlying never runs.
		menuBar = (rootContainer instanceof JFrame ? ((JFrame) rootContainer).getJMenuBar() : null);

		glassPane = new GlassPanel();

		glassPane.addMouseListener(new MouseClickBlocker());
		glassPane.addMouseMotionListener(new MouseMoveBlocker());
		glassPane.addKeyListener(new KeyEventConsumer());

		container.setGlassPane(glassPane);

	}

	public void addUnblockedComponent(JComponent comp) {

		unblockedComponents.add(comp);

	}

	public void setBusy(final boolean flag) {

		applyBlocked(flag, true);

	}

	public void applyBlocked(final boolean flag, final boolean blockAll) {

		SwingThreading.runOnEventThread(new Runnable() {

			public void run() {

				updateCursorState(flag, blockAll);

			}

		});

	}

	private void updateCursorState(boolean flag, boolean blockAll) {

		if (flag) {

			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			glassPane.setVisible(true);
			glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The panel takes focus so its key listener receives, and consumes, the key presses.
			glassPane.requestFocus();

		} else {

			glassPane.setCursor(Cursor.getDefaultCursor());
			glassPane.setVisible(false);

			component.setCursor(Cursor.getDefaultCursor());
			component.requestFocus();

		}

	}

	// Transparent panel laid over the root pane to catch the input

	private class GlassPanel extends JPanel {

		GlassPanel() {

			super.setOpaque(false);

		}

		public boolean isManagingFocus() {

			return true;

		}

	}

	// Various blockers and event consumers...

	private class MouseClickBlocker extends MouseAdapter {

		public void mousePressed(MouseEvent e) {

			dispatchToUnderlying(e);

		}

		public void mouseReleased(MouseEvent e) {

			dispatchToUnderlying(e);

		}

	}

	private class MouseMoveBlocker extends MouseMotionAdapter {

		public void mouseMoved(MouseEvent e) {

			boolean handled = dispatchToUnderlying(e);

			// The default cursor shows only over an enabled unblocked component, such as a cancel
			// button, so the pointer hints that it can be clicked; the wait cursor shows
			// everywhere else.
			Cursor cursor = handled ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

			component.setCursor(cursor);
			glassPane.setCursor(cursor);

		}

	}

	private class KeyEventConsumer extends KeyAdapter {

		public void keyPressed(KeyEvent e) {

			e.consume();

		}

	}

	private synchronized boolean dispatchToUnderlying(MouseEvent e) {

		boolean found = false;
		boolean inMenuBar = false;
		Point point = e.getPoint();
		Component dispatch = null;
		Container container = rootContainer.getContentPane();
		Point containerPoint = SwingUtilities.convertPoint(glassPane, point, rootContainer.getContentPane());

		int id = e.getID();

		// A negative y means the point lies above the content pane. With a 20-pixel menu bar,
		// glass pane y 10 becomes content pane y -10, so the search moves to the menu bar.
		if (containerPoint.y < 0 && menuBar != null) {

			inMenuBar = true;
			container = menuBar;
			containerPoint = SwingUtilities.convertPoint(glassPane, point, menuBar);

		}

		dispatch = SwingUtilities.getDeepestComponentAt(container, containerPoint.x, containerPoint.y);

		if (dispatch == null) {

			return false;

		}

		Iterator i = unblockedComponents.iterator();

		// The loop is skipped for hits in the menu bar, so menu items are never forwarded.
		while (i.hasNext() && !inMenuBar) {

			if (dispatch.equals((JComponent) i.next())) {

				found = true;

				break;

			}

		}

		if (found) {

			Point newPoint = SwingUtilities.convertPoint(glassPane, point, dispatch);

			MouseEvent newMouseEvent = new MouseEvent(dispatch, id, e.getWhen(), e.getModifiers(), newPoint.x, newPoint.y, e.getClickCount(), SwingUtilities.isRightMouseButton(e));

			dispatch.dispatchEvent(newMouseEvent);

			// The returned flag drives the cursor choice in MouseMoveBlocker; a disabled unblocked
			// component still receives the event but yields false.
			return dispatch.isEnabled();

		}

		return false;

	}

}
