/*
 * Wildcard name search over a view. The constructor snapshots every item below the root into
 * items. run walks that snapshot, compiles the translated pattern and collects included items
 * whose name or qualified name matches as a whole. Results are guarded by their own lock so that
 * other threads can read copies during the run. The interrupted, finished and errorMessage state
 * feed getStatusText. PropertyChangeSupport reports batches of matches and the end of the search.
 */
package com.brivimex.api.search;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Searches the items of a view for names matching a wildcard pattern: "*" stands for any text,
 * and the regular expression classes (e.g. "\w") are taken as they are. A pattern matches an item
 * when it matches the item's whole name or whole qualified name. Matches are collected while the
 * items are walked; RESULTS_CHANGED is fired as they are found and FINISHED at the end, also after
 * an interruption or an error.
 */
public class PatternSearch implements SearchTask {

	public static final String RESULTS_CHANGED = "PATTERN_SEARCH_RESULTS";

	public static final String FINISHED = "PATTERN_SEARCH_FINISHED";

	/** Matches found between two RESULTS_CHANGED events. */
	private static final int BATCH = 50;

	/**
	 * Used after trim, so leading and trailing spaces never take part in matching.
	 */
	private final String searchText;

	private final boolean caseSensitive;

	/**
	 * Filled once, depth first, in the constructor; a later change to the view does not change it.
	 */
	private final List<ViewNode> items = new ArrayList<ViewNode>();

	/**
	 * Guarded by its own monitor: run adds under it and getResults copies under it.
	 */
	private final List<ViewNode> results = new ArrayList<ViewNode>();

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private ProgressListener progressListener;

	/**
	 * Empty means no error. getStatusText tests its length, so it must never be null.
	 */
	private String errorMessage = "";

	/**
	 * Volatile, because run sets it on the search thread and getStatusText may read it on another
	 * thread.
	 */
	private volatile boolean interrupted;

	private volatile boolean finished;

	public PatternSearch(HiViewContext view, String searchText, boolean caseSensitive) {
		this.searchText = searchText;
		this.caseSensitive = caseSensitive;
		// A null view or a view with no root leaves the item list empty, and run then only fires
		// its final events.
		if (view != null && view.root != null)
			collect(view.root);
	}

	/**
	 * Adds children before their own subtrees, in pre-order; the root itself is never added.
	 */
	private void collect(HiViewObject node) {
		for (HiViewObject child : node.getChildren()) {
			items.add(child);
			collect(child);
		}
	}

	/** The wildcard text as a regular expression. */
	static String toRegex(String text) {
		// Example: "Foo*Bar" becomes "Foo.*Bar", and "a.b" becomes "a\.b". "\w" is copied as it
		// is, so it keeps its regex meaning. A lone trailing backslash is copied too;
		// Pattern.compile rejects it and the search ends with the invalid-pattern message.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '*')
				sb.append(".*");
			else if (c == '\\' && i + 1 < text.length())
				sb.append(c).append(text.charAt(++i));
			else if ("()[]{}.+?^$|".indexOf(c) >= 0)
				sb.append('\\').append(c);
			else
				sb.append(c);
		}
		return sb.toString();
	}

	@Override
	public void run() {
		int found = 0;
		try {
			// The case flag is 0 for a case-sensitive search, otherwise CASE_INSENSITIVE.
			Pattern pattern = Pattern.compile(toRegex(searchText.trim()), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
			for (int i = 0; i < items.size(); i++) {
				// isInterrupted leaves the thread's flag set, so code on that thread after run
				// still sees the interruption.
				if (Thread.currentThread().isInterrupted()) {
					interrupted = true;
					break;
				}
				if (progressListener != null)
					progressListener.onProgress(items.size(), i);
				HiViewObject item = (HiViewObject) items.get(i);
				// Excluded items are still counted in progress but can never match.
				if (!item.isIncluded())
					continue;
				if (pattern.matcher(item.getName()).matches()
						|| pattern.matcher(item.getQualifiedName(false)).matches()) {
					synchronized (results) {
						results.add(item);
					}
					// Events are fired at 50, 100 and so on matches. Each event carries a fresh
					// copy and a null old value, so listeners always receive it.
					if (++found % BATCH == 0)
						changeSupport.firePropertyChange(RESULTS_CHANGED, null, getResults());
				}
			}
		} catch (PatternSyntaxException e) {
			errorMessage = "Invalid search pattern: " + e.getDescription();
		} catch (RuntimeException e) {
			errorMessage = "Search failed: " + e;
		} finally {
			// finished is set before the events, so a listener that reads getStatusText sees the
			// final state. The final RESULTS_CHANGED fires even when the match count is not a
			// multiple of BATCH.
			finished = true;
			changeSupport.firePropertyChange(RESULTS_CHANGED, null, getResults());
			changeSupport.firePropertyChange(FINISHED, false, true);
		}
	}

	@Override
	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public String getSearchText() {
		return searchText;
	}

	@Override
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/** The items searched: every item of the view below its root. */
	@Override
	public List<ViewNode> getItems() {
		// Returns the internal list itself, not a copy.
		return items;
	}

	@Override
	public List<ViewNode> getMatches() {
		return getResults();
	}

	/** A copy of the matches found so far. */
	@Override
	public List<ViewNode> getResults() {
		synchronized (results) {
			return new ArrayList<ViewNode>(results);
		}
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	/** Where the search stands: running, stopped, done, or what went wrong. */
	@Override
	public String getStatusText() {
		// Order of precedence: an error, then a stop, then done or still running. An error after
		// an interruption shows the error.
		if (errorMessage.length() > 0)
			return errorMessage;
		if (interrupted)
			return "Search stopped.";
		return finished ? "Search complete." : "Searching...";
	}

	@Override
	public PropertyChangeSupport getChangeSupport() {
		return changeSupport;
	}
}
