/*
 * Keeps a list of runtime layerings copied from diagrams and checks model dependencies against
 * them. fillLayering copies a model's cell tree, then turns each cell override into a locked link
 * between the copies. checkDependency resolves a dependency in each layering, or only the selected
 * one, records it once if any layering breaks it, and counts uses of illegal cells; the weighted
 * sum of the violations is worked out lazily. Scheduled tasks wait until refresh runs them, after
 * which the given layering's resolved state is reset.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.CellBinding;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.layering.LayeringContainer;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.LayoutSettings;
import com.miretra.foundation.layering.Model;

/**
 * Holds runtime layerings: one for each diagram of a layering system. It makes their cells,
 * decides how links between cells are resolved, and checks model dependencies against them: a
 * dependency whose link runs against a layering is a violation.
 */
public class CellContainer extends RuntimeSettings implements LayeringContainer, LayeringManager {

	/**
	 * Null for containers made by subclasses; adopt needs it, since it reads the model at the same
	 * index.
	 */
	private final LayeringSystem source;
	/** Makes the layers and cells of the layerings. */
	private final LayeringRuntime system;
	private final boolean showHidden;
	/**
	 * Holds RuntimeLayering objects; for a container built from a system, index i matches
	 * source.getModel(i).
	 */
	private final List layerings = new ArrayList();
	private final List violations = new ArrayList();
	/**
	 * Counts dependencies, not links: one dependency using illegal cells in several layerings adds
	 * one.
	 */
	private int illegal = 0;
	/** The name of the first layering the last dependency found to break one broke. */
	private String violated = null;
	/**
	 * Weighted sum of the violations; -1 marks it stale, so getWeightedViolationCount recomputes
	 * it.
	 */
	private int weighted = -1;
	/**
	 * -1 checks every layering; any other value checks only the layering at that index.
	 */
	private int selected = -1;
	private WeightStrategy weightStrategy = null;
	/**
	 * Both reverse options start enabled.
	 */
	private boolean reverseResolution = true;
	private boolean reverseLinks = true;
	private Object hierarchy = null;
	private Long[] focusIds = null;
	private final List scheduled = new ArrayList();
	/** How the cells of made layerings are laid out; null for layerings copied from diagrams. */
	protected final LayoutSettings settings;

	/**
	 * Builds a layering for each diagram of the given system (none when it is null).
	 */
	public CellContainer(LayeringSystem source, boolean showHidden) {
		this(source, showHidden, null);
	}

	/**
	 * A container with no diagrams of its own, whose subclass makes its layerings under the given
	 * settings.
	 */
	protected CellContainer(LayoutSettings settings) {
		this(null, false, settings);
	}

	private CellContainer(LayeringSystem source, boolean showHidden, LayoutSettings settings) {
		this.settings = settings;
		this.source = source;
		this.showHidden = showHidden;
		// A source that is already a LayeringRuntime is reused as the maker of layers and cells;
		// otherwise a new one takes the source's separator, or '.' when there is no source.
		this.system = source instanceof LayeringRuntime ? (LayeringRuntime) source
				: new LayeringRuntime(source != null ? source.getSeparator() : '.', false);
		// Layerings are built in model order, which adopt relies on when it replaces the one at an
		// index.
		if (source != null)
			for (int i = 0; i < source.getModelCount(); i++)
				layerings.add(buildLayering(source.getModel(i)));
	}

	/**
	 * The system that makes the layers and cells of the layerings.
	 */
	@java.lang.Override
	public LayeringSystem getSystem() {
		return system;
	}

	public LayoutSettings getSettings() {
		return settings;
	}

	/**
	 * Makes a cell of a layer of one of the layerings.
	 */
	protected Cell newCellLayer(Layer layer) {
		return new LayoutCell(this, (RuntimeLayer) layer);
	}

	/**
	 * The system whose diagrams the layerings were built from.
	 */
	public LayeringSystem getSource() {
		return source;
	}

	/*-------------------------------------------------------------------------------
	 * Layerings
	 *------------------------------------------------------------------------------*/

	protected RuntimeLayering buildLayering(LayeringModel model) {
		return fillLayering(new RuntimeLayering(this), model);
	}

	/**
	 * A container of the diagrams of the given system whose layerings are laid out under the
	 * given settings.
	 */
	CellContainer(LayeringSystem source, LayoutSettings settings) {
		this(source, false, settings);
	}

