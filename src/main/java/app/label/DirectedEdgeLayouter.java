/*
 * Lays out edges by giving each edge a source-side and a target-side GroupConfig and running a
 * MixedGroupLayouter wrapped in an EdgeLayoutSpec. layoutCore first copies each edge's
 * LayoutSettings into a temporary provider under DIRECTED_EDGE_KEY. It then decides whether source
 * or target grouping dominates. When target grouping dominates, it reverses the edges, swaps the
 * group providers and, if labelsInteract is set, rewrites label models, and it undoes all of this
 * after layout. The configs come from assignEdgeStyles and are refined by two merge passes; they
 * are published under the GroupConfig keys only while the core layout runs. The static
 * LayoutSettings.useAlternate is read at the start of most methods and changes their loop paths,
 * and layoutCore may flip it at the end.
 */
package app.label;

import java.util.HashMap;
import java.util.Map;

import app.graph.ComponentLabels;
import app.layout.mixed.GroupConfig;
import app.layout.mixed.MixedGroupLayouter;
import layout.grouping.SplineEdgeLayout;
import layout.sequence.BendPoint;
import layout.sequence.CleanupStage;
import layout.sequence.EdgeLabelModel;
import layout.sequence.EdgeLayoutSpec;
import layout.sequence.GraphKeys;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutKeys;
import layout.sequence.LayoutStage;
import layout.sequence.LayoutTranslator;
import layout.sequence.PortConfig;
import layout.sequence.SwimlaneLayouter;
import y.graph.ChainList;
import y.graph.BooleanMap;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.ElementCursor;
import y.graph.Graph;
import y.graph.NodeMap;
import y.util.EdgeKey;
import y.util.GraphCleaner;
import y.util.GraphFactory;

/**
 * Label translator settings and spacing are instance state, set before a layout run and read
 * during layoutCore.
 */
public class DirectedEdgeLayouter extends LayoutStage
{
  /**
   * Shares its key object with OrthogonalLayouter, so per-edge LayoutSettings registered under
   * that layouter's key are found here too.
   */
  public static final Object DIRECTED_EDGE_KEY = OrthogonalLayouter.edgeLayoutDescriptorKey;

  /**
   * Used both as the port config spacing in prepareLayout and as the layouter gap in layoutCore.
   */
  private int spacing = 20;
  /**
   * Passed to the layouter as its flipped flag.
   */
  private boolean reversed;
  /**
   * Selects the layouter limit: 2 when mirrored, 3 otherwise.
   */
  private boolean mirrored = true;

  /**
   * When set, the translator gets node routing, and isLabelLayoutTranslated throws if no
   * SwimlaneLayouter is registered.
   */
  private boolean labelsRequired = false;
  /**
   * Drives edge and label routing on the translator, and decides whether bend-point label models
   * are saved and restored around an endpoint swap.
   */
  private boolean labelsInteract = false;

  /**
   * Installed as the label translator by setLabelsInteract whenever either label flag is on.
   */
  private LayoutTranslator defaultTranslator = new SwimlaneLayouter();
  /**
   * Maps each BendPoint to the label model it had before saveLabelPositions replaced it; it is
   * created there, read by restoreLabelPositions and cleared afterwards.
   */
  private Map savedPortStyles;

  /**
   * Turns off the base stage's parallel-edge and self-loop handling and any spline routing on the
   * routing translator, and installs a spec whose auto-mirroring is off.
   */
  public DirectedEdgeLayouter() {
    setParallelEdgeStageEnabled(false);
    setSelfLoopStageEnabled(false);
    LayoutTranslator translator = getEdgeRoutingTranslator();
    if (translator instanceof SplineEdgeLayout) {
      ((SplineEdgeLayout)translator).setRoutingEnabled(false);
    }
    EdgeLayoutSpec felspec = new EdgeLayoutSpec();
    felspec.setAutoMirror(false);
    setEdgeLayoutSpec(felspec);
  }

  /**
   * Factory for the default edge settings that getEdgeInfo creates on first use.
   */
  protected LayoutSettings createEdgeInfo() {
    return new LayoutSettings();
  }

  /**
   * Creates the default settings lazily, so the getter never returns null.
   */
  public LayoutSettings getEdgeInfo() {
    if (edgeInfo == null)
      edgeInfo = createEdgeInfo();
    return edgeInfo;
  }

  /**
   * Rejects null so the lazy default in getEdgeInfo is never needed again after a set.
   */
  public void setEdgeInfo(LayoutSettings edgeInfo) {
    if (edgeInfo == null)
      throw new NullPointerException();
    this.edgeInfo = edgeInfo;
  }

