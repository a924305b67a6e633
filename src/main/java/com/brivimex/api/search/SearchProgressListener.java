/*
 * A single-callback listener that receives the item total and the running match count.
 */
package com.brivimex.api.search;

/**
 * Told of a search's progress: the number of items to search and the number of matches so far.
 */
public interface SearchProgressListener {

	void progressChanged(int total, int found);
}
