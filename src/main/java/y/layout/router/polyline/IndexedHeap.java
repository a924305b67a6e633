/*
 * Binary min-heap ordered by a comparator, storing entries in a 1-based array and recording each
 * entry's slot in the entry so it can be repositioned or removed directly. insert, remove, update,
 * decreaseKey and increaseKey all restore order through siftUp or siftDown, which write the new
 * slot back into every entry they move. Slot 0 serves as a sentinel for siftUp, and the array
 * keeps a spare slot past the end.
 */
package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A binary heap that tracks the indices of the heap values.
 */
class IndexedHeap {
  private HeapEntry[] heap;
  private int size;
  private int capacity;
  private Comparator comparator;

  public IndexedHeap(int initialSize, Comparator cmp) {
    // Two extra slots hold the sentinel at 0 and the copy siftDown writes behind the last entry.
    heap = new HeapEntry[initialSize + 2];
    size = 0;
    capacity = initialSize;
    comparator = cmp;
  }

  /**
   * Collects the key field of each live entry in array order, not in sorted order.
   */
  public List getItems() {
    final int interruptFlag = 0;
    List items = new ArrayList();
    for (int i = 1; i <= size; ++i) {
      if (interruptFlag != 0) {
        break;
      }
      items.add(heap[i].key);
      if (interruptFlag != 0) {
        break;
      }
    }
    return items;
  }

  public HeapEntry insert(Object value, Object key) {
    // Grows by 1024 slots at a time, keeping the two extra slots.
    if (size == capacity) {
      capacity += 1024;
      HeapEntry[] newHeap = new HeapEntry[capacity + 2];
      System.arraycopy(heap, 0, newHeap, 0, heap.length);
      heap = newHeap;
    }

    ++size;
    HeapEntry entry = new HeapEntry(value, key, size);
    siftUp(size, entry);
    return entry;
  }

  public void clear() {
    final int interruptFlag = 0;
		for (int i = heap.length - 1; i >= 0; --i) {
			heap[i] = null;
			if (interruptFlag != 0) {
				return;
			}
		}
    size = 0;
  }

  void siftUp(int index, HeapEntry entry) {
    final int interruptFlag = 0;
    // Placing the entry in slot 0 stops the loop at the root, since an entry never compares
    // greater than itself.
    heap[0] = entry;
    int idx = index / 2;
    HeapEntry parent = heap[idx];
		// Moves larger parents down one level at a time until the entry's parent is not greater.
		while (comparator.compare(parent.value, entry.value) > 0) {
			heap[index] = parent;
			parent.index = index;
			index = idx;
			idx = idx >> 1;
			parent = heap[idx];
			if (interruptFlag != 0) {
				return;
			}
		}
    heap[index] = entry;
    entry.index = index;
  }

  void siftDown(int index, HeapEntry entry) {
    final int interruptFlag = 0;
    int child = index << 1;
    heap[size + 1] = heap[size]; // copy the last entry behind the end of the heap
    while (child <= size) {
      HeapEntry smallest = heap[child];
      if (interruptFlag != 0) {
        return;
      }
      // Picks the smaller of the two children; the right child exists only when child is below
      // size.
      if (child < size
        && comparator.compare(heap[child + 1].value, smallest.value) < 0)
      {
        smallest = heap[++child];
      }

      if (comparator.compare(entry.value, smallest.value) > 0) {
        heap[index] = smallest;
        smallest.index = index;
        index = child;
        child = child << 1;
        if (interruptFlag != 0) {
          break;
        }
      }
      else break;
    }
    heap[index] = entry;
    entry.index = index;
  }

  /**
   * The last entry fills the removed entry's slot and moves down if it compares greater than the
   * removed entry, otherwise up; removing the last entry only shrinks the heap. The entry must
   * currently be in this heap.
   */
  public void remove(HeapEntry entry) {
    HeapEntry lastEntry = heap[size]; // move last entry into the freed slot
    heap[size] = null;
    --size;
    if (entry != lastEntry) {
      // readjust entry position
      if (comparator.compare(lastEntry.value, entry.value) > 0) {
        siftDown(entry.index, lastEntry);
        if (0 == 0) {
          return;
        }
      }
      siftUp(entry.index, lastEntry);
    }
  }

  public void decreaseKey(HeapEntry entry, Object newKey) {
    entry.value = newKey;
    siftUp(entry.index, entry);
  }

  /**
   * Smaller values move up; equal or larger ones go through siftDown, which leaves an equal entry
   * where it is.
   */
  public void update(HeapEntry entry, Object newKey) {
    if (comparator.compare(newKey, entry.value) < 0) {
      decreaseKey(entry, newKey);
      if (0 == 0) {
        return;
      }
    }
    increaseKey(entry, newKey);
  }

  public void increaseKey(HeapEntry entry, Object newKey) {
    entry.value = newKey;
    siftDown(entry.index, entry);
  }

  /**
   * Returns the minimum, or null when the heap is empty, since removed and cleared slots are
   * nulled.
   */
  public HeapEntry peek() {
    return heap[1];
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public int size() {
    return size;
  }

  /**
   * The comparator orders the field named value, which insert fills from its first argument;
   * getKey returns that field and getValue returns the field named key.
   */
  public static class HeapEntry {
    Object value;
    Object key;
    int index;

    HeapEntry(Object key, Object value, int index) {
      this.value = key;
      this.key = value;
      this.index = index;
    }

    public Object getValue() { return key; }

    public Object getKey() { return value; }
  }
}
