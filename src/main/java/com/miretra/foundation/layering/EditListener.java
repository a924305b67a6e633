/*
 * Callback for being told of each edit once a LayeringSystem has applied it.
 */
package com.miretra.foundation.layering;

/**
 * Told by a {@link LayeringSystem} after each edit has been applied.
 */
public interface EditListener {

	void editPerformed(LayeringEdit edit);
}
