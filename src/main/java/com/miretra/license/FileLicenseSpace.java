/*
 * Loads every license file in one directory whose name ends with the given suffix, plus any
 * explicitly registered paths, and answers feature queries from them. reload rebuilds the
 * in-memory list from disk, and LicenseFile.load reads and checks each file once, fixing its
 * status code, feature set and message. Every feature query then goes through findLicense, which
 * scans that list for a file that grants the feature with an acceptable status. The primary
 * license is cached at reload time, so the list and primaryLicense change only when reload runs.
 */
package com.miretra.license;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.StreamUtil;
import com.miretra.util.files.FileSorter;
import com.miretra.util.license.DefaultLicense;
import com.miretra.util.license.License;
import com.miretra.util.license.LicenseKeyStore;
import com.miretra.util.license.LicenseReader;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.license.MachineId;
import com.miretra.util.trial.TrialLicenseGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * License space backed by the license files found in a directory.
 */

public class FileLicenseSpace implements LicenseSpace {

    protected final File licenseDir;
    /**
     * Paths passed to register, in registration order; they survive reloads and are loaded after
     * the directory's own files.
     */
    protected final List registeredFiles = new ArrayList();
    protected final String primaryFeature;
    protected final String fileSuffix;
    /**
     * LicenseFile entries rebuilt by reload; findLicense scans them in this order, which decides
     * ties between equal expiry dates.
     */
    protected final List licenses = new ArrayList();
    /**
     * Best file for the feature given to the last reload; null until reload runs or when no file
     * qualifies.
     */
    private LicenseFile primaryLicense;

    /**
     * Only validates the directory; no file is read until reload is called, so queries made before
     * that see an empty list.
     */
    public FileLicenseSpace(File licenseDir, String primaryFeature, String fileSuffix) {
        super();

        if (licenseDir == null || !licenseDir.exists() || !licenseDir.isDirectory())
            throw new IllegalArgumentException(
                    "Invalid license directory " + licenseDir);

        this.licenseDir = licenseDir;
        this.primaryFeature = primaryFeature;
        this.fileSuffix = fileSuffix;

    }

    public void reload() {
        reload(primaryFeature, false);
    }

    public void reload(String feature, boolean refreshLicense) {
        // Clearing first means files deleted from disk since the last reload drop out of the list.
        licenses.clear();
        File[] files = licenseDir.listFiles();
        if (files != null) {
            // The order set here is the order findLicense scans, which decides which of two files
            // with equal expiry wins.
            FileSorter.sort(files);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Only the file name is lower-cased, so fileSuffix must be lower case to match;
                // e.g. suffix ".lic" matches "A.LIC", but ".LIC" matches nothing.
                if (file.getName().toLowerCase().endsWith(fileSuffix)) {
                    LicenseFile lic = this.newLicenseFile(file);
                    lic.load();
                    licenses.add(lic);
                }
            }
        }

        // also load the explicitly registered license files
        for (int i = 0; i < registeredFiles.size(); i++) {
            // A registered path that does not exist is skipped but stays registered, so it is
            // picked up again once the file appears.
            File file = new File((String) registeredFiles.get(i));
            if (file.exists() && file.getName().toLowerCase().endsWith(fileSuffix)) {
                LicenseFile lic = this.newLicenseFile(file);
                lic.load();
                licenses.add(lic);
            }
        }

