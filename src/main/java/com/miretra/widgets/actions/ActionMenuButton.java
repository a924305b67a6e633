/*
 * Split button with a popup menu of actions. A click right of the middle opens the menu, while a
 * click left of it goes through normal button handling and may activate the given HandlerAction.
 * selectItemAt, or adding the first item, binds the button to an entry's action and takes that
 * action's short description as the tooltip. paint draws a small arrow in the right half.
 */
package com.miretra.widgets.actions;

import com.miretra.util.HostUtils;
import com.miretra.widgets.TextButton;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ActionMenuButton extends TextButton implements MouseListener, MouseMotionListener {

	public ActionMenuButton(HandlerAction actionHandler, String baseTooltip) {
		super(" ");
		this.baseTooltip = baseTooltip;
		this.actionHandler = actionHandler;
		menu = new JPopupMenu();
		addMouseListener(this);
		addMouseMotionListener(this);
		setOpaque(false);
		if (HostUtils.getInstance().isMACosx()) {
			setOpaque(true);
			setBorderPainted(false);
		}
		setMargin(new Insets(1, 1, 1, 1));
		setRequestFocusEnabled(false);
		setFocusPainted(false);
	}

	public void addItem(HandlerAction item) {
		menu.add(new JMenuItem(item));
		// The first item added becomes the bound action.
		if (getAction() == null)
			bindAction(item);
	}

	public void selectItemAt(int index) {
		// Indexes outside the menu are ignored.
		if (index > -1 && index < menu.getComponentCount())
			bindAction(((JMenuItem) menu.getComponent(index)).getAction());
	}

	public void performAsync(javax.swing.Action action) {
		new ActionThread(this, action).start();
	}

	public void bindAction(javax.swing.Action action) {
		setAction(action);
		if (getAction().getValue("ShortDescription") != null)
			setToolTipText(getAction().getValue("ShortDescription").toString());
		else
			setToolTipText(getAction().toString());
	}

	public int indexOfAction() {
		for (int i = 0; i < menu.getComponentCount(); i++) {
			JMenuItem mi = (JMenuItem) menu.getComponent(i);
			if (mi.getAction() == getAction())
				return i;
		}

		// Returns 0 both when the first item matches and when none does.
		return 0;
	}

	public Object getSelectedValue() {
		// While the button is not selected, the value comes from the given HandlerAction's
		// handler. Otherwise it comes from the handler of the menu item whose action is bound, or
		// is Integer 0 when there is none.
		if (!isSelected() && actionHandler != null)
			return actionHandler.getHandler().getValue();
		for (int i = 0; i < menu.getComponentCount(); i++) {
			JMenuItem mi = (JMenuItem) menu.getComponent(i);
			javax.swing.Action a = mi.getAction();
			if (a == getAction())
				return ((HandlerAction) a).getHandler().getValue();
		}

		return Integer.valueOf(0);
	}

	public void paint(Graphics graphics) {
		Graphics2D g2d = (Graphics2D) graphics;
		int w = getWidth();
		int h = getHeight();
		setText(" ");
		setIconTextGap(10);
		super.paint(graphics);
		// With width 40 and height 20 the arrow spans x 26 to 34 and y 8 to 12, inside the menu
		// zone that starts past x 23.
		int xoff2 = 6;
		int n = 8;
		// Small drop-down arrow to the right of the centre
		g2d.fillPolygon(new int[] { (w / 2 + xoff2), (w / 2 + xoff2 + n), (w / 2 + xoff2 + n / 2) }, new int[] { h / 2 - 2, h / 2 - 2, h / 2 + 2 }, 3);
		g2d.dispose();
	}

	protected void processMouseEvent(MouseEvent e) {
		if (!isEnabled())
			return;
		int w = getWidth();
		// Single clicks past the middle plus 3 pixels skip normal processing and go straight to
		// handleClick. Other events pass through with forwardMouse false until they return.
		if (e.getX() > w / 2 + 3 && e.getClickCount() == 1) {
			handleClick(e);
		} else {
			try {
				forwardMouse = false;
				super.processMouseEvent(e);
			} finally {
				forwardMouse = true;
			}
		}
	}

	public void mouseClicked(MouseEvent mouseevent) {
	}

	public void handleClick(MouseEvent e) {
		if (!isEnabled())
			return;
		int w = getWidth();
		// The left half activates the HandlerAction only if no action is bound, the bound one is
		// disabled, or the button is not selected.
		if (e.getX() > w / 2 + 3) {
			menu.show(e.getComponent(), 0, 20);
			menu.requestFocusInWindow();
		} else if ((getAction() == null || !getAction().isEnabled() || !isSelected()) && actionHandler != null) {
			actionHandler.activate();
		}
	}

	public void mousePressed(MouseEvent mouseevent) {
	}

	public void mouseReleased(MouseEvent e) {
		// Releases reach here only through super.processMouseEvent, that is, for events not taken
		// by the single-click path.
		handleClick(e);
	}

	public void mouseEntered(MouseEvent mouseevent) {
	}

	public void mouseExited(MouseEvent mouseevent) {
	}

	public void mouseDragged(MouseEvent mouseevent) {
	}

	public void mouseMoved(MouseEvent e) {
		int w = getWidth();
		// Over the menu zone the tooltip is the base text plus the HandlerAction's accelerator
		// key, set later on the event thread. Elsewhere it follows the bound action.
		if (e.getX() > w / 2 + 3)
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					if (actionHandler.getValue("AcceleratorKey") != null)
						setToolTipText(baseTooltip + " (" + actionHandler.getValue("AcceleratorKey") + ")");
					else
						setToolTipText(baseTooltip);
				}
			});
		else if (getAction() != null) {
			if (getAction().getValue("ShortDescription") != null)
				setToolTipText(getAction().getValue("ShortDescription").toString());
			else
				setToolTipText(getAction().toString());
		}
	}

	private final JPopupMenu menu;
	private final String baseTooltip;
	private final HandlerAction actionHandler;
	public boolean forwardMouse = true;
}
