/*
 * Builds a levelized structure map: a runtime layering model whose layers are regenerated from a
 * hierarchy view rather than updated incrementally. When a structure change needs recalculation,
 * each layer is levelized again by a fresh HierarchyBuilder, starting from the layer's own node or
 * else the context's root. CellRunner cells are bound to hierarchy nodes, treat cells bound to
 * holder nodes as hidden, and write themselves to XML as name patterns. GeneratedMapNode, the root
 * layer, copies hand-made links from meta cells onto generated cells and resolves lookups by
 * walking up parents through its caches. buildLsm turns this map's XML into a new generated model
 * while holding the context lock.
 */
package com.miretra.foundation.levelizing;

import com.miretra.foundation.mapping.Mapping;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.DependencyFilter;
import com.miretra.foundation.hiView.HiViewEvent;
import com.miretra.foundation.hiView.view.ViewModel;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HolderNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.CellBinding;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayeringNode;
import com.miretra.foundation.layering.LayoutSettings;
import com.miretra.foundation.layering.ProblemReport;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.CellMetaNode;
import com.miretra.foundation.layering.runtime.EntityProxyNode;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.layering.runtime.RuntimeLayer;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.levelizing.RuntimeModel;
import com.miretra.foundation.HiViewResolver;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Containers;
import com.miretra.util.xml.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.json.stream.JsonGenerator;

import org.jdom2.Element;

public class LevelizedStructureMap extends RuntimeModel {

  private Mapping mapping;
  private ViewModel view;

  private boolean active;

  /**
   * The map is never incremental. The strict flag goes to the inherited field, while the root
   * layer's own isStrict reports whether manual overrides were found.
   */
  public LevelizedStructureMap(LayoutSettings settings, boolean strict) {
    super(settings);
    this.incremental = false;
    this.strict = strict;
  }

  /**
   * Layer 0 is taken as the root, and the cast relies on createRoot having made it a
   * GeneratedMapNode; before any layer exists this returns null, which refresh checks for.
   */
  public GeneratedMapNode getRoot() {
    if (getLayerCount() > 0)
      return (GeneratedMapNode)getLayer(0);

    return null;
  }

  @Override
  public void refresh(HiViewEvent event, HiViewContext context) {

    // The root layer is pointed at the context's root before the superclass refresh runs, so
    // levelizeNode starts from the current root; when there are no layers yet, nothing is set.
    if (context != null &&
        this.getRoot() != null)
      this.getRoot().setNode(context.getRootNode());

    super.refresh(event, context);
  }

  /** Refreshes the map from the view, brought first to the given structure. */
  public void refresh(com.miretra.foundation.hiView.StructureDiff diff, HiViewContext context) {
    // The context is used before any null check, so it must not be null; the diff is applied first
    // so that the structure event reflects the updated view.
    context.applyDiff(diff, false);
    refresh(new HiViewEvent(context, HiViewEvent.STRUCTURE), context);
  }

  @Override
  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public Mapping getMapping() {
    return mapping;
  }

  public void setMapping(Mapping mapping) {
    this.mapping = mapping;
  }

  @Override
  public ViewModel getView() {
    return view;
  }

  public void setView(ViewModel view) {
    this.view = view;
  }

  /** The dependencies the links of the map are made from; all of them when null. */
  private DependencyFilter edgeFilter = null;
  /** How links implied by others are shown, as a TransitiveClosureOption code. */
  private int transitiveClosure = 0;
  /**
   * Created once and final, so callers change this same object through getMetricsSettings.
   */
  private final MetricsSettings metricsSettings = new MetricsSettings();

  public DependencyFilter getEdgeFilter() {
    return edgeFilter;
  }

  public void setEdgeFilter(DependencyFilter edgeFilter) {
    this.edgeFilter = edgeFilter;
  }

  public int getTransitiveClosure() {
    return transitiveClosure;
  }

  public void setTransitiveClosure(int code) {
    this.transitiveClosure = code;
  }

  /**
   * Makes the map from the given view: its root is made if there is none, and every layer is
   * levelized again.
   */
  public void setHiView(HiViewContext view) {
    // The cast selects the HiViewEvent overload rather than the StructureDiff one, which would
    // apply a diff first.
    refresh((HiViewEvent) null, view);
  }

  public MetricsSettings getMetricsSettings() {
    return metricsSettings;
  }

  /**
   * What the metrics of the map take in.
   */
  public static class MetricsSettings {

