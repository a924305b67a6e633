/*
 * Defines the server-side state that command handlers reach through one object: the model, project
 * and loader, the XbModel, the view models by view id, and the per-view codemap managers and
 * filters. Views are created, fetched by default or restored, and getDidList names the diagrams
 * they can be restricted to.
 */
package com.brivimex.api.view;

import com.brivimex.api.codemap.CodemapManager;
import com.brivimex.api.model.View;
import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.hiView.HiViewFilter;
import com.miretra.foundation.xb.XbModel;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;

import javax.json.JsonObject;

/**
 * What the command handlers of the server work on: the loaded model and project, the views
 * created for the clients (each with its codemap manager under a view id) and their filters.
 */
public interface ModelViewProvider {

	boolean hasModel();

	ModelContext getModel();

	LocalProject getProject();

	/**
	 * The loaded project or snapshot the model comes from.
	 */
	ModelLoader getProvider();

	XbModel getXbModel();

	ViewModel getViewModel(int vid);

	View createView(boolean packageHierarchy);

	View getDefaultView();

	void restoreView(View view, boolean packageHierarchy);

	/**
	 * The diagrams the views can be restricted to (the physical layerings), their names by index.
	 */
	JsonObject getDidList();

	/**
	 * Use this to check that a view id is known before asking getCodemapManager for it.
	 */
	boolean hasCodemapManager(int vid);

	CodemapManager getCodemapManager(int vid);

	/**
	 * This pairs with getFilter, so callers can test a HiView before fetching its filter.
	 */
	boolean hasFilter(HiView view);

	HiViewFilter getFilter(HiView view);
}
