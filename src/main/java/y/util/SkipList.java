/*
 * Keeps values in a multi-level doubly linked skip list ordered by a Comparator, and returns
 * bottom-level nodes that callers can later remove or insert beside. Each level has a head and a
 * tail sentinel joined by up/down links to the neighbouring levels. Every value is a tower of
 * nodes joined the same way, as tall as randomLevel draws. insert, find, floor and ceiling search
 * top-down: they move along a level while the key is larger, then drop down a level. insertAfter
 * and insertBefore place a value at a caller-chosen spot without comparing, and removals unlink
 * towers and then let trimLevels drop empty top levels. Most loops read the static
 * Comparators.fastPath, which insert rewrites when ChainList.flag is set, so every list shares
 * that state.
 */
package y.util;

import java.util.Comparator;
import java.util.Iterator;
import y.common.ChainList;

public class SkipList {
   /**
    * Bottom-level head sentinel, recognised by its null backward link; iteration always starts
    * here.
    */
   private final SkipList.SkipListNode head;
   /**
    * Bottom-level tail sentinel, recognised by its null forward link.
    */
   private final SkipList.SkipListNode tail;
   /**
    * Head sentinel of the highest level, where each top-down search starts; it moves whenever
    * levels are added or trimmed.
    */
   private SkipList.SkipListNode top;
   /**
    * Tail sentinel of the highest level, paired with top; ceiling starts its backward search here.
    */
   private SkipList.SkipListNode bottom;
   /**
    * Number of levels, counting the bottom one; trimLevels never lets it fall below 1.
    */
   private int levels;
   private Comparator comparator;
   /**
    * Number of values, meaning bottom-level nodes other than the sentinels.
    */
   private int size;
   private SeededRandom random;
   private static final boolean debug = false;

   /**
    * Starts with one level whose head and tail point at each other, so top is head and bottom is
    * tail.
    */
   public SkipList(Comparator comparator) {
      this.random = new SeededRandom(42L);
      this.head = this.top = new SkipList.SkipListNode();
      this.tail = this.bottom = new SkipList.SkipListNode();
      this.head.forward = this.tail;
      this.tail.backward = this.head;
      this.comparator = comparator;
      this.size = 0;
      this.levels = 1;
   }

   public SkipList() {
      this(Comparators.naturalComparator());
   }

