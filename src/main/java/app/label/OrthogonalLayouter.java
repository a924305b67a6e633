/*
 * Configures and runs an orthogonal graph layout. Setters record options such as layout style,
 * grid size, balancing, symmetry, bend minimisation, port handling and incremental mode, and d
 * builds a fresh l pipeline from them on every call. Styles 0, 1 and 4 share one stage set, built
 * around an s stage. Styles 2, 3, 5 and 6 take a d port assigner plus paired stages from y.c.b.c.
 * In incremental mode, node and edge markers are copied from the graph's data providers into
 * temporary maps, given to the w layouter and handed back to the graph after the run. Label
 * handling goes through a shared af translator, and the settings object is created lazily on first
 * access.
 */
package app.label;

import layout.sequence.a5;
import layout.sequence.af;
import layout.sequence.au;
import y.c.b.c.c;
import y.c.b.c.d;
import y.c.b.d.p;
import y.c.b.d.s;
import y.c.b.e.g;
import app.layout.edgelabel.k;
import app.layout.edgelabel.l;
import layout.sequence.bf;
import layout.sequence.bh;
import layout.grouping.e;
import layout.sequence.f_2;
import app.layout.routing.r;
import app.layout.routing.u;
import app.layout.routing.w;
import layout.sequence.j_2;
import layout.tree.b;
import layout.tree.v;
import layout.sequence.q;
import layout.sequence.y_2;
import y.d.ab;
import y.d.h;
import y.d.i;
import y.d.j;
import y.d.z;
import app.graph.an;

public class OrthogonalLayouter extends bf {
   /**
    * When set, d switches the s stage to char_ mode 3, gives it a g and calls S(true); only styles
    * 0, 1 and 4 read it.
    */
   private boolean pinnedNodes;
   /**
    * Kept within 0..6 by setNodeModel; storing 0 or 1 also sets the layout style to that same
    * number.
    */
   private int nodeModel = 0;
   public static final int NODE_MODEL_FREE = 0;
   public static final int NODE_MODEL_GRID = 1;
   /**
    * These are the values setLayoutStyle accepts, together with FLOW; d groups them as 0, 1 and 4
    * (shared setup), 2 and 3, and 5 and 6.
    */
   public static final byte STYLE_DEFAULT = 0;
   public static final byte STYLE_SIMPLE = 1;
   public static final byte STYLE_COMPACT = 2;
   public static final byte STYLE_BALANCED = 3;
   public static final byte STYLE_SYMMETRIC = 4;
   public static final byte STYLE_LABELED = 5;
   public static final byte FLOW = 6;
   private int layoutStyle;
   /**
    * Never below 1; d passes it to the l pipeline and to any j_2 port configuration, and for style
    * 4 also to the tree spacing.
    */
   private int gridSize;
   private boolean balanced;
   private boolean minimalBends;
   private boolean symmetric;
   private boolean incrementalNodes;
   private boolean fixedPorts;
   private boolean labelLayoutEnabled;
   private boolean labelsPresent;
   /**
    * Installed through for_ whenever label layout is enabled or labels are present;
    * setLabelLayoutEnabled keeps its af flags in step.
    */
   private q labelTranslator;
   /**
    * Data-provider keys under which callers mark incremental nodes and edges; copyIncrementalData
    * reads the first two.
    */
   private static final Object incrementalNodesKey;
   private static final Object incrementalEdgesKey;
   public static final Object edgeLayoutDescriptorKey;
   private boolean orthogonalPorts;
   /**
    * Null until getSettings creates it through createSettings.
    */
   private LayoutSettings settings;

   /**
    * Starts with style 0, grid 25, balancing, symmetry and bend minimisation on, and incremental
    * mode, fixed ports and labels off. It also turns off base-class flags through l, q and, when
    * the edge layout is an e, aY, and installs an au descriptor with bQ(false).
    */
   public OrthogonalLayouter() {
      this.layoutStyle = 0;
      this.gridSize = 25;
      this.balanced = true;
      this.minimalBends = true;
      this.symmetric = true;
      this.incrementalNodes = false;
      this.fixedPorts = false;
      this.labelLayoutEnabled = false;
      this.labelsPresent = false;
      this.labelTranslator = new af();
      this.l(false);
      this.q(false);
      q edgeLayout = this.a3();
      if (edgeLayout instanceof e) {
         ((e)edgeLayout).aY(false);
      }

      au descriptor = new au();
      descriptor.bQ(false);
      this.int_(descriptor);
   }