	/**
	 * Copies the model's layers, cells and overrides into a layering of this container, and puts
	 * it in place of the layering built for the same model.
	 */
	void adopt(RuntimeLayering layering, int index) {
		// Needs a source and an index in range; the filled layering replaces the entry instead of
		// being added.
		layerings.set(index, fillLayering(layering, source.getModel(index)));
	}

	/**
	 * Copies the model's layers, cells and overrides into the given layering of this container
	 * and adds it to the layerings.
	 */
	void load(RuntimeLayering layering, LayeringModel model) {
		addLayering(fillLayering(layering, model));
	}

	private RuntimeLayering fillLayering(RuntimeLayering layering, LayeringModel model) {
		layering.setTitle(model.getName());
		layering.setDescription(model.getDescription());
		// Identity keys keep distinct cells apart even if they compare equal; the map links each
		// original cell to its copy for the override pass.
		Map copies = new IdentityHashMap();
		copyGrid(model, layering, copies);
		// Overrides are resolved in a second pass, after the whole tree is copied, because an
		// override may point at a cell copied later.
		for (Iterator i = copies.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			Cell original = (Cell) e.getKey();
			LayoutCell copy = (LayoutCell) e.getValue();
			for (int o = 0; o < original.getOverrideCount(); o++) {
				LayoutCell target = (LayoutCell) copies.get(original.getOverride(o).getTarget());
				// An override whose target is not among this model's copies is dropped.
				if (target == null) continue;
				copy.addOverride(target);
				LockableLink link = new LockableLink(copy, target);
				// Each override also becomes a locked link from the copy to the target's copy.
				link.setLocked(true);
				copy.addLink(link);
			}
		}
		return layering;
	}

	private static void copyGrid(Grid from, Grid to, Map copies) {
		for (int r = 0; r < from.getLayerCount(); r++) {
			Layer row = from.getLayer(r);
			Layer layer = to.addLayer();
			for (int c = 0; c < row.getCellCount(); c++) {
				Cell original = row.getCell(c);
				Cell copy = layer.addCell();
				copy.setName(original.getName());
				copy.setDescription(original.getDescription());
				if (original.getPatternText() != null) copy.setPatternText(original.getPatternText());
				// Unlike AddCellEdit.copyCell, this copy also carries the expanded, illegal,
				// accessible, visibility and excluded states.
				copy.setExpanded(original.isExpanded());
				copy.setIllegal(original.isIllegal());
				copy.setAccessible(original.isAccessible());
				copy.setVisibility(original.getVisibility());
				copy.setExcluded(original.isExcluded());
				copy.setColor(original.getColor());
				copy.setBinding(original.getBinding());
				// Recorded before recursing, so parents and nested cells both land in the map.
				copies.put(original, copy);
				if (original.hasNestedModel()) copyGrid(original.getNestedModel(), copy.createChildGrid(), copies);
			}
		}
	}

	public int getLayeringCount() {
		return layerings.size();
	}

	public RuntimeLayering getLayering(int i) {
		return (RuntimeLayering) layerings.get(i);
	}

	/**
	 * Adds a layering made by a subclass.
	 */
	protected void addLayering(RuntimeLayering layering) {
		layerings.add(layering);
	}

	protected void clearLayerings() {
		layerings.clear();
	}

	/**
	 * Forgets the dependencies found to break a layering or to use an illegal cell.
	 */
	protected void clearViolations() {
		// weighted goes stale with the list; violated and selected are left as they are.
		violations.clear();
		illegal = 0;
		weighted = -1;
	}

	/**
	 * The container acts as a layering container whose layers are the layerings; getLayer,
	 * getDiagram and get all return getLayering.
	 */
	@java.lang.Override
	public int getLayerCount() {
		return getLayeringCount();
	}

	@java.lang.Override
	public RuntimeLayering getLayer(int i) {
		return getLayering(i);
	}

	public int getDiagramCount() {
		return getLayeringCount();
	}

	public RuntimeLayering getDiagram(int i) {
		return getLayering(i);
	}

	public int size() {
		return getLayeringCount();
	}

	public RuntimeLayering get(int i) {
		return getLayering(i);
	}

	/**
	 * Restricts {@link #check(LSRDependency, Object)} to the layering at the given index; -1
	 * checks them all.
	 */
	public void select(int i) {
		// Also affects checkViolation, check and addDependency, which go through checkDependency;
		// violates ignores it.
		selected = i;
	}

	/**
	 * The cells of all layerings, nested ones included.
	 */
	public List<Cell> getAllCells() {
		List<Cell> res = new ArrayList<Cell>();
		for (int i = 0; i < getLayeringCount(); i++)
			res.addAll(getLayering(i).getCells(true, false));
		return res;
	}