   /**
    * Inserts value in comparator order and returns its bottom-level node. The search moves right
    * only while the value is strictly greater, so a new value lands before any equal ones. E.g. a
    * second 5 inserted into 3,5,7 goes between 3 and the old 5.
    */
   public SkipList.SkipListNode insert(Object value) {
      boolean fastPath = Comparators.fastPath;
      int level = this.randomLevel();
      SkipList.SkipListNode cursor = this.top;
      // Leaves cursor on the top level at the last node whose value is smaller.
      while(this.compareKey(value, cursor.forward) > 0) {
         cursor = cursor.forward;
         if (fastPath) {
            break;
         }
      }

      // Level that cursor is on, counting the bottom as 1.
      int currentLevel = this.levels;
      SkipList.SkipListNode lowest = null;
      SkipList.SkipListNode previous = null;
      SkipList.SkipListNode created = null;
      SkipList.SkipListNode above = null;
      SkipList.SkipListNode next = null;
      int state;
      while(true) {
         // When the tower is taller than the list, each missing level gets a new sentinel pair
         // with the value's node between them. These nodes are chained downward: lowest keeps the
         // first, previous the newest, and cursor stays on the old top level.
         if (this.levels < level) {
            created = new SkipList.SkipListNode();
            created.value = value;
            SkipList.SkipListNode newHead = new SkipList.SkipListNode();
            SkipList.SkipListNode newTail = new SkipList.SkipListNode();
            newHead.down = this.top;
            this.top.up = newHead;
            this.top = newHead;
            newTail.down = this.bottom;
            this.bottom.up = newTail;
            this.bottom = newTail;
            newTail.backward = created;
            newHead.forward = created;
            created.backward = newHead;
            created.forward = newTail;
            above = previous;
            if (fastPath) {
               state = 2;
               break;
            }

            if (above != null) {
               created.down = previous;
               previous.up = created;
               if (fastPath) {
                  lowest = created;
               }
            } else {
               lowest = created;
            }

            previous = created;
            ++this.levels;
            if (!fastPath) {
               continue;
            }
         }

         descend:
         while(true) {
            // Drops down and advances until cursor reaches the tower's height. If levels were just
            // added, level already exceeds currentLevel, so building starts at once on the old top
            // level.
            if (currentLevel <= level) {
               state = 0;
               break;
            }

            cursor = cursor.down;
            --currentLevel;
            while(this.compareKey(value, cursor.forward) > 0) {
               next = cursor.forward;
               if (!fastPath) {
                  cursor = next;
                  if (!fastPath && !fastPath) {
                     continue;
                  }

                  state = 0;
                  break descend;
               }

               state = 1;
               break descend;
            }
         }
         break;
      }

      // state 0: allocate a node, 1: splice it in at the current level, 2: link it below the tower and move down
      dispatch:
      while(true) {
         link:
         switch (state) {
            case 0:
               next = new SkipList.SkipListNode();
               state = 1;
               continue;
            case 1:
               // Splices the node between cursor and its forward neighbour on the current level.
               created = next;
               created.value = value;
               created.backward = cursor;
               created.forward = cursor.forward;
               cursor.forward.backward = created;
               cursor.forward = created;
               break;
            default:
               // Hangs the node under the one spliced a level higher. above is null only for the
               // tower's first spliced node, when no level was added.
               if (above != null) {
                  created.up = lowest;
                  lowest.down = created;
               }

               lowest = created;
               // Moves down a level; a null below the bottom level means the tower is complete.
               cursor = cursor.down;

               search:
               while(true) {
                  if (cursor == null) {
                     // size counts each value once, however tall its tower; created is now the
                     // bottom-level node.
                     ++this.size;
                     SkipList.SkipListNode result = created;
                     if (ChainList.flag) {
                        Comparators.fastPath = !fastPath;
                     }

                     return result;
                  }

                  // Finds the insertion point on this lower level, continuing from the node that
                  // cursor dropped to.
                  while(this.compareKey(value, cursor.forward) > 0) {
                     cursor = cursor.forward;
                     if (fastPath) {
                        break link;
                     }

                     if (fastPath) {
                        continue search;
                     }
                  }

                  state = 0;
                  continue dispatch;
               }
         }

         // Remembers the node just spliced so the next lower node can be linked under it.
         above = lowest;
         state = 2;
      }
   }

