package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.EdgeLink;
import com.miretra.foundation.hiView.ExportOptions;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewLink;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViolationReport;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.Matcher;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.json.stream.JsonGenerator;

/**
 * LayeringModel derivative for use in the Layering runtime.
 *
 * Also houses all the LSRDependency resolution logic in resolveDependency() and tallyDependencyViolations()
 */
public class RuntimeLayering extends LayeringModel implements LayeringNode, RuntimeDiagram {

    /**
     * Maps a looked-up object to its LayoutCell, or to MISSING when the search found none.
     */
    protected final HashMap<Object, Object> objectCache = new HashMap<>();
    @Deprecated
    protected Map<String, LayoutCell> nameIndex = null;
    protected Map<LayoutCell, LayoutCell> forwardNodes = new HashMap<>();
    protected Map<LayoutCell, LayoutCell> reverseNodes = new HashMap<>();
    /** Cache marker for objects known to have no cell. */
    protected static final Object MISSING = new Object();
    protected Map<Object, LayoutCell> lookupCache = new HashMap<>();

    protected RuntimeLayering(CellContainer cellContainer_) {
        super(cellContainer_);
    }

    /**
     * The runtime of the first diagram of a <code>grid-set</code> (JDOM 2), in a container of all
     * its diagrams laid out under the given settings (the language pack).
     */
    public RuntimeLayering(org.jdom2.Element diagrams, com.miretra.foundation.layering.LayoutSettings settings) {
        this(new CellContainer(new com.miretra.foundation.layering.LayeringSource(jdom1(diagrams), false), settings));
        CellContainer container = (CellContainer) getContainer();
        if (container.getLayeringCount() == 0)
            throw new IllegalArgumentException("No diagram in " + diagrams.getName());
        container.adopt(this, 0);
    }

    private static org.jdom.Element jdom1(org.jdom2.Element e) {
        try {
            String xml = new org.jdom2.output.XMLOutputter().outputString(e);
            return new org.jdom.input.SAXBuilder().build(new java.io.StringReader(xml)).getRootElement();
        } catch (Exception x) {
            throw new IllegalArgumentException("Unreadable grid set: " + x.getMessage(), x);
        }
    }

    /** The dependency graph of the model this layering is checked against. */
    private CollabGraph collabGraph;

    public void setCollabGraph(CollabGraph collabGraph) {
        this.collabGraph = collabGraph;
    }

    public CollabGraph getCollabGraph() {
        return collabGraph;
    }

    /**
     * Attaches the dependency graph of the model and resolves each of its dependencies onto the
     * cells of this layering, as the links the layering's measures read.
     */
    public void setGraph(com.miretra.foundation.graph.Graph graph) {
        setCollabGraph(graph);
        for (com.miretra.foundation.graph.Edge e : graph.getEdges())
            resolveDependency(new RuntimeDependency(e));
    }

    /**
     * Loads the first diagram of a <code>grid-set</code> (JDOM 2) into this layering, which holds
     * none yet: its layers, cells and overrides.
     */
    public void load(org.jdom2.Element diagrams) {
        com.miretra.foundation.layering.LayeringSource source = new com.miretra.foundation.layering.LayeringSource(jdom1(diagrams), false);
        if (source.getModelCount() == 0)
            throw new IllegalArgumentException("No diagram in " + diagrams.getName());
        ((CellContainer) getContainer()).load(this, source.getModel(0));
    }

    public final RuntimeLayer layerAt(int layer_) {
        // Every layer must be a RuntimeLayer for this cast.
        return (RuntimeLayer) super.getLayer(layer_);
    }

    public final int totalItems() {
        int items_sum = 0;
        for (int i = 0; i < layers.size(); i++) {
            items_sum += layerAt(i).countItems();
        }
        return items_sum;
    }

    public final int totalLinks() {
        int links_sum = 0;
        for (int i = 0; i < layers.size(); i++) {
            links_sum += layerAt(i).countLinks();
        }
        return links_sum;
    }

    private Number cachedScore = null;

    public final void clearCachedScore() {
        this.cachedScore = null;
    }

    public final Number getCachedScore() {
        return cachedScore;
    }

    public void updateScore(CollabGraph collabGraph) {
        // The score is computed once; later calls keep it until clearCachedScore. A null or
        // edgeless graph stores Integer 0 where a Double is otherwise stored, so read it as
        // Number.
        if (this.cachedScore == null) {
            if (collabGraph == null) {
                this.cachedScore = 0;
            } else {
                if (collabGraph.getEdges().size() <= (double) 0) {
                    this.cachedScore = 0;
                } else {
                    this.cachedScore = 1d - computeDispersion(collabGraph, this);
                }
            }
        }
    }

    /**
     * Iterates all the Cell descendants for a layering and calculates a value
     *
     * @param graph_   - the CollabGraph (unused)
     * @param layers_  - Layering
     * @return         - dispersion metric (double)
     */
    private double computeDispersion(CollabGraph graph_, RuntimeLayering layers_) {
        List cells = layers_.getCells(true, false);

        double cell_count_sqr2_sum = 0;
        double cell_count_sum = 0;

        for (Iterator i = cells.iterator(); i.hasNext(); ) {
            Cell cell = (Cell) i.next();

            int cell_size = cell.getSize();

            // Only cells over 60 or in violation add to the squared sum, but every cell adds to
            // the plain sum.
            if (cell_size > 60 || cell.isInViolation()) {
                cell_count_sqr2_sum += Math.pow(cell_size, 2);
            }

            cell_count_sum += cell_size;
        }
        if (cell_count_sqr2_sum > 0) {
            // The result is sqrt(sum of flagged squares) / sum of all sizes. Example: sizes 100,
            // 20 and 30 with only 100 flagged give 100 / 150 ≈ 0.667, so updateScore stores about
            // 0.333. With nothing flagged this stays 0 and the score is 1.
            cell_count_sqr2_sum = Math.pow(cell_count_sqr2_sum, 0.5) / cell_count_sum;
        }
        return cell_count_sqr2_sum;
    }

    @Deprecated
    private Number legacyScore = null;