  /**
   * Reapplies the current labelsInteract value so the translator picks up the new node-routing
   * setting.
   */
  public void setLabelsRequired(boolean value) {
    labelsRequired = value;
    setLabelsInteract(labelsInteract);
  }

  /**
   * Reads node routing back from the translator; without a SwimlaneLayouter it returns false, or
   * throws when labels are required.
   */
  public boolean isLabelLayoutTranslated() {
    LayoutTranslator translator = getLabelTranslator();
    if (translator instanceof SwimlaneLayouter)
      return ((SwimlaneLayouter)translator).isNodeRouting();
    else if (labelsRequired)
      throw new IllegalStateException("No LabelLayoutTranslator registered");
    else
      return false;
  }

  /**
   * With either flag on, installs defaultTranslator, sets edge and label routing from
   * labelsInteract and node routing from labelsRequired, and enables it. With both off, or when
   * useAlternate is set, the translator ends up disabled.
   */
  public void setLabelsInteract(boolean value) {
    labelsInteract = value;
    if (labelsInteract || labelsRequired) {
      setLabelTranslator(defaultTranslator);
      LayoutTranslator translator = getLabelTranslator();
      if (translator instanceof SwimlaneLayouter) {
        ((SwimlaneLayouter)translator).setEdgeRouting(labelsInteract);
        ((SwimlaneLayouter)translator).setLabelRouting(labelsInteract);
        ((SwimlaneLayouter)translator).setNodeRouting(labelsRequired);
      }
      setLabelTranslatorEnabled(true);
      if (!LayoutSettings.useAlternate)
        return;
    }
    setLabelTranslatorEnabled(false);
  }

  /**
   * True only when the translator routes both edges and labels.
   */
  public boolean isLabelLayoutEnabled() {
    LayoutTranslator translator = getLabelTranslator();
    if (translator instanceof SwimlaneLayouter) {
      return ((SwimlaneLayouter)translator).isEdgeRouting() &&
             ((SwimlaneLayouter)translator).isLabelRouting();
    }
    else if (labelsInteract)
      throw new IllegalStateException("No LabelLayoutTranslator registered");
    else
      return false;
  }

  public int getSpacing() {
    return spacing;
  }

  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  public boolean getReversed() {
    return reversed;
  }

  public void setReversed(boolean value) {
    reversed = value;
  }

  public boolean getMirrored() {
    return mirrored;
  }

  public void setMirrored(boolean value) {
    mirrored = value;
  }

  /**
   * getPortConfig must return a PortConfig here, or the cast throws before the base preparation
   * runs.
   */
  public void prepareLayout(LayoutGraph graph) {
    ((PortConfig)getPortConfig()).setSpacing(getSpacing());
    super.prepareLayout(graph);
  }

  /**
   * Default settings for edges without their own entry; set lazily or via setEdgeInfo.
   */
  private LayoutSettings edgeInfo;

  /**
   * Falls back to the stage default when there is no provider or no entry for the edge.
   */
  private LayoutSettings lookupEdgeInfo(DataProvider infos, Edge edge) {
    return infos == null || infos.get(edge) == null?
      getEdgeInfo(): (LayoutSettings)infos.get(edge);
  }

