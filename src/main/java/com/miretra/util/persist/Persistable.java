/*
 * Lets an object save its view state to a PropertyNode and restore it from one.
 */
package com.miretra.util.persist;

/**
 * Something whose view state is saved into and restored from a {@link PropertyNode}.
 */
public interface Persistable {

	void save(PropertyNode data);

	void restore(PropertyNode data);
}
