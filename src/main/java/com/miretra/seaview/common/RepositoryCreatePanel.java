/*
 * Wizard page that creates a new file repository from a chosen root directory and one of the
 * environment's XS metric configurations. The constructor builds a directory-only chooser, fills
 * the configuration combo, then proposes the first unused subdirectory name under the filesystem
 * root. Each directory change fires a settings change so the wizard can re-run checkSettings.
 * commitTo validates again, creates the repository and keeps it for getCreatedRepository, which
 * stays null until a commit succeeds.
 */
package com.miretra.seaview.common;

import com.miretra.brands.Branding;
import com.miretra.seaview.FileRepository;
import com.miretra.seaview.metrics.config.MetricConfig;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.filechooser.FileChooserField;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.jdom2.Element;

/**
 * This wizard page is for creating a filerepository with some particular XS config.
 * 
 */
public class RepositoryCreatePanel extends SettingsPage implements ChangeListener {

	private final SeaviewEnvironment environment;
	private final FileChooserField directoryChooser;
	private final JComboBox configCombo;

	/**
	 * Null until commitTo succeeds; a failed commit leaves the previous value in place.
	 */
	private FileRepository repository = null;

	/**
	 * Creates the panel for the given environment
	 */
	public RepositoryCreatePanel(SeaviewEnvironment se) {

		super(true);
		environment = se;

		FileChooser chooser = FileChooserFactory.getInstance().createChooser();
		chooser.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Limits the chooser's listing to directories, matching the DIRECTORIES_ONLY mode.
		chooser.setFileFilter(new DirectoryFilter());
		chooser.setApproveButtonText("Choose");
		
		directoryChooser = new FileChooserField(chooser);
		directoryChooser.setDialogTitle("Please choose the root directory for the repository");
		// The panel listens here so every path change re-checks the settings.
		directoryChooser.addChangeListener(this);

		configCombo = new JComboBox();
		// Without an environment the combo stays empty.
		if (se != null) {
			for (int conf = 0; conf < se.getMetricsConfig().getNumConfigs(); conf++) {
				configCombo.addItem(se.getMetricsConfig().getConfigAt(conf));
			}
		}
		
		// create the components
		Box topBox = Box.createVerticalBox();
		addRow(topBox, new Object[] { "Root directory: ", directoryChooser}, 10);
		
		// The longer tip, which points at the web application menu item, is shown only when the
		// brand has a web app URL.
		if(Branding.getBrand().getWebAppProductURL()!=null) {
			addRow(topBox, new Object[] {tipWithWebApp}, 0);
		}
		else {
			addRow(topBox, new Object[] {tipWithoutWebApp}, 0);
		}
		
		Box bottomBox = Box.createVerticalBox();
		addRow(bottomBox, new Object[] { "XS configuration: ", configCombo,null}, 10);
		addRow(bottomBox, new Object[] {noteText}, 0);

		setLayout(new BorderLayout());
		add(topBox, BorderLayout.NORTH);
		add(bottomBox, BorderLayout.SOUTH);
		
		// find a sensible default directory for the OS
		File anchor = findRootDirectory();
		// With no usable root the chooser is left without a default path.
		if(anchor==null) return;
		
		// pick a default repository root directory        
		for(int num=1; num<100; num++) {
			// Candidate names run base, base_2, base_3 up to base_99; for example if base and
			// base_2 exist, base_3 is proposed. If all 99 exist, no default is set.
			String subdirName = Branding.getBrand().getDefaultRepository(); 

			// if this isn't the first repository, number it
			if(num>1)
				subdirName += "_" + num;
		
			// if it doesn't exist, set the default to that
			File file = new File(anchor,subdirName);
			if(!file.exists()) {
				directoryChooser.setPath(file.getAbsolutePath());
				break;
			}
		}
	}
	