    public final LockableLink resolveDependency(LSRDependency dep_) {
        LockableLink result = null;

        // 1. Make sure that the source Cell is found in the Layering, or bail
        LayoutCell source = this.lookupNode(dep_.getSource());
        // The dependency's source must map to a cell in this layering that is not excluded.
        if (source == null || source.isExcluded()) {
            return null; // wrong model
        }

        // 2. Same for target Cell
        LayoutCell target = this.lookupNode(dep_.getTarget());
        // A target mapping to the same cell as the source would be a self edge, so it is rejected.
        if (target == null || target == source || target.isExcluded()) {
            return null; // wrong model or type
        }

        // 3. Check whether this connection is even possible
        if (this.isStrict() && (source.encloses(target) || target.encloses(source))) {
            return null; // In incompatible parts of the model
        }

        // Create the dependency in the direction of the layering first
        result = findOrCreateDependency(source.getVisibleAncestors(), target.getVisibleAncestors(), false);

        // then, if allowed, in reverse
        if (result == null && getContainer().allowsReverseResolution()) {
            result = findOrCreateDependency(source.getVisibleAncestors(), target.getVisibleAncestors(), true);
        }

        if (result != null) {
            // The dependency is recorded on whichever link was found or created.
            result.addDependency(dep_);
        }
        return result;
    }

    public boolean isStrict() {
        return true;
    }

    /**
     * Tries to find a Layering edge between the sources and destinations and resolves directionality of the edge.
     *
     * MULTIPLE-VALUED
     * This function is called with a list of all the visible ancestors for source and target and takes into account all the permutations.
     *
     * UNIFICATION
     * This function will check if a directed link already exists between the source and dest, in either direction
     *
     * For both LockableLink and RuntimeGroup.
     *
     * @param f_source - from list
     * @param f_dest   - to list
     * @param reverse_ - boolean for reverse ordering...undirected default.
     * @return LockableLink - found or newly created link
     */
    private LockableLink findOrCreateDependency(LayoutCell[] f_source, LayoutCell[] f_dest, boolean reverse_) {

        // First, we init a top level node or triple
        LayoutCell sourceRoot = reverse_ ? reverseNodes.get(f_source[0]) : forwardNodes.get(f_source[0]);
        // Roots are cached per first ancestor in separate forward and reverse maps, which
        // clearCaches empties. Index 0 is read unguarded, so both ancestor arrays must be
        // non-empty.
        if (sourceRoot == null) {
            if (reverse_) {
                sourceRoot = f_source[0].getReverseRoot();
                reverseNodes.put(f_source[0], sourceRoot);
            } else {
                sourceRoot = f_source[0].getForwardRoot();
                forwardNodes.put(f_source[0], sourceRoot);
            }
        }
        LayoutCell destRoot = reverse_ ? reverseNodes.get(f_dest[0]) : forwardNodes.get(f_dest[0]);
        if (destRoot == null) {
            if (reverse_) {
                destRoot = f_dest[0].getReverseRoot();
                reverseNodes.put(f_dest[0], destRoot);
            } else {
                destRoot = f_dest[0].getForwardRoot();
                forwardNodes.put(f_dest[0], destRoot);
            }
        }

        // matched source and destination
        int[] match_idx = new int[]{-1, -1};
        // The resolution cache is keyed by the reverse roots of the first ancestors whatever
        // reverse_ is, so forward and reverse calls for the same pair share one cached answer.
        if (resolvePair(f_source, f_dest, match_idx, f_source[0].getReverseRoot(), f_dest[0].getReverseRoot())) {
            // The enclosure shortcut in resolvePair returns true without touching the indexes,
            // leaving them at -1, so such pairs fall through to the final return null.
            if (match_idx[0] > -1 && match_idx[1] > -1) {
                // found link
                LockableLink foundLink = null;
                if (this.isStrict()) {
                    foundLink = findExistingDependency(f_source, f_dest, reverse_);
                }
                // When the link runs with the layering, an unlocked existing link is reused only
                // if it joins exactly the first ancestors. An unlocked link elsewhere leads to a
                // forward create. No link, or a locked one, leads to a reverse create.
                if (foundLink != null && !foundLink.isLocked()) {
                    if (foundLink.from == f_source[0] && foundLink.to == f_dest[0]) {
                        return foundLink;
                    } else return createDependency(false, f_source[0], f_dest[0], sourceRoot, destRoot);
                } else {
                    return createDependency(true, f_source[0], f_dest[0], sourceRoot, destRoot);
                }
            }
        } else if (match_idx[0] > -1 && match_idx[1] > -1) {
            // found link
            LockableLink foundLink = null;
            if (this.isStrict()) {
                foundLink = findExistingDependency(f_source, f_dest, reverse_);
            }

            // Here the roles flip. A locked existing link joining exactly the first ancestors is
            // reused, a locked link elsewhere leads to a reverse create, and anything else leads
            // to a forward create.
            if (foundLink != null && foundLink.isLocked()) {
                if (foundLink.from == f_source[0] && foundLink.to == f_dest[0]) {
                    return foundLink;
                } else return createDependency(true, f_source[0], f_dest[0], sourceRoot, destRoot);
            } else {
                return createDependency(false, f_source[0], f_dest[0], sourceRoot, destRoot);
            }
        }
        return null;
    }

