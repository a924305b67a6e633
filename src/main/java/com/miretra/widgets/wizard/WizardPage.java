/*
 * Adds no behaviour to WizardPanel: both constructors pass the doLayout flag up, and the
 * no-argument one passes true.
 */
package com.miretra.widgets.wizard;

/**
 * A wizard step that is a page of a list of steps handed to a {@link WizardDialog}.
 */
public abstract class WizardPage extends WizardPanel {

	public WizardPage() {
		super(true);
	}

	public WizardPage(boolean doLayout) {
		super(doLayout);
	}

}
