/*
 * Callback that LayeringCommands and LayeringController invoke for each event they pass on.
 */
package com.miretra.foundation.layering;

/**
 * Told of each event applied to a layering.
 */
public interface LayeringListener {

	void onChange(LayeringEvent event);
}