   // each successful coin flip adds one level to the tower
   private int randomLevel() {
      // Eleven nested flips cap the result at 12; e.g. flips true, true, false give 3.
      int level = 1;
      if (this.random.nextBoolean()) {
         ++level;
         if (this.random.nextBoolean()) {
            ++level;
            if (this.random.nextBoolean()) {
               ++level;
               if (this.random.nextBoolean()) {
                  ++level;
                  if (this.random.nextBoolean()) {
                     ++level;
                     if (this.random.nextBoolean()) {
                        ++level;
                        if (this.random.nextBoolean()) {
                           ++level;
                           if (this.random.nextBoolean()) {
                              ++level;
                              if (this.random.nextBoolean()) {
                                 ++level;
                                 if (this.random.nextBoolean()) {
                                    ++level;
                                    if (this.random.nextBoolean()) {
                                       ++level;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return level;
   }

   /**
    * Removes every value from from to to inclusive, both bottom-level nodes, with from not after
    * to. On each level it links the nearest nodes outside the range directly to each other instead
    * of unlinking each tower. Removed nodes keep their own links.
    */
   public void removeRange(SkipList.SkipListNode from, SkipList.SkipListNode to) {
      boolean fastPath = Comparators.fastPath;
      if (from == to) {
         this.removeNode(from);
         if (!fastPath) {
            return;
         }
      }

      // Bottom-level nodes just outside the range; sentinels fill in when the range reaches an
      // end.
      SkipList.SkipListNode before = from.backward;
      SkipList.SkipListNode after = to.forward;
      int level = 0;

      while(true) {
         if (level >= this.levels) {
            // Levels whose only nodes lay in the range are now empty and get dropped.
            this.trimLevels();
            break;
         }

         // Bypasses the whole range on this level in one step.
         before.forward = after;
         after.backward = before;
         if (fastPath) {
            break;
         }

         climb: {
            // Below the top level, steps before backward and after forward until each has an up
            // link, then climbs. The sentinels always have one there, so the walk ends at the
            // nearest towers outside the range.
            if (level != this.levels - 1) {
               while(true) {
                  if (before.up == null) {
                     before = before.backward;
                     if (fastPath) {
                        break;
                     }

                     if (!fastPath) {
                        continue;
                     }
                  }

                  before = before.up;
                  break;
               }

               while(after.up == null) {
                  after = after.forward;
                  if (fastPath) {
                     break climb;
                  }

                  if (fastPath) {
                     break;
                  }
               }

               after = after.up;
            }

            ++level;
         }

         if (fastPath) {
            this.trimLevels();
            break;
         }
      }

      // Counts removed nodes: the steps from from to to, plus the final decrement for to itself;
      // e.g. a three-node range gives 2 + 1.
      while(from != to) {
         from = from.forward;
         --this.size;
         if (fastPath) {
            return;
         }

         if (fastPath) {
            break;
         }
      }

      --this.size;
   }

   /**
    * Places value right after node without consulting the comparator, so keeping order is up to
    * the caller; returns the new bottom-level node. A null node means the front, or a comparator
    * insert when the list is empty.
    */
   public SkipList.SkipListNode insertAfter(SkipList.SkipListNode node, Object value) {
      try {
         SkipList.SkipListNode result;
         if (node == null) {
            if (this.size != 0) {
               result = this.insertBefore(this.first(), value);
               return result;
            }
         } else {
            result = this.insertBetween(value, node, node.forward);
            return result;
         }

         result = this.insert(value);
         return result;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Mirror of insertAfter; a null node means after the last value.
    */
   public SkipList.SkipListNode insertBefore(SkipList.SkipListNode node, Object value) {
      try {
         SkipList.SkipListNode result;
         if (node == null) {
            if (this.size != 0) {
               result = this.insertAfter(this.last(), value);
               return result;
            }
         } else {
            result = this.insertBetween(value, node.backward, node);
            return result;
         }

         result = this.insert(value);
         return result;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Builds a tower for value between adjacent bottom-level nodes before and after, and returns
    * its bottom node.
    */
   private SkipList.SkipListNode insertBetween(Object value, SkipList.SkipListNode before, SkipList.SkipListNode after) {
      boolean fastPath = Comparators.fastPath;
      int level = this.randomLevel();
      SkipList.SkipListNode below = null;

      // Missing levels get an empty sentinel pair, so the climb below always finds a node to stop
      // at.
      while(this.levels < level) {
         SkipList.SkipListNode newHead = new SkipList.SkipListNode();
         SkipList.SkipListNode newTail = new SkipList.SkipListNode();
         newHead.down = this.top;
         this.top.up = newHead;
         this.top = newHead;
         newTail.down = this.bottom;
         this.bottom.up = newTail;
         this.bottom = newTail;
         newHead.forward = newTail;
         newTail.backward = newHead;
         ++this.levels;
         if (fastPath) {
            break;
         }
      }

      SkipList.SkipListNode result = null;
      int height = 0;

      build:
      while(true) {
         SkipList.SkipListNode created = new SkipList.SkipListNode();
         created.value = value;
         created.backward = before;
         created.forward = after;
         before.forward = created;
         after.backward = created;
         if (below == null) {
            result = created;
            if (fastPath) {
               below.up = created;
            } else if (fastPath) {
               created.down = below;
               below.up = created;
            }
         } else {
            created.down = below;
            below.up = created;
         }

         // The tower stops once it reaches its drawn height.
         below = created;
         if (++height >= level) {
            break;
         }

         // Climbs to the next level by walking before backward and after forward until each has an
         // up link. They were neighbours on the level below, so their upper nodes are neighbours
         // too.
         while(true) {
            if (before.up == null) {
               before = before.backward;
               if (!fastPath) {
                  if (!fastPath) {
                     continue;
                  }

                  before = before.up;
               }
            } else {
               before = before.up;
            }

            while(true) {
               if (after.up == null) {
                  after = after.forward;
                  if (fastPath) {
                     break;
                  }

                  if (!fastPath) {
                     continue;
                  }
               }

               after = after.up;
               break;
            }

            if (fastPath) {
               break;
            }

            continue build;
         }

         break;
      }

      ++this.size;
      return result;
   }

   private void reset() {
   }

   public int size() {
      return this.size;
   }

   /**
    * Unlinks node's tower level by level, going upward, and clears each node's links. Only up
    * links are followed, so node should be the bottom one.
    */
   public void removeNode(SkipList.SkipListNode node) {
      boolean fastPath = Comparators.fastPath;

      do {
         SkipList.SkipListNode before = node.backward;
         SkipList.SkipListNode after = node.forward;
         SkipList.SkipListNode upper = node.up;
         node.up = null;
         node.down = null;
         node.forward = null;
         node.backward = null;
         before.forward = after;
         after.backward = before;
         if (upper == null) {
            break;
         }

         node = upper;
      } while(!fastPath);

      this.trimLevels();
      --this.size;
   }

   /**
    * Drops top levels while the top head links straight to the top tail, keeping at least one.
    * E.g. removing the only height-3 tower from a 3-level list leaves 1 level.
    */
   private void trimLevels() {
      boolean fastPath = Comparators.fastPath;

      while(this.levels > 1 && this.top.forward == this.bottom) {
         this.bottom = this.bottom.down;
         this.top = this.top.down;
         // Detaches the new top sentinels from the dropped level.
         this.top.up = null;
         this.bottom.up = null;
         --this.levels;
         if (fastPath) {
            break;
         }
      }
   }

   /**
    * Cutting head.up and tail.up drops every higher level, and relinking head to tail drops all
    * values.
    */
   public void clear() {
      this.size = 0;
      this.levels = 1;
      this.head.forward = this.tail;
      this.tail.backward = this.head;
      this.head.up = null;
      this.tail.up = null;
      this.bottom = this.tail;
      this.top = this.head;
   }

   /**
    * Next node on node's own level, or null when that is the tail; node must not itself be the
    * tail.
    */
   public SkipList.SkipListNode successor(SkipList.SkipListNode node) {
      node = node.forward;
      return node.forward == null ? null : node;
   }

   public SkipList.SkipListNode predecessor(SkipList.SkipListNode node) {
      node = node.backward;
      return node.backward == null ? null : node;
   }

   /**
    * Null when the list is empty; last behaves the same way.
    */
   public SkipList.SkipListNode first() {
      return this.successor(this.head);
   }

   public SkipList.SkipListNode last() {
      return this.predecessor(this.tail);
   }

   public Iterator iterator() {
      return new SkipList.SkipListIterator(this.head);
   }

   /**
    * Returns the leftmost bottom-level node equal to value, or null. The search stops just before
    * equal nodes, so only cursor.forward needs checking at the bottom.
    */
   public SkipList.SkipListNode find(Object value) {
      boolean fastPath = Comparators.fastPath;
      SkipList.SkipListNode cursor = this.top;

      while(true) {
         if (this.compareKey(value, cursor.forward) > 0) {
            cursor = cursor.forward;
            if (fastPath || !fastPath) {
               continue;
            }
         }

         if (cursor.down == null) {
            if (this.compareKey(value, cursor.forward) == 0) {
               return cursor.forward;
            }

            return null;
         }

         cursor = cursor.down;
      }
   }

   /**
    * Returns the last node strictly less than value, or null. E.g. with 1,3,5: floor(3) gives the
    * 1 node, floor(4) the 3 node, floor(1) null.
    */
   public SkipList.SkipListNode floor(Object value) {
      boolean fastPath = Comparators.fastPath;
      SkipList.SkipListNode cursor = this.top;

      while(true) {
         if (this.compareKey(value, cursor.forward) > 0) {
            cursor = cursor.forward;
            if (fastPath || !fastPath) {
               continue;
            }
         }

         if (cursor.down == null) {
            // A cursor still on the head sentinel has a null backward link, which yields null.
            return cursor.forward != null && cursor.backward != null ? cursor : null;
         }

         cursor = cursor.down;
      }
   }

   /**
    * Walks backward from the top tail while value is smaller and returns the first node strictly
    * greater. E.g. with 1,3,5: ceiling(3) gives 5, ceiling(2) gives 3, ceiling(5) null.
    */
   public SkipList.SkipListNode ceiling(Object value) {
      boolean fastPath = Comparators.fastPath;
      SkipList.SkipListNode cursor = this.bottom;

      while(true) {
         if (this.compareKey(value, cursor.backward) < 0) {
            cursor = cursor.backward;
            if (fastPath || !fastPath) {
               continue;
            }
         }

         if (cursor.down == null) {
            return cursor.forward != null && cursor.backward != null ? cursor : null;
         }

         cursor = cursor.down;
      }
   }

   // the head sentinel sorts before every value, the tail sentinel after
   private int compareKey(Object value, SkipList.SkipListNode node) {
      // Sentinels are told apart by their null links, so the comparator never sees a sentinel's
      // null value.
      if (node.backward == null) {
         return 1;
      } else if (node.forward == null) {
         return -1;
      } else {
         return this.comparator.compare(value, node.value);
      }
   }

   /**
    * Produces e.g. "SkipList{ size: 2; 1, 2, }", with ", " after every value.
    */
   public String toString() {
      boolean fastPath = Comparators.fastPath;
      StringBuffer buffer = new StringBuffer();
      buffer.append("SkipList{ size: ");
      buffer.append(this.size());
      buffer.append("; ");
      Iterator iterator = this.iterator();

      while(true) {
         if (iterator.hasNext()) {
            buffer.append(iterator.next()).append(", ");
            if (fastPath) {
               break;
            }

            if (!fastPath) {
               continue;
            }
         }

         buffer.append("}");
         break;
      }

      return buffer.toString();
   }

   /**
    * current is the next bottom-level node to return, and null once iteration is finished.
    */
   private class SkipListIterator implements Iterator {
      private SkipList.SkipListNode current;

      public SkipListIterator(SkipList.SkipListNode start) {
         this.current = SkipList.this.successor(start);
      }

      public boolean hasNext() {
         return this.current != null;
      }

      /**
       * Throws NullPointerException when called past the end.
       */
      public Object next() {
         Object value = this.current.value;
         this.current = SkipList.this.successor(this.current);
         return value;
      }

      /**
       * Removes the node last returned by next, which is current's predecessor, or the last node
       * once iteration has finished.
       */
      public void remove() {
         SkipList.this.removeNode(this.current == null ? SkipList.this.last() : SkipList.this.predecessor(this.current));
      }
   }

   /**
    * forward and backward link nodes on the same level; up and down link one value's nodes on
    * adjacent levels.
    */
   public static class SkipListNode {
      SkipList.SkipListNode forward;
      SkipList.SkipListNode backward;
      SkipList.SkipListNode up;
      SkipList.SkipListNode down;
      Object value;

      /**
       * Returns null instead of the tail sentinel.
       */
      public SkipList.SkipListNode next() {
         return this.forward.forward == null ? null : this.forward;
      }

      public SkipList.SkipListNode previous() {
         return this.backward.backward == null ? null : this.backward;
      }

      public Object getValue() {
         return this.value;
      }
   }
}