   /**
    * Accepts 0 through 6. A model of 0 or 1 also sets the layout style to match, so
    * setNodeModel(1) leaves getLayoutStyle() at 1, while values 2 to 6 leave the style as it was.
    */
   public void setNodeModel(int model) {
      if (model >= 0 && model <= 6) {
         if (model == 0) {
            this.setLayoutStyle(0);
            if (!LayoutSettings.useAlternate) {
               this.nodeModel = model;
               return;
            }
         }

         if (model == 1) {
            this.setLayoutStyle(1);
         }

         this.nodeModel = model;
      } else {
         throw new IllegalArgumentException("Illegal value for node model: " + model);
      }
   }

   /**
    * Factory hook called by getSettings only while no settings object exists; subclasses can
    * return their own LayoutSettings.
    */
   protected LayoutSettings createSettings() {
      return new LayoutSettings();
   }

   public LayoutSettings getSettings() {
      if (this.settings == null) {
         this.settings = this.createSettings();
      }

      return this.settings;
   }

   /**
    * Null is rejected with NullPointerException, so afterwards getSettings returns this object
    * rather than a new one.
    */
   public void setSettings(LayoutSettings layoutSettings) {
      if (layoutSettings == null) {
         throw new NullPointerException();
      } else {
         this.settings = layoutSettings;
      }
   }

   /**
    * Reapplies the current label-layout flag so that the translator's labels-present flag and the
    * base-class n switch follow the new value.
    */
   public void setLabelsPresent(boolean present) {
      this.labelsPresent = present;
      this.setLabelLayoutEnabled(this.labelLayoutEnabled);
   }

   /**
    * Reads gv from the registered translator when it is an af. Without one, it throws only if
    * labels were marked present and otherwise reports false.
    */
   public boolean isLabelAware() {
      q translator = this.a8();
      if (translator instanceof af) {
         return ((af)translator).gv();
      } else if (this.labelsPresent) {
         throw new IllegalStateException("No LabelLayoutTranslator registered");
      } else {
         return false;
      }
   }

   /**
    * When either flag is true, this installs the translator, copies both flags into it and turns n
    * on. With both flags false, n is turned off and the installed translator is left in place.
    */
   public void setLabelLayoutEnabled(boolean enabled) {
      this.labelLayoutEnabled = enabled;
      if (this.labelLayoutEnabled || this.labelsPresent) {
         this.for_(this.labelTranslator);
         q translator = this.a8();
         if (translator instanceof af) {
            ((af)translator).aR(this.labelLayoutEnabled);
            ((af)translator).aU(this.labelLayoutEnabled);
            ((af)translator).aS(this.labelsPresent);
         }

         this.n(true);
         if (!LayoutSettings.useAlternate) {
            return;
         }
      }

      this.n(false);
   }

   /**
    * True only when the registered af reports both gs and gt; throws if none is registered but
    * label layout was enabled.
    */
   public boolean isLabelLayoutActive() {
      q translator = this.a8();
      if (translator instanceof af) {
         return ((af)translator).gs() && ((af)translator).gt();
      } else if (this.labelLayoutEnabled) {
         throw new IllegalStateException("No LabelLayoutTranslator registered");
      } else {
         return false;
      }
   }

   public int getNodeModel() {
      return this.nodeModel;
   }

   public void setSymmetric(boolean value) {
      this.symmetric = value;
   }

   public boolean isSymmetric() {
      return this.symmetric;
   }

   public void setFixedPorts(boolean value) {
      this.fixedPorts = value;
   }

   public boolean isFixedPorts() {
      return this.fixedPorts;
   }

   public void setMinimalBends(boolean value) {
      this.minimalBends = value;
   }

