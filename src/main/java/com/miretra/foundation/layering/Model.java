/*
 * Turns a PackageNode into an editable diagram with an undo history made of XML snapshots. An edit
 * is wrapped by prepareUpdate and fixUp. prepareUpdate takes a snapshot of the model; fixUp drops
 * empty rows, pushes that snapshot onto the undo list, clears redo and marks the model dirty.
 * flush and redo trade the current state for a snapshot from the other list and reload the rows
 * from it. loadRows and toElement read and write the grid attributes, and after building the rows
 * loadRows links overrides to their target cells by tag.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * A diagram of a {@link LayeringSystem}: a named grid of rows of cells. Edits applied through the
 * system are recorded so that they can be undone ({@link #flush()}) and redone ({@link #redo()}).
 * Laid over a model view, a diagram is an overlay: a package structure of layered elements.
 */
public class Model extends PackageNode {

	/** Name of the cell that collects the patterns of deleted cells. */
	public static final String NOTE_CELL_NAME = "Notes";

	/** Number of edits kept for undo. */
	private static final int HISTORY = 50;

	/**
	 * Kept alongside the superclass's own private system, so the model can return it and check it
	 * for editing support.
	 */
	protected final LayeringSystem system;
	/** Set by the system when an edit was applied to this model. */
	boolean modified = false;
	private boolean dirty = false;

	/** State taken by {@link #prepareUpdate()}, recorded for undo by {@link #fixUp()}. */
	private Element pending = null;
	/**
	 * Both lists hold Element snapshots, oldest first; undo and redo always take the newest from
	 * the end.
	 */
	private final LinkedList undoStates = new LinkedList();
	private final LinkedList redoStates = new LinkedList();

	public Model(LayeringSystem system) {
		super(system);
		this.system = system;
		// With a null system the title falls back to the fixed text "Diagram"; otherwise the
		// system names the model.
		this.title = system != null ? system.newModelName() : "Diagram";
	}

	@java.lang.Override
	public Model getModel() {
		return this;
	}

	@java.lang.Override
	public LayeringSystem getSystem() {
		return system;
	}

	/** Whether an edit was applied since the system last cleared its flags. */
	@java.lang.Override
	public boolean isModified() {
		return modified;
	}

	@java.lang.Override
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * The processor that runs commands on this diagram.
	 */
	public LayeringCommands getCommands() {
		return getCommandProcessor();
	}

