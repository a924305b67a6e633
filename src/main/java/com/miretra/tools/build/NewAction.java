/*
 * The File->New action. It builds the wizard pages in order (repository, output directory, general
 * settings, operations panel, config file) and runs them against one HeadlessConfig. Later pages
 * read what earlier ones wrote; for example, the config-file page names conf.xml inside the output
 * directory set by the output page.
 */
package com.miretra.tools.build;

import com.miretra.seaview.wizard.PlacementStep;
import com.miretra.widgets.wizard.WizardDialog;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;

public class NewAction implements Action {
	
	/**
	 * Created once per action, so every wizard started from the same menu item works on the same
	 * config object.
	 */
	private HeadlessConfig headlessConfig = new HeadlessConfig();

	@Override
	public void actionPerformed(ActionEvent e) {
		List pages= new ArrayList();


		com.miretra.widgets.images.ClasspathImageLibrary imageLoader = new com.miretra.widgets.images.ClasspathImageLibrary(com.miretra.util.ResourceUtils.getResource("/images/"));
		// The repository page needs a PlacementStep. This one gets a host with no studio behind it
		// and images from the classpath.
		final PlacementStep wizard = new PlacementStep(new NullStudioHost(),imageLoader); 
		wizard.setConfiguration(new com.miretra.util.config.DefaultConfiguration());	
		wizard.setOptions(new com.miretra.util.options.OptionSet(1));	
		

		pages.add(new RepositoryPage(wizard));
		pages.add(new OutputDirPage());
		pages.add(new GeneralSettingsPage());

		
		pages.add(new BuildWizardPanel());


		pages.add(new ConfigFilePage());

	
		// A null parent leaves the dialog without an owner window. runWizard receives the shared
		// config, which is the type each page casts its context to.
		WizardDialog dlg = new BuildWizardDialog(null, pages);
		dlg.positionAt(200, 200);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.runWizard(headlessConfig);
	}

	@Override
	public Object getValue(String key) {
		if(key.equalsIgnoreCase(Action.NAME)){
			return "New";
		}
		return null;
	}

	@Override
	public void putValue(String key, Object value) {

	}

	@Override
	public void setEnabled(boolean b) {

	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {

	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {

	}

}
