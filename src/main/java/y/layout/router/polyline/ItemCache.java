/*
 * Caches one CandidateSegment per Edit for a routing context. An edge is resolved to its Edit
 * through nodeKeys. Edges without an Edit fall back to an explicit mapping from mapRealizer, or to
 * a segment created on demand. The on-demand segment's edit, when present, is registered so that
 * later lookups take the Edit path. The dirty flag is only stored for callers.
 */
package y.layout.router.polyline;

import java.util.HashMap;
import y.graph.BooleanMap;
import y.graph.Edge;
import y.util.GraphFactory;

public class ItemCache {
   private final RoutingContext2 owner;
   /**
    * Edge to Edit, filled by mapKey, by mapRealizer and by on-demand creation.
    */
   private final BooleanMap nodeKeys;
   private final HashMap realizers;
   private final BooleanMap edgeKeys;
   private final BooleanMap pendingItems;
   private boolean dirty;

   public ItemCache(RoutingContext2 owner) {
      super();
      this.owner = owner;
      this.nodeKeys = GraphFactory.createMap();
      this.realizers = new HashMap();
      this.edgeKeys = GraphFactory.createMap();
      this.pendingItems = GraphFactory.createMap();
   }

   public CandidateSegment getRealizer(Edit edit) {
      CandidateSegment realizer = (CandidateSegment)this.realizers.get(edit);
      if (realizer == null) {
         realizer = new CandidateSegment(edit, this.owner);
         this.realizers.put(edit, realizer);
      }

      return realizer;
   }

   /**
    * Returns null when the edge has no Edit, no explicit mapping and no pending segment, and is
    * either excluded by the context or rejected by NodeDataProvider.isNode.
    */
   public CandidateSegment getRealizerForNode(Edge edge) {
      Edit key = this.getKey(edge);
      CandidateSegment realizer = null;
      if (key != null) {
         realizer = (CandidateSegment)this.realizers.get(key);
         if (realizer == null) {
            realizer = new CandidateSegment(key, this.owner);
            this.realizers.put(key, realizer);
         }
      } else {
         if (this.edgeKeys.get(edge) != null) {
            return (CandidateSegment)this.edgeKeys.get(edge);
         }

         if (!this.owner.getContext().isExcluded(edge, edge.getGraph())) {
            realizer = (CandidateSegment)this.pendingItems.get(edge);
            if (realizer == null && NodeDataProvider.isNode(edge, this.owner.getEdgeInfo())) {
               realizer = new CandidateSegment(edge, this.owner);
               this.pendingItems.set(edge, realizer);
               if (realizer.edit != null) {
                  this.nodeKeys.set(edge, realizer.edit);
                  this.realizers.put(realizer.edit, realizer);
               }
            }
         }
      }

      return realizer;
   }

   public void mapKey(Edge edge, Edit edit) {
      this.nodeKeys.set(edge, edit);
   }

   public Edit getKey(Edge edge) {
      return (Edit)this.nodeKeys.get(edge);
   }

   void mapRealizer(Edge edge, CandidateSegment realizer) {
      this.edgeKeys.set(edge, realizer);
      Edit edit = realizer.edit;
      if (edit != null) {
         this.realizers.put(edit, realizer);
         this.nodeKeys.set(edge, edit);
      }

   }

   boolean isDirty() {
      return this.dirty;
   }

   void setDirty(boolean dirty) {
      this.dirty = dirty;
   }
}
