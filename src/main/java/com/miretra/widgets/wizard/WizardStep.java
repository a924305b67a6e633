/*
 * Gives subclasses fireStateChanged as another name for fireSettingsChanged, the same call that
 * updateState makes.
 */
package com.miretra.widgets.wizard;

/**
 * A {@link WizardPanel} of a wizard that the subclass drives step by step.
 */
public abstract class WizardStep extends WizardPanel {

	/** Tells the wizard that the step changed, so it is checked again. */
	protected void fireStateChanged() {
		fireSettingsChanged();
	}

}
