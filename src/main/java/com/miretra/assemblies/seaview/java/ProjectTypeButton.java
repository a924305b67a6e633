/*
 * Radio button for one JProjectType, labelled with the type's name in bold above its description.
 * When chosen, it records its type in the owning panel.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.xbase.JProjectType;

import javax.swing.JRadioButton;

/**
 * The choice of one project type on the {@link ProjectTypePanel}: its name and what it reads;
 * choosing it makes its type the panel's selected type.
 */
class ProjectTypeButton extends JRadioButton {

	final JProjectType projectType;

	ProjectTypeButton(final ProjectTypePanel panel, JProjectType projectType) {
		super("<html><b>" + projectType.getName() + "</b><br>" + projectType.getDescription() + "</html>");
		this.projectType = projectType;
		setOpaque(false);
		addItemListener(e -> {
			// Deselection also fires this listener but changes nothing, so selectedType keeps the
			// last chosen type until another button is selected.
			if (isSelected())
				panel.selectedType = this.projectType;
		});
	}
}