    /**
     * Finds the indexes in f_source and f_dest of the first pair of cells sharing a grid and decides from their layer
     * order whether a link between them runs with the layering. Results are cached per cell pair.
     *
     * @param f_source    - visible ancestors of the source cell
     * @param f_dest      - visible ancestors of the target cell
     * @param match_idx_  - receives the matched source and target indexes
     * @param best_source - source cell used as cache key
     * @param best_target - target cell used as cache key
     * @return true if the link runs with the layering.
     */
    private boolean resolvePair(LayoutCell[] f_source, LayoutCell[] f_dest, int[] match_idx_,
                                LayoutCell best_source, LayoutCell best_target) {


        int match_index_outer = 0; // source index
        int match_index_target = 0; // match target index

        // 1. Sanity Check on input
        if (best_source == null || best_target == null) {
            return false;
        }

        // 2. Check cache for target node
        LayoutCell.Resolution i = best_source.resolutionCache.get(best_target);
        if (i != null) {
            match_idx_[0] = i.sourceIndex; // best source index
            match_idx_[1] = i.targetIndex; // best target index
            return i.resolved;
        }

        // 3. Handle some special top level cases first so we can return quickly

        // a. the 'to' cell is a top level whose parent does not hold the 'from' cell
        if (best_target.isTopLevel()) {
            // This covers a top-level target whose parent is not the source's parent and does not
            // enclose the source. The answer is false with indexes 0,0, decided without scanning
            // the ancestors.
            if (best_target.getParentCell() != null && best_target.getParentCell() != best_source.getParentCell()) {
                if (!best_target.getParentCell().encloses(best_source)) {
                    match_idx_[0] = 0;
                    match_idx_[1] = 0;
                    best_source.resolutionCache.put(best_target, new LayoutCell.Resolution(false, match_idx_[0], match_idx_[1]));
                    return false;
                }
            }
        }
        // b. the 'to' cell is under a top level
        else {
            if (best_target.getParentCell() != null) {
                Cell i_parent = best_target.getParentCell();
                while (i_parent != null) {
                    if (i_parent.isTopLevel()) {
                        // Enclosure either way counts as running with the layering, but the
                        // indexes keep the caller's -1.
                        if (best_target.encloses(best_source) || best_source.encloses(best_target)) {
                            best_source.resolutionCache.put(best_target, new LayoutCell.Resolution(true, match_idx_[0], match_idx_[1]));
                            return true;
                        }
                        if (i_parent.getParentCell() != null) {
                            if (i_parent.getParentCell() != best_source.getParentCell()) {
                                if (!i_parent.getParentCell().encloses(best_source)) {
                                    match_idx_[0] = 0;
                                    match_idx_[1] = 0;
                                    best_source.resolutionCache.put(best_target, new LayoutCell.Resolution(false, match_idx_[0], match_idx_[1]));
                                    return false;
                                }
                            }
                        }
                        // Only the nearest top-level ancestor is examined; the walk ends there
                        // whether or not it decided.
                        break;
                    }
                    i_parent = i_parent.getParentCell();
                }
            }
        }

        // 4. Find the first pair of ancestors in the same grid and compare their layers
        for (match_index_outer = 0; match_index_outer < f_source.length; match_index_outer++) {
            for (match_index_target = 0; match_index_target < f_dest.length; match_index_target++) {
                // cannot be same element (self edge)
                if (f_source[match_index_outer] == f_dest[match_index_target]) break;

                // The first pair found in the same grid decides either way; later pairs are never
                // examined.
                if (f_source[match_index_outer].getOwnerLayer().getGrid() == f_dest[match_index_target].getOwnerLayer().getGrid()) {

                    // same grid
                    if ((adjacentLayersOnly && f_source[match_index_outer].getOwnerLayer().getIndex() == f_dest[match_index_target].getOwnerLayer().getIndex() - 1) ||
                            (!adjacentLayersOnly && f_source[match_index_outer].getOwnerLayer().getIndex() < f_dest[match_index_target].getOwnerLayer().getIndex())) {

                        match_idx_[0] = match_index_outer;
                        match_idx_[1] = match_index_target;

                        best_source.resolutionCache.put(best_target, new LayoutCell.Resolution(true, match_idx_[0], match_idx_[1]));
                        return true;
                    } else {

                        match_idx_[0] = match_index_outer;
                        match_idx_[1] = match_index_target;

                        best_source.resolutionCache.put(best_target, new LayoutCell.Resolution(false, match_idx_[0], match_idx_[1]));
                        return false;
                    }
                }
            }
        }
        // With no same-grid pair, false is cached together with whatever indexes the caller passed
        // in.
        best_source.resolutionCache.put(best_target, new LayoutCell.Resolution(false, match_idx_[0], match_idx_[1]));
        return false; // we've made no progress
    }