   public boolean isMinimalBends() {
      return this.minimalBends;
   }

   public boolean isOrthogonalPorts() {
      return this.orthogonalPorts;
   }

   public void setOrthogonalPorts(boolean value) {
      this.orthogonalPorts = value;
   }

   /**
    * Zero or a negative value throws IllegalArgumentException; 1 is the smallest accepted size.
    */
   public void setGridSize(int size) {
      if (size < 1) {
         throw new IllegalArgumentException("Illegal value for grid size: " + size);
      } else {
         this.gridSize = size;
      }
   }

   public int getGridSize() {
      return this.gridSize;
   }

   /**
    * The range 0..6 covers the STYLE constants and FLOW.
    */
   public void setLayoutStyle(int style) {
      if (style >= 0 && style <= 6) {
         this.layoutStyle = style;
      } else {
         throw new IllegalArgumentException("Illegal value for layout style: " + style);
      }
   }

   public int getLayoutStyle() {
      return this.layoutStyle;
   }

   public void setPlaceholder(boolean value) {
   }

   public boolean isCompactEdges() {
      return false;
   }

   public void setBalanced(boolean value) {
      this.balanced = value;
   }

   public boolean isBalanced() {
      return this.balanced;
   }

   public boolean isIncrementalNodes() {
      return this.incrementalNodes;
   }

   public void setIncrementalNodes(boolean value) {
      this.incrementalNodes = value;
   }

   public void setPinnedNodes(boolean value) {
      this.pinnedNodes = value;
   }

   /**
    * Accepts every graph unconditionally.
    */
   public boolean f(bh graph) {
      return true;
   }

