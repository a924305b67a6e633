/*
 * Callback with one method, which receives the UpdateEvent.
 */
package com.miretra.util.events;

/**
 * Told when a model is updated.
 */
public interface UpdateListener {

	void modelUpdated(UpdateEvent event);
}