    /**
     * Determines existence of a LockableLink between source and dest.
     *
     * @param f_source - source Cell array as derived from original LSRDependency found in Package dependency map.
     * @param f_dest   - dest Cell array
     * @param reverse_ - when false, only links between connected cells count
     * @return Existing {@link LockableLink} between the two, or null if not found.
     */
    private LockableLink findExistingDependency(LayoutCell[] f_source, LayoutCell[] f_dest, boolean reverse_) {
        LockableLink link = null;
        for (int i = 0; i < f_source.length; i++) {
            for (int j = 0; j < f_dest.length; j++) {

                // can't be same element
                if (f_source[i] == f_dest[j]) break;

                link = (LockableLink) f_source[i].getLinkTo(f_dest[j]);
                if (link != null) {
                    if (!link.isSuppressed()) {
                        if (reverse_ || (link.from.isConnected() && link.to.isConnected())) {
                            return link;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolve top level node or triples.
     *
     * @param reverse_     - ordering
     * @param f_source     - from Cell
     * @param f_dest       - to Cell
     * @param sourceRoot - from Cell
     * @param destRoot - to Cell
     * @return the existing or created link, or null
     */
    private LockableLink createDependency(boolean reverse_, LayoutCell f_source, LayoutCell f_dest,
                                          LayoutCell sourceRoot, LayoutCell destRoot) {

        // Reverse requests fail outright when the container does not support reverse links, before
        // any existing link is looked at.
        if (reverse_ && !(getContainer().supportsReverseLinks())) {
            return null; // reverse links are not supported
        }

        // The link always joins the two cached roots passed in, not f_source and f_dest.
        if (canConnect(sourceRoot, destRoot)) {

            // Grab previous link
            LockableLink previousLink = (LockableLink) sourceRoot.getLinkTo(destRoot);
            if (reverse_) {

                /* If this is a LockableLink and it's locked, continue on, otherwise return null. */
                if (previousLink instanceof RuntimeGroup) {
                    return previousLink;

                } else if (previousLink instanceof LockableLink && previousLink.isLocked()) {
                    return previousLink;

                } else if (previousLink instanceof LockableLink) {
                    return null;

                } else if (previousLink == null) {
                    LockableLink newLink = new RuntimeGroup(sourceRoot, destRoot);
                    newLink.autoCreated = true;
                    sourceRoot.addLink(newLink);

                    return newLink;
                }
            } else {
                // A forward link replaces a reverse group between the same roots: the group is
                // detached and disposed, then a plain LockableLink takes its place.
                if (previousLink instanceof RuntimeGroup) {
                    // switch it
                    sourceRoot.removeLink(previousLink);
                    previousLink.dispose();
                    previousLink = null;
                }
                if (previousLink instanceof LockableLink) {
                    return previousLink;
                } else if (previousLink == null) {
                    LockableLink newLink = new LockableLink(sourceRoot, destRoot);
                    newLink.autoCreated = true;
                    sourceRoot.addLink(newLink);
                    return newLink;
                }
            }
        }
        return null;
    }

    protected final boolean canConnect(LayoutCell source_, LayoutCell target_) {

        // 1. Simplest checks first
        if (source_ == null || target_ == null) {
            return false;
        }
        if (source_ == target_) {
            return false;
        }

        // 1a. If we are not hiding dependencies then ensure that something is
        // visible before reporting it
        if (!getContainer().showsHidden()) {
            // When hidden dependencies are not shown, both ends must pass isVisible.
            if (!isVisible(source_)) return false;
            if (!isVisible(target_)) return false;
        }

        // 2. No edges between a cell and the cells it encloses
        if (this.isStrict()) {
            if (source_.encloses(target_)) return false;
            if (target_.encloses(source_)) return false;
        }

        // 3. Finally we can permit the connection between two cells
        return true;
    }

    private boolean isVisible(LayoutCell cell_) {
        // A cell backed by a CellMetaNode counts as hidden when it or the meta node's cell has
        // children. Cells without a handle, or with another node kind, are always visible.
        if (cell_.getHandle() != null && cell_.getHandle().getNode() instanceof CellMetaNode) {
            if (cell_.hasChildren()) {
                return false;
            }
            if (((CellMetaNode) cell_.getHandle().getNode()).getCell().hasChildren()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deep find for a {@link LayoutCell} given an ID.
     */
    public final LayoutCell findById(long id_) {
        return this.findByIdIn(this, id_);
    }

    private final LayoutCell findByIdIn(Grid input_, long id_) {
        for (int i = 0; i < input_.getLayerCount(); i++) {
            Layer input_layer = input_.getLayer(i);

            for (int j = 0; j < input_layer.getCellCount(); j++) {
                Cell cell = input_layer.getCell(j);
                if (cell.getId() == id_) {
                    return (LayoutCell) cell;
                } else if (cell.isGroup() && cell.hasChildren()) {
                    LayoutCell sub = this.findByIdIn(cell.getChildren(), id_);
                    if (sub != null) {
                        return sub;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Deep find for a {@link LayoutCell} by name.
     */
    public final LayoutCell findByName(String name_) {

        LayoutCell nameCell = null;
        // The name index is tried first. When it is null or misses, the whole tree is scanned.
        if (this.getNameIndex() != null) {
            nameCell = this.getNameIndex().get(name_);
        }
        if (nameCell == null) {
            return this.findByNameIn(this, name_);
        }
        return nameCell;
    }

    private final LayoutCell findByNameIn(Grid input_, String name_) {
        for (int i = 0; i < input_.getLayerCount(); i++) {
            Layer input_layer = input_.getLayer(i);

            for (int j = 0; j < input_layer.getCellCount(); j++) {
                Cell cell = input_layer.getCell(j);
                // The handle is compared to the name string through the handle's own equals.
                if (cell.getHandle() != null && cell.getHandle().equals(name_)) {
                    return (LayoutCell) cell;
                } else if (cell.hasChildren()) {
                    LayoutCell sub = this.findByNameIn(cell.getChildren(), name_);
                    if (sub != null) {
                        return sub;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Register a {@link LayoutCell} to this model given a {@link HiViewObject} object.
     *
     * @return Hooked LayoutCell
     */
    public LayoutCell registerNode(final HiViewObject object_, final Labeler labeler_, boolean noShow_) {
        LayoutCell result_cell = ((CellContainer) getContainer()).createCell(object_, labeler_);

        if (result_cell != null) {
            ConnectTask result_task = null;
            // The cell currently matching the object becomes the parent. With no match, the new
            // cell attaches to this layering itself.
            LayoutCell parent_cell = this.lookupNode(object_);
            if (parent_cell != null) {
                result_task = new ConnectTask(result_cell, parent_cell, null);
            } else {
                result_task = new ConnectTask(result_cell, this, null);
            }

            // A task with a conflict is dropped, but the new cell is still returned, unconnected.
            if (result_task != null && result_task.getConflict() == null) {
                // With noShow_ the cell is connected at once; otherwise the container schedules
                // the task.
                if (noShow_) {
                    result_task.execute();
                } else {
                    getContainer().schedule(result_task);
                }
            }
        }
        return result_cell;
    }

    /**
     * Deep lookup for a {@link LayoutCell} retrievable from passed in {@link HiViewObject}. The return value <em>may</em>
     * be null.
     *
     * @param object_ a model object
     * @return Cell representing the specified model object (or null)
     */
    public LayoutCell lookupNode(final Object object_) {

        LayoutCell result = null;

        // 1. Scan the layers
        Match m = new Match();
        // A matcher hit found in the root layering wins outright and bypasses both the name index
        // and objectCache.
        this.scanLayers(this.getRoot(), object_, m);
        if (m.edge != null) {
            return (LayoutCell) m.edge;
        }

        // 2. Check the name index
        if (this.getNameIndex() != null) {
            result = getNameIndex().get(object_.toString());
            // Name-index hits are ignored until the cell is connected, so a cell still waiting for
            // its ConnectTask is not returned.
            if (result != null && !result.isConnected()) {
                // haven't been finished by connect task yet
                result = null;
            }
        }
        if (result == null) {
            final Object r = objectCache.get(object_);
            // MISSING tells a known miss apart from an object never looked up. Both would
            // otherwise read as null.
            if (r == MISSING) {
                result = null; // Known missing
            } else if (r != null) {
                result = (LayoutCell) r; // Known present
            } else {
                // Not cached yet
                result = this.resolveNode(object_, true);
            }
        } else {
            // We got something here from the name index, => lets update the cache
            if (objectCache.get(object_) == null) {
                objectCache.put(object_, result);
                if (!result.hasObject(object_)) {
                    result.addObject(object_);
                }
            }
        }
        return result; // May be null
    }

    /**
     * Deep lookup for {@link Cell} in the root layering and then in this layering.
     *
     * @param do_store boolean indicating whether or not to store
     */
    public LayoutCell resolveNode(final Object object_, boolean do_store) {

        LayoutCell result = null;

        Match m = new Match();

        // 1. Look in the proper layering first
        this.scanLayers(this.getRoot(), object_, m);

        // 2. Then in the secondary layering
        this.scanLayers(this, object_, m);

        // 3. See what we got
        result = (LayoutCell) m.edge;

        if (do_store) {
            if (result != null) {
                objectCache.put(object_, result);
                if (!result.hasObject(object_)) {
                    result.addObject(object_);
                }

            } else {
                // Storing MISSING makes later lookupNode calls return null without rescanning
                // until clearCaches(true).
                objectCache.put(object_, MISSING);
            }
        }
        return result; // May be null
    }

    // === Lookup ================================
    private class Match {
        Cell edge;
        Matcher slot;

        boolean isPending() {
            // Holding a non-wildcard matcher ends all scanning; a wildcard match keeps the scan
            // going in search of a better one.
            return this.slot != null ? !this.slot.isWildcard() : false;
        }
    }


    private void scanLayers(Grid layers_, Object object_, Match m) {
        //
        // Now scan each layer looking for nodes
        for (int l = 0; l < layers_.getLayerCount() && !m.isPending(); l++) {
            Layer layer = layers_.getLayer(l);

            for (int i = 0; i < layer.getCellCount() && !m.isPending(); i++) {
                Cell node = layer.getCell(i);

                // 1. Handle the node proper
                this.scanNode(node, object_, m);


                // 2. Look at content if appropriate
                if (node.hasChildren() && (node.isGroup() || node.isComposite())) {
                    this.scanLayers(node.getChildren(), object_, m);
                }
            }
        }
    }

    private void scanNode(Cell node_, Object object_, Match m) {
        for (int i = 0; i < node_.getMatcherCount() && !m.isPending(); i++) {

            final Matcher meta = node_.getMatcher(i);
            // Only a strictly better matcher replaces the current one, so on a tie the earlier
            // cell in scan order keeps the match.
            if (meta.matches(object_) && (m.slot == null || meta.isBetterThan(m.slot))) {

                // Here we do an interim update which may be overriden along the way
                m.edge = node_;
                m.slot = meta;
            }
        }
    }

    // === Store ================================

    public Map<Object, Object> getObjectCache() {
        return objectCache;
    }

    /**
     * The cells that model nodes were bound to as the layering was built; the object store, so
     * that {@link #lookupNode(Object)} finds them.
     */
    public Map<Object, Object> getCellMap() {
        return objectCache;
    }

    /**
     * The nodes held in the cell map; removing one drops its entry.
     */
    public java.util.Set<Object> getNodeContext() {
        return objectCache.keySet();
    }

    /**
     * The layout settings of the container.
     */
    public com.miretra.foundation.layering.LayoutSettings getSettings() {
        return ((CellContainer) getContainer()).getSettings();
    }

    /**
     * The model nodes the cells are bound to, in cell order: with <code>nested_</code> those of
     * nested cells too, with <code>respectDoNot_</code> only of accessible cells, and with
     * <code>withItems_</code> followed by the items mapped to each cell.
     */
    public List<Object> collectNodes(boolean nested_, boolean respectDoNot_, boolean withItems_) {
        List<Object> res = new ArrayList<>();
        for (Object o : getCells(nested_, respectDoNot_)) {
            Cell c = (Cell) o;
            if (c.getBinding() != null && c.getBinding().getNode() != null && !res.contains(c.getBinding().getNode()))
                res.add(c.getBinding().getNode());
            if (withItems_ && c instanceof LayoutCell)
                for (Object item : ((LayoutCell) c).getNodes())
                    if (!res.contains(item)) res.add(item);
        }
        return res;
    }

    // === Index ================================

    /**
     * Use a name index to search by name.
     */
    @Deprecated
    protected Map<String, LayoutCell> getNameIndex() {
        return this.nameIndex;
    }

    // === Probe ======================================

    protected void resetAll() {
        this.clearCaches(true);
    }

    protected void clearCaches(boolean b_) {
        // b_ only decides whether objectCache and its MISSING markers survive; the other caches
        // are always dropped.
        if (b_) {
            objectCache.clear();
        }
        this.lookupCache.clear();
        // With the name index gone, findByName and lookupNode fall back to scanning.
        this.nameIndex = null;

        this.forwardNodes.clear();
        this.reverseNodes.clear();

        this.getRoot().getCells(true, false).forEach(c -> { if (c instanceof LayoutCell) ((LayoutCell) c).reset(); });

        for (int i = 0; i < layers.size(); i++) {
            this.layerAt(i).clearState();
        }
    }

    /**
     * Map by id of the cells linked to the focused cells, including their parent chains.
     */
    public Map<Long, Cell> getEdgeMap() {

        Map<Long, Cell> edges = new HashMap<Long, Cell>();

        // 1. Traverse Layered objects
        if (this.getLayerCount() > 0) {
            // The container must be a RuntimeSettings for this cast.
            Long[] focusIds = ((RuntimeSettings) getContainer()).getFocusIds();
            if (focusIds != null && focusIds.length > 0) {
                for (Long focusId : focusIds) {
                    LayoutCell lc = this.findById(focusId);
                    if (lc != null) {
                        collectEdges(edges, lc);
                        if (lc.hasChildren()) {
                            // Links of every descendant of a focused cell are collected too.
                            for (Cell cell : lc.getChildren().getCells(true, true)) {
                                collectEdges(edges, cell);
                            }
                        }
                    }
                }
            }
        }
        return edges;
    }

    /**
     * Puts the cell and the cells at the other end of its links, with their parent chains, into the map.
     *
     * @param result - Map of cells by id
     * @param cell   - Cell to report on
     */
    private void collectEdges(Map<Long, Cell> result, Cell cell) {


        putChain(result, cell);

        // Targets of outgoing links
        for (Iterator j = cell.outgoingLinks(); j.hasNext(); ) {
            LockableLink link = (LockableLink) j.next();
            putChain(result, link.getTargetCell());
        }

        // Sources of incoming links
        for (Iterator j = cell.getIncomingLinks().iterator(); j.hasNext(); ) {
            LockableLink link = (LockableLink) j.next();
            putChain(result, link.getSourceCell());
        }
    }

    private void putChain(Map<Long, Cell> result, Cell cell) {

        // Put value
        result.put(cell.getId(), cell);

        // Put all parents up nested chain
        while (cell.getParentCell() != null) {
            // Map.put returns the prior value. A parent already present means its chain was added
            // earlier, so climbing stops.
            if (result.put(cell.getParentCell().getId(), cell.getParentCell()) != null) {
                break;
            }
            cell = cell.getParentCell();
        }
    }

    /**
     * Write links JSON output: the visible links under "links" and the unsuppressed ones under "overrides".
     *
     * @param opts_            - ExportOptions
     * @param gen_             - JsonGenerator
     * @param useUIDs_         - boolean for using UIDs.
     * @param invisible_cells_ - Map of cells {id -> Cell} whose links are kept when filtering
     */
    public void writeLinksJson(ExportOptions opts_,
                               JsonGenerator gen_, boolean useUIDs_, Map<Long, Cell> invisible_cells_) {

        int realLinks = 0, groups = 0;
        Constants.pushBenchmark("edgesToJson STREAM");
        // With no layers neither array is written. The named arrays need the generator to be
        // inside an object.
        if (this.getLayerCount() > 0) {

            gen_.writeStartArray("links");
            List overrides = new ArrayList();
            if (opts_.includeEdges()) {
                boolean doFiltering = false;
                // invisible_cells_ must be non-null. Filtering applies when it has entries or UIDs
                // are off, and then a link is kept only if both end ids are in it. An empty map
                // with UIDs off therefore keeps no links.
                if (invisible_cells_.size() > 0 || !useUIDs_) {
                    doFiltering = true; // need to filter
                }
                List edges = new ArrayList();
                for (Iterator i = this.getCells(true, true).iterator(); i.hasNext(); ) {
                    Cell cell = (Cell) i.next();
                    for (Iterator j = cell.outgoingLinks(); j.hasNext(); ) {
                        LockableLink link = (LockableLink) j.next();
                        if (link.getSourceCell().isConnected() && link.getTargetCell().isConnected()) {

                            // Overrides collect every connected, unsuppressed link, before
                            // filtering and regardless of the edge limit.
                            if (!link.isSuppressed()) {
                                overrides.add(link);
                            }
                            if (doFiltering &&
                                    (invisible_cells_.get(link.getSourceCell().getId()) == null || invisible_cells_.get(link.getTargetCell().getId()) == null)) {
                                // skip this edge
                            } else {
                                edges.add(link);
                            }
                        }
                    }
                }

                int edges_limit = opts_.getEdgeLimit();

                // The limit is exclusive and -1 means none. With a limit of 500, 499 edges are
                // sent but 500 send nothing, leaving "links" empty while "overrides" is still
                // written.
                if (edges.size() < edges_limit || edges_limit == -1) {

                    Iterator i = edges.iterator();
                    while (i.hasNext()) {
                        final LockableLink link = (LockableLink) i.next();
                        gen_.writeStartObject();
                        link.writeJson(gen_, opts_, false); // has its own generator
                        if (link.getViolationCount() > 0) {
                            // flag if this is a "violation" link
                            // doing a quick check on the type (no exception)
                            final HiViewObject left = HiViewResolver.resolve(link.getSourceCell());
                            final HiViewObject right = HiViewResolver.resolve(link.getTargetCell());
                            if (left != null && right != null) {
                                final HiViewLink inFlight = new HiViewLink(left, right);
                                if (inFlight != null) {
                                    final HiViewLink reversed = inFlight.reduce();
                                    if (reversed != null) {
                                        // "violation" true is written only when both reduced ends
                                        // are CellMetaNodes. A link with violations that fails
                                        // this check gets no "violation" field at all.
                                        if (reversed.getEnd((byte) 0) instanceof CellMetaNode &&
                                                reversed.getEnd((byte) 1) instanceof CellMetaNode)
                                            gen_.write("violation", true);
                                    }
                                }
                            }
                        } else {
                            gen_.write("violation", false);
                        }
                        realLinks++;
                        gen_.writeEnd();
                    }
                } else {
                    HeadwayLogger.warning("NOTE: Too many edges to display ... not sending any: " + edges.size());
                }
            }

            // Send through used links as overrides
            gen_.writeEnd();
            gen_.writeStartArray("overrides");
            for (Object override : overrides) {
                LockableLink link = (LockableLink) override;
                gen_.writeStartObject();
                link.writeJson(gen_, opts_, true); // has its own generator
                groups++;
                gen_.writeEnd();
            }
            gen_.writeEnd();
        }
        HeadwayLogger.warning("NOTE: returning edges:" + realLinks + ", overrides:" + groups);
        Constants.popBenchmark("edgesToJson STREAM");
    }

    /**
     * Traverses the runtime layer to assemble violation statistics for cells whose size exceeds 60. Any of the maps
     * may be null, in which case it is skipped.
     * <p>
     * If a non-null GridLoad map is passed in, it will be populated from all discovered grid objects, so callers should
     * bear this in mind.
     *
     * @param context_  the hiView context that can interrogate the HiView model
     * @param map_      the nominal violations details map that goes back to the client
     * @param gridMap_  partitioned by Grid instance
     * @param cellMap_  partitioned by Cell
     */
    public void tallyViolations(HiViewContext context_,
                                Map<HiViewObject, ViolationReport.Entry> map_,
                                Map<Grid, GridLoad> gridMap_,
                                Map<Cell, CellLoad> cellMap_) {

        for (Cell cell : this.getCells(true, false)) {
            // Same 60 threshold as computeDispersion, but cells in violation under it are not
            // counted here.
            if (cell.getSize() > 60) {

                // this cell is too large

                // 1. Create mapping by cell for each cell in violation
                if (cellMap_ != null) {
                    final CellLoad load = cellMap_.get(cell);
                    if (load != null) {
                        // add to existing
                        load.size += cell.getSize();

                    } else {
                        // new partition
                        cellMap_.put(cell, new CellLoad(cell, cell.getSize()));
                    }
                }


                // 2. Create a mapping by grid
                if (gridMap_ != null) {
                    Grid grid = cell.getOwnerLayer().getGrid();
                    final GridLoad load = gridMap_.get(grid);
                    if (load != null) {
                        // add to existing
                        load.total += cell.getSize();
                    } else {
                        // new partition
                        gridMap_.put(grid, new GridLoad(grid, cell.getSize()));
                    }
                }

                // 3. Create a mapping for the HiView
                if (map_ != null) {

                    // Cells without a handle, or whose path does not resolve, add nothing to map_.
                    if (cell.getHandle() != null) {
                        HiViewObject parent_ = context_.lookupPath(cell.getHandle().getPath());

                        if (parent_ != null) {
                            // walk up if needed and find a named item
                            HiViewObject found = findNamedAncestor(parent_);
                            ViolationReport.Entry v = map_.get(found);
                            if (v != null) {
                                v.count += cell.getSize();
                            } else {
                                v = new ViolationReport.Entry(found, cell.getSize());
                                map_.put(found, v);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runtime static method without side-effects
     *
     * @return List of {@link LSRDependency}, may be empty
     */
    public final List<LSRDependency> getAllDependencies() {
        // Each call builds a new list, so adding or removing entries does not change the layers.
        List<LSRDependency> tmp = new ArrayList<LSRDependency>();
        for (int i = 0; i < layers.size(); i++) {
            tmp.addAll(layerAt(i).getDependencies());
        }
        return tmp;
    }

    /**
     * Gets all the dependency links for this layering.
     *
     * @param context_ HiViewContext required to transform a {@link LSRDependency}.
     * @return List of {@link HiViewLink.Summary}
     */
    public final List<HiViewLink.Summary> getDependencyViews(HiViewContext context_) {
        List<HiViewLink.Summary> tmp = new ArrayList<HiViewLink.Summary>();
        for (int i = 0; i < layers.size(); i++) {
            final List<LSRDependency> layerDeps = new ArrayList<LSRDependency>();
            layerDeps.addAll(layerAt(i).getDependencies());
            for (final LSRDependency cell : layerDeps) {
                Edge e = cell.getEdge();

                final HiViewObject viewTarget1 = HiViewResolver.resolve(e.fromNode);
                final HiViewObject viewTarget2 = HiViewResolver.resolve(e.toNode);

                if (viewTarget1 == null || viewTarget2 == null) {
                    continue;
                }

                // Both ends are looked up again in the context by uid, so the summary holds the
                // context's own objects.
                final HiViewObject left = context_.lookup(viewTarget1.getUid(), true);
                final HiViewObject right = context_.lookup(viewTarget2.getUid(), true);

                final HiViewLink.Summary inFlight = new HiViewLink.Summary(left, right);
                inFlight.isNew = cell.isNew();
                inFlight.strength = e.getStrength();
                tmp.add(inFlight);
            }
        }
        return tmp;
    }

    /**
     * Similar to tallyViolations() except this method iterates over Layering
     * LSR dependency links. Every single {@link LSRDependency} found
     * is added to a tally map.
     *
     * @param context_   - HiViewContext to grab source and destination nav objects to transform.
     * @param map_       - {@link ViolationReport.Entry} tally map
     * @param gridMap_   - {@link GridLoad} tally map
     */
    public void tallyDependencyViolations(HiViewContext context_, Map<HiViewObject, ViolationReport.Entry> map_,
                                          Map<String, GridLoad> gridMap_) {

        for (LSRDependency dep : this.getAllDependencies()) {
        	// An exception skips only the rest of this dependency; a grid tally already added for
        	// it stays.
        	try {
        		// grid load
        		if (gridMap_ != null) {
        			final LayoutCell source = this.lookupNode(dep.getSource());
        			final LayoutCell target = this.lookupNode(dep.getTarget());
        			if (source != null && target != null) {
        				// The GridLoad is built first only to obtain its key, and is stored only
        				// when the key is new. Both loops add into the same maps, so a grid total
        				// can mix dependency weights and cell sizes.
        				GridLoad tgl = new GridLoad(source.getCommonGrid(target), dep.getWeight());
        				
        				GridLoad ggl = gridMap_.get(tgl.getKey());
        				if (ggl != null) {
        					ggl.total += dep.getWeight(); // bump old
        				} else {
        					gridMap_.put(tgl.getKey(), tgl); // insert new
        				}
        			}
        		}
        		// HiView tally for this dependency
        		if (map_ != null) {
        			Edge e = dep.getEdge();

        			final HiViewObject viewTarget1 = HiViewResolver.resolve(e.fromNode);
        			final HiViewObject viewTarget2 = HiViewResolver.resolve(e.toNode);

        			final HiViewObject left = context_.lookup(viewTarget1.getUid(), true);
        			final HiViewObject right = context_.lookup(viewTarget2.getUid(), true);

        			final HiViewLink expected = new EdgeLink(left, right, e);
        			final HiViewLink actual = expected.reduce();
        			if (actual != null && actual.getEnd((byte) 0) != null) {

        				// walk up from the first end's parent if it has one, else from the end itself
        				HiViewObject found = null;
        				// The walk starts from the first end's parent when it has one.
        				if (actual.getEnd((byte) 0).getParent() != null) {
        					found = findNamedAncestor(actual.getEnd((byte) 0).getParent());

        				} else {
        					found = findNamedAncestor(actual.getEnd((byte) 0));
        				}

        				ViolationReport.Entry v = map_.get(found);
        				if (v != null) {
        					v.count += dep.getWeight(); // bump
        				} else {
        					v = new ViolationReport.Entry(found, dep.getWeight());
        					map_.put(found, v); // new tally
        				}
        			}
        		}
        	} catch (Exception ex) {
        		HeadwayLogger.warning("    Missed violation is: "  + dep.getNavigatableSourceName() + " to " + dep.getNavigatableTargetName());
        	}
        }

        // and now same thing for all the direct containment links

        for (Cell cell : this.getCells(true, false)) {
            // This pass selects cells by isInViolation, not by the size threshold.
            if (cell.isInViolation()) {

                // 1. Create a mapping by grid
                if (gridMap_ != null) {
                    Grid grid = cell.getOwnerLayer().getGrid();
                    
                    final GridLoad tgl = new GridLoad(grid, cell.getSize());
                    
                    final GridLoad gl = gridMap_.get(tgl.getKey());
                    
                    if (gl != null) {
                        // add to existing
                        gl.total += cell.getSize();
                    } else {
                        // new partition
                        gridMap_.put(tgl.getKey(), tgl);
                    }
                }

                // 2. Create a mapping for the HiView
                if (map_ != null) {
                    if (cell.getHandle() != null) {

                        HiViewObject parent_ = context_.lookupPath(cell.getHandle().getPath());

                        // A path miss falls back to a lookup by the cell's id.
                        if (parent_ == null) {
                            // try the lookup by id
                            parent_ = context_.lookup(cell.getId(), false);
                        }

                        if (parent_ != null) {
                            // Steps up one level before the named-ancestor search, as the
                            // dependency pass does.
                            if (parent_.getParent() != null) {
                                parent_ = parent_.getParent();
                            }
                            
                            HiViewObject found = findNamedAncestor(parent_);

                            ViolationReport.Entry v = map_.get(found);
                            if (v != null) {
                                v.count += cell.getSize();
                            } else {
                                v = new ViolationReport.Entry(found, cell.getSize());
                                map_.put(found, v);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks up from mySource_ while the objects are {@link CellMetaNode}s, stopping at one whose cell has a
     * non-blank name. Returns the object reached, or mySource_ if the walk ran off the top.
     *
     * @param mySource_ - entry point to walk up.
     * @return {@link HiViewObject}
     */
    public HiViewObject findNamedAncestor(HiViewObject mySource_) {
        HiViewObject lookup;
        // The walk stops at a CellMetaNode whose cell has a non-blank name, or at the first object
        // that is not a CellMetaNode.
        for (lookup = mySource_; lookup instanceof CellMetaNode; lookup = lookup.getParent()) {
            CellMetaNode lnode = (CellMetaNode) lookup;
            if (lnode.getCell() != null &&
                    lnode.getCell().getName() != null &&
                    !lnode.getCell().getName().trim().equals("")) break;
        }
        // Only a walk that ran off the top (null) returns mySource_. Example: an unnamed
        // CellMetaNode whose parent is a plain HiViewObject yields that parent.
        if (lookup != null) return lookup;
        return mySource_; // we didn't find any named
    }

    /**
     * How many levels of grids the layering has: 1 for a flat one, one more for each level of
     * nested cells below.
     */
    public int getDepth() {
        return depthOf(this);
    }

    private static int depthOf(Grid grid) {
        int below = 0;
        for (Iterator i = grid.getCells(false).iterator(); i.hasNext();) {
            Cell cell = (Cell) i.next();
            if (cell.hasNestedModel()) below = Math.max(below, depthOf(cell.getNestedModel()));
        }
        return below + 1;
    }

    /**
     * The layering as a <code>grid</code> element (see {@link Grid#toXml(int)}), the form a
     * structure map is built from.
     */
    public org.jdom2.Element getElement(int depth) {
        return toXml(depth);
    }

    // === Figures shown per diagram ================================

    /**
     * A layering is modified while any of its cells holds a change not yet applied.
     */
    public boolean isModified() {
        for (Iterator i = listCells(true).iterator(); i.hasNext();) {
            if (((Cell) i.next()).isModified()) return true;
        }
        return false;
    }

    /**
     * The model dependencies that break this layering, each counted once.
     */
    private List<LSRDependency> violatingDependencies() {
        List<LSRDependency> res = new ArrayList<LSRDependency>();
        for (Iterator i = listCells(true).iterator(); i.hasNext();) {
            for (Iterator l = ((Cell) i.next()).outgoingLinks(); l.hasNext();) {
                Object link = l.next();
                if (link instanceof LockableLink && ((LockableLink) link).getViolationCount() > 0) {
                    for (Object dep : ((LockableLink) link).getDependencies()) {
                        if (!res.contains(dep)) res.add((LSRDependency) dep);
                    }
                }
            }
        }
        return res;
    }

    /**
     * The number of model dependencies that break this layering.
     */
    public int getUniqueViolations() {
        return violatingDependencies().size();
    }

    /**
     * The summed weight of the model dependencies that break this layering.
     */
    public int getWeightedViolations() {
        int w = 0;
        for (LSRDependency dep : violatingDependencies()) {
            w += dep.getWeight();
        }
        return w;
    }

    /**
     * The share (0 to 1) of the model items checked against this layering that a cell covers:
     * the ends of the dependencies resolved onto its links, against those and the items no cell
     * maps.
     */
    public double getSpecifiedPercentage() {
        java.util.Set<Object> covered = new java.util.HashSet<Object>();
        for (LSRDependency dep : getAllDependencies()) {
            covered.add(dep.getSource());
            covered.add(dep.getTarget());
        }
        java.util.Set<Object> missing = new java.util.HashSet<Object>();
        for (Map.Entry<Object, Object> e : objectCache.entrySet()) {
            if (e.getValue() != MISSING) covered.add(e.getKey());
            else missing.add(e.getKey());
        }
        missing.removeAll(covered);
        int all = covered.size() + missing.size();
        return all == 0 ? 0.0 : (double) covered.size() / all;
    }

    /**
     * Adds to the results, by model item of the view (the named item holding it), how many of the
     * item's dependencies break this layering. Only items within the scope count; all do when
     * the scope is null.
     */
    public void collectViolations(HiViewContext view_, HiViewObject scope_, Map results_) {
        for (LSRDependency dep : violatingDependencies()) {
            HiViewObject item = HiViewResolver.resolve(dep.getSource());
            if (item == null) continue;
            if (view_ != null) {
                HiViewObject inView = view_.lookup(item.getUid(), true);
                if (inView == null) continue;
                item = findNamedAncestor(inView);
            }
            if (scope_ != null && item != scope_ && !item.isDescendantOf(scope_)) continue;
            ItemViolation v = (ItemViolation) results_.get(item);
            if (v == null) {
                v = new ItemViolation(item);
                results_.put(item, v);
            }
            v.count++;
        }
    }
}
