/*
 * Displays a two-row summary of a repository and a project under bold captions. An optional
 * (change) link on the project row is wired to the caller's listener. showDepot fills both rows
 * from an existing depot, while showRepository shows a repository with a project name marked as
 * new. The value labels stay empty until one of these is called.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.widgets.actions.ActionLink;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the repository and project of a depot.
 */
public class DepotInfoPanel extends JPanel {
	
	private final JLabel repositoryLabel;
	private final JLabel projectLabel;
	
	// Create the repository and project labels, with an optional change link
	public DepotInfoPanel(ActionListener al) {
		
		// Stays null when no listener is given, and that null goes into the project row in the
		// link's place.
		ActionLink changeLink=null;
		if(al!=null)	{
			changeLink = new ActionLink("(change)");
			changeLink.addActionListener(al);
		}
		
		JLabel repositoryLabel1 = createLabel("Repository: ");
		JLabel projectLabel1 = createLabel("Project: ");
		// Gives the shorter project caption the repository caption's preferred size so the value
		// labels of both rows start at the same offset.
		projectLabel1.setPreferredSize(repositoryLabel1.getPreferredSize());
		
		repositoryLabel = new JLabel();
		projectLabel = new JLabel();
		
		Box box = Box.createVerticalBox();
		SettingsPage.addRow(box, new Object[] { repositoryLabel1, repositoryLabel, null }, 3);
		SettingsPage.addRow(box, new Object[] { projectLabel1,projectLabel, new Integer(10), changeLink } , 5);
		
		setLayout(new BorderLayout());
		add(box, BorderLayout.CENTER);
		

	}
	
	private JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		// Derives a bold variant of the label's current font, keeping its family and size.
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}
	
	public void showDepot(Depot dep) {
		
		repositoryLabel.setText(dep.getRepository().getDisplayName());
		projectLabel.setText(dep.getName());
	}
	
	public void showRepository(Repository rep, String projectName) { 
		
		// The repository name comes from a fresh RepositoryProxy built on the repository URL.
		repositoryLabel.setText(new RepositoryProxy(rep.getURL()).getDisplayName());
		// For example a project name of Core shows as "Core (new)".
		projectLabel.setText(projectName + " (new)");
	}
}
