/*
 * Settings page listing the source folders and archives of a project. The list is filled from the
 * project's source paths each time the page is initialised. Add opens a chooser for files and
 * folders and skips paths already listed; Remove drops the selected entries. Both report a change.
 * Committing replaces the project's source paths with a new set built from the list.
 */
package com.miretra.widgets.settings;

import com.miretra.seaview.module.AbstractProject;
import com.miretra.util.paths.SourcePaths;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The settings page listing the folders and archives where the sources of a project lie, which the
 * source viewer searches. The user adds and removes entries; confirming writes them to the project.
 */
public class SourcePathPanel extends SettingsPage {

	private final DefaultListModel<String> paths = new DefaultListModel<String>();

	private final JList<String> list = new JList<String>(paths);

	public SourcePathPanel() {
		// The no-argument super constructor has set a border layout, which these positions rely
		// on.
		add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton add = new JButton("Add...");
		add.addActionListener(e -> choose());
		JButton remove = new JButton("Remove");
		remove.addActionListener(e -> {
			// The selected values are taken as a list first, so removing elements does not disturb
			// the loop; entries are removed by value.
			for (String path : list.getSelectedValuesList()) {
				paths.removeElement(path);
			}
			notifyChanged();
		});
		buttons.add(add);
		buttons.add(remove);
		add(buttons, BorderLayout.SOUTH);
	}

	@Override
	protected String getShortName() {
		return "Source Path";
	}

	private void choose() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			for (File file : chooser.getSelectedFiles()) {
				// Duplicates are found by comparing path text, so one folder given in two
				// spellings is listed twice.
				if (!paths.contains(file.getPath())) {
					paths.addElement(file.getPath());
				}
			}
			// Reported only after the chooser is approved; cancelling changes nothing.
			notifyChanged();
		}
	}

	@Override
	protected void showModel(Object model) {
		// Cleared first, so filling the page again does not repeat entries.
		paths.clear();
		// A model that is not a project, or one with no source paths, leaves the list empty.
		if (model instanceof AbstractProject && ((AbstractProject) model).getSourcePaths() != null) {
			for (String path : ((AbstractProject) model).getSourcePaths().getItems()) {
				paths.addElement(path);
			}
		}
	}

	@Override
	public boolean commitTo(Object model) {
		if (model instanceof AbstractProject) {
			// A new set is built from the list in its shown order and replaces the project's old
			// one; a model that is not a project is left unchanged.
			SourcePaths sourcePaths = new SourcePaths();
			for (int i = 0; i < paths.size(); i++) {
				sourcePaths.add(paths.get(i));
			}
			((AbstractProject) model).setSourcePaths(sourcePaths);
		}
		// Always accepts, so Next or OK always gets past this page.
		return true;
	}

}
