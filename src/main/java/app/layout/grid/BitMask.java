/*
 * Reimplements several BitSet search and range operations as bit-by-bit loops over the inherited
 * get, set and clear calls. Each loop walks indices upward and stops at size() or at the given
 * upper bound, so results depend only on the bits the base class stores.
 */
package app.layout.grid;

import java.util.BitSet;

import app.layout.grid.b;

class BitMask extends BitSet {
    public BitMask() {
    }

    /**
     * The size goes to BitSet as an initial capacity, and size() may report a larger, rounded-up
     * value.
     */
    public BitMask(int size) {
        super(size);
    }

    /**
     * Returns the lowest set index at or above fromIndex, or -1 if none is found below size(); a
     * fromIndex at or past size() also gives -1.
     */
    public int nextSetBit(int fromIndex) {
        boolean skip = b.sz;
        int i = fromIndex;
        int len = size();

        if (!skip) {
            do {
                if (i >= len)
                    break;
                if (get(i))
                    return i;

                ++i;
                if (skip)
                    break;
            } while (!skip);
        }
        return -1;
    }

    /**
     * Tests every index from 0 up to size(); an empty mask gives 0.
     */
    public int cardinality() {
        boolean skip = b.sz;
        int result = 0;
        int i = 0;
        int len = size();

        if (!skip) {
            do {
                if (i >= len)
                    break;
                if (get(i))
                    ++result;

                ++i;
                if (skip)
                    break;
            } while (!skip);
        }
        return result;
    }

    /**
     * Clears from fromIndex inclusive to toIndex exclusive; nothing changes when fromIndex is not
     * below toIndex.
     */
    public void clear(int fromIndex, int toIndex) {
        boolean skip = b.sz;
        int i = fromIndex;

        if (!skip) {
            do {
                if (i >= toIndex)
                    break;
                clear(i);

                ++i;
                if (skip)
                    break;
            } while (!skip);
        }
    }

    /**
     * Sets from fromIndex inclusive to toIndex exclusive, with the same empty-range behaviour as
     * clear.
     */
    public void set(int fromIndex, int toIndex) {
        boolean skip = b.sz;
        int i = fromIndex;

        if (!skip) {
            do {
                if (i >= toIndex)
                    break;
                set(i);

                ++i;
                if (skip)
                    break;
            } while (!skip);
        }
    }
}
