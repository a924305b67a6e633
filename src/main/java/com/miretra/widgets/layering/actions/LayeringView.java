/*
 * A Swing panel that wraps a Piccolo canvas in a scroll pane. refreshView lays the current Model
 * out with DiagramLayout and rebuilds one CellView node per cell under cellsNode. LinksNode, drawn
 * above them, finds cells through cellViews to draw dependency and override lines. The view
 * listens to the model's command processor; onChange moves to the event thread, trims the
 * selection and rebuilds. Mouse presses edit the selection list, and selectionChanged tells the
 * change listeners and repaints. Options are read at paint time, and setDirty puts a relayout off
 * until the next paint.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringListener;
import com.miretra.foundation.layering.LayeringNode;
import com.miretra.foundation.layering.Model;
import com.miretra.widgets.layering.DiagramPainter;
import com.miretra.widgets.layering.diagram.DiagramLayout;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An editable view of a layering diagram: the cells laid out in their layers on a canvas, the
 * dependencies and overrides between them drawn as the options say, and a selection made by
 * clicking (shift-click adds). The view follows the commands run on its diagram.
 */
public class LayeringView extends JPanel implements NodePlacer, LayeringListener {

	/**
	 * Background of cells without a pattern when gray out is on.
	 */
	private static final Color GRAYED = new Color(225, 225, 225);
	private static final Color DEPENDENCY = new Color(110, 110, 110);
	/**
	 * Colour of the dashed override lines.
	 */
	private static final Color OVERRIDE = new Color(0, 130, 0);

	/** The node of each cell shown. */
	public final Map<Cell, AbstractNodePlacer> cellViews = new HashMap<Cell, AbstractNodePlacer>();

	private final PCanvas canvas = new PCanvas();
	private final PNode cellsNode = new PNode();
	/**
	 * Added after cellsNode, so the lines paint over the cells.
	 */
	private final PNode linksNode = new LinksNode();
	private final LayeringViewOptions options = new LayeringViewOptions();
	private final ModeSettings modeSettings = new ModeSettings();
	/** The selected items, in the order picked; the key actions of the view read it. */
	public final Selection selection = new Selection();
	private final List<ChangeListener> selectionListeners = new ArrayList<ChangeListener>();
	private Model model = null;
	/**
	 * The cell under the mouse, read by LinksNode for mouseover dependencies.
	 */
	private Cell hovered = null;
	/**
	 * Set by setDirty and cleared by every refreshView.
	 */
	private boolean dirty = false;
	/**
	 * Header height from the last layout, passed to the painter for each cell.
	 */
	private int headerHeight = 0;

	private final DiagramPainter painter = new DiagramPainter() {
		@Override
		public String getLabel(Cell cell) {
			// The display name is used when names are switched on or the cell has no pattern text;
			// either way the label may then be cropped.
			String label = options.isShowNames() || cell.getPatternText() == null ? cell.getDisplayName()
					: cell.getPatternText();
			return crop(label);
		}

		@Override
		public Color getBackground(Cell cell) {
			// Only cells without a pattern are grayed; the others keep the painter's default.
			return options.isGrayOut() && !cell.hasPattern() ? GRAYED : super.getBackground(cell);
		}
	};