   /**
    * A new l pipeline is built on each call, so option changes take effect on the next run. Sink
    * is set for all seven styles, while splitter is set only for styles 2, 3, 5 and 6.
    */
   public void d(bh graph) {
      boolean alternate = LayoutSettings.useAlternate;
      l pipeline = new l();
      // Grid size and the settings object configure the pipeline first; getSettings creates the
      // settings here if they are still null.
      pipeline.p(this.gridSize);
      pipeline.do__4(this.getSettings());
      j edgeMap = null;
      i nodeMap = null;
      Object placeholder = null;
      Object reserved = null;
      y.c.b.f.a sink = null;
      y.c.b.f.i splitter = null;
      // Styles 0, 1 and 4 share one pipeline setup
      boolean standardStyle = this.layoutStyle == 0 || this.layoutStyle == 4 || this.layoutStyle == 1;
      // Only the shared styles get an extra y.c.b.d.j stage ahead of the others.
      if (standardStyle) {
         pipeline.a(new y.c.b.d.j());
      }

      k router;
      // Style 4 adds a tree stage whose realizer spacing follows the grid but never drops below
      // 10, 10 and 20. For example, grid 25 gives 25, 25 and 25, and grid 5 gives 10, 10 and 20.
      if (this.layoutStyle == 4) {
         OrthogonalLayouter.NodeOffsetRealizer realizer = new OrthogonalLayouter.NodeOffsetRealizer();
         realizer.w(v.CF);
         realizer.aU(Math.max(this.gridSize, 10));
         realizer.aV(Math.max(this.gridSize, 10));
         realizer.aT(Math.max(this.gridSize, 20));
         realizer.bh();
         b treeStage = new b(realizer);
         // The tree stage's aK flag is the inverse of incremental mode.
         treeStage.aK(!this.isIncrementalNodes());
         pipeline.do__2(treeStage);
         pipeline.U(true);
         if (alternate) {
            ab.do_ = !ab.do_;
            pipeline.U(false);
         }
      } else {
         pipeline.U(false);
      }

      u layouter;
      // Incremental mode takes a node map and an edge map from the graph, fills them from the
      // marker providers and gives them to w; they are handed back to the graph after the run.
      if (this.incrementalNodes) {
         edgeMap = graph.t();
         nodeMap = graph.f();
         this.copyIncrementalData(graph, nodeMap, edgeMap);
         w incremental = new w();
         incremental.new_(edgeMap);
         incremental.if__2(nodeMap);
         layouter = incremental;
         if (standardStyle) {
            incremental.try_(true);
            if (alternate) {
               incremental.try_(false);
            }
         } else {
            incremental.try_(false);
         }
      } else {
         // A non-incremental run uses r, which receives fixedPorts through int_ and its negation
         // through do_, along with the symmetry and bend flags.
         r basic = new r();
         basic.do__2(-1);
         basic.do_(!this.fixedPorts);
         basic.for_(this.symmetric);
         basic.new_(this.minimalBends);
         basic.int_(this.fixedPorts);
         layouter = basic;
      }

      // Shared styles route with p over the edge map in incremental mode, or with y.c.b.d.w
      // honouring orthogonal ports otherwise; the other styles use the d port assigner.
      if (standardStyle) {
         if (this.incrementalNodes) {
            p incrementalRouter = new p();
            incrementalRouter.try_(edgeMap);
            router = incrementalRouter;
         } else {
            y.c.b.d.w nodeRouter = new y.c.b.d.w();
            nodeRouter.do_(this.isOrthogonalPorts());
            router = nodeRouter;
         }
      } else {
         d portAssigner = new d();
         portAssigner.if__2(this.isOrthogonalPorts());
         router = portAssigner;
      }

      if (standardStyle) {
         s routerStage = new s();
         routerStage.S(false);
         // Attaches a provider built from the value 5 under s.iK; it is removed again once the
         // pipeline has run.
         graph.a(s.iK, y.a.i.a(new Integer(5)));
         // Styles 0 and 4 set char_ mode 0 and style 1 sets mode 1; the other cases cannot occur,
         // because only 0, 1 and 4 reach this branch.
         switch(this.layoutStyle) {
         case 0:
         case 4:
            routerStage.char_((short)0);
            if (alternate) {
               routerStage.char_((short)1);
            }
            break;
         case 1:
            routerStage.char_((short)1);
         case 2:
         case 3:
         default:
            break;
         }

         // Pinned nodes override the style's char_ mode with 3.
         if (this.pinnedNodes) {
            routerStage.char_((short)3);
            routerStage.a(new g());
            routerStage.S(true);
         }

         routerStage.else_((short)0);
         // A balanced layout gives 2 and an unbalanced one gives 3; the b and c sink stages below
         // follow the same rule through k and l.
         if (this.balanced) {
            routerStage.m(2);
            if (alternate) {
               routerStage.m(3);
            }
         } else {
            routerStage.m(3);
         }

         sink = routerStage;
      } else if (this.getLayoutStyle() == 2 || this.getLayoutStyle() == 3) {
         y.c.b.c.b bendStage = new y.c.b.c.b();
         bendStage.byte_((short)0);
         if (this.balanced) {
            bendStage.k(2);
            if (alternate) {
               bendStage.k(3);
            }
         } else {
            bendStage.k(3);
         }

         bendStage.try_((short)0);
         sink = bendStage;
      } else if (this.getLayoutStyle() == 6 || this.getLayoutStyle() == 5) {
         c compactStage = new c();
         compactStage.case_((short)0);
         if (this.balanced) {
            compactStage.l(2);
            if (alternate) {
               compactStage.l(3);
            }
         } else {
            compactStage.l(3);
         }

         sink = compactStage;
      }

      if (this.getLayoutStyle() == 2 || this.getLayoutStyle() == 3) {
         y.c.b.c.e balanceStage = new y.c.b.c.e();
         // Style 3 sets if__2 to 1 and style 2 sets it to 0.
         if (this.getLayoutStyle() == 3) {
            balanceStage.if__2((short)1);
            if (alternate) {
               balanceStage.if__2((short)0);
            }
         } else {
            balanceStage.if__2((short)0);
         }

         splitter = balanceStage;
      } else if (this.layoutStyle == 6 || this.layoutStyle == 5) {
         y.c.b.c.a refineStage = new y.c.b.c.a();
         // Style 5 uses mode 2 and style 6 uses mode 3.
         if (this.getLayoutStyle() == 5) {
            refineStage.a((short)2);
            if (alternate) {
               refineStage.a((short)3);
            }
         } else {
            refineStage.a((short)3);
         }

         splitter = refineStage;
      }

      // Stages are appended in this fixed order: layouter, router, sink, splitter.
      pipeline.a(layouter);
      pipeline.a(router);
      pipeline.a(sink);
      pipeline.a(splitter);
      // Styles outside the shared set run with both U and X off.
      if (!standardStyle) {
         pipeline.U(false);
      }

      if (!standardStyle) {
         pipeline.X(false);
      }

      if (standardStyle) {
         // Y is on only when the graph has a provider under y_2.h.
         pipeline.Y(graph.if__2(y_2.h) != null);
         if (alternate) {
            pipeline.Y(false);
         }
      } else {
         pipeline.Y(false);
      }

      // V needs both a provider under y_2.i and style 0 or 4.
      pipeline.V(graph.if__2(y_2.i) != null && (this.layoutStyle == 0 || this.layoutStyle == 4));
      // When the base class holds a j_2, its grid follows gridSize and its at value is set to
      // zero.
      if (this.a7() instanceof j_2) {
         j_2 portConfig = (j_2)this.a7();
         portConfig.au(this.getGridSize());
         portConfig.at(0.0D);
      }

      pipeline.bh();
      pipeline.if_(graph);
      // The temporary maps go back to the graph only after the pipeline has used them.
      if (this.incrementalNodes) {
         graph.a(edgeMap);
         graph.a(nodeMap);
      }

      // Removes the s.iK provider attached above.
      if (standardStyle) {
         graph.int__4(s.iK);
      }

      // f_2 runs on the graph last, after the whole pipeline.
      f_2 cleanup = new f_2();
      cleanup.if_(graph);
   }

