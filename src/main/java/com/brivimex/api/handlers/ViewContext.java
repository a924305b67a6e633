package com.brivimex.api.handlers;

import com.miretra.foundation.editor.HiviewEditorInt;
import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.restructuring.chart.ActionSetView;

public interface ViewContext {
	
	public int getSnapshotId();

	public int getVersion();

	/**
	 * Refreshes the structure map.
	 */
	public void refresh();
	
	// Action set structure map
	public ActionSetView getRestructuring();
	
	public HiviewEditorInt getModel();

	/**
	 * Exports the view for the given operation.
	 * @param restructuring the operation
	 * @return the exported view
	 */
	public String exportView(Operation restructuring);

	/**
	 * Callers read bytecodeFound and node from the returned lookup; node may be null even when the
	 * lookup returns.
	 */
	public ImageRequest.Lookup findNode(String xmlString);
}
