package com.miretra.flavor;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.files.FileArrays;
import com.miretra.util.license.LicenseSpace;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

/**
 * Loads flavors from a file location. The default flavors are in a directory
 * called &quot;flavors&quot; in the same directory as the application.
 *
 */
public class FlavorLoader extends ItemRegistry {

    /**
     * Location of directory
     */
    private final File directory;

    /**
     * Constructor locates the builtin and external flavor resources.
     *
     * @param licence can be null.
     */
    public FlavorLoader(final File flavorHomeDir, LicenseSpace licence) throws FileNotFoundException {

        if (flavorHomeDir == null) {
            throw new IllegalArgumentException();
        }

        if (!flavorHomeDir.exists() || !flavorHomeDir.isDirectory()) {
            throw new FileNotFoundException(flavorHomeDir.getAbsolutePath());
        }

        // add all directories and files in this directory to the collection of definitions
        this.directory = flavorHomeDir;
        // Sorted so the load order does not depend on listFiles, whose order is unspecified.
        File[] flavors = flavorHomeDir.listFiles();
        FileArrays.sort(flavors);

        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].isDirectory() && DefaultFlavor.isFlavorDir(flavors[i])) {
                try {
                    // A flavor that fails to load is reported and skipped, and the rest still
                    // load.
                    DefaultFlavor flavour = new DefaultFlavor(flavorHomeDir, flavors[i].getName(), licence);
                    this.flavors.add(flavour);
                } catch (Exception e) {
                    reportLoadError(flavors[i], e);
                }
            } else if (flavors[i].isFile() && flavors[i].getName().endsWith(".lic") && licence != null) {
                try {
                    // A .lic file is registered only when there is a license space. A failure is
                    // logged and ignored.
                    licence.register(flavors[i].getAbsolutePath());
                } catch (Exception e) {
                    HeadwayLogger.error("Registration of potential licence file failed: " + e.getMessage());
                }
            }
        }

        // get the highest version of each flavour
        for (int j = 0; j < this.flavors.size(); j++) {

            Flavor f1 = this.flavors.get(j);
            if (preferredFlavors.contains(f1)) continue;

            // Scans the whole list from the end down and keeps the highest version with the same
            // name. Equal versions leave the earlier item, since equal matches replace as the scan
            // moves down.
            for (int k = this.flavors.size() - 1; k >= 0; k--) {
                Flavor f2 = this.flavors.get(k);
                if (f1.getName().equals(f2.getName()) && f1.getVersion().compareTo(f2.getVersion()) <= 0) {
                    f1 = f2;
                }
            }

            if (!preferredFlavors.contains(f1)) preferredFlavors.add(f1);
        }


    }

    /**
     * Reports a flavor that failed to load.
     */
    protected void reportLoadError(File flavorDir, Exception e) {

        // Shows a modal error dialog with no parent. In a headless JVM this call throws
        // HeadlessException. Subclasses can override this method to report errors another way.
        JOptionPane.showMessageDialog(null,
                "<html>There was a problem initialising flavor " + flavorDir.getAbsolutePath() + ".<br><br>" + e.getMessage() + "<br><br>Please contact support.",
                Branding.getBrand().getAppName(), JOptionPane.ERROR_MESSAGE);

        HeadwayLogger.info("Error loading flavor " + flavorDir.getName() + ". Stack trace follows");
        HeadwayLogger.logStackTrace(e);
    }

}