    private boolean excludeFromMetrics = false;

    /** Whether the items the model marks as excluded from metrics are left out of them. */
    public boolean isExcludeFromMetrics() {
      return excludeFromMetrics;
    }

    public void setExcludeFromMetrics(boolean excludeFromMetrics) {
      this.excludeFromMetrics = excludeFromMetrics;
    }
  }

  @Override
  protected String getTaskName() {
    return "Recalculating levelized structure map";
  }

  @Override
  protected void onStructureChanged(LayeringEvent event) {
    // The recalculation runs after the superclass has handled the event, and a null event counts
    // as needing a full recalculation.
    super.onStructureChanged(event);
    if (event == null || event.requiresRecalc())
      recalcAll(event);
  }

  private void recalcAll(LayeringEvent event) {
    // Does nothing unless a source is set and at least one layer exists; otherwise each layer is
    // levelized in index order.
    if (source != null && getLayerCount() > 0) {
      for (int i = 0; i < getLayerCount(); i++)
        levelizeNode(getLayer(i), event);
    }
  }

  /**
   * Replaced on each levelizeNode call, so it holds the builder for the last layer levelized.
   */
  private HierarchyBuilder generator = null;

  private void levelizeNode(RuntimeLayering layer, LayeringEvent event) {

    // The cast assumes every layer of this map is a GeneratedMapNode. When findTop finds no top
    // object, the layer is left as it was.
    GeneratedMapNode node = (GeneratedMapNode)layer;
    generator = new HierarchyBuilder(settings);
    HiViewObject root = getContext().getRootNode();
    if (node.getNode() != null) {
      root = node.getNode();
    }
    HiViewObject top = generator.findTop(generator, root);
    if (top != null)
      generator.rebuild(layer, top, event);
  }

  @Override
  public boolean isIncremental() {
    return false;
  }

  @Override
  protected LayeringModel createRoot() {

    ensureEditable();
    return new GeneratedMapNode(this);
  }

  @Override
  public Cell newCellLayer(Layer layer) {
    ensureEditable();
    // The given layer must be a RuntimeLayer, as the cast requires.
    return new CellRunner(this, (RuntimeLayer)layer);
  }

  /**
   * Cell of the levelized structure map, bound to a hierarchy node.
   */
  public class CellRunner extends LayoutCell {

    public CellRunner(CellContainer container, RuntimeLayer layer) {
      super(container, layer);
    }

    @Override
    protected void initCell() {
      this.entries = Containers.create();
    }

    @Override
    protected void removeEntries(boolean keepNodes) {
      // Only cells under a drill-down are removed; a cell without a drill has nothing to remove.
      if (!hasDrill())
        return;

      for (Iterator it = getDrill().getCells(true, false).iterator(); it.hasNext(); ) {
        LayoutCell result = (LayoutCell)it.next();
        // With keepNodes false, the bound node is also dropped from the root's node context.
        // Either way, the cell is removed by id from the root's container.
        if (!keepNodes) {
          CellBinding cb = result.getBinding();
          if (cb != null && cb.getNode() != null)
            LevelizedStructureMap.this.getRoot().getNodeContext().remove(cb.getNode());
        }

        ((RuntimeModel)LevelizedStructureMap.this.getRoot().getContainer()).removeCell(
            result.getId());

      }
    }

    @Override
    public boolean isRedundant(LayeredObject other,
        boolean okToFoldIntoAnother) {

      // Two CellRunners whose bound nodes both exist and match by isSameAs are redundant; every
      // other case is left to the superclass.
      if (other instanceof CellRunner) {
        if (this.getBinding() != null && this.getBinding().getNode() != null
            && ((CellRunner)other).getBinding() != null
            && ((CellRunner)other).getBinding().getNode() != null) {

          if (this.getBinding().getNode().isSameAs(((CellRunner)other).
                              getBinding().getNode())) {
            return true;
          }
        }
      }

      return super.isRedundant(other, okToFoldIntoAnother);
    }

    @Override
    protected boolean isLeaf() {
      // Every cell of this map reports itself as a non-leaf, whatever its binding holds.
      return false;
    }

    @Override
    public String toString() {
      if (this.getBinding() != null)
        return
            this.getBinding().getLabel().toString();

      return getText();
    }