	public LayeringView() {
		super(new BorderLayout());
		canvas.setBackground(Color.WHITE);
		// Piccolo's default pan and zoom handlers are removed, so drag and zoom gestures leave the
		// camera where it is.
		canvas.removeInputEventListener(canvas.getPanEventHandler());
		canvas.removeInputEventListener(canvas.getZoomEventHandler());
		canvas.getLayer().addChild(cellsNode);
		canvas.getLayer().addChild(linksNode);
		canvas.addInputEventListener(new PBasicInputEventHandler() {
			@Override
			public void mousePressed(PInputEvent e) {
				Cell cell = cellAt(e.getPickedNode());
				// Shift-click toggles: remove returns true when the cell was selected, and
				// otherwise the cell is added. Shift-click on the background leaves the selection
				// as it is.
				if (e.isShiftDown()) {
					if (cell != null && !selection.remove(cell)) selection.add(cell);
				} else {
					// A plain click replaces the selection, and on the background it simply clears
					// it.
					selection.clear();
					if (cell != null) selection.add(cell);
				}
				selectionChanged();
			}

			@Override
			public void mouseMoved(PInputEvent e) {
				Cell cell = cellAt(e.getPickedNode());
				// Links repaint only when the hovered cell changes and mouseover dependencies are
				// on.
				if (cell != hovered) {
					hovered = cell;
					if (options.isMouseoverDependencies()) linksNode.repaint();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(canvas);
		scroller = new Scroller(scrollPane);
		add(scrollPane, BorderLayout.CENTER);
	}

	/** Scrolls the diagram (the key actions use it). */
	public final Scroller scroller;

	/** Moves the view of the diagram by a number of pixels, within the diagram's extent. */
	public static class Scroller {

		private final JScrollPane pane;

		Scroller(JScrollPane pane) {
			this.pane = pane;
		}

		/** Scrolls down by the amount (up when negative). */
		public void scrollVertically(int amount) {
			javax.swing.JScrollBar bar = pane.getVerticalScrollBar();
			// JScrollBar keeps the new value within its range, so scrolling too far stops at the
			// diagram's edge.
			bar.setValue(bar.getValue() + amount);
		}

		/** Scrolls right by the amount (left when negative). */
		public void scrollHorizontally(int amount) {
			javax.swing.JScrollBar bar = pane.getHorizontalScrollBar();
			bar.setValue(bar.getValue() + amount);
		}
	}

	private static Cell cellAt(PNode node) {
		// The picked node may be a child of a cell node, so the loop walks up the parents to the
		// first AbstractNodePlacer, and returns null when there is none.
		for (PNode n = node; n != null; n = n.getParent())
			if (n instanceof AbstractNodePlacer) return ((AbstractNodePlacer) n).getCell();
		return null;
	}

	private String crop(String label) {
		// Only labels longer than 12 characters are cropped: "ApplicationCore" (15 characters)
		// becomes "Application" plus an ellipsis, 12 characters in all.
		if (label == null || !options.isCropNames() || label.length() <= 12) return label;
		return label.substring(0, 11) + "\u2026";
	}

	/*----------------------------------------------------------------------------
	 * Diagram and selection
	 *---------------------------------------------------------------------------*/

	public Model getModel() {
		return model;
	}

	/**
	 * Shows the given diagram (or none), following the commands run on it.
	 */
	public void setModel(Model model) {
		// The listener moves from the old processor to the new one, so commands on the old diagram
		// stop reaching this view.
		if (this.model != null) this.model.getCommandProcessor().removeLayeringListener(this);
		this.model = model;
		if (model != null) model.getCommandProcessor().addLayeringListener(this);
		// The old selection belonged to the old diagram.
		selection.clear();
		refreshView();
		selectionChanged();
	}

	/**
	 * A command ran on the diagram: the view is laid out again, and the selection keeps the cells
	 * still in the diagram (and the target of the command).
	 */
	@Override
	public void onChange(LayeringEvent event) {
		// The work is posted to the Swing event thread, and model is read when it runs, so it is
		// the view's model at that moment.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				List cells = model != null ? model.getCells(true) : new ArrayList();
				// Retaining against the cell list also drops selected items that are not cells.
				selection.retainAll(cells);
				// A command aimed at a cell that still exists makes that cell the only selection.
				if (event.getTarget() instanceof Cell && cells.contains(event.getTarget())) {
					selection.clear();
					selection.add(event.getTarget());
				}
				refreshView();
				selectionChanged();
			}
		});
	}

	/**
	 * The selected items (cells, and other elements of the diagram), in the order picked.
	 */
	public List getSelection() {
		// A copy, so changes to it do not reach the view.
		return new ArrayList<Object>(selection);
	}

	/**
	 * The selected items that are elements of the diagram.
	 */
	public List<LayeringElement> getSelectedElements() {
		List<LayeringElement> result = new ArrayList<LayeringElement>();
		for (Object o : selection)
			if (o instanceof LayeringElement) result.add((LayeringElement) o);
		return result;
	}

	/**
	 * The selection of a view: its items in the order picked.
	 */
	public class Selection extends ArrayList<Object> {

		private static final long serialVersionUID = 1L;

		/** A copy of the selected items. */
		public List getSelectedItems() {
			return new ArrayList<Object>(this);
		}

		/** The figure showing the element in the view; null when the view shows none. */
		public ElementFigure getFigure(LayeringElement element) {
			// The map is keyed by cell, so an element that is not a shown cell gives null.
			return cellViews.get(element);
		}
	}

	public void setSelection(List items) {
		selection.clear();
		// A null list just clears the selection.
		if (items != null) selection.addAll(items);
		selectionChanged();
	}

	public void addSelectionListener(ChangeListener l) {
		selectionListeners.add(l);
	}

	public void removeSelectionListener(ChangeListener l) {
		selectionListeners.remove(l);
	}

	private void selectionChanged() {
		ChangeEvent e = new ChangeEvent(this);
		// Listeners are called on a copy, so one may remove itself while being told.
		for (ChangeListener l : new ArrayList<ChangeListener>(selectionListeners))
			l.stateChanged(e);
		// The repaint lets the cell highlights follow the selection.
		canvas.repaint();
	}

	/*----------------------------------------------------------------------------
	 * Options and layout
	 *---------------------------------------------------------------------------*/

	public LayeringViewOptions getOptions() {
		return options;
	}

	public ModeSettings getModeSettings() {
		return modeSettings;
	}

	/**
	 * Marks the layout of the view out of date (after an option that changes the cell sizes); it is
	 * laid out again when next painted or refreshed.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		// Only marking the layout out of date repaints; clearing the flag does not.
		if (dirty) repaint();
	}

	public boolean isDirty() {
		return dirty;
	}

	public PCanvas getCanvas() {
		return canvas;
	}

	public PCamera getCamera() {
		return canvas.getCamera();
	}

	@Override
	public void refresh() {
		refreshView();
	}

	/**
	 * Lays the diagram out again and rebuilds the cell nodes.
	 */
	public void refreshView() {
		// Cleared first, so the next paint does not rebuild again.
		dirty = false;
		// Nodes and the map are emptied together, so cellViews never names a removed node.
		cellsNode.removeAllChildren();
		cellViews.clear();
		Font font = getViewFont();
		// The canvas font is the one CellView paints with and the layout measures with.
		canvas.setFont(font);
		if (model == null) {
			canvas.repaint();
			return;
		}
		// Labels are measured with the same painter and font that paint them, so each cell fits
		// its text.
		DiagramLayout layout = new DiagramLayout(canvas.getFontMetrics(font),
				c -> painter.getLabel(c), true);
		Dimension size = layout.layout(model, 0);
		headerHeight = layout.getHeaderHeight();
		for (Cell c : layout.getCells()) {
			// Cells with children get a ContainerView, which is the ContainerFigure that expand
			// and collapse work on.
			CellView v = c.hasChildren() ? new ContainerView(c, layout.getBounds(c), layout.showsContent(c))
					: new CellView(c, layout.getBounds(c), layout.showsContent(c));
			cellsNode.addChild(v);
			cellViews.put(c, v);
		}
		// LinksNode spans the whole diagram, so its lines paint anywhere on it.
		linksNode.setBounds(0, 0, size.width, size.height);
		// The preferred size plus revalidate lets the scroll pane resize its scroll bars.
		canvas.setPreferredSize(size);
		revalidate();
		canvas.repaint();
	}

	private Font getViewFont() {
		Font base = getFont() != null ? getFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		// Compressed views use a 10 point font and others 12, in the style the options name.
		return base.deriveFont(options.getNameStyle(), options.isCompressVertical() ? 10f : 12f);
	}

	@Override
	protected void paintComponent(java.awt.Graphics g) {
		// A layout marked out of date is rebuilt before painting.
		if (dirty) refreshView();
		super.paintComponent(g);
	}

	/** The node of a cell, painted by the view's painter. */
	private class CellView extends AbstractNodePlacer {

		private final Rectangle rect;
		private final boolean container;

		CellView(Cell cell, Rectangle rect, boolean container) {
			super(cell, rect);
			this.rect = rect;
			this.container = container;
		}

		@Override
		protected void paint(PPaintContext context) {
			Graphics2D g = context.getGraphics();
			g.setFont(canvas.getFont());
			// headerHeight and the selection are read at paint time, so a selection change needs
			// only a repaint.
			painter.paintCell(g, cell, rect, container, headerHeight, selection.contains(cell));
			// A 6 by 5 marker near the top right corner shows that the cell has a binding.
			if (options.isShowIcons() && cell.getBinding() != null) {
				g.setColor(new Color(220, 180, 60));
				g.fillRect(rect.x + rect.width - 9, rect.y + 3, 6, 5);
			}
			// An 8 by 8 box at the top left, with a horizontal stroke always and a vertical one
			// when collapsed. For a cell at (40, 20) the box spans 43 to 51; the horizontal stroke
			// runs at y 27 from x 45 to 49, and the vertical one at x 47 from y 25 to 29.
			if (options.isExpandCollapseButtons() && cell.hasChildren()) {
				g.setColor(Color.WHITE);
				g.fillRect(rect.x + 3, rect.y + 3, 8, 8);
				g.setColor(Color.DARK_GRAY);
				g.drawRect(rect.x + 3, rect.y + 3, 8, 8);
				g.drawLine(rect.x + 5, rect.y + 7, rect.x + 9, rect.y + 7);
				if (!cell.isExpanded()) g.drawLine(rect.x + 7, rect.y + 5, rect.x + 7, rect.y + 9);
			}
		}
	}

	/** The node of a cell holding other cells. */
	private class ContainerView extends CellView implements ContainerFigure {

		ContainerView(Cell cell, Rectangle rect, boolean container) {
			super(cell, rect, container);
		}
	}

	/**
	 * Draws the dependencies between the cells shown (all, or those of the selection, and those of
	 * the cell under the mouse), red where they break the diagram, and the overrides dashed.
	 */
	private class LinksNode extends PNode {

		LinksNode() {
			// Not pickable, so clicks pass through the lines to the cell nodes below.
			setPickable(false);
		}

		@Override
		protected void paint(PPaintContext context) {
			Graphics2D g = context.getGraphics();
			int mode = options.getDependencyMode();
			for (Map.Entry<Cell, AbstractNodePlacer> e : cellViews.entrySet()) {
				Cell from = e.getKey();
				// Outgoing links are drawn in all mode, in selected mode when the cell is
				// selected, or when the cell is hovered with mouseover on.
				boolean shown = mode == LayeringViewOptions.DEPENDENCIES_ALL
						|| (mode == LayeringViewOptions.DEPENDENCIES_SELECTED && selection.contains(from))
						|| (options.isMouseoverDependencies() && from == hovered);
				if (shown) {
					for (Iterator i = from.outgoingLinks(); i.hasNext();) {
						LayeringNode link = (LayeringNode) i.next();
						// A link counts as a violation only when violations are shown, it has a
						// target, and the source does not allow it under the model's strict
						// setting.
						boolean violation = options.isShowViolations() && link.to != null
								&& !from.allowsDependencyOn(link.to, model.isStrict());
						// The solid stroke is set for each link, because drawing the overrides of
						// an earlier cell leaves a dashed one.
						g.setStroke(new BasicStroke(1f));
						draw(g, from, link.to, violation ? DiagramPainter.VIOLATION : DEPENDENCY);
					}
				}
				if (options.isShowOverrides()) {
					// Dashes of 4 pixels with gaps of 3.
					g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
							new float[] { 4f, 3f }, 0f));
					for (int o = 0; o < from.getOverrideCount(); o++)
						draw(g, from, from.getOverride(o).getTarget(), OVERRIDE);
				}
			}
			// Restores a solid stroke so the dashed one is not left on the shared graphics.
			g.setStroke(new BasicStroke(1f));
		}

		private void draw(Graphics2D g, Cell from, Cell to, Color color) {
			AbstractNodePlacer a = cellViews.get(from);
			AbstractNodePlacer b = to != null ? cellViews.get(to) : null;
			// Nothing is drawn when either end is not shown in this view.
			if (a == null || b == null) return;
			Rectangle ra = a.getBounds().getBounds();
			Rectangle rb = b.getBounds().getBounds();
			g.setColor(color);
			g.drawLine((int) ra.getCenterX(), (int) ra.getCenterY(), (int) rb.getCenterX(),
					(int) rb.getCenterY());
			// A 6 pixel dot at the target's centre marks the direction.
			g.fillOval((int) rb.getCenterX() - 3, (int) rb.getCenterY() - 3, 6, 6);
		}
	}
}