  /**
   * Order matters: per-edge copies are registered before the swap, so that flipEdgeInfo changes
   * them. Group providers are added only for the core run, and the swap is undone before the
   * original DIRECTED_EDGE_KEY provider is put back.
   */
  protected void layoutCore(LayoutGraph graph) {
    boolean alternate = LayoutSettings.useAlternate;
    // Despite the BooleanMap type, these maps hold one GroupConfig per edge for each end.
    BooleanMap sourceConfigs = graph.createEdgeMap();
    BooleanMap targetConfigs = graph.createEdgeMap();
    DataProvider edgeInfo = graph.getDataProvider(DIRECTED_EDGE_KEY);
    // Without useAlternate, each edge gets the copy() of its settings, and this map then replaces
    // the DIRECTED_EDGE_KEY provider for the run.
    BooleanMap byLayout = GraphFactory.createEdgeMap();
    EdgeCursor ec = graph.edges();
    while (true) {
      if (ec.ok()) {
        Edge edge = ec.edge();
        byLayout.set(edge, lookupEdgeInfo(edgeInfo, edge).copy());
        ec.next();
        if (alternate)
          break;
        continue;
      }
      graph.addDataProvider(DIRECTED_EDGE_KEY, byLayout);
      break;
    }
    // Labels are saved before the edges are reversed, and on the way back they are restored before
    // the edges are reversed again.
    boolean sourceSideDominant = isSourceSideDominant(graph);
    if (!sourceSideDominant) {
      if (labelsInteract) {
        saveLabelPositions(graph);
      }
      swapEndpoints(graph);
    }
    assignEdgeStyles(graph, sourceConfigs, targetConfigs);
    mergeEdgeStylesFromFirst(graph, sourceConfigs, targetConfigs);
    mergeEdgeStylesFromSecond(graph, sourceConfigs, targetConfigs);
    graph.addDataProvider(GroupConfig.SOURCE_GROUP_KEY, sourceConfigs);
    graph.addDataProvider(GroupConfig.TARGET_GROUP_KEY, targetConfigs);
    // Source-dominant graphs get side 2 and the others side 0; mergeEdgeSpecs adds this to the
    // stage spec's side modulo four.
    byte outerSide = (byte) (sourceSideDominant? 2: 0);
    EdgeLayoutSpec leftSpec = new EdgeLayoutSpec(outerSide);
    leftSpec.setAutoMirror(false);
    EdgeLayoutSpec mergedSpec = mergeEdgeSpecs(leftSpec, (EdgeLayoutSpec)getEdgeLayoutSpec());
    MixedGroupLayouter layouter = new MixedGroupLayouter(mergedSpec);
    // The stage default goes to the layouter directly, and per-edge settings reach it through the
    // DIRECTED_EDGE_KEY provider.
    layouter.setLayoutInfo(getEdgeInfo());
    // Bundling and bend handling are switched on only by whether those providers exist on the
    // graph, not by their contents.
    layouter.setBundled(graph.getDataProvider(GraphKeys.BUNDLED_KEY) != null);
    layouter.setIgnoreBends(graph.getDataProvider(GraphKeys.BEND_KEY) != null);
    layouter.setOuterSide((short) 0);
    // The limit is 2 when mirrored and 3 otherwise; useAlternate also forces 3.
    if (mirrored) {
      layouter.setLimit((short) 2);
      if (alternate) {
        layouter.setLimit((short) 3);
      }
    }
    else
      layouter.setLimit((short) 3);
    layouter.setRelaxed(true);
    layouter.setFlipped(getReversed());
    layouter.setGap(getSpacing());
    leftSpec.setCoreLayouter(layouter);
    leftSpec.doLayout(graph);
    // The group providers are removed and their maps disposed so that later stages never see them.
    graph.removeDataProvider(GroupConfig.SOURCE_GROUP_KEY);
    graph.disposeEdgeMap(sourceConfigs);
    graph.removeDataProvider(GroupConfig.TARGET_GROUP_KEY);
    graph.disposeEdgeMap(targetConfigs);
    if (!sourceSideDominant) {
      if (labelsInteract) {
        restoreLabelPositions(graph);
      }
      swapEndpoints(graph);
    }
    // This local is the caller's original provider: it is restored when present, and otherwise the
    // temporary copy map is removed.
    if (edgeInfo != null) {
      graph.addDataProvider(DIRECTED_EDGE_KEY, edgeInfo);
      if (alternate) {
        graph.removeDataProvider(DIRECTED_EDGE_KEY);
      }
    }
    else
      graph.removeDataProvider(DIRECTED_EDGE_KEY);
    (new CleanupStage()).doLayout(graph);
    // When ChainList.toggleAlternate is set, the global flag is inverted for the next run.
    if (ChainList.toggleAlternate)
      LayoutSettings.useAlternate = !alternate;
  }

  /**
   * The result's side is the sum of both sides modulo four. A mirror bit for that side is set only
   * when exactly one spec is mirrored on its own side. Example: sides 2 and 3 give side 1, and one
   * mirrored spec gives mask 8.
   */
  private EdgeLayoutSpec mergeEdgeSpecs(EdgeLayoutSpec spec1, EdgeLayoutSpec spec2) {
    byte side1 = spec1.getSide();
    byte side2 = spec2.getSide();
    byte side = combineSides(side1, side2);
    boolean evenControlPointCount = differs(spec1.isMirrored(side1), spec2.isMirrored(side2));
    int flags = sideFlags(side, evenControlPointCount);
    EdgeLayoutSpec result = new EdgeLayoutSpec(side);
    result.setMirrorMask(flags);
    result.setAutoMirror(false);
    return result;
  }

  /**
   * Maps a side to a single mask bit (0→1, 1→8, 2→4, 3→2), or 0 when the flag is false; sides
   * outside 0..3 throw.
   */
  private int sideFlags(byte side, boolean flag) {
    if (!flag)
      return 0;
    switch (side)
    {
      case 0:
        return 1;
      case 1:
        return 8;
      case 2:
        return 4;
      case 3:
        return 2;
      default:
        throw new IllegalArgumentException(Byte.toString(side));
    }
  }

  /**
   * Exclusive or: true when exactly one flag is set.
   */
  private boolean differs(boolean flag1, boolean flag2) {
    return flag1 ^ flag2;
  }

