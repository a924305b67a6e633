/*
 * Item table model whose rows are all replaced at once from a search result list; sorting and item
 * lookup come from ItemTableModel.
 */
package com.miretra.seaview.browser.common.columns;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a search, one found item per row, shown in the columns added to it.
 */
public class ResultModel extends ItemTableModel {

	/**
	 * Shows the given results. They are copied, since a running search keeps adding to its own
	 * list; null shows none.
	 */
	public void setResults(List results) {
		setRows(results == null ? new ArrayList() : new ArrayList(results));
	}
}
