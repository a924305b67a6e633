/*
 * Wizard page where the user builds a list of root pom files for a Maven project. Parsed poms
 * supply the classpath, models and packagings shown in the Classpath, Details and Statistics tabs.
 * The action and thread classes of this package read and write the page's package-visible fields
 * directly. Adding a pom parses it on a PomParseThread, while removing poms, toggling an option or
 * loading settings with several poms reparses them all on a ReparseAllThread. commitTo writes back
 * only with at least one root pom and a non-null classpath, and otherwise returns false.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.pomparser.PackagingInfo;
import com.miretra.lang.java.pomparser.PomModel;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.util.paths.SourcePathList;
import com.miretra.widgets.layout.ComponentBoxes;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class MavenRootPomPage extends SettingsPage {

	RootPomListPanel rootPomPanel = new RootPomListPanel();

	/**
	 * Files chosen as root poms: the list shown in the Root Poms tab and the input to each full
	 * reparse.
	 */
	ArrayList<File> rootPoms = new ArrayList<File>();

	List<PomModel> models = new ArrayList<PomModel>();
	List<PackagingInfo> packagings = new ArrayList<PackagingInfo>();

	/**
	 * Used by the add action's chooser to limit selection to pom files.
	 */
	protected static final PomFileFilter pomFilter = new PomFileFilter();

	protected final JButton browseButton = new JButton("Browse");

	/**
	 * Null until a pom is parsed. PomParseThread sets it back to null when parsing fails, which
	 * makes commitTo refuse.
	 */
	protected Classpath classPath = null;

	SourcePathList sourcePath = null;

	protected final JTabbedPane tabs = new JTabbedPane();

	final DetailsPage detailsPage = new DetailsPage();
	final StatisticsPage statisticsPage = new StatisticsPage();
	final ClasspathPage classpathPage = new ClasspathPage();

	private final AddPomAction addAction = new AddPomAction(this);

	private final RemoveSelectedAction removeAction = new RemoveSelectedAction(this);

	private final ClearAllAction clearAction = new ClearAllAction(this);

	final JCheckBox testClassesBox;

	private final JCheckBox showPomsBox;

	final JCheckBox showGroupsBox;

	/**
	 * Standard constructor.
	 */
	public MavenRootPomPage() {
		this(false);
	}

	/**
	 * Constructor.
	 * 
	 * @param noCancel
	 */
	public MavenRootPomPage(boolean noCancel) {
		super(noCancel);

		setLayout(new BorderLayout());

		tabs.add("Root Poms", rootPomPanel);
		tabs.setSelectedComponent(rootPomPanel);
		tabs.add("Classpath", classpathPage);
		tabs.add("Details", detailsPage);
		tabs.add("Statistics", statisticsPage);

		add(tabs, BorderLayout.CENTER);

		// setup actions
		JButton addRootButton = new JButton(addAction);
		JButton removeRootButton = new JButton(removeAction);
		JButton clearRootButton = new JButton(clearAction);

		// These two options are passed to the parser, so toggling either reparses all poms. The
		// Show POMs box has no action and is only stored in the settings.
		testClassesBox = new JCheckBox(new ToggleOptionAction(this, "Test classes?"));
		testClassesBox.setToolTipText("Parse test classes");

		showGroupsBox = new JCheckBox(new ToggleOptionAction(this, "Show Groups?"));
		showGroupsBox
				.setToolTipText("Prefix groupId to POM names when there's a danger artifactIds may clash");

		showPomsBox = new JCheckBox("Show POMs?");
		showPomsBox.setToolTipText("Show the POM hierarchy");

		// Add Buttons to panel
		final Box box = ComponentBoxes.createBox(new JComponent[] { addRootButton,
				removeRootButton, clearRootButton, testClassesBox, showPomsBox, showGroupsBox });

		box.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		rootPomPanel.add(box, BorderLayout.EAST);
	}

	/**
	 * @return the title of the page.
	 */
	public String getTitle() {
		return "Bytecode Location - " + JProjectType.MAVEN.getName();
	}

	/**
	 * @return a description of the page.
	 */
	public String getDescription() {
		return "Specify the root pom.xml file for your project."
				+ "<br><br>NOTE: Please compile your Maven Project before proceeding.";
	}

	public void init(Object model) {

		BytecodeProjectSettings st = (BytecodeProjectSettings) model;

		testClassesBox.setSelected(st.isShowTestClasses());
		showPomsBox.setSelected(st.isShowPoms());
		showGroupsBox.setSelected(st.isShowGroupIds());

		// Saved settings listing root poms are reparsed in the background. Otherwise a single root
		// file path, if present, becomes the only entry and is copied back into the settings
		// before populate runs.
		if (st.getPomRootFiles() != null && st.getPomRootFiles().size() > 0) {
			for (File file : st.getPomRootFiles()) {
				rootPoms.add(file);
			}
			new ReparseAllThread(this).start();
		} else if (st.getRootFile() != null) {
			File file = new File(st.getRootFile());
			rootPoms.add(file);
			// A clone is stored so that later edits to rootPoms do not change the settings' list.
			st.setPomRootFiles((ArrayList<File>)rootPoms.clone());
			populate(st);
		}

	}

	/**
	 * Post edit checking for correct settings in the project settings. Return an
	 * explanation as a <i>String</i> if the user cannot proceed. If no problems
	 * are found, <i>null</i> is returned.
	 */
	public String checkSettings() {

		if (rootPoms != null && rootPoms.size() > 0)
			return null;
		else
			return "To analyse code at least one root pom must be added.";
	}

	/**
	 * Update the project settings with information from the page.
	 */
	public boolean commitTo(Object o) {
		BytecodeProjectSettings st = (BytecodeProjectSettings) o;

		if (rootPoms.size() > 0 && classPath != null) {
			st.setPomRootFiles((ArrayList<File>)rootPoms.clone());
			st.setClasspath(classPath);
			st.setSourcePath(sourcePath);

			st.setShowTestClasses(testClassesBox.isSelected());
			st.setShowPoms(showPomsBox.isSelected());
			st.setShowGroupIds(showGroupsBox.isSelected());

			return true;
		} else {
			return false;
		}
	}

	final void refreshViews() {
		// Swing components must be updated on the event thread, and the parse threads call this
		// from the background.
		SwingUtilities.invokeLater(new RefreshViewsTask(this));
	}

}
