package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.util.license.LicenseSpace;
import com.miretra.widgets.actions.ActionHandler;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Checks the licence of the current user. For an evaluation or a valid licence the
 * trial guide dialog is shown; otherwise the user is told and the application exits.
 */
public class LicenceAction extends ActionHandler{

	private final BrowserController controller;
	
    public LicenceAction(BrowserController c) {
		this.controller = c;
	}

	/**
	 * An evaluation licence is checked first, then a full one, and either shows the trial guide.
	 * Anything else shows an error and ends the process with status 1.
	 */
	@Override
	public void perform(Action a) {
		//check if the licence is ok
		 LicenseSpace ls = (LicenseSpace)controller.getAppWindow().getAttribute("licenses");
		 // This second licence space is handed to the guide and is not checked here.
		 LicenseSpace nalp = (LicenseSpace)controller.getAppWindow().getAttribute("NALPlicenses");
		 if (ls.isEvaluation(getFeatureName())){
			 TrialGuideHandler handler = new TrialGuideHandler(controller.getAppWindow(),(ClientLanguagePack)controller.getLanguageSupport().languagePack,ls,nalp);
			 //show the guide dialog
			 handler.perform((Action) null);
		 }
		 else 
			 if (ls.isOk(getFeatureName())){
				 TrialGuideHandler handler = new TrialGuideHandler(controller.getAppWindow(),(ClientLanguagePack)controller.getLanguageSupport().languagePack,ls,nalp);
				 //show the guide dialog
				 handler.perform((Action) null);
			 }
			 else {
				//notify user, that trial is over
				JOptionPane.showMessageDialog(controller.getAppWindow().getMainWindow(), "Oops! You're not active or in trial. Bye!", "Activate", JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			 }
	}

	/**
	 * Determine the branded client feature name.
	 */
	private String getFeatureName() {
		// Both licence checks use this same branded client feature name.
		return Branding.getBrand().getBrandedFeature(Branding.getBrand().getClientFeature());
	}

}
