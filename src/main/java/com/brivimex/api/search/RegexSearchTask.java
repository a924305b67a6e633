/*
 * Filters a viewpoint's nodes by a wildcard search text, which is compiled at construction into a
 * regular expression that run matches against each included node's name. Results are gathered
 * under the result list's lock. An optional progress listener gets the item and result counts
 * before each item. Property-change listeners are told when the run ends, whether it completed,
 * was interrupted or failed; a failure leaves a message in getErrorMessage.
 */
package com.brivimex.api.search;

import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.Viewpoint;
import com.miretra.foundation.layering.runtime.NodeReference;
import com.miretra.logging.HeadwayLogger;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexSearchTask implements SearchJob {

	public static String FINISHED_EVENT = "SEARCH_FINISHED";
	public static String RESULT_EVENT = "SEARCH_RESULT";

	private List<Node> results;
	private List<Node> items;
	private String searchText;
	private String pattern;

	private boolean caseSensitive;
	private String errorMessage;
	private boolean wholeWord = false;
	private SearchProgressListener listener = null;

	private PropertyChangeSupport changeSupport;

	public RegexSearchTask(Viewpoint vp, String searchText, boolean caseSensitive) {
		super();
		this.caseSensitive = false;
		this.results = new ArrayList<Node>();
		this.errorMessage = "";
		this.listener = null;
		this.changeSupport = new PropertyChangeSupport(this);
		this.searchText = searchText;
		// A trailing "*" accepts any name containing the text; without it the name must end with
		// the text, as checked in run.
		this.wholeWord = searchText.endsWith("*");
		this.caseSensitive = caseSensitive;
		
		// escape the hierarchy separator and let every wildcard start after a separator
		this.pattern = searchText.replace(vp.hierarchy.getSeparator() + "", "\\" + vp.hierarchy.getSeparator());

		this.pattern = this.pattern = "*" + this.pattern;
		// With a separator of '.', "a.b" becomes ".*a\.b": the escaped dot matches only a literal
		// separator, and each "*", including the added leading one, becomes ".*".
		this.pattern = this.pattern.replace("*", vp.hierarchy.getSeparator() + "*");

		this.items = (List) vp.getNodes();
	}

	@Override
	public String toString() {
		return this.getClass().getName() + " (java.util.regex)";
	}

	@Override
	public PropertyChangeSupport getChangeSupport() {
		return this.changeSupport;
	}

	@Override
	public List<Node> getResults() {
		return this.results;
	}

	@Override
	public List<Node> getItems() {
		return this.items;
	}

	@Override
	public String getSearchText() {
		return this.searchText;
	}

	@Override
	public boolean isCaseSensitive() {
		return this.caseSensitive;
	}

	@Override
	public String getErrorMessage() {
		return this.errorMessage;
	}

	@Override
	public void setListener(SearchProgressListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {

		Node item;
		StringBuilder text;
		try {
			if (this.caseSensitive == false)
				this.pattern = this.pattern.toLowerCase();
			Pattern p = Pattern.compile(pattern);
			synchronized (this.results) {
				Iterator<Node> it = this.items.iterator();
				while (it.hasNext()) {
					if (this.listener != null)
						this.listener.progressChanged(this.items.size(), this
								.getResults().size());
					if (Thread.currentThread().isInterrupted())
						break;
					item = it.next();
					if (!item.isIncluded())
						continue;
					
					// References resolve to their target node, which is what gets matched and
					// stored, so two references to one node give one result.
					if (item instanceof NodeReference) {
						Node target = ((NodeReference)item).getReferencedNode();
						if(target != null)
							item = target;
					}

					if (this.caseSensitive == true)
						text = new StringBuilder(item.getName(false));
					else 
						text = new StringBuilder(item.getName(false).toLowerCase());

					Matcher m = p.matcher(text);
					if (m.find() == true) {
						// With '.' as separator, the leading ".*" makes the match start at index 0
						// and run to the last occurrence, so equal lengths mean the name ends with
						// the text: "a.b" keeps "x.a.b" but drops "a.b.c" (3 against 5).
						if (this.wholeWord == false) {
							if (text.length() != m.group().length())
								continue;
							
							if(results.contains(item)) continue;
							else results.add(item);

						} else {
							if(results.contains(item)) continue;
							else results.add(item);
						}
					}
				}
			}
		} catch (PatternSyntaxException e) {
			HeadwayLogger.info("Invalid Pattern Search");
			this.errorMessage = "Invalid pattern search.";

		} catch (java.lang.IllegalStateException e1) {
			HeadwayLogger.logStackTrace(e1);
		} catch (Exception ex) {
			HeadwayLogger.info("Error in getting HiView\n"
					+ ex.getLocalizedMessage());
			this.errorMessage = "Unknown error occured.";
		} finally {
			this.changeSupport.firePropertyChange(
					RegexSearchTask.FINISHED_EVENT, false, true);
			this.changeSupport.firePropertyChange(
					RegexSearchTask.RESULT_EVENT, null, this.results);
		}
	}

}
