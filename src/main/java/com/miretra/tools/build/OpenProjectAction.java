/*
 * Opens a chosen XML configuration and launches the build wizard on it. After the user approves a
 * file, it is loaded into the config held by this action, a ProjectLoader is pointed at the
 * "repository" argument and the "project" argument is stored under recents/last-project in a fresh
 * preference tree. Five pages are then built on a StartupContext with a NullStudioHost and shown
 * against the same config. Failures while reading are swallowed, so the wizard opens with whatever
 * was set. The remaining Action methods are fixed: always enabled, named "Open", property changes
 * ignored.
 */
package com.miretra.tools.build;

import com.miretra.assemblies.seaview.headless.ReportScope;
import com.miretra.seaview.RepositoryLocation;
import com.miretra.seaview.startup.ProjectLoader;
import com.miretra.seaview.startup.StartupContext;
import com.miretra.util.ResourceUtils;
import com.miretra.util.preferences.PreferenceNode;
import com.miretra.widgets.images.ImageLoader;
import com.miretra.widgets.wizard.WizardDialog;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The action invoked when the open project command button is clicked.
 * 
 */
public class OpenProjectAction implements Action {
	/**
	 * Use this to locate the xml configuration file for the project.
	 */
	private JFileChooser projectChooser=new JFileChooser();


	private JDialog owner;

    /**
     * One config object is loaded on every open and handed to each wizard this action shows.
     */
    private HeadlessConfig context = new HeadlessConfig();

	public OpenProjectAction(JDialog owner) {
		super();
		this.owner=owner;
		projectChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Removing the all-files choice leaves the .xml filter as the only one offered.
		projectChooser.setAcceptAllFileFilterUsed(false);
		projectChooser.addChoosableFileFilter(new FileFilter(){

			/**
			 * @see javax.swing.filechooser.FileFilter#getDescription()
			 */
			public String getDescription() {
				return "xml configuration file.";
			}

			/**
			 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
			 * Returns true if filename ends in .xml.
			 */
			public boolean accept(File f) {
				// The suffix test is case-sensitive, so "build.XML" is not listed.
				return f!=null && f.getName().endsWith(".xml");
			}

		});
	}

	public void actionPerformed(ActionEvent e) {
		if (projectChooser.showOpenDialog(owner)==JFileChooser.APPROVE_OPTION) {

			// A new in-memory tree each time; it reaches the pages only through
			// startup.setPreferences.
			PreferenceNode root=new PreferenceNode();
			
			PreferenceNode recents = root.getChild("recents");

			ProjectLoader pl = new ProjectLoader(1);

			try {

				context.load(projectChooser.getSelectedFile());
				
				// A missing "repository" argument gives null here, so reading value throws and the
				// catch skips the rest of the block, including the recents entry.
				String modelURL=((ReportScope) context.getArgumentMap().get("repository")).value;
				pl.setRepository(new RepositoryLocation((modelURL.startsWith("http://") || modelURL.startsWith("https://") ?  new URL(modelURL) : 
					new File(modelURL).toURI().toURL())));

				// Reached only when the repository was set, so the last project is recorded only
				// for a usable repository.
				recents.put("last-project", ((ReportScope) context.getArgumentMap().get("project")).value);
				

			} catch (Exception ex) {
                // the wizard still opens if the configuration cannot be read.
			}

			List pages = new ArrayList();
			
			ImageLoader imgLoader = new ImageLoader(ResourceUtils.getResource("/images/"));

			StartupContext startup = new StartupContext(new NullStudioHost(),imgLoader);
			startup.setPreferences(root);
			startup.setProjectLoader(pl);

			RepositoryPage repoPage = new RepositoryPage(startup);
			pages.add(repoPage);
			pages.add(new OutputDirPage());
			pages.add(new GeneralSettingsPage());
			pages.add(new BuildWizardPanel());
			pages.add(new ConfigFilePage());

			// Created with no owner window; the page order in the list is the order passed to the
			// dialog.
			WizardDialog wizard = new BuildWizardDialog(null,pages);
			wizard.setStartPosition(200,200);
			wizard.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			wizard.showWizard(context);

		}	
	}

	public Object getValue(String key) {
		// return the javax.swing.Action string constant (NAME)
		if (key.equalsIgnoreCase("name")) {
			return "Open";
		}
		return null;
	}

	public void putValue(String key, Object newValue) {
		// Do nothing
	}

	public void setEnabled(boolean b) {
		// Do nothing
	}

	/**
	 * Always true; setEnabled does nothing, so the action cannot be disabled.
	 */
	public boolean isEnabled() {
		return true;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Do nothing
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		//Do nothing
	}
}