   // Copies the incremental edge and node markers of the graph into the given maps
   private void copyIncrementalData(bh graph, i nodeMap, j edgeMap) {
      boolean alternate = LayoutSettings.useAlternate;
      // A missing edge provider skips the edge loop; otherwise each edge's marker is stored under
      // that edge in edgeMap.
      y.d.k edgeData = graph.if__2(incrementalEdgesKey);
      y.d.k nodeData;
      copyEdges: {
         if (edgeData != null) {
            for(z edgeCursor = graph.int__3(); edgeCursor.do_(); edgeCursor.if_()) {
               h edge = edgeCursor.f();
               nodeData = edgeMap;
               if (alternate) {
                  break copyEdges;
               }

               edgeMap.a(edge, edgeData.if_(edge));
            }
         }

         // Node markers are looked up only after the edge pass.
         nodeData = graph.if__2(incrementalNodesKey);
      }

      // Without a node provider, nodeMap stays empty; otherwise each node's marker is copied into
      // it.
      if (nodeData != null) {
         y.d.e nodeCursor = graph.b();

         do {
            if (!nodeCursor.do_()) {
               return;
            }

            y.d.y_2 node = nodeCursor.c();
            nodeMap.a(node, nodeData.if_(node));
            nodeCursor.if_();
         } while(!alternate);
      }

   }

   static {
      // The keys are plain strings, so callers must register their providers under equal string
      // values.
      incrementalNodesKey = "y.layout.orthogonal.OrthogonalLayouter.INCREMENTAL_NODES_DPKEY";
      incrementalEdgesKey = "y.layout.orthogonal.OrthogonalLayouter.INCREMENTAL_EDGES_DPKEY";
      edgeLayoutDescriptorKey = "y.layout.orthogonal.OrthogonalLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";
   }

   /**
    * Used only by style 4, as the realizer of the tree stage.
    */
   static class NodeOffsetRealizer extends v {
      // Translates the result so that the node picked before the layout ends up at the origin
      public void d(bh graph) {
         // The node is picked before the base layout runs; afterwards only its new coordinates are
         // read.
         y.d.y_2 node = an.if__2(graph);
         super.d(graph);
         // Negating its coordinates gives the shift applied to all nodes; for example, values 40
         // and -10 give dx -40 and dy 10.
         double dx = -graph.f(node);
         double dy = -graph.b(node);
         a5.a(graph, graph.b(), dx, dy);
      }
   }
}
