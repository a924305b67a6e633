/*
 * A wizard page that asks for the local folder where flavors are kept. The constructor builds a
 * directory-only chooser field, pre-fills it with a default folder under the user's home
 * directory, and passes every edit of the field on as a step state change. The wizard may then
 * call init to replace the path with a supplied File, and checkSettings to validate it. It may
 * also call commitTo, which reruns checkSettings, creates the folder when it is missing and hands
 * it to the language pack.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.brands.Branding;
import com.miretra.widgets.filechooser.ChooserFactory;
import com.miretra.widgets.filechooser.FileChooserField;
import com.miretra.widgets.filechooser.FileChooserHelper;
import com.miretra.widgets.wizard.WizardStep;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Step for setting the flavor home directory
 */
public class FlavorHomeStep extends WizardStep {

    final FileChooserField fileChooser;
    final AnyLanguagePack languagePack;


    public FlavorHomeStep(AnyLanguagePack languagePack) {
    	FileChooserHelper helper = ChooserFactory.getInstance().createHelper();
        helper.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        helper.setSaveMode(true);
        helper.setAcceptAllFileFilterUsed(true);
        
        fileChooser = new FileChooserField(helper);
        fileChooser.setPrompt("Please select the flavor home directory");
        this.languagePack = languagePack;

        Box content = Box.createVerticalBox();

        addRow(content, new Object[]{
                "Flavors home directory:", null}, 3);
        addRow(content, new Object[]{fileChooser}, 20);

        setLayout(new BorderLayout());
        add(content, BorderLayout.NORTH);
        add(new JLabel(
                "<html><b>Note:</b><br>" +
                "This step is a one-off configuration. If you ever need to change the value, you will " +
                "need to edit the preferences file. See the Help for details.")
                , BorderLayout.SOUTH);
        
        // Each edit of the path goes through onFlavorsHomeChanged to fireStateChanged, so
        // listeners on the step hear about changes to the field.
        fileChooser.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onFlavorsHomeChanged();
            }
        });
        
        try {
			// The suggested default is a flavors folder under the user's home directory; init or
			// the user can replace it.
			File f = new File(System.getProperty("user.home")+"/structure101g/flavors");
			fileChooser.setPath(f.getAbsolutePath());
		} catch (Exception fe) {
			// the default path is only a suggestion
		}
        
        
    }

    
    @Override
    public String getTitle() {
        return "Flavors home";
    }


    @Override
    public String getDescription() {
        return "At the heart of " + Branding.getBrand().getAppName() + " lies the notion of </b>flavors</b> or parser plugins, " +
                "mostly third-party developed, and available for download from our online " +
                "flavors repository. " +
                "<br><br>Flavors are stored locally your machine, so the first thing we need " +
                "to know is where this should be.";
    }


    /**
     * Only a File argument is used; any other data, including null, leaves the current path as it
     * is.
     */
    public void init(Object data) {
        if (data instanceof File)
            fileChooser.setPath(((File) data).getAbsolutePath());
    }


    /**
     * Returns null when the setting is acceptable, otherwise the message to show. A path is
     * accepted when it names an existing directory or nothing yet, so a new folder can be chosen.
     * A null file or an existing regular file is rejected.
     */
    public String checkSettings() {
        final File f = fileChooser.getFile();
        
        if (f != null &&
                (!f.exists() || f.isDirectory())) {
            return null;
        }
        else {
            return "Please select a valid directory";
        }
    }


    /**
     * Returns true only when the directory exists after this call and the language pack accepted
     * it; the other failures shown here open an error dialog and return false.
     */
    public boolean commitTo(Object data) {
        String problem = checkSettings();
        if (problem == null) {
            final File dir = fileChooser.getFile();
            
            // A valid but missing path is created here, together with any missing parent folders.
            if (!dir.exists()) {
            	dir.mkdirs();
            }
            
            // mkdirs reports failure only through its return value, which is ignored, so existence
            // is checked again before the folder is used.
            if (!dir.exists()) {
            	showError("Unable to select directory (might be a permissions problem or directory does not exist)");
            	return false;
            }
                        
            try {
                languagePack.setFlavorDirectory(dir);
                return true;
            }
            catch (Exception e) {
                showError(problem);
                return false;
            }
        }
        else {
            showError(problem);
            return false;
        }
    }


    private void showError(String problem) {
        JOptionPane.showMessageDialog(this,
                problem, "Error", JOptionPane.ERROR_MESSAGE);
    }


    private final String note = "<html><b>Note:</b><br>" +
            "This step is a one-off configuration. If you ever need to change the value, you will " +
            "need to edit the preferences file. See the Help for details.";


    private void onFlavorsHomeChanged() {
        fireStateChanged();
    }


}