	/**
	 * The top cell of the i-th layering (the first cell of its first layer that has one). A
	 * container without that layering or without cells in it (such as the empty placeholder
	 * container) gives a new cell of its own, not placed in any layer, so there is always a cell.
	 */
	public Cell getCell(int i) {
		// An out-of-range index falls through to the new unplaced cell instead of throwing.
		if (i >= 0 && i < getLayeringCount()) {
			RuntimeLayering layering = getLayering(i);
			// Takes cell 0 of the first non-empty layer; a layering whose layers are all empty
			// also falls through.
			for (int r = 0; r < layering.getLayerCount(); r++)
				if (layering.getLayer(r).getCellCount() > 0) return layering.getLayer(r).getCell(0);
		}
		return new LayoutCell(this, null);
	}

	/**
	 * The number of model items mapped to the cells of all layerings.
	 */
	public int getItemCount() {
		int n = 0;
		for (int i = 0; i < getLayeringCount(); i++)
			n += getLayering(i).totalItems();
		return n;
	}

	/**
	 * The number of levels of the layout: one for each layering.
	 */
	public int getLevelCount() {
		return getLayeringCount();
	}

	/**
	 * The given level of the layout: the layers of that layering, scored as the layering.
	 */
	public CellLevel getLevel(int i) {
		RuntimeLayering layering = getLayering(i);
		// A new CellLevel is made on each call, carrying the layering's cached score.
		return new CellLevel(layering, 0, layering.getCachedScore());
	}

	/**
	 * Everything the check counted: the items mapped to the cells and the dependencies found to
	 * break a layering.
	 */
	public int getTotalCount() {
		// Example: 10 mapped items and 3 violations give 13.
		return getItemCount() + getViolationCount();
	}

	/*-------------------------------------------------------------------------------
	 * Checks
	 *------------------------------------------------------------------------------*/

	/**
	 * When true, dependencies are not checked (the model is exempt from the check).
	 */
	public boolean isExempt() {
		return false;
	}

	/**
	 * When true, only the baseline is being checked: a dependency new against the baseline the
	 * model was merged with ({@link LSRDependency#isNew()}) is mapped but not counted as a
	 * violation.
	 */
	public boolean isBaselineMode() {
		return false;
	}

	public void setWeightStrategy(WeightStrategy strategy) {
		this.weightStrategy = strategy;
		this.weighted = -1;
	}

	/**
	 * Checks a dependency against every layering (or the selected one). Returns null when it
	 * keeps to them, else a message naming the first layering it breaks and the two cells. A
	 * dependency on a cell marked illegal breaks the layering too.
	 */
	public String checkDependency(LSRDependency dep, Object context) {
		// Always false here, so every dependency is checked unless a subclass overrides isExempt.
		if (isExempt()) return null;
		String message = null;
		boolean illegalUse = false;
		for (int i = 0; i < getLayeringCount(); i++) {
			// With a selection, other layerings are skipped entirely, so they neither set the
			// message nor count illegal use.
			if (selected >= 0 && i != selected) continue;
			RuntimeLayering layering = getLayering(i);
			LockableLink link = layering.resolveDependency(dep);
			// A layering that cannot resolve the dependency to a link has nothing to say about it.
			if (link == null) continue;
			// Illegal means the target cell or any cell enclosing it is marked illegal; a use from
			// a source cell that encloses the target is not counted.
			boolean usesIllegal = isIllegal(link.getTargetCell()) && !link.getSourceCell().encloses(link.getTargetCell());
			illegalUse |= usesIllegal;
			// Only the first breaking layering sets the message, violated and dep.violates; in
			// baseline mode a new dependency sets none of them, though its illegal use is still
			// counted.
			if (message == null && (usesIllegal || link.getViolationCount() > 0) && !(isBaselineMode() && dep.isNew())) {
				violated = layering.getName();
				message = "Violation in '" + layering.getName() + "': " + link.getSourceCell().getDisplayName()
						+ (usesIllegal ? " uses illegal " : " -> ") + link.getTargetCell().getDisplayName();
				dep.violates(link, null);
			}
		}
		if (illegalUse) illegal++;
		if (message != null) {
			// A dependency is recorded once even when it breaks several layerings, and the
			// weighted sum goes stale.
			violations.add(dep);
			weighted = -1;
		}
		return message;
	}

	private static boolean isIllegal(Cell c) {
		// Walks from the cell up through getParentCell until null; a null cell gives false.
		for (; c != null; c = c.getParentCell())
			if (c.isIllegal()) return true;
		return false;
	}