	/**
	 * A diagram cannot be edited when it is locked or its system does not support editing.
	 */
	public boolean isReadOnly() {
		// A null system counts as read-only, so the system is never dereferenced when it is
		// absent.
		return isLocked() || system == null || !system.supportsEditing();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * The cells of the model's own grid (nested cells excluded).
	 */
	public List getContents() {
		return getCells(false);
	}

	/**
	 * The cell the user is working on: the first checked cell, nested cells included, or null.
	 */
	public Cell lookupCell() {
		for (Iterator i = getCells(true).iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			if (c.isChecked()) return c;
		}
		return null;
	}

	/**
	 * The cell that collects notes, made in a new bottom row when the model has none.
	 */
	public Cell getNoteCell() {
		// Only top-level cells are searched, so a Notes cell nested inside another cell is not
		// found and a second one is added at the top level.
		for (Iterator i = getCells(false).iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			if (NOTE_CELL_NAME.equals(c.getName())) return c;
		}
		// Reached only when no top-level cell has the name, so once the cell exists, later calls
		// return that same cell.
		Cell note = addCell();
		note.setName(NOTE_CELL_NAME);
		note.setAccessible(false);
		return note;
	}

	/*-------------------------------------------------------------------------------
	 * Update cycle and history
	 *------------------------------------------------------------------------------*/

	/**
	 * Takes the state of the model before an edit.
	 */
	public void prepareUpdate() {
		// A second call before fixUp replaces the earlier snapshot, so only the latest pre-edit
		// state is recorded.
		pending = saveState();
	}

	/**
	 * Completes an edit: rows left without cells are dropped, and the state taken before the edit
	 * is recorded for undo.
	 */
	public void fixUp() {
		// Runs even when prepareUpdate was not called. Every fixUp prunes empty rows and sets
		// dirty, but only a prepared edit adds an undo entry.
		removeEmptyRows(this);
		if (pending != null) {
			undoStates.addLast(pending);
			// Caps the history at HISTORY (50) entries by dropping the oldest, so the 51st push
			// removes the first one recorded.
			if (undoStates.size() > HISTORY) undoStates.removeFirst();
			// A new edit branches off from the undone states, so they can no longer be redone and
			// are discarded.
			redoStates.clear();
			pending = null;
		}
		dirty = true;
	}

	private static void removeEmptyRows(Grid g) {
		// Rows are walked from the last index down, so removing a row does not shift the rows
		// still to visit. Nested grids are pruned first, but an outer row that still holds cells
		// is kept even when those cells' own grids end up empty.
		for (int r = g.getRowCount() - 1; r >= 0; r--) {
			Row row = g.getRow(r);
			for (int c = 0; c < row.getCellCount(); c++)
				if (row.getCell(c).hasNestedModel()) removeEmptyRows(row.getCell(c).getNestedModel());
			if (row.getCellCount() == 0) g.removeRow(row);
		}
	}

	/**
	 * Re-reads the patterns of all cells.
	 */
	public void refresh() {
		for (Iterator i = getCells(true).iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			// Setting the pattern text to its own value makes the cell re-read it; cells without a
			// pattern are skipped.
			if (c.getPatternText() != null) c.setPatternText(c.getPatternText());
		}
	}

	/**
	 * The cells of this diagram, or the filters of their patterns when for filters (see
	 * {@link Grid#collectMatches(boolean, boolean, boolean)}).
	 */
	public Object getItems(boolean recursive, boolean respectDoNot, boolean forFilters) {
		return collectMatches(recursive, respectDoNot, forFilters);
	}

	public Object collectElements(boolean recursive, boolean respectDoNot, boolean forFilters) {
		return collectMatches(recursive, respectDoNot, forFilters);
	}

	public List getElements(boolean nested, boolean respectDoNot) {
		return collectCells(nested, respectDoNot);
	}

	/**
	 * The flagged cells of this diagram, nested ones included.
	 */
	public List getTaggedItems() {
		List res = new ArrayList();
		for (Iterator i = getCells(true).iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			if (c.isFlagged()) res.add(c);
		}
		return res;
	}

	/**
	 * Re-reads the pattern of the given cell, and of the cells nested in it when deep. Updating
	 * the properties marks the model as changed.
	 */
	public void refresh(Cell cell, boolean deep, boolean updateProperties) {
		List cells = new ArrayList();
		cells.add(cell);
		// Nested cells, at every level, are added only when the cell has children; otherwise only
		// the cell itself is refreshed.
		if (deep && cell.hasChildren()) cells.addAll(cell.getChildGrid().getCells(true));
		for (Iterator i = cells.iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			if (c.getPatternText() != null) c.setPatternText(c.getPatternText());
		}
		// Only the dirty flag changes; the refresh adds no undo entry.
		if (updateProperties) dirty = true;
	}

	/**
	 * Whether there are recorded edits to undo.
	 */
	public boolean hasPendingChanges() {
		return !undoStates.isEmpty();
	}

	@java.lang.Override
	public boolean canUndo() {
		return hasPendingChanges();
	}

	@java.lang.Override
	public boolean canRedo() {
		return !redoStates.isEmpty();
	}

	/**
	 * Undoes the last recorded edit.
	 */
	public void flush() {
		// With an empty history nothing happens. Otherwise the current state is pushed onto redo
		// first, so this undo can itself be reversed.
		if (undoStates.isEmpty()) return;
		redoStates.addLast(saveState());
		restoreState((Element) undoStates.removeLast());
	}

	/**
	 * Redoes the last undone edit.
	 */
	public void redo() {
		if (redoStates.isEmpty()) return;
		// Mirrors flush: the current state goes back onto the undo list before the redone snapshot
		// is loaded.
		undoStates.addLast(saveState());
		restoreState((Element) redoStates.removeLast());
	}

	private Element saveState() {
		return toElement(EXPORT_SAVE);
	}

	private void restoreState(Element state) {
		// super.clear() is used instead of this class's clear(), which would also wipe both
		// histories in the middle of an undo or redo swap.
		super.clear();
		loadRows(state);
	}

	@java.lang.Override
	public void clear() {
		super.clear();
		// Resets the history and any pending snapshot too, so a fixUp after clear records nothing.
		undoStates.clear();
		redoStates.clear();
		pending = null;
	}

	/*-------------------------------------------------------------------------------
	 * IO
	 *------------------------------------------------------------------------------*/

	/**
	 * Loads the attributes and rows of a <code>grid</code> element, then the overrides, which
	 * refer to cells by tag.
	 */
	@java.lang.Override
	protected void loadRows(Element source) {
		// A missing name keeps the current title. enforced is true unless the text is exactly
		// "false", while locked and strict are false unless it is exactly "true". description and
		// excludes are set from the attributes, null when they are absent.
		if (source.getAttributeValue("name") != null) setTitle(source.getAttributeValue("name"));
		setDescription(source.getAttributeValue("description"));
		setEnforced(!"false".equals(source.getAttributeValue("enforced")));
		setLocked("true".equals(source.getAttributeValue("locked")));
		setAdjacentLayersOnly("true".equals(source.getAttributeValue("strict")));
		setExcludePatterns(source.getAttributeValue("excludes"));
		Map byTag = new HashMap();
		List cellElements = new ArrayList();
		// Cells already present are counted so the new cells can be paired with their elements by
		// position: element i belongs to cell first + i. After restoreState's clear, first is 0.
		int first = getCells(true).size();
		super.loadRows(source);
		collectCellElements(source, cellElements);
		List cells = getCells(true);
		// Both loops stop at the shorter of the two lists, so surplus elements or cells are
		// ignored. For example, with first = 3 and two elements, cells 3 and 4 are paired.
		for (int i = 0; i < cellElements.size() && first + i < cells.size(); i++) {
			Element ce = (Element) cellElements.get(i);
			// All tags are gathered before any override is resolved, so an override may target a
			// cell that appears later in the document.
			if (ce.getAttributeValue("tag") != null) byTag.put(ce.getAttributeValue("tag"), cells.get(first + i));
		}
		for (int i = 0; i < cellElements.size() && first + i < cells.size(); i++) {
			Element ce = (Element) cellElements.get(i);
			Cell cell = (Cell) cells.get(first + i);
			for (Iterator o = ce.getChildren("override").iterator(); o.hasNext();) {
				Cell target = (Cell) byTag.get(((Element) o.next()).getAttributeValue("target"));
				// An override naming an unknown tag is skipped without notice.
				if (target != null) cell.addOverride(target);
			}
		}
	}

	/**
	 * Cell elements in the order {@link Grid#getCells(boolean)} lists the cells they make.
	 */
	private static void collectCellElements(Element grid, List out) {
		for (Iterator r = grid.getChildren("row").iterator(); r.hasNext();) {
			for (Iterator c = ((Element) r.next()).getChildren("cell").iterator(); c.hasNext();) {
				Element ce = (Element) c.next();
				out.add(ce);
				// A nested grid's cells are listed straight after their parent cell, depth first.
				// This order must match the one getCells(true) uses, or loadRows pairs elements
				// with the wrong cells.
				if (ce.getChild("grid") != null) collectCellElements(ce.getChild("grid"), out);
			}
		}
	}

	@java.lang.Override
	public Element toElement(int exportType) {
		Element result = super.toElement(exportType);
		// The name and enforced are always written, the name as an empty string when unset. locked
		// and strict are written only when true, which loadRows reads back as false when they are
		// absent.
		result.setAttribute("name", getName() != null ? getName() : "");
		if (getDescription() != null) result.setAttribute("description", getDescription());
		result.setAttribute("enforced", String.valueOf(isEnforced()));
		if (isLocked()) result.setAttribute("locked", "true");
		if (isAdjacentLayersOnly()) result.setAttribute("strict", "true");
		if (getExcludePatterns() != null) result.setAttribute("excludes", getExcludePatterns());
		return result;
	}
}