    @Override
    protected boolean hasSelfCycle() {
      // A cell with items that is bound to a holder node reports a self cycle, as does a cell with
      // any LockableLink that isDuplicateEdge accepts.
      if (getItemCount() > 0 && isHiddenCell(this))
        return true;

      for (int i = 0; i < this.links.size(); i++) {
        LayeringNode node = (LayeringNode)this.links.get(i);
        if (node instanceof LockableLink
            && isDuplicateEdge((LockableLink)node))
          return true;
      }

      return false;
    }

    @Override
    protected boolean isDuplicateEdge(LockableLink link) {
      // Only links of positive weight can count. Such a link counts when either end is hidden, or
      // when both ends are cells on layers of different levels. For example, a weight-2 link from
      // a level-1 cell to a level-3 cell returns true, while the same link between two level-1
      // cells returns false.
      if (link.getWeight() > 0) {
        if (isHiddenCell(link.getFrom()) || isHiddenCell(link.getTo()))
          return true;

        if (link.getFrom() instanceof Cell && link.getTo() instanceof Cell) {
          Cell cfrom = link.getFrom();
          Cell cto = link.getTo();
          if (cfrom.getLayer().getLevel() != cto.getLayer().getLevel())
            return true;
        }
      }

      return false;
    }

    private boolean isHiddenCell(Object obj) {
      // A cell is hidden when its binding's node is a HolderNode; objects that are not cells, and
      // cells without a binding, are not hidden.
      if (obj instanceof Cell) {
        Cell cell = (Cell)obj;
        CellBinding cb = cell.getBinding();
        if (cb != null && cb.getNode() instanceof HolderNode) {
          return true;
        }
      }

      return false;
    }

    @Override
    public Element toXml(int depth) {

      // drill starts at 1 and drops to 0 only when a bound node has no children, so an unbound
      // cell keeps it.
      int drill = 1;
      Element e = new Element("cell");
      XmlUtil.addAttribute(e, "name", getCellName());
      StringBuffer cb = new StringBuffer();
      if (binding != null && binding.getNode() != null) {
        // Entity nodes give simple or full names, and other nodes short or full names, chosen by
        // the map's shortNames flag.
        if (binding.getNode() instanceof EntityNode)
          if (shortNames) {
            cb.append(((EntityNode)binding.getNode()).getSimpleName(true));
          } else {
            cb.append(((EntityNode)binding.getNode()).getFullName(true));
          }
        else {
          if (shortNames)
            cb.append(binding.getNode().getShortName(true));
          else
            cb.append(binding.getNode().getFullName(true));
          // A non-entity node named "(default)" gives an empty name, so its pattern can only be
          // the wildcard.
          if (("(default)").equals(cb.toString()))
            cb = new StringBuffer();
        }

        // A node with children gets the naming separator, added only after a non-empty name, plus
        // a wildcard: "?" for an incomplete holder node, "*" otherwise. If the separator were ".",
        // a complete node named a.b would give the pattern "a.b.*".
        if (binding.getNode().hasChildren()) {
          if (cb.length() > 0)
            cb.append(LevelizedStructureMap.this.settings.getNaming().getSeparator());

          if (binding.getNode() instanceof HolderNode) {
            if (!((HolderNode)binding.getNode()).isComplete())
              cb.append("?");
            else cb.append("*");
          }
          else cb.append("*");
        }

        if (!binding.getNode().hasChildren())
          drill = 0;
      }
      XmlUtil.addAttribute(e, "pattern", cb.toString());
      XmlUtil.addAttribute(e, "vexpanded", expanded);
      XmlUtil.addAttribute(e, "visibility", visible);
      XmlUtil.addAttribute(e, "drill", drill != 0);
      // Colours are written as comma-separated decimal components, e.g. "255,0,0".
      if (background != null) {
        XmlUtil.addAttribute(e, "bgcolor",
                  background.getRed()
                   + ","
                   + background.getGreen()
                   + ","
                   + background.getBlue());
      }
      if (foreground != null) {
        XmlUtil.addAttribute(e, "fgcolor",
                  foreground.getRed()
                   + ","
                   + foreground.getGreen()
                   + ","
                   + foreground.getBlue());
      }

      // The drill model is nested only when drill stayed 1 and a drill actually exists.
      if (drill != 0 && hasDrill()) {
        e.getChildren().add(drillModel.toXml(depth));
      }

      return e;
    }

    @Override
    protected void writeFocus(JsonGenerator w, long shortName) {
      w.write("focus", LevelizedStructureMap.this.getFocus(shortName));
    }

