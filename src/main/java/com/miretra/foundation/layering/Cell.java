/*
 * Models one box of a layering diagram: its layer, a unique id and tag, pattern text parsed into a
 * lazily made CellFilter that also holds the nested grid, plus associations, links both ways,
 * display flags, colours and measures. Nesting is never stored on the cell; the parent is found
 * through the cell's grid when that grid is a CellFilter. Dependency checks combine canSee
 * (visibility scopes up the parent chain), isLayeredAbove (layer indices in the innermost shared
 * grid) and overrides held by the cell or its ancestors. addLink and removeLink keep the target's
 * incoming list in step, and detach relies on that. load reads the cell element, and toElement and
 * toXml write two different forms of it.
 */
package com.miretra.foundation.layering;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A box of a layering diagram. It sits in a layer of a grid, maps model items to itself through
 * its pattern, may hold a nested grid of cells, and holds the associations (overrides) that let
 * it depend on cells it otherwise could not.
 */
public class Cell extends LayeringElement implements LayeredObject, LayerItem, LayeringContainer, LayeredNode {

	public static final int SHAPE_RECTANGLE = 0;
	public static final int SHAPE_ROUNDED = 1;

	public static final String VISIBILITY_PUBLIC = "public";
	public static final String VISIBILITY_PROTECTED = "protected";
	public static final String VISIBILITY_PRIVATE = "private";

	/**
	 * Shared by all cells and never reset; the constructor takes the next value under a lock on
	 * Cell.class, so two cells never get the same id.
	 */
	private static long nextId = 1;

	protected LayeringSystem system;
	protected Layer row;
	private final long id;
	private final String tag;

	protected String name = "";
	protected String description = null;
	protected String patternText = null;
	/** Pattern and nested grid of this cell, created on demand. */
	protected CellFilter content = null;
	/**
	 * Holds overrides and other Association kinds together; the override count and index methods
	 * filter this list by type.
	 */
	protected final List associations = new ArrayList();
	/** Outgoing links, created by the runtime. */
	protected final List links = new ArrayList();
	/** Incoming links, kept by the source cells' {@link #addLink}. */
	protected final List incoming = new ArrayList();

	protected boolean expanded = false;
	protected boolean checked = false;
	protected boolean accessible = true;
	protected boolean protectedCell = false;
	protected boolean discarded = false;
	protected boolean compound = false;
	protected boolean populated = false;
	protected boolean hidden = false;
	protected boolean flagged = false;
	protected boolean pinned = false;
	protected boolean forcedExpansion = false;
	protected boolean readOnly = false;
	protected boolean illegal = false;
	protected boolean drillEnabled = true;
	protected boolean outsideSpec = false;
	protected boolean excluded = false;
	/** Set when the cell changed since it was last shown; cleared by whoever applies the change. */
	protected boolean modified = false;
	/** Who may depend on this cell: "public" (anyone), "protected" or "private". */
	protected String visible = VISIBILITY_PUBLIC;
	protected Color background = null;
	protected Color baseColor = null;
	protected Color foreground = null;
	protected int shape = SHAPE_RECTANGLE;
	protected int baseShape = SHAPE_RECTANGLE;
	protected int size = 0;
	protected int violations = 0;
	protected int rank = 0;
	protected int weight = 0;
	protected double metric = 0;
	protected int extent = 0;
	protected String text = null;
	protected Object contentNode = null;
	protected NodeContent nodeContent = null;
	protected CellBinding binding = null;

	/**
	 * The row is typed Row here but stored as a Layer; getRow casts it back.
	 */
	public Cell(LayeringSystem system, Row row) {
		this.system = system;
		this.row = row;
		synchronized (Cell.class) {
			this.id = nextId++;
		}
		// Derived once from the id, so id 7 gives the tag "c7" for the life of the cell.
		this.tag = "c" + id;
	}

	/*-------------------------------------------------------------------------------
	 * Identity and place
	 *------------------------------------------------------------------------------*/

	public final long getId() {
		return id;
	}

	/**
	 * A tag unique among all cells, used to refer to the cell in XML (overrides).
	 */
	public final String getTag() {
		return tag;
	}

	public LayeringSystem getOwner() {
		return system;
	}

	public final Layer getLayer() {
		return row;
	}

	public final Layer getOwnerLayer() {
		return row;
	}

	public final Row getRow() {
		// Assumes the stored layer is a Row; setRow accepts any Layer, and for another kind this
		// cast throws ClassCastException.
		return (Row) row;
	}

	final void setRow(Layer row) {
		this.row = row;
	}

	public final Grid getGrid() {
		// Null while the cell has no layer, which makes getParentCell, getCommonGrid and the
		// container methods treat it as standing alone.
		return row != null ? row.getGrid() : null;
	}

	/**
	 * Position of this cell in its layer, or -1 when detached.
	 */
	public final int getPosition() {
		return row != null ? row.indexOfCell(this) : -1;
	}

	public final int getIndex() {
		return getPosition();
	}