	/**
	 * Get the default repository file for a new repository, or null if it can't think of a sensible default root
	 */
	public static File getDefaultRepositoryFile() {
		
		// find a sensible default directory for the OS
		File anchor = findRootDirectory();
		if(anchor==null) return null;
		
		// Unlike the constructor this skips the existence check, so the returned file may already
		// exist.
		return new File(anchor, Branding.getBrand().getDefaultRepository());
	}	
	private static File findRootDirectory() {
		try {
			// Tries the C: drive first; if it does not exist, falls back to the filesystem root.
			File drive = new File("c:");
			if(drive.exists()) return drive;
		}
		catch(Exception ex) {
			// error -- go to next check
		}
		
		try {
			File drive = new File("/");
			if(!drive.exists()) return null;
			return drive;
		}
		catch(Exception ex) {
			// Any failure here means no root, so callers skip the default.
			return null;
		}		
	}
	



	@Override
	public String getTitle() {
		return "New repository";
	}

	@Override
	public String getDescription() {
		return "Please specify where you would like the new repository to be created and the XS configuration to be applied." + "<br><br>";
	}

	@Override
	public void init(Object model) {
		// do nothing
	}

	@Override
	public String checkSettings() {
		File dir = directoryChooser.getFile();
		// Rejects a missing choice or an existing plain file; a path that does not exist yet is
		// accepted.
		return dir == null || (dir.isFile() && dir.exists())
				? "Please select a valid directory" : null;
	}

	@Override
	public boolean commitTo(Object model) {

		// Repeats the check so an invalid directory shows an error and stops the commit before any
		// repository is created.
		String error = checkSettings();

		if (error != null) {
			wizard.getMessenger(this).showError(error);
			return false;
		}

		File dir = directoryChooser.getFile();
		try {
			// create the repository
			Element metricsConfig = ((MetricConfig) configCombo.getSelectedItem()).toElement();
			metricsConfig.getAttributes().clear();	// strip the configuration's attributes
			FileRepository rep = FileRepository.create(environment.app, dir, metricsConfig);
			wizard.getMessenger(this).showInfo("The new repository has been created");
			// Stored only after creation and the confirmation message both succeed.
			repository = rep;

			return true;
		} catch (Exception e) {
			// Any creation failure, including no selected configuration, is reported here and
			// makes commitTo return false.
			wizard.getMessenger(this).showException("Unable to create repository", e);
			return false;
		}
	}

	public FileRepository getCreatedRepository() {
		return repository;
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// re-check the settings when a directory is picked
		super.fireSettingsChanged();
	}

	/**
	 * Chooser filter that accepts only directories.
	 */
	class DirectoryFilter extends FileFilter {
		@Override
		public boolean accept(File f) {
			return f.isDirectory();
		}
		
		@Override
		public String getDescription() {
			return "Select a directory";
		}
	}
	
	/**
	 * Built once at class load from the brand's app name; the HTML markup gives the label bold
	 * text and line breaks.
	 */
	private static final String tipWithWebApp =
		"<html><b>Tip: </b><br>Once you have set up your repository, web-enable it with the <b>" + Branding.getBrand().getAppName() + " Web Application</b>. " +
		"This is the usually the simplest and safest way to share a repository with " +
		"other team members (access via http can be password-protected), " +
		"and it also provides some high-level reporting and differencing capabilities. Select " +
		"the menu item <b>Help/Web Application</b> in the main window for more information.";
	
	private static final String tipWithoutWebApp =
		"<html><b>Tip: </b><br>Once you have set up your repository, web-enable it with the <b>" + Branding.getBrand().getAppName() + " Web Application</b>. " +
		"This is the usually the simplest and safest way to share a repository with " +
		"other team members (access via http can be password-protected), " +
		"and it also provides some high-level reporting and differencing capabilities.";
	
	private static final String noteText =
		"<html><b>Note: </b><br>" + Branding.getBrand().getAppName() + " repositories are restricted to a single XS configuration. If you " +
		"change a configuration <b>after</b> snapshots have been published, the tracking data will be invalidated " +
		"and you will have to republish. So choose your configuration carefully! We recommend you use the " +
		"default \"Structural XS\" configuration provided.";	

}