  // adds two quarter-turn sides modulo four
  private byte combineSides(byte side1, byte side2) {
    // Any value outside 0..3 in either argument throws an IllegalArgumentException naming that
    // value. Example: 3 and 2 give 1.
    switch (side1)
    {
      case 0:
        switch (side2)
        {
          case 0:
            return 0;
          case 1:
            return 1;
          case 2:
            return 2;
          case 3:
            return 3;
          default:
            throw new IllegalArgumentException(Byte.toString(side2));
        }
      case 1:
        switch (side2)
        {
          case 0:
            return 1;
          case 1:
            return 2;
          case 2:
            return 3;
          case 3:
            return 0;
          default:
            throw new IllegalArgumentException(Byte.toString(side2));
        }
      case 2:
        switch (side2)
        {
          case 0:
            return 2;
          case 1:
            return 3;
          case 2:
            return 0;
          case 3:
            return 1;
          default:
            throw new IllegalArgumentException(Byte.toString(side2));
        }
      case 3:
        switch (side2)
        {
          case 0:
            return 3;
          case 1:
            return 0;
          case 2:
            return 1;
          case 3:
            return 2;
          default:
            throw new IllegalArgumentException(Byte.toString(side2));
        }
      default:
        throw new IllegalArgumentException(Byte.toString(side1));
    }
  }

  /**
   * Only edges with a BendPoint array under BEND_KEY are touched. Each point's model is stored,
   * then replaced with a normalized copy whose side, angle reference and offset are rewritten for
   * the reversed edge.
   */
  void saveLabelPositions(LayoutGraph graph) {
    boolean alternate = LayoutSettings.useAlternate;
    DataProvider bendDp = graph.getDataProvider(GraphKeys.BEND_KEY);
    savedPortStyles = new HashMap();
    EdgeCursor ec = graph.edges();
    while (true) {
      boolean pending = ec.ok();
      edges:
      while (true) {
        if (pending) {
          Edge edge = ec.edge();
          if (bendDp != null) {
            // Values under BEND_KEY must be BendPoint arrays, or this cast throws.
            BendPoint[] points = (BendPoint[])bendDp.get(edge);
            if (points != null) {
              int i = 0;
              do {
                if (i >= points.length)
                  break;
                BendPoint point = points[i];
                EdgeLabelModel orig = point.getModel();
                // The original goes into the map before replacement, so restoreLabelPositions can
                // put the same object back.
                savedPortStyles.put(point, orig);
                EdgeLabelModel master = normalizePortFlags(orig);
                // The normalized model stays unchanged for reading flags, while this separate copy
                // receives the rewrites.
                EdgeLabelModel model = new EdgeLabelModel(master);
                point.setModel(model);
                // pending is reused for the rotation flag; the outer loop resets it from the
                // cursor before the next edge.
                pending = master.isRotationWithEdge();
                if (alternate)
                  continue edges;
                angleFix: {
                  if (pending) {
                    // Source-referenced rotating labels switch to reference 32 with upside-down
                    // and flip modes 1, and the target branch is skipped.
                    if (master.isAngleReferenceSource()) {
                      model.setAngleReference((byte) 32);
                      model.setUpsideDownMode((byte) 1);
                      model.setFlipMode((byte) 1);
                      if (!alternate)
                        break angleFix;
                    }
                    if (master.isAngleReferenceTarget()) {
                      model.setAngleReference((byte) 16);
                      // Example: angle 0.5, clockwise and half-turn, becomes -0.5 and then π - 0.5
                      // ≈ 2.64.
                      double angle = master.getAngle();
                      if (master.isAngleClockwise())
                        angle = -angle;
                      if (master.isAngleHalfTurn())
                        angle = Math.PI + angle;
                      model.setAngle(angle);
                    }
                  }
                }
                // Adds a half turn on top of any angle set above, using the copy's current angle.
                if (master.isOffsetReversed())
                  model.setAngle(model.getAngle() + Math.PI);
                side: {
                  // normalizePortFlags encoded left as 1; here left becomes 2 and right becomes 1,
                  // swapping sides for the reversed direction.
                  if (master.isLeftOfEdge()) {
                    model.setSideMode((byte) 2);
                    if (!alternate)
                      break side;
                  }
                  if (master.isRightOfEdge()) {
                    model.setSideMode((byte) 1);
                  }
                }
                i++;
              } while (!alternate);
            }
          }
          ec.next();
          // After one edge the inner loop breaks to the outer one, which re-reads the cursor; the
          // method returns once no edges are left.
          if (!alternate)
            break;
        }
        return;
      }
    }
  }

