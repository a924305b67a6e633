/*
 * Lets an object save its state to a PersistenceNode and restore it from one.
 */
package com.miretra.util.persistence;

/**
 * Something whose state is saved into and restored from a {@link PersistenceNode}.
 */
public interface Persistable {

	void save(PersistenceNode node);

	void restore(PersistenceNode node);
}
