package com.brivimex.api.search;

import com.miretra.foundation.dependency.ViewNode;

import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * Runnable, so the search work happens in run(); callers read the outcome through the getters and
 * change events.
 */
public interface SearchTask extends Runnable {
    public void setProgressListener(ProgressListener progressListener);
 	public String getSearchText();
	public boolean isCaseSensitive();
	public List<ViewNode> getMatches();
	public List<ViewNode> getResults();
	public String getErrorMessage();
	/** The items the search goes through. */
	public List<ViewNode> getItems();
	/** A line saying where the search stands, for a status bar. */
	public String getStatusText();
	public PropertyChangeSupport getChangeSupport();
}