	/**
	 * Checks the dependency as {@link #checkDependency(LSRDependency, Object)} does, and gives the
	 * label of the first diagram it breaks (its layering's name), or null.
	 */
	public String checkViolation(LSRDependency dep, Object context) {
		// violated was set by that same call whenever it returned a message, so the name belongs
		// to this dependency.
		return checkDependency(dep, context) != null ? violated : null;
	}

	public String check(LSRDependency dep, Object context) {
		return checkDependency(dep, context);
	}

	public String addDependency(LSRDependency dep, Object context) {
		return checkDependency(dep, context);
	}

	/**
	 * Whether the dependency breaks the given layering; nothing is recorded.
	 */
	public boolean violates(LSRDependency dep, RuntimeLayering layering) {
		// Ignores the selection, exemption and baseline mode, and changes neither the counts nor
		// the dependency.
		LockableLink link = layering.resolveDependency(dep);
		return link != null && (link.getViolationCount() > 0
				|| (isIllegal(link.getTargetCell()) && !link.getSourceCell().encloses(link.getTargetCell())));
	}

	/**
	 * Weighs the violations found: each by the weight strategy (dependency and source), or by its
	 * own weight when there is no strategy.
	 */
	public void calculate() {
		int w = 0;
		for (int i = 0; i < violations.size(); i++) {
			LSRDependency dep = (LSRDependency) violations.get(i);
			// Example: a strategy giving dependency weight 2 and source weight 1 yields 9 for
			// three violations.
			w += weightStrategy != null
					? weightStrategy.getDependencyWeight(dep) + weightStrategy.getSourceWeight(dep.getSource())
					: dep.getWeight();
		}
		weighted = w;
	}

	/**
	 * The number of dependencies found to break a layering.
	 */
	public int getViolationCount() {
		return violations.size();
	}

	public int getWeightedViolationCount() {
		// Computed on the first request after any change that set it to -1, then reused.
		if (weighted < 0) calculate();
		return weighted;
	}

	/**
	 * The number of dependencies found on cells marked illegal.
	 */
	public int getIllegalCount() {
		return illegal;
	}

	public List getViolations() {
		return new ArrayList(violations);
	}

	@java.lang.Override
	public boolean allowsReverseResolution() {
		return reverseResolution;
	}

	public void setReverseResolution(boolean b) {
		this.reverseResolution = b;
	}

	@java.lang.Override
	public boolean supportsReverseLinks() {
		return reverseLinks;
	}

	public void setReverseLinks(boolean b) {
		this.reverseLinks = b;
	}

	@java.lang.Override
	public boolean showsHidden() {
		return showHidden;
	}

	/**
	 * Queues the task; queued tasks run, in order, on the next {@link #refresh(LayeringModel)}.
	 */
	@java.lang.Override
	public void schedule(Runnable task) {
		scheduled.add(task);
	}

	@java.lang.Override
	public Object getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(Object hierarchy) {
		this.hierarchy = hierarchy;
	}

	@java.lang.Override
	public Long[] getFocusIds() {
		return focusIds;
	}

	public void setFocusIds(Long[] ids) {
		this.focusIds = ids;
	}

	/**
	 * Runs the queued tasks, then drops what the given layering worked out so that its links are
	 * resolved again.
	 */
	public void refresh(LayeringModel model) {
		// The queue is copied and cleared before running, so a task that schedules another leaves
		// it for the next refresh.
		List tasks = new ArrayList(scheduled);
		scheduled.clear();
		for (int i = 0; i < tasks.size(); i++)
			((Runnable) tasks.get(i)).run();
		// Only a RuntimeLayering is reset; any other model just gets the queued tasks run.
		if (model instanceof RuntimeLayering) ((RuntimeLayering) model).resetAll();
	}

	/**
	 * Makes a cell, not yet placed in any layer, for the given model object; it is named by the
	 * labeler, or by the object itself when the labeler has no label for it.
	 */
	public LayoutCell createCell(HiViewObject object, Labeler labeler) {
		LayoutCell cell = new LayoutCell(this, null);
		// A null labeler or a null label falls back to String.valueOf, which gives "null" for a
		// null object.
		String label = labeler != null ? labeler.labelFor(object) : null;
		String path = String.valueOf(object);
		cell.setName(label != null ? label : path);
		// The binding keeps the object with both the path text and the label, which may be null.
		cell.setBinding(new CellBinding(object, path, label));
		cell.addObject(object);
		return cell;
	}
}
