/*
 * Interface for a client's view: its int id, and its rendering as view-model JSON.
 */
package com.brivimex.api.model;

import java.util.Map;

/**
 * A view of the model created for a client, under its view id.
 */
public interface View {

	int getId();

	/**
	 * The view as view-model JSON, with the given colour settings.
	 */
	String toViewModel(Map colorSettings);
}
