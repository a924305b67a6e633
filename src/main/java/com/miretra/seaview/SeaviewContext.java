/*
 * Gives the running language pack's settings loaders, view factory and collaboration slicer; the
 * static getInstance returns the application factory's default language pack.
 */
package com.miretra.seaview;

/**
 * The language pack of the running application as the project settings panels reach it: the
 * loader that reads project settings files. Every {@link ModelContext} is one.
 */
public interface SeaviewContext {

	/** The language pack the application runs with. */
	static SeaviewContext getInstance() {
		return AppFactory.getDefaultLanguagePack();
	}

	/** The loader that reads project settings files. */
	ProjectLoader getSettingsReader();

	/** Same as {@link #getSettingsReader()}. */
	ProjectLoader getSettingsLoader();

	/** The factory of the views the model is shown in. */
	com.miretra.foundation.hiView.ViewFactory getViewFactory();

	/** The builder of the collaboration graph: the dependencies among the items of a view. */
	com.miretra.foundation.dependency.RollupBuilder getCollaborationSlicer();

	/**
	 * The view of the project open now, named after what it shows; null while none is shown.
	 */
	default com.miretra.foundation.hiView.HiView getProject() {
		// The default answer is the current view held in SeaviewState, not anything stored by the
		// context itself.
		return SeaviewState.getInstance().getCurrentHiView();
	}

}