        // Uses the same filter as hasFeature's lookup: status 4 or 3 and no message.
        primaryLicense = this.findLicense(feature, false, false);
    }

    /**
     * Removing an already registered path before adding it keeps the list free of duplicates and
     * makes that file load last. The reload always uses primaryFeature, and the method always
     * returns null.
     */
    public String register(String licenseFile) {

        if (registeredFiles.contains(licenseFile))
            registeredFiles.remove(licenseFile);

        registeredFiles.add(licenseFile);

        reload();
        return null;
    }

    /**
     * Unsupported here; registration goes through a file path instead.
     */
    public String register(Properties props) {
        throw new RuntimeException("public String register(Properties properties) not implemented for " + getClass());
    }

    public String getLicenseProperty(String key) {
        throw new RuntimeException("public String getLicenseProperty(String key) not implemented for " + getClass());
    }

    /**
     * Returns an error message for the license, or null if the license is fine.
     */
    protected String checkLicense(License lic) {
        // Hook for subclasses. load stores the result in LicenseFile.message, and a non-null
        // message hides the file from findLicense unless includeExpired is true.
        return null;
    }

    /**
     * Splits the features property on commas without trimming, so "a, b" yields "a" and " b", and
     * "a,,b" yields "a" and "b". A missing or empty property gives an empty set.
     */
    protected Set getFeatures(License lic) {
        Set features = new HashSet();

        String literal = lic.getProperty("features");
        if (literal != null && literal.length() > 0) {
            StringTokenizer st = new StringTokenizer(literal, ",");
            while (st.hasMoreTokens())
                features.add(st.nextToken());
        }
        return features;
    }

    public final String getLocation() {
        return licenseDir.getAbsolutePath();
    }

    public final int getLicenseCount() {
        return licenses.size();
    }

    protected final LicenseFile getLicense(int i) {
        return (LicenseFile) licenses.get(i);
    }

    public final License getPrimaryLicense() {
        return primaryLicense != null ? primaryLicense.license : null;
    }

    public String getBestFileName() {
        return this.primaryLicense.file.getName();
    }

    public final boolean hasFeature(String feature) {
        LicenseFile lf = findLicense(feature, false, false);
        // isExpired is checked again because a file loaded as valid can expire before the next
        // reload.
        return lf != null && !lf.license.isExpired() && lf.license.getDenialMessage() == null;
    }

    public final License getFeatureLicense(String feature) {
        LicenseFile lf = findLicense(feature, false, false);
        return lf != null && !lf.license.isExpired() && lf.license.getDenialMessage() == null ? lf.license : null;
    }

    public final String getFeatureLicenseFile(String feature) {
        LicenseFile lf = findLicense(feature, false, false);
        // Returns an empty string, not null, when no file grants the feature.
        return lf != null ? lf.file.getAbsolutePath() : "";
    }

    public final String getExpiresString(String feature) {
        LicenseFile lf = findLicense(feature, false, false);
        return lf != null ? lf.license.getExpiresString() : null;
    }

    public final Calendar getExpires(String feature) {
        LicenseFile lf = findLicense(feature, false, false);
        return lf != null ? lf.license.getExpires() : null;
    }

    public final Calendar getStartDate(String feature) {
        LicenseFile lf = findLicense(feature, false, false);
        return lf != null ? lf.license.getStartDate() : null;
    }

    public final String explainProblem(String feature) {
        if (licenses.size() == 0)
            return "No license file(s) in directory " + licenseDir.getAbsolutePath() + ".";
        // Both flags are set, so files with a message or with status 2 can still be found and
        // explained; the first branch that matches wins.
        LicenseFile lf = this.findLicense(feature, true, true);
        if (lf != null) {

            if (lf.status == 8 &&
                    lf.license != null && lf.license.getDenialMessage() != null)

                return lf.license.getDenialMessage();

            else if (lf.status == 3)

                return "Sorry, license in \"" + lf.file.getName() + "\" has expired.";

            else if (lf.status == 2)

                return lf.failureReason != null ? lf.failureReason : "Sorry, license in \"" + lf.file.getName() + "\" not valid for this machine.";

            else if (lf.status == 1)

                return "Sorry, invalid license in \"" + lf.file.getName() + "\".";

            else if (lf.message != null)
                return lf.message;

            else
                return "The feature '" + feature + "' is not licensed.";
        }
        else {
            // Reached when no file grants the feature at any acceptable status; the extra sentence
            // says whether the branded build feature is licensed.
            String s = "";
            if (this.hasFeature(Branding.getBrand().getBrandedFeature("build")))
                s = "Licensed for build.";
            return "Unlicensed feature: " + feature + ". " + s;
        }
    }

    public final String getError(String feature, boolean getDetails) {
        // Unlike explainProblem, this returns null when the chosen file has status 4, even if that
        // file carries a message.
        LicenseFile lf = this.findLicense(feature, true, true);
        if (lf != null) {
            if (lf.status == 8 &&
                    lf.license != null && lf.license.getDenialMessage() != null)
                return lf.license.getDenialMessage();
            else if (lf.status == 3)
                return "Sorry, license has expired";
            else if (lf.status == 2)
                return lf.failureReason != null ? lf.failureReason : "Sorry, license not valid for this machine";
            else if (lf.status == 1)
                return "Sorry, invalid license file";
            else
                return null;
        }
        else
            return explainProblem(feature);
    }

    public final String getErrorCode() {
        return null;
    }

    public String getErrorDescription() {
        return null;
    }

    public final int getLicenseStatus(String feature) {
        // includeBadMac is false, so the result is only ever 4, 3 or 5; a file that is valid only
        // on another machine reports 5.
        LicenseFile lf = this.findLicense(feature, true, false);
        if (lf != null)
            return lf.status;
        else
            return 5; // no license file for the feature
    }

    /**
     * Returns the first qualifying file that has no expiry. Otherwise it returns the one with the
     * latest expiry; because after is strict, the earlier file in the list wins on equal dates.
     */
    protected LicenseFile findLicense(String feature, boolean includeExpired, boolean includeBadMac) {
        // checks the feature in each license file and keeps the one without expiry
        // or with the latest expiry date
        LicenseFile best = null;

        // a null feature is never licensed
        if (feature == null)
            return best;

        for (int i = 0; i < this.getLicenseCount(); i++) {
            LicenseFile lic = getLicense(i);
            HeadwayLogger.trace("Checking licence file " + lic.file.getName() + " for feature " + feature);
            if (lic.license == null)
                continue;

            // An exact match comes first. Only requests starting with "f:" may also match a listed
            // feature ending in "*" by prefix; e.g. "f:report.pdf" matches "f:report*" through the
            // prefix "f:report".
            boolean featureMatched = lic.features.contains(feature);
            if (!featureMatched) {
                if(feature.startsWith("f:")) {
                    Iterator iter = lic.features.iterator();
                    while(iter.hasNext() && !featureMatched) {
                        String currFeature = iter.next().toString();
                        if(currFeature.endsWith("*") &&
                           feature.startsWith(currFeature.substring(0, currFeature.length() -1))) {
                            
                            featureMatched = true;
                        }
                    }
                }
            }    
            if (featureMatched) {

                // A file is skipped if it has a message while includeExpired is false, or if its
                // status is not 4 or 3 (or 2 when includeBadMac is true); statuses 1, 7 and 8
                // never pass.
                if ((lic.message != null && !includeExpired)
                        || !(lic.status == 4 ||
                        lic.status == 3 ||
                        includeBadMac && lic.status == 2))
                    continue;

                if (lic.license.getExpires() == null)
                    return lic;

                else if (best == null)
                    best = lic;

                else {
                    if (lic.license.getExpires().after(best.license.getExpires()))
                        best = lic;
                }
            }
            else {
                HeadwayLogger.debug("Rejected License File: " + lic.file.getAbsolutePath()
                        + " (feature " + feature + " is not licenced)");
            }
        }

        return best;
    }

    public boolean isEvaluation(String feature) {
        // Rereads every file first, then treats a non-null expiry string as an evaluation license.
        reload();
        if (this.getExpiresString(feature) != null)
            return true;
        else
            return false;
    }

    public boolean isEvaluationLessThanXDays(String feature, int size) {
        reload();
        Calendar s = this.getStartDate(feature);
        Calendar exp = this.getExpires(feature);
        // For example, if daysBetween gives 14 and size is 30, the result is true; a missing start
        // or expiry gives false.
        if (exp != null && s != null && TrialLicenseGenerator.daysBetween(s, exp) < size)
            return true;
        else
            return false;
    }

    public boolean isExpired(String feature) {
        // Like isOk, this reloads every file on each call before reading the status.
        reload();
        if (this.getLicenseStatus(feature) == 3)
            return true;
        else
            return false;
    }

    public boolean isOk(String feature) {
        reload();
        if (this.getLicenseStatus(feature) == 4)
            return true;
        else
            return false;
    }

    /**
     * Factory hook that lets subclasses supply their own LicenseFile; reload uses it for both
     * directory files and registered files.
     */
    protected LicenseFile newLicenseFile(File file) {
        return new LicenseFile(file);
    }


    /**
     * Parsed state of one file, filled in by load; findLicense and the explain methods read
     * status, features, message and failureReason.
     */
    protected class LicenseFile {
        public final File file;
        public License license;
        // 1 invalid, 2 not valid for this machine, 3 expired, 4 valid,
        // 7 created in the future, 8 denied by the license
        public int status;
        public Set features;
        public String message;
        /**
         * Set only together with status 2, to give explainProblem and getError a specific reason.
         */
        String failureReason;

        protected LicenseFile(File file) {
            super();
            this.file = file;
        }

        /**
         * Checks run in a fixed order and the first failure decides the status, so a license that
         * is both denied and expired reports 8. The MAC check runs only when every earlier check
         * passes.
         */
        protected void load() {
            trace("Reading license file " + file.getAbsolutePath());
            this.license = readLicense();
            // An unreadable file gets status 1 and an empty feature set, so it never matches any
            // feature.
            if (license == null) {
                status = 1;
                features = java.util.Collections.EMPTY_SET;
                message = "Not valid for this application";
            }
            else {
                if (this.license.getDenialMessage() != null) {
                    status = 8;
                    this.logRejection(this.license.getDenialMessage());
                }

                else if (this.license.isExpired()) {
                    status = 3;
                    this.logRejection("Expired");
                }

                else if (this.license.isCreatedInFuture()) {
                    status = 7;
                    this.logRejection("Too soon (creation date after today)");
                }

                else if (!this.license.isValidForMachineId()) {
                    status = 2;
                    this.failureReason = "Not valid for this machine (id)";
                    this.logRejection("Not valid for this machine (id)");
                }

                else if (!this.license.isValidForSerialNumber()) {
                    status = 2;
                    this.failureReason = "Not valid for this machine (serial number)";
                    this.logRejection("Not valid for this machine (serial number)");
                }

                else {
                    status = checkMacAddress();
                }

                // checkLicense runs whatever the status, so even a valid file can be hidden from
                // lookups by a message.
                message = checkLicense(this.license);
                if (message != null)
                    this.logRejection(message);

                // Features are stored for failing files too, so explainProblem can still find a
                // file that names the feature and report why it failed.
                features = java.util.Collections.unmodifiableSet(getFeatures(this.license));

                if (HeadwayLogger.isDebugEnabled()) {
                    this.logProperty("Language", this.license.getProperty("language"));
                    this.logProperty("Features", this.features.toString());
                    this.logProperty("Expires", this.license.getExpiresString());
                    this.logProperty("Host", this.license.getProperty("host"));
                    this.logProperty("Mac", this.license.getProperty("mac"));
                }
            }
        }

        /**
         * Any exception while opening or parsing yields null, which load turns into status 1; the
         * stream is closed on both paths.
         */
        protected License readLicense() {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                return new LicenseReader(LicenseKeyStore.getDefault()).read(is);
            } catch (Exception ex) {
                return null;
            } finally {
                StreamUtil.closeQuietly(is);
            }
        }

        /**
         * Returns 4 only if the license passes the MAC check. A license that is not a
         * DefaultLicense, or a check that throws, gives 2 with a reason.
         */
        protected int checkMacAddress() {
            try {
                if(((DefaultLicense)license).isValidForMacAddress())
                    return 4;
                else {
                    failureReason = "Not valid for this machine (mac address)";
                    logRejection("Not valid for this machine (mac address)");
                    return 2;
                }

            } catch (java.lang.ClassCastException ex) {
                failureReason = "Internal error (license not an instance of default license)";
                logRejection(
                        "Eeek. License not an instance of DefaultLicense! Didn't expect that...");
                return 2;

            } catch (Exception ex) {
                failureReason = "Unable to validate mac address for this machine. Please upgrade if you are using Java less than 1.6";
                logRejection(
                        "Unable to validate mac address for this machine. Please upgrade if you are using Java less than 1.6");
                return 2;
            }
        }

        private void logProperty(String key, String val) {
            String msg = key + ": ";
            if(val != null) msg += val;
            this.trace(msg);
        }

        private void trace(String str) {
            HeadwayLogger.trace(str);
        }

        private void logRejection(String msg) {
            HeadwayLogger.debug("License file rejected: " + msg + " (" + file.getAbsolutePath() + ")");
        }

    }

    public String explainServerProblem(File logfile) {
        return null;
    }

    public String getMachineID() {
        return MachineId.current().toString();
    }

	public final Boolean requiresLicenseCode() {
		return false;
	}

    /**
     * Shows the same machine identifier as getMachineID.
     */
    public String getLicenseText() {
        return getMachineID();
    }


}
