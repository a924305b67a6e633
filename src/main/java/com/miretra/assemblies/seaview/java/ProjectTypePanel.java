/*
 * Wizard page offering one button per available Java project type and tracking the selected type.
 * On commit it writes the type into the settings and fires a "projecttype" change carrying a
 * three-number array chosen by type. The next refresh after a commit fires
 * "restore_panel_position" with the same array once, then clears the commit flag.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.widgets.wizard.WizardPage;

import java.beans.PropertyChangeSupport;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;

public class ProjectTypePanel extends WizardPage {

	private ButtonGroup typeGroup = new ButtonGroup();
	/**
	 * Package-visible, and checkSettings refuses to proceed while it is null.
	 */
	JProjectType selectedType = null;
	private boolean commit = false;
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public ProjectTypePanel(JProjectType type) {
		// Build the button panel
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Add buttons
		for (int i = 0; i < JProjectType.values().length; i++) {
			if (!JProjectType.values()[i].isAvailable()) {
				continue;
			}
			ProjectTypeButton button = new ProjectTypeButton(this, JProjectType.values()[i]);
			// This tests index 0 of values(), not the first button added, so the initial type is
			// chosen here only when the first constant is available. In that case, an unavailable
			// requested type selects this button; otherwise the requested type is kept, and its
			// button is selected below. Every other button is preceded by a spacing strut.
			if (i == 0) {
				if (!type.isAvailable()) {
					button.setSelected(true);
					selectedType = button.projectType;
				} else {
					selectedType = type;
				}
			} else {
				// Add spacing between buttons
				this.add(Box.createVerticalStrut(10));
			}

			typeGroup.add(button);

			if (button.projectType.equals(type)){
				button.setSelected(true);
			}

			this.add(button);
		}
	}

	public PropertyChangeSupport getChangeSupport(){
		return pcs;
	}

	@Override
	public String getTitle() {
		return "Project type";
	}

	@Override
	public String getDescription() {
		return "Structural information is extracted directly from your bytecode." + "<br><br>" +
				"First select how you would like the bytecode to be discovered.";
	}

	@Override
	public void init(Object properties) {
	}

	@Override
	protected void refresh(Object properties) {
		// Fires only after a commit, and only once per commit. Passing null as the old value lets
		// PropertyChangeSupport fire every time.
		if (selectedType != null && commit) {
			switch (selectedType) {
				case ECLIPSE_WORKSPACE:
					pcs.firePropertyChange("restore_panel_position", null, new int[] { 2, 3, 4 });
					break;
				case S101_WORKSPACE:
					pcs.firePropertyChange("restore_panel_position", null, new int[] { 1, 3, 4 });
					break;
				case MAVEN:
					pcs.firePropertyChange("restore_panel_position", null, new int[] { 1, 2, 4 });
					break;
				case STATIC_CLASSPATH:
					pcs.firePropertyChange("restore_panel_position", null, new int[] { 1, 2, 3 });
					break;
			}
			commit = false;
		}
	}

	@Override
	public String checkSettings() {
		if (selectedType == null) {
			return "Please select a project type to proceed";
		}
		return null;
	}

	/**
	 * Needs selectedType to be non-null, which checkSettings ensures, and needs properties to be
	 * JavaProjectSettings, or the cast throws.
	 */
	@Override
	public boolean commitTo(Object properties) {
		JavaProjectSettings settings = (JavaProjectSettings) properties;
		commit = true;
		switch (selectedType) {
			case ECLIPSE_WORKSPACE:
				pcs.firePropertyChange("projecttype", null, new int[] { 2, 3, 4 });
				break;
			case S101_WORKSPACE:
				pcs.firePropertyChange("projecttype", null, new int[] { 1, 3, 4 });
				break;
			case MAVEN:
				pcs.firePropertyChange("projecttype", null, new int[] { 1, 2, 4 });
				break;
			case STATIC_CLASSPATH:
				pcs.firePropertyChange("projecttype", null, new int[] { 1, 2, 3 });
				break;
			default:
				// No action -> Continue as standard
				break;
		}
		settings.setProjectType(selectedType.type());
		return true;
	}
}
