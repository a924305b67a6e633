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

	/**
	 * The view of the project open now, named after what it shows; null while none is shown.
	 */
	default com.miretra.foundation.hiView.HiView getProject() {
		return SeaviewState.getInstance().getCurrentHiView();
	}

}
