/*
 * Interface combining Weighted and Store, declaring no members of its own.
 */
package y.util;

public interface SortedStore extends Weighted, Store {
}
