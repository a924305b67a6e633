/*
 * Joins nodes that share a group key with temporary edges, runs the wrapped translator's layout
 * with those edges present, then removes them. A substitute core stage is put on the translator
 * for the call. It delegates to the core that was installed before and, when groupAware is set,
 * hides the added edges just around that core's run. The previous core is captured before the swap
 * and reinstalled once the added edges are gone.
 */
package layout.circular;

import java.util.HashMap;

import y.base.BooleanMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import layout.sequence.CoreLayouter;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutStage;
import layout.sequence.LayoutTranslator;

/**
 * Layouter-stage for introducing edges between
 * vertices which are associated to the same group.
 */
class GroupEdgeAugmenter extends LayoutStage
{
  private boolean groupAware = false;
  LayoutTranslator coreLayerer;

  boolean isGroupAware () {
    return groupAware;
  }

  void setGroupAware (boolean groupAware) {
    this.groupAware = groupAware;
  }

  public GroupEdgeAugmenter (LayoutTranslator coreLayerer) {
    this.coreLayerer = coreLayerer;
  }

  public boolean canLayout (LayoutGraph graph) {
    return true;
  }

  public void doLayout (LayoutGraph graph) {
    BooleanMap groupAugmentationEdges = graph.createEdgeMap();
    EdgeList vEdges = new EdgeList();

    {
      DataProvider groupKeys = graph.getDataProvider (GroupKeys.GROUP_KEY);

      if (groupKeys != null) {
        HashMap groups = new HashMap();
        for (NodeCursor nodes = graph.nodes(); nodes.ok(); nodes.next()) {
          Node v = nodes.node();
          Object groupId = groupKeys.get (v);

          if (groupId != null) {
            // Only the first node seen for a key is stored, so each later member is joined to that
            // first node, giving a star per group. For A, B and C sharing key g, the edges are B→A
            // and C→A, unless that pair is already joined.
            if (groups.containsKey (groupId)) {
              Node lastNode = (Node) groups.get (groupId);
              if (v.getEdge (lastNode) == null) {
                Edge edge = graph.createEdge (v, lastNode);
                groupAugmentationEdges.setBool (edge, true);
                vEdges.add (edge);
              }
            } else {
              groups.put (groupId, v);
            }
          }
        }
      }
    }

    final CoreLayouter previousCore = getCoreLayouter();

    LayoutStage core = new LayoutStage() {
      public boolean canLayout (LayoutGraph graph) {
        return true;
      }

      public void doLayout (LayoutGraph g) {
        EdgeList groupAugmentationEdgeBackup = new EdgeList();
        // With groupAware set, the core runs without the added edges while the translator's own
        // steps still see them. Reinserting them afterwards lets the removal loop find them in the
        // graph.
        if (groupAware) {
          for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            if (groupAugmentationEdges.getBool (edge)) {
              groupAugmentationEdgeBackup.add (edge);
              g.hideEdge (edge);
            }
          }
        }

        previousCore.doLayout (g);

        if (groupAware) {
          for (EdgeCursor ec = groupAugmentationEdgeBackup.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            g.reinsertEdge (edge);
          }
        }
      }

    };

    //vor dem Layout
    coreLayerer.setCoreLayouter (core);
    //Layouten
    coreLayerer.doLayout (graph);

    //nachher
    {
      // Runs after the translator returns; once the map is disposed, the earlier core is put back.
      for (EdgeCursor ec = vEdges.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        graph.removeEdge (edge);
      }
      graph.disposeEdgeMap (groupAugmentationEdges);
    }

    //Hinter dem Layout
    coreLayerer.setCoreLayouter (previousCore);
  }
}
