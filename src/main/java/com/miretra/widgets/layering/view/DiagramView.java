/*
 * Holds the diagram shown, the selection and the cell under the mouse, and turns mouse and key
 * input into selection changes, double-click actions, rename requests and highlight notices for
 * its model listeners. Its options decide the cell labels and which dependency arrows
 * paintComponent draws over the cells laid out by LayeringCanvas. setDiagram, reload and relayout
 * all rebuild the layout, and reload also drops selected cells no longer in the model. Input is
 * handled only after initialize has run once.
 */
package com.miretra.widgets.layering.view;

import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;
import com.miretra.seaview.DisplayPreferences;
import com.miretra.seaview.pages.LanguagePages;
import com.miretra.widgets.layering.DiagramOptions;
import com.miretra.widgets.layering.ILWModelListener;
import com.miretra.widgets.popup.PopupSupport;

import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows an architecture diagram: its layers of cells, the selected ones marked. A click selects
 * the cell under the mouse (with Ctrl it is added to or taken from the selection), a double click
 * or Enter acts on it, F2 asks to rename it, and a popup trigger shows the menu of the popup
 * support. Its model listeners are told of all this, and of the cell under the mouse.
 */
public class DiagramView extends LayeringCanvas {

	/** How long, in milliseconds, the view takes to pan to an item out of sight. */
	public static int durationToPanToItemOffScreen = 500;

	/** How long, in milliseconds, the view takes to move to a new layout. */
	public static int durationToAnimateNodeBounds = 300;

	/** The hierarchy of the view the diagram's cells stand for; null while none is open. */
	public Hierarchy hierarchy;

	private final DiagramOptions options;
	private final CellDoubleClickHandler doubleClickHandler;
	private final PopupSupport popupSupport;
	private final LanguagePages pages;
	private final boolean editable;
	private final List<ILWModelListener> listeners = new ArrayList<ILWModelListener>();
	private final List<Cell> selection = new ArrayList<Cell>();

	private RuntimeDiagram diagram;
	private DisplayPreferences preferences;
	private Cell highlighted;
	private boolean initialized;

	/**
	 * @param diagram  the diagram shown first, or null
	 * @param handler  acts on a double click when no model listener is told of it
	 * @param popup    builds the popup menu of the view
	 * @param pages    give the tooltips of the cells
	 * @param editable whether cells of a diagram open to changes may be renamed
	 * @param listener told of what the user does with the items
	 */
	public DiagramView(RuntimeDiagram diagram, CellDoubleClickHandler handler, PopupSupport popup,
			LanguagePages pages, boolean editable, ILWModelListener listener) {
		this(new DiagramOptions(), diagram, handler, popup, pages, editable, listener);
	}

	private DiagramView(DiagramOptions options, RuntimeDiagram diagram, CellDoubleClickHandler handler,
			PopupSupport popup, LanguagePages pages, boolean editable, ILWModelListener listener) {
		// The canvas gets a model only when the diagram is also a Grid; any other diagram, or
		// null, leaves the canvas empty.
		super(diagram instanceof Grid ? (Grid) diagram : null, options);
		this.options = options;
		this.diagram = diagram;
		this.doubleClickHandler = handler;
		this.popupSupport = popup;
		this.pages = pages;
		this.editable = editable;
		// A listener given here is registered like any other; a null one is skipped.
		if (listener != null)
			addModelListener(listener);
	}

	public void addModelListener(ILWModelListener l) {
		// Adding the same listener twice has no effect, so it is told of each event once.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeModelListener(ILWModelListener l) {
		listeners.remove(l);
	}

