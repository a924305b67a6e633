/*
 * Callback that receives progress reports as a total and a completed count.
 */
package com.brivimex.api.search;

public interface ProgressListener {
	public void onProgress(int total, int completed);
}