	/**
	 * The cell whose nested grid holds this one, or null for a cell of the model's own grid.
	 */
	public final Cell getParentCell() {
		Grid g = getGrid();
		// Only a nested grid is a CellFilter that knows its owning cell; the model's own grid is
		// not, so its cells have no parent.
		return g instanceof CellFilter ? ((CellFilter) g).getCell() : null;
	}

	public final Cell getParent() {
		return getParentCell();
	}

	public final boolean hasParent() {
		return getParentCell() != null;
	}

	/** Whether the cell lies in a layer (a detached or new cell may not). */
	public final boolean hasLayer() {
		return row != null;
	}

	/*
	 * A cell holding nested cells is their container: it answers as the container of the diagram
	 * it lies in, or as a plain container (no reverse links, hidden cells left out, tasks run at
	 * once, no hierarchy) when its diagram has none.
	 */

	private LayeringContainer diagramContainer() {
		// Goes from layer to grid to model to container; a null at any step gives the plain
		// behaviour of the methods below.
		Grid g = getGrid();
		LayeringModel m = g != null ? g.getModel() : null;
		return m != null ? m.getContainer() : null;
	}

	public LayeringSystem getSystem() {
		return system;
	}

	public boolean allowsReverseResolution() {
		LayeringContainer c = diagramContainer();
		return c != null && c.allowsReverseResolution();
	}

	public boolean supportsReverseLinks() {
		LayeringContainer c = diagramContainer();
		return c != null && c.supportsReverseLinks();
	}

	public boolean showsHidden() {
		LayeringContainer c = diagramContainer();
		return c != null && c.showsHidden();
	}

	public void schedule(Runnable task) {
		LayeringContainer c = diagramContainer();
		// With no diagram container, the task runs at once on the caller's thread.
		if (c != null) c.schedule(task);
		else task.run();
	}

	public Object getHierarchy() {
		LayeringContainer c = diagramContainer();
		return c != null ? c.getHierarchy() : null;
	}

	/**
	 * A cell of the first layer of its grid.
	 */
	public boolean isTopLevel() {
		// Index 0 of the cell's own grid, which may be a nested grid, so cells inside another cell
		// can be top level too.
		return row != null && row.getIndex() == 0;
	}

	/**
	 * Whether this cell is, or holds at any depth, the given cell.
	 */
	public final boolean contains(Cell other) {
		// Walks up from the other cell, so a cell contains itself.
		for (Cell c = other; c != null; c = c.getParentCell())
			if (c == this) return true;
		return false;
	}

	/**
	 * Whether the given cell lies inside this one's nested grid (this cell itself excluded).
	 */
	public final boolean encloses(Cell other) {
		return other != null && other != this && contains(other);
	}

	/**
	 * The innermost grid holding both cells, or null when they belong to different models.
	 */
	public final Grid getCommonGrid(Cell other) {
		// Tries each ancestor of this cell, innermost first, against each ancestor of the other.
		// Example: this cell lies in grid G2 of cell X in grid G1 and the other lies in G1; this
		// cell against the other fails, X against the other matches, giving G1.
		for (Cell a = this; a != null; a = a.getParentCell())
			for (Cell b = other; b != null; b = b.getParentCell())
				if (a.getGrid() == b.getGrid()) return a.getGrid();
		return null;
	}