	/** Starts handling the mouse and the keys; the view does nothing on its own before. */
	public void initialize() {
		// Runs once; later calls return at once, so listeners are never installed twice.
		if (initialized)
			return;
		initialized = true;
		setFocusable(true);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Popup triggers and other buttons are left to the popup support; only left clicks
				// select.
				if (e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1)
					return;
				requestFocusInWindow();
				Cell cell = getCellAt(e.getPoint());
				boolean ctrl = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
				// A double click on empty space acts as a single click, which clears the
				// selection.
				if (e.getClickCount() >= 2 && cell != null)
					doubleClicked(cell, ctrl);
				else
					clicked(cell, ctrl);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				highlight(getCellAt(e.getPoint()));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				highlight(null);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		if (popupSupport != null)
			popupSupport.install(this);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Keys act only when exactly one cell is selected.
				if (selection.size() != 1)
					return;
				// Enter does what a double click does; F2 asks the listeners to rename.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					doubleClicked(selection.get(0), e.isControlDown());
				else if (e.getKeyCode() == KeyEvent.VK_F2)
					rename(selection.get(0));
			}
		});
	}

	@Override
	public DiagramOptions getOptions() {
		return options;
	}

	public RuntimeDiagram getDiagram() {
		return diagram;
	}

	/**
	 * Shows another diagram (null for none), with nothing selected.
	 *
	 * @param animate whether the view moves to the new diagram's bounds gradually
	 */
	public void setDiagram(RuntimeDiagram diagram, boolean animate) {
		this.diagram = diagram;
		selection.clear();
		highlighted = null;
		setModel(diagram instanceof Grid ? (Grid) diagram : null);
		relayout(animate, true);
	}

	/** Shows no diagram. */
	public void clear() {
		setDiagram(null, false);
	}

	/** The application's preferences the diagram is shown with. */
	public void setPreferences(DisplayPreferences preferences) {
		this.preferences = preferences;
	}

	public DisplayPreferences getPreferences() {
		return preferences;
	}

	/** The selected cells, in the order picked; empty when none is. */
	public List getSelectedItems() {
		// A copy, so callers and listeners cannot change the view's selection through it.
		return new ArrayList<Cell>(selection);
	}

	@Override
	protected String labelOf(Cell c) {
		return options.getCellLabel(c);
	}

	/**
	 * Draws the dependencies between the cells over them, as the options ask: all, those of the
	 * selection, or those of the cell under the mouse; a dependency against the layering (from a
	 * cell to one above it) in red, when violations are shown.
	 */
	@Override
	public void paintComponent(java.awt.Graphics g) {
		super.paintComponent(g);
		Grid model = getModel();
		if (model == null)
			return;
		// Drawn on a copy of the graphics, so the camera transform and antialiasing do not leak
		// into other painting; the copy is disposed at the end.
		java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
		// The camera transform maps diagram coordinates, in which cell bounds are kept, onto the
		// screen, so arrows follow zoom and pan.
		g2.transform(getCamera().getViewTransformReference());
		g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		for (Object o : model.getCells(true)) {
			Cell from = (Cell) o;
			for (int i = 0; i < from.getLinkCount(); i++) {
				com.miretra.foundation.layering.LayeringNode link = from.getLink(i);
				// Links from a cell to itself are never drawn.
				if (link.getFrom() == link.getTo() || !isDrawn(link))
					continue;
				Rectangle a = getCellBounds(link.getFrom());
				Rectangle b = getCellBounds(link.getTo());
				// A link whose end has no node in the view is skipped.
				if (a == null || b == null)
					continue;
				// A link counts as against the layering when its target lies above its source; it
				// is red only while violations are shown.
				boolean against = options.isShowViolations() && link.getTo().isLayeredAbove(link.getFrom(), false);
				g2.setColor(against ? java.awt.Color.RED : java.awt.Color.DARK_GRAY);
				drawArrow(g2, a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY());
			}
		}
		g2.dispose();
	}

	private boolean isDrawn(com.miretra.foundation.layering.LayeringNode link) {
		if (options.getShowDependencies() == DiagramOptions.DEPENDENCIES_ALL)
			return true;
		if (options.getShowDependencies() == DiagramOptions.DEPENDENCIES_SELECTED
				&& (selection.contains(link.getFrom()) || selection.contains(link.getTo())))
			return true;
		return options.isShowDependenciesOnMouseOver() && highlighted != null
				&& (link.getFrom() == highlighted || link.getTo() == highlighted);
	}

	private static void drawArrow(java.awt.Graphics2D g, double x1, double y1, double x2, double y2) {
		g.draw(new java.awt.geom.Line2D.Double(x1, y1, x2, y2));
		// The head is two strokes 8 units long at ±0.4 radians from the line, drawn back from the
		// tip: an arrow from (0,0) to (100,0) has angle 0 and head ends near (92.6, -3.1) and
		// (92.6, 3.1).
		double angle = Math.atan2(y2 - y1, x2 - x1);
		for (double side : new double[] { -0.4, 0.4 })
			g.draw(new java.awt.geom.Line2D.Double(x2, y2, x2 - 8 * Math.cos(angle + side), y2 - 8 * Math.sin(angle + side)));
	}

	@Override
	protected boolean isCellSelected(Cell cell) {
		return selection.contains(cell);
	}

	/**
	 * Lays the diagram out again from its cells, as they are now.
	 *
	 * @param keepSelection whether the selected cells still in the diagram stay selected
	 */
	public void reload(boolean keepSelection) {
		// The layout is rebuilt first, so the check below sees the model's cells as they are now.
		updateLayout();
		Grid model = getModel();
		List cells = model != null ? model.getCells(true) : new ArrayList();
		for (Iterator<Cell> i = selection.iterator(); i.hasNext();) {
			Cell c = i.next();
			// Without keepSelection the whole selection is cleared; with it, only cells gone from
			// the model are dropped.
			if (!keepSelection || !cells.contains(c))
				i.remove();
		}
		repaint();
	}

	/**
	 * Lays the diagram out again.
	 *
	 * @param animate whether the view moves to the new bounds gradually
	 * @param fit     whether the whole diagram is brought into view
	 */
	public void relayout(boolean animate, boolean fit) {
		updateLayout();
		// Fitting needs a model and a canvas of some size; before the canvas is shown its width or
		// height is 0 and the fit is skipped.
		if (fit && getModel() != null && getWidth() > 0 && getHeight() > 0) {
			PBounds all = getLayer().getFullBoundsReference();
			// Empty bounds, as for a model with no cells, are not fitted.
			if (!all.isEmpty())
				getCamera().animateViewToCenterBounds(all, true, animate ? durationToAnimateNodeBounds : 0);
		}
		repaint();
	}

	/** Shows the diagram as the edit left it; the selection stays when the edit keeps it. */
	public void applyEdit(LayeringEdit edit) {
		reload(edit.keepSelections());
	}

	/** Selects every cell of the diagram. */
	public void selectAll() {
		selection.clear();
		Grid model = getModel();
		if (model != null)
			for (Object c : model.getCells(true))
				selection.add((Cell) c);
		selectionChanged();
	}

	/** Selects no cell. */
	public void selectNone() {
		selection.clear();
		selectionChanged();
	}

	/** Brings the cell into sight, panning to it when it lies out of the view. */
	public void reveal(Cell cell) {
		Rectangle r = getCellBounds(cell);
		if (r != null && !getCamera().getViewBounds().contains(r))
			getCamera().animateViewToCenterBounds(r, false, durationToPanToItemOffScreen);
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		Cell cell = getCellAt(e.getPoint());
		if (cell == null)
			return null;
		return pages != null ? pages.getTooltip(cell) : cell.getDisplayName();
	}

	private void clicked(Cell cell, boolean ctrl) {
		if (ctrl && cell != null) {
			// With Ctrl a click toggles the cell: remove returns false when it was not selected,
			// so it is added instead.
			if (!selection.remove(cell))
				selection.add(cell);
		} else {
			selection.clear();
			if (cell != null)
				selection.add(cell);
		}
		selectionChanged();
	}

	private void selectionChanged() {
		repaint();
		// Listeners are told from a copy, so one may add or remove listeners while being told.
		for (ILWModelListener l : new ArrayList<ILWModelListener>(listeners))
			l.diagramItemSelected(this, getSelectedItems());
	}

	private void doubleClicked(Cell cell, boolean ctrl) {
		// Double clicking an unselected cell makes it the only selection; on a selected cell a
		// selection of several is kept.
		if (!selection.contains(cell)) {
			selection.clear();
			selection.add(cell);
		}
		DiagramCell item = viewCell(cell);
		// The handler is used only when no listener is registered, and the view reloads afterwards
		// keeping the selection; listeners are then told as well, which with none is a no-op.
		if (listeners.isEmpty() && doubleClickHandler != null) {
			doubleClickHandler.cellDoubleClicked(item, ctrl);
			reload(true);
		}
		for (ILWModelListener l : new ArrayList<ILWModelListener>(listeners))
			l.diagramItemDoubleClicked(this, getSelectedItems(), item, ctrl);
	}

	private void rename(Cell cell) {
		DiagramCell item = viewCell(cell);
		// Only an editable cell, given by an editable view of an unlocked diagram, is passed to
		// listeners for renaming.
		if (!(item instanceof EditableCell))
			return;
		for (ILWModelListener l : new ArrayList<ILWModelListener>(listeners))
			l.renameCell(item);
	}

	private void highlight(Cell cell) {
		// Moving within the same cell does nothing, so listeners are told only when the cell under
		// the mouse changes.
		if (cell == highlighted)
			return;
		highlighted = cell;
		// A repaint is needed only when arrows depend on the cell under the mouse.
		if (options.isShowDependenciesOnMouseOver())
			repaint();
		for (ILWModelListener l : new ArrayList<ILWModelListener>(listeners))
			l.diagramItemHighlighted(cell);
	}

	/** The cell as the view shows it: editable in an editable view of an unlocked diagram. */
	private DiagramCell viewCell(Cell cell) {
		Rectangle bounds = getCellBounds(cell);
		// Without a diagram a plain cell is returned, even in an editable view.
		if (editable && diagram != null && !diagram.isLocked())
			return new EditableCell(cell, bounds);
		return new DiagramCell(cell, bounds);
	}
}