    @Override
    public final void applyDefaults() {

      super.applyDefaults();

      if (this.getBinding() != null) {
        HiViewObject drillNode = null;
        CellMetaNode metaNode = null;
        if ( (this.getBinding().getNode() instanceof CellMetaNode)) {
          drillNode = this.getBinding().getNode();
          metaNode = (CellMetaNode)drillNode;
        }
        else if ( (this.getBinding().getNode() instanceof EntityProxyNode)) {
          drillNode = this.getBinding().getNode();
          metaNode = ( (EntityProxyNode)drillNode).getMetaNode();
        }

        if (metaNode == null || metaNode.getMetaCell() == null
            || !metaNode.getMetaCell().hasDrill())
          drillNode = null;

        if (drillNode != null) {
          HierarchyBuilder hv = new HierarchyBuilder(LevelizedStructureMap.this.settings);
          hv.findTop(hv, drillNode);
          hv.build(this, getDrill(), drillNode, 1);
        }
      }
    }
  }

  /**
   * The root layer of the map: it is titled and disabled when created, and holds the hierarchy
   * node it is levelized from, with null meaning the context's root.
   */
  public class GeneratedMapNode extends RuntimeLayering {
    private HiViewObject node = null;

    public void setNode(HiViewObject node) {
      this.node = node;
    }

    public HiViewObject getNode() {
      return this.node;
    }

    /**
     * Set by addManualOverrides when at least one manual link was found, and reported as isStrict.
     */
    private boolean overrides = false;

    protected GeneratedMapNode(CellContainer container) {
      super(container);
      setTitle("Generated from map");
      setEnabled(false);
    }

    public void setOverrides(boolean overrides) {
      this.overrides = overrides;
    }

    @Override
    public boolean isStrict() {
      return this.overrides;
    }

    /**
     * Copies the manually added links of the meta cells onto the matching
     * generated cells.
     */
    public void addManualOverrides() {

      // Each cell is matched to a meta node in one of three ways: directly bound to a
      // CellMetaNode, reached through an EntityProxyNode, or found in the context by the cell's
      // id. A CellMetaNode found directly or by id is ignored when it has a source. Its meta
      // cell's id then maps to this cell.
      List cells = this.getCells(true, false);
      Map crossReferences = new HashMap();
      List manualLinks = new ArrayList();
      for (Iterator it = cells.iterator(); it.hasNext(); ) {
        Cell cell = (Cell)it.next();
        CellMetaNode cellMeta = null;
        if (cell.getBinding() != null &&
            (cell.getBinding().getNode() instanceof CellMetaNode)) {
          cellMeta = (CellMetaNode)cell.getBinding().getNode();
          if (cellMeta.getSource() != null)
            cellMeta = null;
        }
        else if (cell.getBinding() != null && cell.getBinding().getNode() instanceof EntityProxyNode) {
          EntityProxyNode proxy = (EntityProxyNode)cell.getBinding().getNode();
          cellMeta = proxy.getMetaNode();
        }
        else if (LevelizedStructureMap.this.getContext() != null) {
          HiViewObject node2 = LevelizedStructureMap.this.getContext().findNode(cell.getId(), false);
          if (node2 instanceof CellMetaNode) {
            cellMeta = (CellMetaNode)node2;
            if (cellMeta.getSource() != null)
              cellMeta = null;
          }
        }
        if (cellMeta != null) {
          if (cellMeta.getMetaCell() != null) {
            // Only the first cell for a given meta-cell id is kept and has its links collected;
            // later ones are logged and skipped, so no links are collected twice.
            if (!crossReferences.containsKey(cellMeta.getMetaCell().getId())) {
              crossReferences.put(cellMeta.getMetaCell().getId(), cell);
              //Collect the meta cell's links that were not generated.
              Iterator links = cellMeta.getMetaCell().linkIterator();
              while (links.hasNext()) {
                LayeringNode node = (LayeringNode)links.next();
                // The cast assumes every link of a meta cell is a LockableLink; generated links
                // are left out.
                if (!( (LockableLink)node).isGenerated()) {
                  manualLinks.add(node);
                }
              }
            }
            else HeadwayLogger.warning("SKIPPING: Duplicate cell ID when addingManualOverrides " +
                                     cellMeta.getShortName(true) +
                                     "; " + cellMeta.getMetaCell().getId());
          }
        }
      }
      //Now that we have a list of candidate links and each of the cells from
      //the runtime structure that can be used as IDs, we map the meta-node
      //links to links in the cell map.

      setOverrides(manualLinks.size() > 0);

      // Each source cell has its links reset once, before its first manual link is added. For
      // example, manual links A→B and A→C reset A once and then add both. A link whose ends have
      // no matching generated cell is dropped, and the new link takes the old one's mode.
      Map fromCells = new HashMap();
      for (Iterator it = manualLinks.iterator(); it.hasNext(); ) {
        LayeringNode link = (LayeringNode)it.next();
        Cell fromCell = (Cell)crossReferences.get(link.getFrom().getId());
        Cell toCell = (Cell)crossReferences.get(link.getTo().getId());
        if (fromCell != null && toCell != null) {
          if (fromCells.get(fromCell.getId()) == null) {
            fromCells.put(fromCell.getId(), fromCell);
            fromCell.resetLinks();
          }
          fromCell.linkTo(toCell).mode = link.mode;
        }

      }

    }

