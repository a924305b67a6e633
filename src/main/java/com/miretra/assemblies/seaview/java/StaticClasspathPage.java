package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.classpath.ClasspathPanel;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Project creation wizard page for static analysis
 * 
 */
public class StaticClasspathPage extends SettingsPage implements ListDataListener {

	/**
	 * Any edit to this editor's list calls notifyChanged through the ListDataListener methods
	 * below.
	 */
	private final ClasspathPanel classPathEditor;

	/**
	 * The settings model for the page.
	 */
	private JavaProjectSettings pageModel = null;

	// --- construction ---------------------------------------------------------------------

	/**
	 * Standard constructor.
	 */
	public StaticClasspathPage() {
		this(false);
	}

	/**
	 * Constructor.
	 * 
	 * @param noCancel
	 */
	public StaticClasspathPage(boolean noCancel) {
		super(noCancel);

		classPathEditor = new StaticClasspathEditor(this);
		classPathEditor.addListDataListener(this);

		setLayout(new BorderLayout());
		add(classPathEditor, BorderLayout.SOUTH);
	}

	/**
	 * @return the title of the page.
	 */
	public String getTitle() {
		return "Bytecode Location - " + JProjectType.STATIC_CLASSPATH.getName();
	}

	/**
	 * @return a description of the page.
	 */
	public String getDescription() {
		return "Specify the directories and/or archives containing the bytecode for your project."
				+ "<br><br>Generally, don't include third party libraries";
	}

	/**
	 * Initialisation
	 */
	public void init(Object o) {
		JavaProjectSettings psettings = (JavaProjectSettings) o;
		// init only loads the classpath. The settings object used by checkSettings is stored only
		// in populate.
		classPathEditor.setClasspath(psettings.getClasspath());
	}

	// --- SettingsPage implementation ------------------------------------------------------

	/**
	 * Update the page display with information from the project settings.
	 */
	protected void populate(Object p) {

		pageModel = (JavaProjectSettings) p;

		if (pageModel.getProjectType() != null
				&& !pageModel.getProjectType().equals(JProjectType.STATIC_CLASSPATH.type()))
			;

		classPathEditor.setClasspath(pageModel.getClasspath());
	}

	/**
	 * Post edit checking for correct settings in the project settings. Return an explanation as a
	 * <i>String</i> if the user cannot proceed. If no problems are found, <i>null</i> is returned.
	 */
	public String checkSettings() {

		String result = null;
		if (pageModel != null
				&& (pageModel.getProjectType() == null || pageModel.getProjectType().equals(
						JProjectType.STATIC_CLASSPATH.type())))
			;
		else
			result = null;

		return result;
	}

	/**
	 * Update the project settings with information from the page.
	 */
	public boolean commitTo(Object o) {
		JavaProjectSettings st = (JavaProjectSettings) o;

		// The classpath is written only when the project type is unset or is static classpath, so
		// other project types keep theirs.
		if (st.getProjectType() == null
				|| st.getProjectType().equals(JProjectType.STATIC_CLASSPATH.type()))
			st.setClasspath(new Classpath(classPathEditor.getClasspath()));

		// An empty project needs confirmation. No returns false and keeps the wizard on this page;
		// closing the dialog counts as yes.
		if (st.isEmptyProject()) {
			if (JOptionPane.showConfirmDialog(this,
					"Are you sure you want to create an empty project?", "Create empty project.",
					JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				return false;
			} else {
				return true;
			}
		}

		return true;
	}

	public void contentsChanged(ListDataEvent e) {
		notifyChanged();
	}

	public void intervalAdded(ListDataEvent e) {
		notifyChanged();
	}

	public void intervalRemoved(ListDataEvent e) {
		notifyChanged();
	}

}
