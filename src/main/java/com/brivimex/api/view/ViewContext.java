/*
 * Declares what a view context offers: hierarchical views per view root, level visibility,
 * readiness, a root ViewModel with selection, node lookup by level, the model and loader, and a
 * JSON form.
 */
package com.brivimex.api.view;

import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;

import javax.json.JsonObject;

public interface ViewContext {

	boolean hasView( ViewRoot viewRoot );
	HiViewContext getViewFor( ViewRoot viewRoot );
	XbSettings getGraph();
	
	boolean isLevelVisible( int level );
	boolean isReady();
	ViewModel getRoot();
	void setSelection( ViewModel viewModel, boolean ctrlDown );
	ViewModel getSelection( boolean fromInteractive );
	
	JsonObject toJson();
	ViewModel getNode( int level );
	ModelContext getModel();
	ModelLoader getView();
}
