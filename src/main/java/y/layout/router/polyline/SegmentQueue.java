/*
 * Priority queue of search nodes built on an indexed heap, ordered by weight, with insertion order
 * breaking near-ties. Each queued node keeps its heap handle in heapEntry. enqueue sets that
 * field, and poll, remove and clearEntries reset it to null, so isQueued, requeue and keyOf rely
 * on it.
 */
package y.layout.router.polyline;

import java.util.Comparator;
import java.util.List;
import y.util.Comparators;

class SegmentQueue {
   private static final double EPSILON = 1.0E-6D;
   private static final int HEAP_CAPACITY = 4096;
   private IndexedHeap queue;
   private int insertionCounter;

   public SegmentQueue() {
      // Keys closer than 1e-6 count as equal, and ties then compare the insertion counter.
      this.queue = new IndexedHeap(4096, new Comparator() {
         public int compare(Object a, Object b) {
            SegmentQueue.QueueEntry first = (SegmentQueue.QueueEntry)a;
            SegmentQueue.QueueEntry second = (SegmentQueue.QueueEntry)b;
            // equal keys: the later insertion comes first
            return Math.abs(first.key - second.key) < 1.0E-6D ? Comparators.compareInts(second.order, first.order) : Comparators.compareDoubles(first.key, second.key);
         }
      });
      this.insertionCounter = 0;
   }

   public void enqueue(SearchNode node, double weight) {
      IndexedHeap.HeapEntry handle = this.queue.insert(new QueueEntry(weight, this.insertionCounter++), node);
      node.heapEntry = handle;
   }

   public boolean isEmpty() {
      return this.queue.isEmpty();
   }

   public boolean isQueued(SearchNode node) {
      return node.heapEntry != null;
   }

   public void remove(SearchNode node) {
      IndexedHeap.HeapEntry handle = node.heapEntry;
      this.queue.remove(handle);
      node.heapEntry = null;
   }

   /**
    * Only valid on a non-empty queue; clearing heapEntry makes the node read as not queued.
    */
   public SearchNode poll() {
      IndexedHeap.HeapEntry handle = this.queue.peek();
      this.queue.remove(handle);
      SearchNode node = (SearchNode)handle.value;
      node.heapEntry = null;
      return node;
   }

   public SearchNode peek() {
      IndexedHeap.HeapEntry handle = this.queue.peek();
      return (SearchNode)handle.value;
   }

   /**
    * The node must be queued. The fresh counter value makes the new key rank as the latest
    * insertion among equal keys.
    */
   public void requeue(SearchNode node, double newKey) {
      IndexedHeap.HeapEntry handle = node.heapEntry;
      QueueEntry entry = new QueueEntry(newKey, this.insertionCounter++);
      this.queue.update(handle, entry);
   }

   /**
    * Resets each node's handle and visited flag before emptying the heap, so no node keeps a stale
    * handle.
    */
   public void clearEntries() {
      int flag = PenaltyCalculator.controlFlag;
      for(Object item : this.entries()) {
         SearchNode node = (SearchNode)item;
         node.heapEntry = null;
         node.setVisited(false);
         if(flag != 0) {
            return;
         }
         if(flag != 0) {
            break;
         }
      }
      this.queue.clear();
   }

   /**
    * The node must be queued: a null heapEntry fails on dereference.
    */
   public double keyOf(SearchNode node) {
      IndexedHeap.HeapEntry handle = node.heapEntry;
      QueueEntry entry = (QueueEntry)handle.key;
      return entry.key;
   }

   public void clear() {
      this.clearEntries();
   }

   public List entries() {
      return this.queue.getItems();
   }

   private static class QueueEntry {
      double key;
      int order;

      private QueueEntry(double key, int order) {
         this.key = key;
         this.order = order;
      }
   }
}
