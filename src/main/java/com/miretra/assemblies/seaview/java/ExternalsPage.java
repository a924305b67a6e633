/*
 * Wizard page offering a pair of options, hide or show externals, plus a checkbox for parsing
 * archives nested inside classpath archives, all read from and written back to
 * JavaProjectSettings. init copies the stored flags into the controls. populate may switch the
 * checkbox on when a classpath entry looks like an ear or war. commitTo writes both controls back.
 * Because the second option means showing externals, hideExternals is always stored as its
 * negation.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.classpath.ClasspathEntry;
import com.miretra.widgets.settings.DualOptionPage;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JSeparator;

/**
 * Project creation wizard page. Indicates that external classes should (or not) be 
 * included in the model.
 */
public class ExternalsPage extends DualOptionPage {
  
    /**
     * Constructor
     */
    public ExternalsPage() {
        super(
                "Hide externals",
                "This is the default option and recommended in cases where you are primarily interesting in modeling your own code-base.",
                "Show externals",
                "This option is most appropriate when you are primarily interested in discovering information about third party libraries that your project is using. External items (those not specified in the project classpath) appear in the hierarchy and are flagged as external. They are <b>not</b> parsed.",
                null);
        
        // The box inherited from the option page gets a separator with small gaps above and below
        // it, followed by the checkbox.
        box.add(Box.createVerticalStrut(2));
        box.add(new JSeparator(JSeparator.HORIZONTAL));
        box.add(Box.createVerticalStrut(5));
        
        box.add(parseArchivesBox);
        
        // The page itself handles the checkbox's action events.
        parseArchivesBox.addActionListener(this);
        
    }
    
    JCheckBox parseArchivesBox = new JCheckBox("Parse archives contained in classpath archives.");
    
    public String getDescription(){
        return 
        "During class files parsing, information is discovered about ALL " +
        "referenced items including externals, i.e. classes and members " +
        "in third party jars and system libraries. ";
    }
    
    /**
     * The page title
     */
    public String getTitle() {
      return "Externals";
    }

    /**
     * Initialisation
     */
    public void init(Object p) {
        JavaProjectSettings psettings = (JavaProjectSettings)p;
        setSecondSelected(!psettings.isHideExternals());
        parseArchivesBox.setSelected(psettings.isParseArchiveInArchive());
    }

    /**
     * Update the page display with information from the project settings.
     */
    protected void populate(Object p) {
        JavaProjectSettings psettings = (JavaProjectSettings)p;
        parseArchivesBox.setSelected(psettings.isParseArchiveInArchive());
        
        // With a location set, only the stored flag applies and the classpath scan is skipped.
        if ( psettings.getLocation() != null ) 
            return;
        
        if ( psettings.getClasspath() != null )  {
            for ( int i = 0; i < psettings.getClasspath().size(); i++ ) {
                ClasspathEntry cpe = psettings.getClasspath().get(i);
                // Matching is on the lower-cased string form of the entry, so App.EAR or
                // lib/site.war both tick the checkbox. The first match ends the scan, and null
                // entries are skipped.
                if ( cpe != null &&  (cpe.toString().toLowerCase().endsWith("ear") || cpe.toString().toLowerCase().endsWith("war") )) {
                    parseArchivesBox.setSelected(true);
                    return;
                }
            }
        }
        
    }

    /**
     * Update the project settings with information from the page.
     */
    public boolean commitTo(Object p) {
        JavaProjectSettings psettings = (JavaProjectSettings)p;
        // Hidden externals correspond to the first option, so selecting the second option stores
        // false.
        psettings.setHideExternals(!isSecondSelected());
        psettings.setParseArchiveInArchive(parseArchivesBox.isSelected());
        return true;
    }
  
 
}
