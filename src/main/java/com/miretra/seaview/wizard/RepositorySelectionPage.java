/*
 * Lets the user name a repository, by typing a folder path or http URL or by browsing for a
 * folder, then lists the projects of its repository.xml for one to be chosen. Every route ends in
 * open(RepositoryLocation), which refills the list and sets the repository only when the index was
 * read. checkSettings blocks the page until both a repository and a project are chosen.
 */
package com.miretra.seaview.wizard;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.RepositoryLocation;
import com.miretra.seaview.startup.StartupContext;
import com.miretra.util.preferences.PreferenceNode;
import com.miretra.widgets.wizard.WizardPage;

import java.awt.BorderLayout;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Wizard page for choosing a repository (a folder, or the URL of a web repository) and one of its
 * projects. The projects are the "project" entries of the repository's repository.xml. A start-up
 * context preselects the repository chosen before and the last project.
 */
public class RepositorySelectionPage extends WizardPage {

	/** A project of the chosen repository. */
	public static final class ProjectEntry {

		private final String name;

		ProjectEntry(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			// The list shows entries through toString, so the project name is what the user sees.
			return name;
		}
	}

	protected final PlacementStep wizard;

	private final JTextField locationField = new JTextField(40);
	private final DefaultListModel<ProjectEntry> projects = new DefaultListModel<>();
	private final JList<ProjectEntry> projectList = new JList<>(projects);
	/**
	 * Null whenever the last opened location could not be read, so it names a repository only
	 * while the list shows that repository's projects.
	 */
	private RepositoryLocation repository;

	public RepositorySelectionPage(PlacementStep wizard) {
		super(true);
		this.wizard = wizard;

		JButton browse = new JButton("Browse...");
		browse.addActionListener(e -> browse());
		// Pressing Enter in the field opens what was typed; typing alone opens nothing.
		locationField.addActionListener(e -> open(locationField.getText()));

		JPanel top = new JPanel(new BorderLayout(4, 4));
		top.add(new JLabel("Repository:"), BorderLayout.WEST);
		top.add(locationField, BorderLayout.CENTER);
		top.add(browse, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);

		projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selection changes run updateState, as opening a repository does.
		projectList.addListSelectionListener(e -> updateState());
		JScrollPane scroll = new JScrollPane(projectList);
		scroll.setBorder(BorderFactory.createTitledBorder("Projects"));
		add(scroll, BorderLayout.CENTER);

		// Only a start-up context carries a loader and preferences; other wizards start with an
		// empty page.
		if (wizard instanceof StartupContext) {
			StartupContext startup = (StartupContext) wizard;
			if (startup.getProjectLoader() != null && startup.getProjectLoader().getRepository() != null) {
				open(startup.getProjectLoader().getRepository());
				// The last project is looked up only after the list is filled, since selectProject
				// matches against it; a missing name or empty list selects nothing.
				PreferenceNode prefs = startup.getPreferences();
				if (prefs != null)
					selectProject(prefs.getChild("recents").get("last-project"));
			}
		}
	}

	private void browse() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// A remote repository, or none, leaves the chooser at its own default folder.
		if (repository != null && repository.isLocal())
			chooser.setCurrentDirectory(new File(repository.asString()));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			open(chooser.getSelectedFile().getAbsolutePath());
	}

	/** Opens the repository named by a folder path or an http URL. */
	private void open(String text) {
		// Blank input is ignored without a warning.
		text = text.trim();
		if (text.isEmpty())
			return;
		try {
			// Any text starting with "http", https included, is read as a URL; other text is a
			// file path made absolute against the working folder, e.g. "repo" becomes the file URL
			// of the repo folder inside it.
			URL url = text.startsWith("http") ? new URL(text) : new File(text).getAbsoluteFile().toURI().toURL();
			open(new RepositoryLocation(url));
		} catch (Exception e) {
			// Bad text is only logged; the page keeps its previous repository and list.
			HeadwayLogger.warning("Not a repository location: " + text + " (" + e.getMessage() + ")");
		}
	}

	private void open(RepositoryLocation location) {
		// Cleared before reading, so a failed read leaves an empty list and checkSettings asking
		// for a repository.
		projects.clear();
		repository = null;
		// The field shows the location even when it could not be read, so the user can correct it.
		locationField.setText(location.asString());
		try {
			for (String name : readProjectNames(location))
				projects.addElement(new ProjectEntry(name));
			repository = location;
		} catch (Exception e) {
			HeadwayLogger.warning("No repository at " + location + ": " + e.getMessage());
		}
		updateState();
	}

	/** The names of the projects listed in the repository's repository.xml, in file order. */
	static List<String> readProjectNames(RepositoryLocation location) throws Exception {
		String base = location.getLocation().toExternalForm();
		// Joins with exactly one slash: "file:/data/repo" and "file:/data/repo/" both give
		// "file:/data/repo/repository.xml".
		URL index = new URL(base.endsWith("/") ? base + "repository.xml" : base + "/repository.xml");
		SAXBuilder builder = new SAXBuilder();
		// External general and parameter entities are switched off, so the parser does not fetch
		// files or URLs named inside the document.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc;
		// The stream is closed whether or not parsing succeeds; read and parse errors go to the
		// caller, which logs them.
		try (InputStream in = index.openStream()) {
			doc = builder.build(in);
		}
		List<String> names = new ArrayList<>();
		// Only direct "project" children of the root count; entries without a name attribute are
		// skipped, and duplicate names are kept.
		for (Element project : doc.getRootElement().getChildren("project")) {
			String name = project.getAttributeValue("name");
			if (name != null)
				names.add(name);
		}
		return names;
	}

	private void selectProject(String name) {
		// A null name selects nothing; with duplicate names the first match wins, and no match
		// leaves the selection unchanged.
		for (int i = 0; name != null && i < projects.size(); i++) {
			if (projects.get(i).getName().equals(name)) {
				projectList.setSelectedIndex(i);
				return;
			}
		}
	}

	/** The repository whose projects are listed, or null when none could be read. */
	public RepositoryLocation getSelectedRepository() {
		return repository;
	}

	/** The chosen project, or null. */
	public ProjectEntry getSelectedProject() {
		return projectList.getSelectedValue();
	}

	@Override
	public String checkSettings() {
		// Returns a message naming the first missing choice, or null when the page is complete.
		if (repository == null)
			return "Choose a repository";
		if (getSelectedProject() == null)
			return "Choose a project of the repository";
		return null;
	}
}
