/*
 * Defines a runnable search over a list of items for a text, optionally case sensitive. Callers
 * set the listener, call run, and then read the results and the error message, while
 * PropertyChangeSupport carries the change events.
 */
package com.brivimex.api.search;

import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * A search over a list of items, run by run(); its results and error are read afterwards and its
 * progress and end are reported through the listener and the change events.
 */
public interface SearchJob<T> extends Runnable {

	PropertyChangeSupport getChangeSupport();

	List<T> getResults();

	List<T> getItems();

	String getSearchText();

	boolean isCaseSensitive();

	/**
	 * Empty when the search went well.
	 */
	String getErrorMessage();

	void setListener(SearchProgressListener listener);
}