  /**
   * Must follow saveLabelPositions on the same graph, because savedPortStyles is only created
   * there. Each bend point gets its stored model back, and the map is cleared for the next run.
   */
  void restoreLabelPositions(LayoutGraph graph) {
    boolean alternate = LayoutSettings.useAlternate;
    DataProvider bendDp = graph.getDataProvider(GraphKeys.BEND_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (alternate) {
        return;
      }
      if (bendDp != null) {
        BendPoint[] points = (BendPoint[])bendDp.get(edge);
        if (points != null) {
          for (int i = 0; i < points.length; ++i) {
            BendPoint point = points[i];
            EdgeLabelModel orig = (EdgeLabelModel)savedPortStyles.get(point);
            point.setModel(orig);
            if (alternate) {
              break;
            }
          }
        }
      }
      if (alternate) {
        break;
      }
    }
    savedPortStyles.clear();
  }

  /**
   * Reverses each edge and its point chain, writes the chain back, swaps the SOURCE_KEY and
   * TARGET_KEY providers and swaps the gaps of each edge's settings. A second call undoes the
   * first.
   */
  void swapEndpoints(LayoutGraph graph) {
    boolean alternate = LayoutSettings.useAlternate;
    graph.getDataProvider(GraphKeys.BEND_KEY);
    Object sourceLookup = LayoutKeys.SOURCE_KEY;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      ChainList chain = graph.getPoints(edge);
      graph.reverseEdge(edge);
      chain.reverse();
      if (alternate) {
        sourceLookup = edge;
        break;
      }
      graph.setPoints(edge, chain);
    }
    // The source provider is read before SOURCE_KEY is overwritten, or the swap would lose it.
    DataProvider originalSource = graph.getDataProvider(sourceLookup);
    graph.addDataProvider(LayoutKeys.SOURCE_KEY, graph.getDataProvider(LayoutKeys.TARGET_KEY));
    graph.addDataProvider(LayoutKeys.TARGET_KEY, originalSource);
    // In layoutCore this is the map of copies registered earlier, so the gaps are swapped on those
    // entries.
    DataProvider edgeInfo = graph.getDataProvider(DIRECTED_EDGE_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      LayoutSettings info = (LayoutSettings)edgeInfo.get(ec.edge());
      if (info != null) {
        flipEdgeInfo(info);
      }
      if (alternate) {
        break;
      }
    }
  }

  /**
   * Example: horizontal gap 10 and vertical gap 30 become 30 and 10.
   */
  private static void flipEdgeInfo(LayoutSettings info) {
    double temp = info.getHorizontalGap();
    info.setHorizontalGap(info.getVerticalGap());
    info.setVerticalGap(temp);
  }

  /**
   * Edges with no secondary port at either end are handed to the cleaner. Nodes are then labelled
   * by ComponentLabels. Each secondary-port config on an edge whose source label is below its
   * target label is mapped to a new config with port 1, and every edge holding a mapped config
   * receives the replacement.
   */
  void mergeEdgeStylesFromFirst(
    LayoutGraph graph, BooleanMap sourceConfigs, BooleanMap targetConfigs)
  {
    boolean alternate = LayoutSettings.useAlternate;
    GraphCleaner cleaner = new GraphCleaner(graph);
    EdgeCursor ec = graph.edges();
    int size;
    while (true) {
      if (ec.ok()) {
        GroupConfig config1 = (GroupConfig)sourceConfigs.get(ec.edge());
        GroupConfig config2 = (GroupConfig)targetConfigs.get(ec.edge());
        size = config1.isPortSecondary() ? 1 : 0;
        if (alternate)
          break;
        // only edges with a secondary port stay while components are computed
        if (size == 0 && !config2.isPortSecondary())
          cleaner.removeEdge(ec.edge());
        ec.next();
        continue;
      }
      size = graph.nodeCount();
      break;
    }
    // Indexed by node index, one label per node.
    int components[] = new int[size];
    ComponentLabels.assignLabels(graph, components);
    // Keyed by the config object, so a config shared by a bundle or by both ends of one edge gets
    // one replacement, which then applies to every edge using it.
    Map configMap = new HashMap();
    EdgeCursor cursor = graph.edges();
    // componentLevel also holds the cursor state in the last loop
    int componentLevel = 0;
    boolean replacing;
    while (true) {
      if (cursor.ok()) {
        Edge edge = cursor.edge();
        componentLevel = components[edge.source().index()];
        if (alternate) {
          replacing = true;
          break;
        }
        if (componentLevel < components[edge.target().index()]) {
          GroupConfig config1 = (GroupConfig)sourceConfigs.get(cursor.edge());
          if ((GroupConfig)configMap.get(config1) == null &&
              config1.isPortSecondary())
          {
            configMap.put(config1, new GroupConfig(
              config1.getKind(),
              config1.getSide(),
              (short) 1,
              false,
              (short) 1));
          }
          GroupConfig config2 = (GroupConfig)targetConfigs.get(cursor.edge());
          if ((GroupConfig)configMap.get(config2) == null &&
              config2.isPortSecondary())
          {
            configMap.put(config2, new GroupConfig(
              config2.getKind(),
              config2.getSide(),
              (short) 1,
              false,
              (short) 1));
          }
        }
        cursor.next();
        continue;
      }
      cursor = graph.edges();
      replacing = false;
      break;
    }
    // Second pass over a fresh cursor; componentLevel stays 1 while edges remain and 0 at the end.
    while (true) {
      if (replacing) {
        if (componentLevel != 0) {
          Edge edge = cursor.edge();
          GroupConfig config1 = (GroupConfig)sourceConfigs.get(edge);
          if (alternate) {
            return;
          }
          if (config1 != null && configMap.containsKey(config1))
            sourceConfigs.set(edge, (GroupConfig)configMap.get(config1));
          GroupConfig config2 = (GroupConfig)targetConfigs.get(edge);
          if (config2 != null && configMap.containsKey(config2))
            targetConfigs.set(edge, (GroupConfig)configMap.get(config2));
          cursor.next();
          if (!alternate) {
            replacing = false;
            continue;
          }
        }
        cleaner.removePendingElements();
        return;
      }
      componentLevel = cursor.ok() ? 1 : 0;
      replacing = true;
    }
  }

  /**
   * Same pattern as mergeEdgeStylesFromFirst, but for the reversed flag. Edges reversed at neither
   * end are handed to the cleaner, and the first remaining edge into each target node is marked.
   * Reversed configs on unmarked edges map to copies that keep kind, side and port, with reversed
   * false. Example: edges a then b into one node with separate configs; only b's are replaced.
   */
  void mergeEdgeStylesFromSecond(
    LayoutGraph graph, BooleanMap sourceConfigs, BooleanMap targetConfigs)
  {
    boolean alternate = LayoutSettings.useAlternate;
    GraphCleaner cleaner = new GraphCleaner(graph);
    EdgeCursor ec = graph.edges();
    int size;
    while (true) {
      if (ec.ok()) {
        GroupConfig config1 = (GroupConfig)sourceConfigs.get(ec.edge());
        GroupConfig config2 = (GroupConfig)targetConfigs.get(ec.edge());
        size = config1.getReversed() ? 1 : 0;
        if (alternate)
          break;
        if (size == 0 && !config2.getReversed())
          cleaner.removeEdge(ec.edge());
        ec.next();
        continue;
      }
      size = graph.edgeCount();
      break;
    }
    // Edge flags sized by edge count, indexed by edge.
    BooleanMap firstIncoming = GraphFactory.wrapEdgeFlags(new boolean[size]);
    NodeMap reachedTargets = GraphFactory.wrapNodeFlags(new boolean[graph.getNodeCount()]);
    // marks the first remaining edge into each target node
    for (EdgeCursor ec2 = graph.edges(); ec2.ok(); ec2.next()) {
      Edge edge = ec2.edge();
      if (!reachedTargets.getBool(edge.target())) {
        firstIncoming.setBool(edge, true);
        reachedTargets.setBool(edge.target(), true);
      }
      if (alternate) {
        break;
      }
    }
    Map configMap = new HashMap();
    // Replacement configs are keyed by object, so a shared config mapped for an unmarked edge also
    // changes on marked edges that hold it.
    EdgeCursor cursor = graph.edges();
    // marked also holds the cursor state in the last loop
    boolean marked = false;
    boolean replacing;
    while (true) {
      if (cursor.ok()) {
        marked = firstIncoming.getBool(cursor.edge());
        if (alternate) {
          replacing = true;
          break;
        }
        if (!marked) {
          GroupConfig config1 = (GroupConfig)sourceConfigs.get(cursor.edge());
          if ((GroupConfig)configMap.get(config1) == null &&
            config1.getReversed())
          {
            configMap.put(config1, new GroupConfig(
              config1.getKind(),
              config1.getSide(),
              config1.getPort(),
              false,
              (short) 1));
          }
          GroupConfig config2 = (GroupConfig)targetConfigs.get(cursor.edge());
          if ((GroupConfig)configMap.get(config2) == null &&
            config2.getReversed())
          {
            configMap.put(config2, new GroupConfig(
              config2.getKind(),
              config2.getSide(),
              config2.getPort(),
              false,
              (short) 1));
          }
        }
        cursor.next();
        continue;
      }
      cursor = graph.edges();
      replacing = false;
      break;
    }
    while (true) {
      if (replacing) {
        if (marked) {
          Edge edge = cursor.edge();
          GroupConfig config1 = (GroupConfig)sourceConfigs.get(edge);
          if (alternate) {
            return;
          }
          if (config1 != null && configMap.containsKey(config1))
            sourceConfigs.set(edge, (GroupConfig)configMap.get(config1));
          GroupConfig config2 = (GroupConfig)targetConfigs.get(edge);
          if (config2 != null && configMap.containsKey(config2))
            targetConfigs.set(edge, (GroupConfig)configMap.get(config2));
          cursor.next();
          if (!alternate) {
            replacing = false;
            continue;
          }
        }
        cleaner.removePendingElements();
        return;
      }
      marked = cursor.ok();
      replacing = true;
    }
  }

  /**
   * Without useAlternate, each edge first gets one config shared by both ends: kind 1 and port 2
   * when flagged under DIRECTED_EDGE_FLAG_KEY, otherwise kind 0 and port 1. Grouped edges on each
   * side are then overridden by assignBundleStyles.
   */
  private void assignEdgeStyles(
    LayoutGraph graph, BooleanMap sourceConfigs, BooleanMap targetConfigs)
  {
    boolean alternate = LayoutSettings.useAlternate;
    DataProvider selfLoopDp = graph.getDataProvider(DIRECTED_EDGE_FLAG_KEY);
    DataProvider sourceDp = graph.getDataProvider(LayoutKeys.SOURCE_KEY);
    DataProvider targetDp = graph.getDataProvider(LayoutKeys.TARGET_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (alternate) {
        return;
      }
      if (selfLoopDp != null && selfLoopDp.getBool(edge)) {
        GroupConfig config = new GroupConfig(
          (short) 1,
          (short) 2,
          (short) 2,
          false,
          (short) 1);
        sourceConfigs.set(edge, config);
        targetConfigs.set(edge, config);
      }
      else {
        GroupConfig config = new GroupConfig(
          (short) 0,
          (short) 2,
          (short) 1,
          false,
          (short) 1);
        sourceConfigs.set(edge, config);
        targetConfigs.set(edge, config);
      }
      if (alternate) {
        break;
      }
    }
    assignBundleStyles(graph, sourceDp, true, selfLoopDp, sourceConfigs);
    assignBundleStyles(graph, targetDp, false, selfLoopDp, targetConfigs);
  }

  private boolean isSourceSideDominant(LayoutGraph graph)
  {
    boolean alternate = LayoutSettings.useAlternate;
    DataProvider sourceDp = graph.getDataProvider(LayoutKeys.SOURCE_KEY);
    DataProvider targetDp = graph.getDataProvider(LayoutKeys.TARGET_KEY);
    // No target provider means source-dominant. Target but no source provider means
    // target-dominant.
    if (targetDp == null)
      return true;
    else if (sourceDp == null)
      return false;
    // Counts, over all edges, those with a non-null group id at each end.
    int sourceCount = 0;
    int targetCount = 0;
    EdgeCursor ec;
    for (ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (alternate) {
        return false;
      }
      if (sourceDp.get(edge) != null)
        sourceCount++;
      if (targetDp.get(edge) != null)
        targetCount++;
      if (alternate) {
        break;
      }
    }
    // Ties count as source-dominant. Example: 3 source-grouped and 5 target-grouped edges give
    // false.
    return (sourceCount >= targetCount);
  }

  /**
   * Edges with the same group id and the same end node on the grouped side form a group. Each
   * group of two or more edges gets one new config with side 1: kind 1 and port 2 if any member is
   * flagged, otherwise 0 and 1. The fourth argument is true for target grouping. Single edges keep
   * their earlier config, and a null provider changes nothing.
   */
  private void assignBundleStyles(Graph graph, DataProvider groupDp,
                                 boolean groupSource, DataProvider selfLoopDp,
                                 BooleanMap configMap)
  {
    boolean alternate = LayoutSettings.useAlternate;
    if (groupDp == null)
      return;
    ChainList chains = new ChainList();
    Map edgeMap = new HashMap();
    ElementCursor cursor = graph.edges();
    Object current = null;
    boolean pending;
    // groups the edges by group id and end node
    while (true) {
      if (((EdgeCursor)cursor).ok()) {
        Edge edge = ((EdgeCursor)cursor).edge();
        current = groupDp.get(edge);
        if (alternate) {
          pending = true;
          break;
        }
        if (current != null) {
          // The end node is part of the key, so one id at two nodes makes two groups. Example: e1
          // and e2 leave A with id g, and e3 leaves B with g; only {e1, e2} gets a bundle config.
          EdgeKey key = new EdgeKey(
            groupDp.get(edge),
            groupSource? edge.source(): edge.target());
          EdgeList edgeList = (EdgeList)edgeMap.get(key);
          if (edgeList == null) {
            // The list starts with this edge, and later edges with the same key are appended.
            edgeList = new EdgeList(edge);
            edgeMap.put(key, edgeList);
            chains.add(edgeList);
            if (alternate) {
              edgeList.add(edge);
            }
          }
          else
            edgeList.add(edge);
        }
        ((EdgeCursor)cursor).next();
        continue;
      }
      // From here the cursor walks the group lists; pending false means the next list must be
      // fetched.
      cursor = chains.cursor();
      pending = false;
      break;
    }
    groups:
    while (true) {
      if (pending) {
        EdgeList edgeList = (EdgeList)current;
        apply: {
          if (edgeList.size() > 1) {
            boolean portNew = false;
            EdgeCursor ec = edgeList.edges();
            while (ec.ok()) {
              current = selfLoopDp;
              if (alternate) {
                pending = true;
                continue groups;
              }
              // One flagged member is enough to give the whole group the flagged kind and port.
              if (current != null && selfLoopDp.getBool(ec.edge())) {
                portNew = true;
                if (!alternate)
                  break;
              }
              ec.next();
              if (alternate)
                break;
            }
            GroupConfig config = new GroupConfig(
              portNew? (short) 1: (short) 0,
              (short) 1,
              portNew? (short) 2: (short) 1,
              !groupSource,
              (short) 1);
            EdgeCursor ec2 = edgeList.edges();
            do {
              if (!ec2.ok())
                break;
              // Every member gets the same config object, so the merge passes treat the group as
              // one key.
              configMap.set(ec2.edge(), config);
              ec2.next();
              if (alternate)
                break apply;
            } while (!alternate);
          }
          cursor.next();
        }
        if (!alternate) {
          pending = false;
          continue;
        }
      }
      else if (cursor.ok()) {
        current = cursor.current();
        pending = true;
        continue;
      }
      return;
    }
  }

  /**
   * Always reports that layout is required, so layoutCore runs for every graph.
   */
  protected boolean isLayoutRequired(LayoutGraph graph) {
    return true;
  }

  /**
   * Per-edge boolean provider key; true edges get kind 1 and port 2 in assignEdgeStyles and
   * assignBundleStyles.
   */
  public static final Object DIRECTED_EDGE_FLAG_KEY = "#DIRECTED_EDGE_DPKEY";

  /**
   * Without useAlternate, each setting becomes one code: side on-edge 4, left 1, otherwise 2;
   * angle reference absolute 8, source 16, otherwise 32; rotation with edge 1, fixed 2, otherwise
   * 4; offset reversed 2, otherwise 1; upside-down allowed 1, otherwise 2; flip fixed 1, otherwise
   * 2.
   */
  private EdgeLabelModel normalizePortFlags(EdgeLabelModel model) {
    boolean alternate = LayoutSettings.useAlternate;
    EdgeLabelModel normalized = new EdgeLabelModel(model);
    side: {
      if (model.isOnEdge()) {
        normalized.setSideMode((byte) 4);
        if (!alternate)
          break side;
      }
      if (model.isLeftOfEdge()) {
        normalized.setSideMode((byte) 1);
        if (alternate) {
          normalized.setSideMode((byte) 2);
        }
      }
      else
        normalized.setSideMode((byte) 2);
    }
    reference: {
      if (model.isAngleReferenceAbsolute()) {
        normalized.setAngleReference((byte) 8);
        if (!alternate)
          break reference;
      }
      if (model.isAngleReferenceSource()) {
        normalized.setAngleReference((byte) 16);
        if (alternate) {
          normalized.setAngleReference((byte) 32);
        }
      }
      else
        normalized.setAngleReference((byte) 32);
    }
    rotation: {
      if (model.isRotationWithEdge()) {
        normalized.setRotationMode((byte) 1);
        if (!alternate)
          break rotation;
      }
      if (model.isRotationFixed()) {
        normalized.setRotationMode((byte) 2);
        if (alternate) {
          normalized.setRotationMode((byte) 4);
        }
      }
      else
        normalized.setRotationMode((byte) 4);
    }
    if (model.isOffsetReversed()) {
      normalized.setOffsetMode((byte) 2);
      if (alternate) {
        normalized.setOffsetMode((byte) 1);
      }
    }
    else
      normalized.setOffsetMode((byte) 1);
    if (model.isUpsideDownAllowed()) {
      normalized.setUpsideDownMode((byte) 1);
      if (alternate) {
        normalized.setUpsideDownMode((byte) 2);
      }
    }
    else
      normalized.setUpsideDownMode((byte) 2);
    if (model.isFlipFixed()) {
      normalized.setFlipMode((byte) 1);
      if (!alternate)
        return normalized;
    }
    normalized.setFlipMode((byte) 2);
    return normalized;
  }
}
