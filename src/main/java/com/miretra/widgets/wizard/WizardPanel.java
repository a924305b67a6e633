/*
 * Extends SettingsPage with the hooks that a wizard step overrides, and gives every hook a
 * default, so a subclass overrides only what it needs. Heading and instructions fall back on the
 * page's title and description. Help and type texts default to null. setContext and
 * applyOperations do nothing, and finish lets the wizard go on. The helpers reach the owning
 * dialog, since getOptions only answers when getWizard is a WizardDialog, and they report changes
 * through fireSettingsChanged.
 */
package com.miretra.widgets.wizard;

import com.miretra.util.properties.Options;
import com.miretra.widgets.settings.BaseDialog;
import com.miretra.widgets.settings.SettingsPage;

/**
 * One step of a {@link WizardDialog}. Besides the settings page life cycle (init, checkSettings,
 * commitTo), a step may take the wizard's shared context ({@link #setContext(Object)}), apply its
 * operations when the user moves on, and do its part of the work when the wizard finishes.
 */
public abstract class WizardPanel extends SettingsPage {

	public WizardPanel() {
		super(true);
	}

	public WizardPanel(boolean doLayout) {
		super(doLayout);
	}

	/** The heading shown above the step; the title by default. */
	public String getHeading() {
		return getTitle();
	}

	/** Instructions shown under the heading; the description by default. */
	public String getInstructions() {
		return getDescription();
	}

	/** Help text for the step; none by default. */
	public String getHelpText() {
		return null;
	}

	/** Label of the type chooser on the step, if any. */
	public String getTypeLabel() {
		return null;
	}

	/** Name of the kind of thing the step makes, if any. */
	public String getTypeName() {
		return null;
	}

	/** Takes the wizard's shared context object before the step is shown. */
	public void setContext(Object context) {
	}

	/** Shows the step again for the given model. */
	protected void refresh(Object model) {
		// Reuses init, so a refresh takes the same path as the page's first setup for a model.
		init(model);
	}

	/** Applies what the user chose on this step when the wizard moves past it. */
	public void applyOperations() {
	}

	/** Does this step's part of the work when the wizard finishes; false stops the finish. */
	public boolean finish(Object context) {
		return true;
	}

	/** The options (preferences) of the wizard, or null when it has none. */
	protected Options getOptions() {
		BaseDialog w = getWizard();
		// Any other BaseDialog, or none, gives null, so callers must check the result before using
		// it.
		return w instanceof WizardDialog ? ((WizardDialog) w).getPreferences() : null;
	}

	/** Tells the wizard that the state of the step changed. */
	protected void updateState() {
		fireSettingsChanged();
	}

	/** Lays the content out again after it changed. */
	protected void revalidateContent() {
		// Both calls are made: the content is laid out again and then redrawn.
		revalidate();
		repaint();
	}

}