    @Override
    protected void resetAll() {
      this.clearCaches(false);
    }

    @Override
    public LayoutCell lookupNode(Object key) {
      // Resolves the key to a view object and finds the cell for it or its nearest ancestor. When
      // the key is a NodeKey, it is added to that cell unless the cell already has it.
      LayoutCell result = findCell(HiViewResolver.resolve(key), this, null);

      if (result != null && key instanceof NodeKey) {
        NodeKey nodeKey = (NodeKey)key;
        if (!result.hasKey(nodeKey))
          result.addKey(nodeKey);
      }

      return result;
    }

    private LayoutCell findCell(HiViewObject key, Grid defaultValue,
                                LayoutCell findOrCreate) {

      // Walks from the key up through its parents, checking objectCache and then lookupCache, and
      // stops at the first LayoutCell. Every object passed on the way is then cached in
      // lookupCache against that cell. For example, for a.b.C with a cell only for a, both C and
      // a.b are cached to a's cell. When no ancestor has a cell, it returns null and caches
      // nothing.
      if (key == null) {
        return null;
      }

      // Get the cached info (if any) for this key or its nearest parent
      Object cached;
      List buffer = new ArrayList();
      LayoutCell result = null;

      HiViewObject current = key;
      while (current != null) {
        cached = objectCache.get(current);
        if (cached == null) {
          cached = lookupCache.get(current);
        }
        if (cached instanceof LayoutCell) {
          result = (LayoutCell)cached;
          break;
        }
        else {
          buffer.add(current);
        }
        current = current.getParent();
      }

      if (result != null) {
        for (int i = 0; i < buffer.size(); i++) {
          current = (HiViewObject)buffer.get(i);
          lookupCache.put(current, result);
        }
        return result;
      }

      return null;
    }

    @Override
    protected Map getNameIndex() {
      // This layer offers no name index.
      return null;
    }

    @Override
    public Element toXml(int depth) {
      return super.toXml(depth);
    }

  }

  @Override
  public Element toXmlNamed(int depth, String name) {

    return super.toXmlNamed(depth, name);
  }

  /**
   * Whether cell patterns are written with short names.
   */
  private boolean shortNames = true;
  /**
   * Default true; read by CellRunner.toXml when writing patterns.
   */
  public void setShortNames(boolean b) {
    this.shortNames = b;
  }

  public LayeringModel buildLsm(String directory, String shortH,
                           RuntimeModel generatedModel,
                           HiViewContext context) {
    // The context lock is held for the whole build and released in finally, even when loading
    // throws.
    try {
      context.lock.acquire(context);

      // Serializes this map with directory as its name, then loads only the "grid" child into
      // generatedModel as the new root layer.
      LayeringModel rootLayer = generatedModel.loadModel(false, this.toXmlNamed(0, directory).getChild("grid"));
      rootLayer.setTitle(generatedModel.getTitle());
      rootLayer.setDescription("Generated from LSM \"" + shortH + "\"");

      // A root without layers is disabled.
      if (rootLayer.getLayers().size() == 0)
        rootLayer.setEnabled(false);

      StringBuffer problems = new StringBuffer();

      // The report is built from the buffer's text, which is empty at this point.
      rootLayer.setProblems(new ProblemReport (problems.toString()));

      rootLayer.setGenerated(true);

      return rootLayer;
    }
    finally {
      context.lock.release(context);
    }
  }
}