	/**
	 * The layering rule: whether this cell may depend on the target by their places alone. In the
	 * innermost grid holding both, the ancestor of this cell must sit in a layer above (lower
	 * index than) the target's ancestor; with <code>adjacentOnly</code> exactly one layer above.
	 * A cell and a cell it encloses (either way) may always depend on each other.
	 */
	public final boolean isLayeredAbove(Cell target, boolean adjacentOnly) {
		if (target == null) return false;
		// Containment is tested before layers, so a group and its nested cells may depend on each
		// other in either direction.
		if (this.contains(target) || target.contains(this)) return true;
		for (Cell a = this; a != null; a = a.getParentCell()) {
			for (Cell b = target; b != null; b = b.getParentCell()) {
				if (a.getGrid() == b.getGrid() && a.getLayer() != null && b.getLayer() != null) {
					// The first shared grid where both ancestors have a layer decides. Layers 1
					// and 3 give true, but false with adjacentOnly, because 1 is not 3 - 1. A
					// shared layer always gives false.
					int ia = a.getLayer().getIndex(), ib = b.getLayer().getIndex();
					return adjacentOnly ? ia == ib - 1 : ia < ib;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the target, and every cell holding it, is visible from this cell: a private cell
	 * only to the cells inside its parent cell, a protected one only to the cells inside its
	 * parent's parent. Cells at the top of the model are visible to all.
	 */
	public final boolean canSee(Cell target) {
		// Every cell from the target up to the top is checked, so a public cell inside a private
		// one is hidden as well.
		for (Cell c = target; c != null; c = c.getParentCell()) {
			Cell scope = null;
			// A protected cell with no parent cell, like any public cell or any unknown visibility
			// string, falls through to continue and sets no scope.
			if (VISIBILITY_PRIVATE.equals(c.visible)) scope = c.getParentCell();
			else if (VISIBILITY_PROTECTED.equals(c.visible) && c.getParentCell() != null) scope = c.getParentCell().getParentCell();
			else continue;
			// A null scope (a private top-level cell, or a protected cell whose parent is top
			// level) limits nothing; otherwise the scope must contain this cell, the scope cell
			// itself included.
			if (scope != null && !scope.contains(this)) return false;
		}
		return true;
	}

	/**
	 * Whether a dependency of this cell on the target keeps to the diagram: the layering allows
	 * it, or an override held by this cell or one of its ancestors to the target or one of the
	 * target's ancestors allows it.
	 */
	public final boolean allowsDependencyOn(Cell target, boolean adjacentOnly) {
		// Visibility is checked first, so no override can make a hidden target allowed.
		if (!canSee(target)) return false;
		if (isLayeredAbove(target, adjacentOnly)) return true;
		// Overrides of this cell and of every ancestor count; an override to a group covers every
		// cell nested in it, since contains is used.
		for (Cell a = this; a != null; a = a.getParentCell())
			for (int i = 0; i < a.getOverrideCount(); i++)
				if (a.getOverride(i).getTarget().contains(target)) return true;
		return false;
	}

	/**
	 * Detaches this cell from the model: its associations and links are dropped, and so are the
	 * associations other cells of its grids hold to it, nested cells included.
	 */
	public void detach() {
		// Only cells of the model reached through this cell's grid are scanned; a cell with no
		// grid or model only clears its own state.
		Grid g = getGrid();
		if (g != null && g.getModel() != null) {
			for (Iterator i = g.getModel().getCells(true).iterator(); i.hasNext();) {
				Cell c = (Cell) i.next();
				// Looks up again after each removal, so every association to this cell goes,
				// duplicates included.
				for (Association a = c.findAssociationTo(this); a != null; a = c.findAssociationTo(this))
					c.removeAssociation(a);
			}
		}
		associations.clear();
		// Drops outgoing links; removeLink also takes each one off its target's incoming list.
		resetLinks();
		// Goes backwards because each source's removeLink removes the link from this very list,
		// shrinking it.
		for (int i = incoming.size() - 1; i >= 0; i--) {
			LayeringNode l = (LayeringNode) incoming.get(i);
			if (l.from != null) l.from.removeLink(l);
		}
		// Nested cells are detached too, so links and associations to them do not outlive the
		// group.
		if (content != null) {
			for (Iterator i = content.getCells(true).iterator(); i.hasNext();)
				((Cell) i.next()).detach();
		}
	}

	public boolean isDetached() {
		// A cell whose row no longer lists it counts as detached, not only a cell with no row.
		return row == null || row.indexOfCell(this) < 0;
	}

	/**
	 * Clears the nested grid; called when the layer holding this cell is cleared.
	 */
	void clear() {
		if (content != null) content.clear();
	}

	/*-------------------------------------------------------------------------------
	 * Names and text
	 *------------------------------------------------------------------------------*/

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		// A blank or whitespace-only name falls back to the pattern text, and then to the empty
		// string.
		if (name != null && name.trim().length() > 0) return name;
		return patternText != null ? patternText : "";
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getText() {
		return text != null ? text : getDisplayName();
	}

	public void setText(String text) {
		this.text = text;
	}

	/*-------------------------------------------------------------------------------
	 * Pattern
	 *------------------------------------------------------------------------------*/

	private CellFilter content() {
		// Made on first use, so getters such as getChildGrid or getFilter allocate the content
		// when it does not exist yet.
		if (content == null) content = createContent();
		return content;
	}

	/**
	 * Makes the object holding the pattern and nested grid of this cell.
	 */
	protected CellFilter createContent() {
		// Lets the system supply its own pattern class; without a system a plain CellFilter is
		// used.
		return system != null ? system.createPattern(this) : new CellFilter(this);
	}

	/**
	 * The pattern of this cell, or null when it has none; its text is its toString.
	 */
	public CellFilter getPattern() {
		// Returns null for blank pattern text even when content already exists for a nested grid.
		return hasPattern() ? content() : null;
	}

	public boolean hasPattern() {
		// Whitespace-only text counts as no pattern, here and in toElement and toXml.
		return patternText != null && patternText.trim().length() > 0;
	}

	/**
	 * The pattern text of the cell, as shown in its properties.
	 */
	public String getPatterns() {
		return getPatternText();
	}

	public String getPatternText() {
		return patternText;
	}

	public void setPatternText(String text) {
		this.patternText = text;
		// Stores the raw text first, then parses it into the content; the content is made even
		// when the text is null.
		content().parse(text);
	}

	/**
	 * Takes the text of the given pattern; null clears the pattern.
	 */
	public void setPattern(CellFilter pattern) {
		setPatternText(pattern != null ? pattern.toString() : null);
	}

	/**
	 * True when a part of the pattern cannot be read as a filter.
	 */
	public boolean hasInvalidPattern() {
		return hasPattern() && content().isInvalid();
	}

	public int getFilterCount() {
		return hasPattern() ? content().getFilterCount() : 0;
	}

	public NodeFilter getFilter(int i) {
		// Has no pattern check; the index must be below getFilterCount, which is 0 when there is
		// no pattern.
		return content().getFilter(i);
	}

	/**
	 * The matchers of this cell are the filters of its pattern.
	 */
	public int getMatcherCount() {
		return getFilterCount();
	}

	public Matcher getMatcher(int i) {
		return new Matcher(getFilter(i));
	}

	/**
	 * The first matcher, or null when the cell has no pattern.
	 */
	public Matcher getMatcher() {
		return getMatcherCount() > 0 ? getMatcher(0) : null;
	}

	/*-------------------------------------------------------------------------------
	 * Nested grid
	 *------------------------------------------------------------------------------*/

	public boolean hasNestedModel() {
		// Content made for a pattern alone does not count; the grid needs at least one row.
		return content != null && content.getRowCount() > 0;
	}

	public CellFilter getNestedModel() {
		return hasNestedModel() ? content : null;
	}

	/**
	 * Makes sure the cell has a nested grid and returns it.
	 */
	public CellFilter createChildGrid() {
		// Marks the cell compound, so isGroup is true before any row is added.
		compound = true;
		return content();
	}

	public CellFilter getChildGrid() {
		return content();
	}

	public CellFilter getChildren() {
		return content();
	}

	public CellFilter getSubGrid() {
		return content();
	}

	public boolean hasSubGrid() {
		return hasNestedModel();
	}

	public boolean hasChildren() {
		// Counts direct cells only; getContentCount counts nested cells at every depth.
		return content != null && content.getCells(false).size() > 0;
	}

	public int getChildCount() {
		return content != null ? content.getCells(false).size() : 0;
	}

	public Cell getChild(int i) {
		// Throws NullPointerException while the content has not been made, so check getChildCount
		// first.
		return (Cell) content.getCells(false).get(i);
	}

	public void removeChildren() {
		if (content != null) {
			// Detaches every nested cell so that links and associations to them go, then empties
			// the grid.
			for (Iterator i = content.getCells(true).iterator(); i.hasNext();)
				((Cell) i.next()).detach();
			content.clear();
		}
	}

	/**
	 * The number of items the cell holds: here, its nested cells at any depth.
	 */
	public int getContentCount() {
		return hasChildren() ? getChildGrid().getCells(true).size() : 0;
	}

	/**
	 * Whether the cell's place in the structure is fixed: a protected or read-only cell takes no
	 * other cells.
	 */
	public boolean isFixed() {
		return isProtected() || isReadOnly();
	}

	/**
	 * The tooltip of the cell: its description, or else its name with its pattern when that
	 * differs.
	 */
	public String getTooltipText() {
		if (getDescription() != null && getDescription().trim().length() > 0) return getDescription();
		String pattern = getPatternText();
		// With name "Core" and pattern "x.*" the tooltip is "Core (x.*)"; with no name the display
		// name is the pattern itself, so the pattern is shown alone.
		if (pattern == null || pattern.trim().length() == 0 || pattern.equals(getDisplayName())) return getDisplayName();
		return getDisplayName() + " (" + pattern + ")";
	}

	/**
	 * Whether the cell holds anything: here, nested cells.
	 */
	public boolean hasContents() {
		return hasChildren();
	}

	public boolean isGroup() {
		return compound || hasNestedModel();
	}

	public boolean isComposite() {
		return hasChildren();
	}

	public void setCompound(boolean compound) {
		this.compound = compound;
	}

	/**
	 * Whether the cell holds other cells (the opposite of {@link #isLeaf()}).
	 */
	public boolean isContainer() {
		return !isLeaf();
	}

	protected boolean isLeaf() {
		return !hasChildren();
	}

	/*-------------------------------------------------------------------------------
	 * Associations (overrides)
	 *------------------------------------------------------------------------------*/

	public int getOverrideCount() {
		// A linear scan counting only the Override entries among all associations.
		int n = 0;
		for (int i = 0; i < associations.size(); i++)
			if (associations.get(i) instanceof Override) n++;
		return n;
	}

	public Override getOverride(int index) {
		int n = 0;
		// n counts overrides only, so for associations [A, O1, B, O2] index 1 returns O2; an index
		// past the last override reaches the throw.
		for (int i = 0; i < associations.size(); i++)
			if (associations.get(i) instanceof Override && n++ == index)
				return (Override) associations.get(i);
		throw new IndexOutOfBoundsException("Override " + index);
	}

	/**
	 * Adds an override letting this cell depend on the target.
	 */
	public Override addOverride(Cell target) {
		// Needs a system, since the override is made through it; no check stops a second override
		// to the same target.
		Override o = system.createOverride(this, target);
		associations.add(o);
		return o;
	}

	public void removeOverride(Override o) {
		associations.remove(o);
	}

	public void addAssociation(Association a) {
		associations.add(a);
	}

	public void removeAssociation(Association a) {
		associations.remove(a);
	}

	public int getAssociationCount() {
		return associations.size();
	}

	public Association getAssociation(int i) {
		return (Association) associations.get(i);
	}

	public Association findAssociationTo(Cell target) {
		for (int i = 0; i < associations.size(); i++) {
			Association a = (Association) associations.get(i);
			// Compares by identity and returns only the first match.
			if (a.getTarget() == target) return a;
		}
		return null;
	}

	/**
	 * Whether any other cell of the model holds an association to this one.
	 */
	public boolean isReferenced() {
		Grid g = getGrid();
		if (g == null) return false;
		// Scans every cell of the model at any depth.
		for (Iterator i = g.getModel().getCells(true).iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			if (c != this && c.findAssociationTo(this) != null) return true;
		}
		return false;
	}

	/*-------------------------------------------------------------------------------
	 * Links
	 *------------------------------------------------------------------------------*/

	public int getLinkCount() {
		return links.size();
	}

	public LayeringNode getLink(int i) {
		return (LayeringNode) links.get(i);
	}

	public Iterator outgoingLinks() {
		// Iterates a copy, so callers may add or remove links during the loop.
		return new ArrayList(links).iterator();
	}

	public Iterator linkIterator() {
		return outgoingLinks();
	}

	public List getIncomingLinks() {
		return new ArrayList(incoming);
	}

	/**
	 * The outgoing link to the given cell, or null.
	 */
	public LayeringNode getLinkTo(Cell target) {
		for (int i = 0; i < links.size(); i++)
			if (((LayeringNode) links.get(i)).to == target) return (LayeringNode) links.get(i);
		return null;
	}

	public void addLink(LayeringNode link) {
		// Keeps both ends in step and ignores repeats, so adding a link twice leaves one entry on
		// each side.
		if (!links.contains(link)) links.add(link);
		if (link.to != null && !link.to.incoming.contains(link)) link.to.incoming.add(link);
	}

	public void removeLink(LayeringNode link) {
		links.remove(link);
		if (link.to != null) link.to.incoming.remove(link);
	}

	/**
	 * The link to the given cell, made when there is none yet.
	 */
	public LayeringNode linkTo(Cell target) {
		LayeringNode l = getLinkTo(target);
		if (l == null) {
			l = new LayeringLink(this, target);
			addLink(l);
		}
		return l;
	}

	/**
	 * Drops every outgoing link.
	 */
	public void resetLinks() {
		// Goes backwards because removeLink shrinks the list.
		for (int i = links.size() - 1; i >= 0; i--)
			removeLink((LayeringNode) links.get(i));
	}

	/*-------------------------------------------------------------------------------
	 * State flags
	 *------------------------------------------------------------------------------*/

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isCollapsed() {
		return !expanded;
	}

	public void toggleExpansion() {
		expanded = !expanded;
	}

	/**
	 * Collapses this cell and every cell nested in it.
	 */
	public void collapse() {
		// Sets the field directly on every nested cell at any depth; forcedExpansion is left
		// untouched.
		expanded = false;
		if (content != null)
			for (Iterator i = content.getCells(true).iterator(); i.hasNext();)
				((Cell) i.next()).expanded = false;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isAccessible() {
		return accessible;
	}

	public void setAccessible(boolean accessible) {
		this.accessible = accessible;
	}

	/**
	 * A cell with neither pattern nor nested cells.
	 */
	public boolean isEmpty() {
		return !hasPattern() && !hasChildren();
	}

	public boolean isProtected() {
		return protectedCell;
	}

	public void setProtected(boolean p) {
		this.protectedCell = p;
	}

	public boolean isDiscarded() {
		return discarded;
	}

	public void setDiscarded(boolean discarded) {
		this.discarded = discarded;
	}

	public boolean isPopulated(boolean deep) {
		// An unpopulated cell is false at once; a populated cell with no content is true;
		// otherwise every nested cell at every depth must be populated.
		if (!deep || !populated || content == null) return populated;
		for (Iterator i = content.getCells(true).iterator(); i.hasNext();)
			if (!((Cell) i.next()).populated) return false;
		return true;
	}

	public boolean isPopulated() {
		return populated;
	}

	public void setPopulated(boolean populated) {
		this.populated = populated;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isVisible() {
		return !hidden;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isForcedExpansion() {
		return forcedExpansion;
	}

	public void setForcedExpansion(boolean forced) {
		this.forcedExpansion = forced;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isIllegal() {
		return illegal;
	}

	public void setIllegal(boolean illegal) {
		this.illegal = illegal;
	}

	/**
	 * Whether the items of this cell are left out of the checks.
	 */
	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public String getVisibility() {
		return visible;
	}

	public void setVisibility(String visible) {
		// Null becomes public; any other string is stored as given, and canSee treats anything but
		// private or protected as public.
		this.visible = visible != null ? visible : VISIBILITY_PUBLIC;
	}

	/**
	 * Whether the cell was taken out of the architecture specification.
	 */
	public boolean isOutsideSpec() {
		return outsideSpec;
	}

	public boolean isNotInSpec() {
		return outsideSpec;
	}

	public void setOutsideSpec(boolean outside) {
		this.outsideSpec = outside;
	}

	public boolean isDrillEnabled() {
		return drillEnabled;
	}

	public void setDrillEnabled(boolean drill) {
		this.drillEnabled = drill;
	}

	/**
	 * A cell is connected once it sits in a layer of a grid.
	 */
	public boolean isConnected() {
		return row != null && row.indexOfCell(this) >= 0;
	}

	/*-------------------------------------------------------------------------------
	 * Colour and shape
	 *------------------------------------------------------------------------------*/

	/**
	 * The colour the cell was given when loaded or created; a palette colour picked from the id
	 * when it has none.
	 */
	public Color getBaseColor() {
		// The index runs from 1 to 50: id 7 gives 8 and id 50 gives 1.
		return baseColor != null ? baseColor : ColorPalette.getColor((int) (id % 50) + 1);
	}

	public void setBaseColor(Color c) {
		this.baseColor = c;
	}

	public Color getColor() {
		return background != null ? background : getBaseColor();
	}

	public void setColor(Color background) {
		this.background = background;
	}

	public Color getBackground(boolean inherit) {
		// Walks up while no background is set; the outermost cell answers with getColor, so the
		// palette colour applies there.
		if (background == null && inherit && getParentCell() != null) return getParentCell().getBackground(true);
		return getColor();
	}

	public Color getForeground(boolean inherit) {
		if (foreground == null && inherit && getParentCell() != null) return getParentCell().getForeground(true);
		// Without a foreground anywhere up the chain, black is used.
		return foreground != null ? foreground : Color.black;
	}

	public void setForeground(Color c) {
		this.foreground = c;
	}

	public int getBaseShape() {
		return baseShape;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	/*-------------------------------------------------------------------------------
	 * Measures
	 *------------------------------------------------------------------------------*/

	/**
	 * Number of items mapped to this cell.
	 */
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Whether dependencies of the items of this cell break the layering.
	 */
	public boolean isInViolation() {
		return violations > 0;
	}

	public int getViolations() {
		return violations;
	}

	public void setViolations(int v) {
		this.violations = v;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public double getMetric() {
		return metric;
	}

	public void setMetric(double metric) {
		this.metric = metric;
	}

	/**
	 * The extent of this cell: its own value, or with <code>deep</code> the sum over its nested
	 * cells when that is larger.
	 */
	public int getExtent(boolean deep) {
		// Example: own extent 5 and children of deep extent 2 and 4 sum to 6, so 6 is returned;
		// with own extent 10 it would be 10.
		if (!deep || content == null) return extent;
		int sum = 0;
		// Direct children only, each recursing with deep, so every depth is summed once.
		for (Iterator i = content.getCells(false).iterator(); i.hasNext();)
			sum += ((Cell) i.next()).getExtent(true);
		return Math.max(extent, sum);
	}

	public void setExtent(int extent) {
		this.extent = extent;
	}

	/*-------------------------------------------------------------------------------
	 * Content and binding
	 *------------------------------------------------------------------------------*/

	/**
	 * What the cell shows: a node, an icon or an expander. Never null.
	 */
	public NodeContent getContent() {
		// Made on first call from the stored content node.
		if (nodeContent == null) nodeContent = new NodeContent(contentNode);
		return nodeContent;
	}

	public void setContent(NodeContent content) {
		this.nodeContent = content;
	}

	/**
	 * The expander text of this cell's content, or null.
	 */
	public String getExpander() {
		return nodeContent instanceof ExpanderContent ? ((ExpanderContent) nodeContent).getExpander() : null;
	}

	public CellBinding getBinding() {
		return binding;
	}

	/**
	 * Binds the cell to a model node under the given key; the node's label is the binding label.
	 */
	public void bind(String key, com.miretra.foundation.hiView.HiViewObject node) {
		// The label is the node's label, or the key itself when the node is null.
		setBinding(new CellBinding(node, key, node != null ? node.getLabel(false) : key));
	}

	public void setBinding(CellBinding binding) {
		this.binding = binding;
	}

	public CellBinding getHandle() {
		return binding;
	}

	/*-------------------------------------------------------------------------------
	 * Model item
	 *------------------------------------------------------------------------------*/

	/**
	 * The model item this cell stands for (its binding), or null for a logical cell.
	 */
	public CellBinding getItem() {
		return binding;
	}

	@java.lang.Override
	public CellBinding getLayerItem() {
		return binding;
	}

	public CellBinding getEntry() {
		return binding;
	}

	public CellBinding getModelRef() {
		return binding;
	}

	public CellBinding getNodeRef() {
		return binding;
	}

	/**
	 * The model node of this cell, or null for a logical cell.
	 */
	public com.miretra.foundation.dependency.ViewNode getNode() {
		return binding != null ? binding.getNode() : null;
	}

	/**
	 * Whether this cell's pattern takes the given item.
	 */
	public boolean matches(Object item) {
		return hasPattern() && getPattern().matches(item);
	}

	/**
	 * A logical cell stands for no single model item; it only groups the cells under it.
	 */
	public boolean isLogical() {
		// True both with no binding and with a binding whose node is null.
		return getNode() == null;
	}

	public void setLabel(String label) {
		setText(label);
	}

	/**
	 * The group of layers holding this cell's layer, or null.
	 */
	public LayerGroup2 getGroup() {
		return row != null ? row.getGroup() : null;
	}

	/**
	 * The cell holding this one, or null for a top-level cell.
	 */
	public Cell getContainer() {
		return getParentCell();
	}

	/**
	 * The cells directly inside this one.
	 */
	public List getCells() {
		// Without content this returns a fresh empty list, so adding to it changes nothing in the
		// cell.
		return content != null ? content.getCells(false) : new ArrayList();
	}

	public boolean hasGrid() {
		return hasSubGrid();
	}

	public boolean hasChildLayering() {
		return hasSubGrid();
	}

	public CellFilter getChildLayering() {
		return getNestedModel();
	}

	/*-------------------------------------------------------------------------------
	 * Kind of group
	 *------------------------------------------------------------------------------*/

	/**
	 * What kind of group the cell is: the icon it shows ("Tangle", "Orphan", "OrphanGroup"),
	 * "Cluster" for another group, and "" for a cell that is no group.
	 */
	public String getKind() {
		// The icon name takes precedence over group status; an empty icon content falls through to
		// "Cluster" or "".
		if (nodeContent instanceof IconContent && !nodeContent.isEmpty()) return ((IconContent) nodeContent).getIconName();
		return isGroup() ? "Cluster" : "";
	}

	public String getGroupType() {
		return getKind();
	}

	/**
	 * Whether some cell inside this one (at any depth when deep), or this one when self, is of
	 * the given kind.
	 */
	public boolean containsKind(boolean deep, String kind, boolean self) {
		// The kind is compared with equals, so pass a non-null kind; with deep false only direct
		// cells are checked.
		if (self && getKind().equals(kind)) return true;
		if (content == null) return false;
		for (Iterator i = content.getCells(deep).iterator(); i.hasNext();)
			if (((Cell) i.next()).getKind().equals(kind)) return true;
		return false;
	}

	public boolean containsGroupType(boolean deep, String kind, boolean self) {
		return containsKind(deep, kind, self);
	}

	/**
	 * A group is loose when some cell inside it (at any depth when deep) has no link to or from
	 * another cell inside it.
	 */
	public boolean isLoose(boolean deep) {
		if (content == null) return false;
		// With deep set, links to cells at any depth inside the group count as internal.
		List inside = content.getCells(deep);
		for (Iterator i = inside.iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			boolean linked = false;
			// A cell is linked if any outgoing link ends in the set or any incoming link starts in
			// it; with cells A, B and C and only A to B linked, C is unlinked, so the group is
			// loose.
			for (int l = 0; l < c.links.size() && !linked; l++)
				linked = inside.contains(((LayeringNode) c.links.get(l)).to);
			for (int l = 0; l < c.incoming.size() && !linked; l++)
				linked = inside.contains(((LayeringNode) c.incoming.get(l)).from);
			// One unlinked cell suffices; an empty set or no content gives false.
			if (!linked) return true;
		}
		return false;
	}

	public boolean isSplit(boolean deep) {
		return isLoose(deep);
	}

	/*-------------------------------------------------------------------------------
	 * Dependencies
	 *------------------------------------------------------------------------------*/

	public int getUsesCount() {
		return links.size();
	}

	/**
	 * The i-th outgoing dependency, weighted by the model dependencies under its link.
	 */
	public Dependency getUses(int i) {
		return dependencyOf((LayeringNode) links.get(i));
	}

	public int getUsedByCount() {
		return incoming.size();
	}

	public Dependency getUsedBy(int i) {
		return dependencyOf((LayeringNode) incoming.get(i));
	}

	private static Dependency dependencyOf(LayeringNode link) {
		// Only a LayeringLink carries a weighted dependency; any other link counts as weight 1.
		return link instanceof LayeringLink ? ((LayeringLink) link).getDependency() : new Dependency(link.from, link.to, 1);
	}

	/*-------------------------------------------------------------------------------
	 * Pending changes
	 *------------------------------------------------------------------------------*/

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Whether the expansion asked for (the forced expansion) differs from the one shown.
	 */
	public boolean hasExpansionChange() {
		// Compares the asked-for expansion with the shown one.
		return forcedExpansion != expanded;
	}

	/**
	 * Shows the expansion asked for.
	 */
	public void applyExpansion() {
		// Only copies the expansion; modified is left as it is.
		expanded = forcedExpansion;
	}

	/*-------------------------------------------------------------------------------
	 * IO
	 *------------------------------------------------------------------------------*/

	/**
	 * Reads this cell from a <code>cell</code> element; overrides are read later by the model
	 * once every tag is known.
	 */
	protected void load(Element e) {
		// Attributes that are absent keep their defaults: name "" and flags false; description may
		// be null.
		name = e.getAttributeValue("name", "");
		description = e.getAttributeValue("description");
		// The pattern is set only when present, so loading a cell without one makes no content.
		if (e.getAttributeValue("pattern") != null) setPatternText(e.getAttributeValue("pattern"));
		expanded = Boolean.parseBoolean(e.getAttributeValue("expanded", "false"));
		protectedCell = Boolean.parseBoolean(e.getAttributeValue("protected", "false"));
		// The attribute is inverted: "do-not" true makes the cell not accessible.
		accessible = !Boolean.parseBoolean(e.getAttributeValue("do-not", "false"));
		illegal = Boolean.parseBoolean(e.getAttributeValue("illegal", "false"));
		outsideSpec = Boolean.parseBoolean(e.getAttributeValue("outside-spec", "false"));
		excluded = Boolean.parseBoolean(e.getAttributeValue("excluded", "false"));
		setVisibility(e.getAttributeValue("visibility"));
		String bg = e.getAttributeValue("bgcolor");
		// Sets both colours, so getColor and getBaseColor agree after loading; an unreadable value
		// leaves both null, and getBaseColor then uses the palette.
		if (bg != null) baseColor = background = parseColor(bg);
		String fg = e.getAttributeValue("fgcolor");
		if (fg != null) foreground = parseColor(fg);
		Element grid = e.getChild("grid");
		// createChildGrid marks the cell compound before its rows are read.
		if (grid != null) createChildGrid().loadRows(grid);
	}

	private static Color parseColor(String s) {
		// Expects "r,g,b"; too few parts, non-numbers or values outside 0 to 255 all throw
		// RuntimeException and give null.
		String[] p = s.split(",");
		try {
			// Parts are trimmed, so "10, 20,30" gives red 10, green 20, blue 30.
			return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
		} catch (RuntimeException x) {
			return null;
		}
	}

	@java.lang.Override
	public Element toElement(int exportType) {
		Element e = new Element("cell");
		// Overrides in other cells' elements refer to this cell by its tag.
		e.setAttribute("tag", tag);
		e.setAttribute("name", name != null ? name : "");
		if (description != null) e.setAttribute("description", description);
		if (hasPattern()) e.setAttribute("pattern", patternText);
		// Only values differing from load's defaults are written, so loading this element gives
		// the same flags.
		if (expanded) e.setAttribute("expanded", "true");
		if (protectedCell) e.setAttribute("protected", "true");
		if (!accessible) e.setAttribute("do-not", "true");
		if (illegal) e.setAttribute("illegal", "true");
		if (outsideSpec) e.setAttribute("outside-spec", "true");
		if (excluded) e.setAttribute("excluded", "true");
		if (!VISIBILITY_PUBLIC.equals(visible)) e.setAttribute("visibility", visible);
		// A background set after loading wins over the base colour.
		Color c = background != null ? background : baseColor;
		if (c != null) e.setAttribute("bgcolor", c.getRed() + "," + c.getGreen() + "," + c.getBlue());
		if (foreground != null)
			e.setAttribute("fgcolor", foreground.getRed() + "," + foreground.getGreen() + "," + foreground.getBlue());
		// Associations come before the nested grid, as child elements of the cell.
		for (int i = 0; i < associations.size(); i++)
			e.getChildren().add(((Association) associations.get(i)).toElement(exportType));
		// Content without rows writes no grid element.
		if (hasNestedModel()) e.getChildren().add(content.toElement(exportType));
		return e;
	}

	/**
	 * A <code>cell</code> element of the layout (as opposed to the diagram export of
	 * {@link #toElement(int)}): name, pattern, expansion, visibility and colours, with the nested
	 * grid.
	 */
	public org.jdom2.Element toXml(int depth) {
		org.jdom2.Element e = new org.jdom2.Element("cell");
		e.setAttribute("name", name != null ? name : "");
		if (hasPattern()) e.setAttribute("pattern", patternText);
		// Unlike toElement, expansion and visibility are always written here, under the name
		// "vexpanded" for expansion, and the tag, flags and associations are left out.
		e.setAttribute("vexpanded", String.valueOf(expanded));
		e.setAttribute("visibility", visible);
		Color c = background != null ? background : baseColor;
		if (c != null) e.setAttribute("bgcolor", c.getRed() + "," + c.getGreen() + "," + c.getBlue());
		if (foreground != null)
			e.setAttribute("fgcolor", foreground.getRed() + "," + foreground.getGreen() + "," + foreground.getBlue());
		// The nested grid is written with the same depth argument as this cell.
		if (hasNestedModel()) e.addContent(content.toXml(depth));
		return e;
	}

	@java.lang.Override
	public String toString() {
		return getDisplayName();
	}
}
