/*
 * Implements LicenseSpace on top of one licensing engine held in a static field shared by every
 * instance. The first constructor creates the engine; checkin copies its error code and
 * description into fields and then drops it. Feature names from callers are mapped to short keys
 * before they are passed to the engine. Most queries use the engine without a null check, so they
 * need a constructed instance and no checkin since. reload and register record failures in
 * serverError and the error fields, and explainServerProblem reports them as HTML.
 */
package com.miretra.licensing;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.license.LicenseDetails;
import com.miretra.util.license.LicenseSpace;
import com.mibefen.nalplibrary.LoggerWrapper;
import com.mibefen.nalplibrary.NALPError;
import com.mibefen.nalplibrary.d;
import com.mibefen.nalplibrary.f;
import com.mibefen.nalplibrary.g;

import java.io.File;
import java.util.Calendar;
import java.util.Properties;

public class NalpLicenseSpace implements LicenseSpace {

    /**
     * Shared across instances: created by the first constructor, set to null by checkin, and
     * created again by the next constructor.
     */
    static d nalpEngine = null;
    
    /**
     * "controller" gives 103 and any other type 102; a null type throws NullPointerException.
     */
    protected int getProductPid(String productType) {
    	if (productType.equals("controller")) return 103;
    	else 
    		return 102;
    }
    
    /**
     * Chosen the same way as the pid; explainServerProblem passes it along with the license id.
     */
    protected String getProductCode(String productType) {
    	if (productType.equals("controller")) return "YOUR_CONTROLLER_PRODUCT_CODE";
    	else 
    		return "YOUR_PRODUCT_CODE";
    }

    public final Boolean requiresLicenseCode() {
        return Boolean.valueOf(true);
    }
    
    public NalpLicenseSpace(File licenseFile, String productName,
                            String productType,
                            String version,
                            String description,
                            String keyMaster, File logDir,
                            boolean failover) {
        this.licenseFile = licenseFile;

        // Both names are assigned before getShortCode and getFeatureKey run, because those methods
        // read productName, productType and featureCode.
        this.productName = productName;
        this.productType = productType;
        this.featureCode = getShortCode(productType);
        // Later instances reuse the existing engine, which keeps the arguments of the instance
        // that created it.
        if (nalpEngine == null) {
        	LoggerWrapper.debug("Initialising NALP with pid: " + getProductPid(productType));
            nalpEngine = new d(3923, getProductPid(productType),
                               5, 501, 233, version, description, productName,
                               this.productType,
                               Branding.getBrand().getClass().getName(),
                               getFeatureKey(productType), licenseFile,
                               keyMaster, logDir, failover);
        }
        if (isRunning()) {
            nalpEngine.b();
        }
    }

    /**
     * null gives null, this instance's product type gives featureCode, any name containing
     * "publisher" gives "pub", and anything else gets its short code.
     */
    private String getFeatureKey(String name) {

        HeadwayLogger.debug("Checking NALP feature ... " + name);
        if (name != null) {
            if (name.equals(this.productType)) {
                return this.featureCode;
            } else if (name.contains("publisher")) {
                return "pub";
            }
            return getShortCode(name);
        } 
        return name;
    }

    /**
     * Example: name "controller" with productName "Widget" gives 'c', 'r', "4", 'W', 't' =
     * "cr4Wt". An empty name or productName throws StringIndexOutOfBoundsException.
     */
    private String getShortCode(String name) {
        if (name != null) {
            StringBuffer buff = new StringBuffer();
            buff.append(name.charAt(0));
            buff.append(name.charAt(name.length() - 1));
            buff.append("4");
            buff.append(productName.charAt(0));
            buff.append(productName.charAt(productName.length() - 1));
            return buff.toString();
        }
        return null;
    }

    public String getMachineID() {
        return nalpEngine.a_4.e.callNSLGetComputerID().trim();
    }

    public String getLicenseText() {
        // Trial status is checked before expiry, so a trial never reports "EXPIRED".
        if (isEvaluation("")) {
            return "IN TRIAL (expires " + getExpiresString("") + ")";
        } else if (isExpired("")) {
            return "EXPIRED";
        } else {
            return nalpEngine.k();
        }
    }

    public void checkin() {
        // Error code and description are copied before the engine is dropped, so the getters still
        // answer afterwards. The static field is cleared even if the engine was not running, which
        // affects every instance.
        if (nalpEngine != null && nalpEngine.a_4 != null && nalpEngine.a_4.b()) {
          nalpEngine.g();
        } 
        if(nalpEngine != null) {
            errorCode = nalpEngine.h();
            errorDescription = nalpEngine.i();
        }
        nalpEngine = null;
    }

    public String getLocation() {
        return licenseFile.getAbsolutePath();
    }

    /**
     * The argument is ignored; this returns the same path as getBestFileName.
     */
    public String getBestFileName() {
        return nalpEngine.d().getAbsolutePath();
    }

    public String getFeatureLicenseFile(String part) {
        return nalpEngine.d().getAbsolutePath();
    }

    public LicenseDetails getPrimaryLicense() {
        return new NalpPrimaryLicense(nalpEngine);
    }

    public boolean hasFeature(String feature) {

        // Names with the "f:" prefix go through getFeatureName and all other non-null names
        // through getFeatureKey; null gives false.
        if (feature != null && feature.startsWith("f:")) {
            feature = getFeatureName(feature);
            return nalpEngine.b(feature);
        } else if (feature != null) {
            feature = getFeatureKey(feature);
            return nalpEngine.b(feature);
        } 
        return false;
    }

    /**
     * Example: "f:abc.def.ghijk" gives 'f', then 'd' after the first dot, then "ghi" after the
     * second dot = "fdghi". Without a dot the result is just "f". A dot as the last character
     * throws inside the try, and the input is returned unchanged.
     */
    private String getFeatureName(String feature) {
        try {
            StringBuffer buff = new StringBuffer();
            buff.append("f");
            int pos2 = 0;
            int pos1 = 0;
            pos1 = feature.indexOf('.');
            if (pos1 > 0) {
                buff.append(feature.charAt(pos1 + 1));
                pos2 = feature.indexOf('.', pos1 + 1);
                if (pos2 > 0) {
                    // At most three characters after the second dot, clamped to the string end:
                    // "f:a.b.cd" gives "fbcd".
                    buff.append(feature.substring(pos2 + 1,
                                                  ((pos2 + 4) <=
                                feature.length()) ?
                                    pos2 + 4 : feature.length()));
                }
            }
            return buff.toString();
        } catch (Exception ex) {
            HeadwayLogger.logStackTrace(ex);
        }
        return feature;
    }

    public LicenseDetails getFeatureLicense(String feat) {
        return new NalpPrimaryLicense(nalpEngine);
    }

    public String getExpiresString(String feature) {
        return nalpEngine.a_4.e.callNSLGetTrialExpDate().trim();
    }

    public Calendar getExpires(String feature) {
        // The engine's value is added as seconds to the current time.
        int nalpExpiryTime = nalpEngine.a_4.e.callNSLGetTrialExpSec();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, nalpExpiryTime);
        return cal;
    }

    public String explainProblem(String problem) {
        return getError(problem, false);
    }
    
    private String getSupportEmail(){
        return Branding.getBrand().getEmailForSupport();
    }
    
    public String explainServerProblem(File logDir) {
    		// Newlines become <br> so the explanation fits the mail body, which is encoded below.
    		String s = explainProblem(null).replace("\n", "<br>");

            String emailBody = "mailto:"+getSupportEmail()+"?subject=Structure101 Licensing Problem &amp;body=Hi Structure101 Support, <br>I am seeing the following licensing error: <br>";
            emailBody = emailBody + s;
            emailBody = emailBody + "<br>I would appreciate your assistance. <br>" +
                "Thanks!";
            // Spaces become %20 and each <br> becomes CR LF (%0D%0A) in the mailto link.
            emailBody = emailBody.replace(" ", "%20");
            emailBody = emailBody.replace("<br>", "%0D%0A");
            String retStr =  "<html><font face='Arial'><p><font color=\"blue\"><b>Structure101 license error:</b><br><br>" +
                getError(null, true);
            // serverError is recorded by reload or register when they fail.
            if (this.serverError != null) {
                retStr = retStr + "<p>Server error indicates \"" +
                serverError + "\".</p>";
            }
            retStr = retStr + "</font></p>";
            retStr = retStr + "<p>Please see log (<a href='http://logdir'>" +
                logDir.getName() +
                "</a>) and <a href=" + emailBody +
                ">email support</a> for assistance.</p>";
            String lid = nalpEngine.k();
            // The activation lookup is skipped for null, "IN TRIAL" and "UNSET"; a failure is only
            // logged, and the HTML is returned anyway.
            if ((lid != null) && (!"IN TRIAL".equals(lid)) && (!"UNSET".equals(lid))) {
            	LoggerWrapper.warn("LID: " + lid);
                try {
					f.a(getProductCode(this.productType), lid, getMachineID());
                } catch (Exception e) {
                	LoggerWrapper.warn("Nalp web service failed for activation data of LID: " + e.getMessage() + ". (Is it a valid license code? Is a proxy stopping web service access?)");
                }
            }
        return retStr;
    }

    public String getErrorCode() {
        // A live engine wins, then the code saved by checkin or reload, then the fixed
        // "-10000000".
        if(nalpEngine != null) {
            return nalpEngine.h();
        }
        if(errorCode != null) {
            return errorCode;
        }
        return "-10000000";
    }

    public String getErrorDescription() {
        if(nalpEngine != null) {
            return nalpEngine.i();
        }
        if(errorDescription != null) {
            return errorDescription;
        }
        return "NSL Library not initialized";
        
    }
    
    public String getError(String feature, boolean verbose) {
        if(nalpEngine != null) {
            return nalpEngine.a(verbose);
        }
        return "Unable to determine licensing error. Please see logs for more detail.";
    }

    public int getLicenseStatus(String f) {
        // Unlike isEvaluation and isExpired, this does not throw without an engine; it falls back
        // to the PRODUNDETERMINED value.
        if(nalpEngine != null) {            
            if(nalpEngine.a_4 != null) {
                return nalpEngine.a_4.e.callNSLGetLicenseStatus();
            }
        }
        return g.a.PRODUNDETERMINED.b();
    }

    public boolean isEvaluation(String feature) {
        return nalpEngine.a_4.e.callNSLGetLicenseStatus() ==
                    g.a.PROD_INTRIAL.b();
    }

    public boolean isEvaluationLessThanXDays(String feature, int days) {

        Calendar now = Calendar.getInstance();
        Calendar nalpExpires = getExpires(feature);

        if(nalpExpires != null && now != null) {
            // True only when CalendarUtil.daysBetween from now to expiry is strictly below days.
            if (com.miretra.util.time.CalendarUtil.daysBetween(now, nalpExpires) <
                    days) {
                return true;

            }
        }
        return false;
    }

    public boolean isExpired(String feature) {
        // Either the expired status or the server-trial-repeat status counts as expired.
        if (nalpEngine.a_4.e.callNSLGetLicenseStatus() ==
            g.a.PROD_EXPIRED.b() || nalpEngine.a_4.e.callNSLGetLicenseStatus() ==
              g.a.PROD_SERVER_TRIAL_REPEAT.b())
            return true;
        else return false;
    }

    public boolean isOk(String feat) {
        // Needs a running engine and one of six accepted statuses, and then the feature check for
        // feat must pass. The status is fetched again for each comparison.
        if(nalpEngine.a_4 != null && nalpEngine.a_4.b()) {
        boolean status = (nalpEngine.a_4.e.callNSLGetLicenseStatus() ==
                g.a.PROD_DAEMON_NETWORK.b() ||
                nalpEngine.a_4.e.callNSLGetLicenseStatus() ==
                g.a.PROD_DAEMON_LTCO.b() ||
                nalpEngine.a_4.e.callNSLGetLicenseStatus() ==
                g.a.PROD_DAEMON_OEML.b() ||
                nalpEngine.a_4.e.callNSLGetLicenseStatus() ==
                g.a.PROD_AUTHORIZED.b() ||
                nalpEngine.a_4.e.callNSLGetLicenseStatus() ==
                g.a.PROD_INTRIAL.b() ||
                nalpEngine.a_4.e.callNSLGetLicenseStatus() ==
                g.a.PROD_CONCURRENT.b());
            if (status && this.isRunning()) {
                return this.hasFeature(feat);
            } 
        }
        return false;
    }

    public boolean isRunning() {
        // Throws NullPointerException after checkin, since nalpEngine is then null.
        return (nalpEngine.a_4 != null && nalpEngine.a_4.b());
    }

    public void reload() {
        // Reloads for this instance's own product type without forcing.
        reload(this.productType, false);
    }

    public void reload(String p1, boolean force) {
        // The engine is only touched when the license is not already OK. An NALPError also records
        // its code and description, while other exceptions set only serverError.
        if (!isOk(p1)) {
            try {
                nalpEngine.a(true, force);
            } catch (Exception e) {
                HeadwayLogger.logStackTrace(e);
                serverError = e.toString();
            } catch (NALPError e) {
                HeadwayLogger.logStackTrace(e);
                this.serverError = e.toString();
                errorCode = e.getErrorCode()+"";
                errorDescription = e.getErrorMessage();
            }
        }
    }

    public String register(Properties props) {

        // Returns null on success, meaning a null product type or isOk after the properties are
        // applied and a forced reload. Any Exception or Error falls through to the cleanup below.
        try {
            nalpEngine.a(props);
            nalpEngine.a(true, true);
            if (this.productType == null ||
                isOk(this.productType)) {
                return null;
            }
        } catch (Exception e) {
            HeadwayLogger.warning("NALP register failed because of exception " + e.getMessage());
            HeadwayLogger.logStackTrace(e);
            serverError = e.toString();
        } catch (Error e) {
            HeadwayLogger.warning("NALP register failed because of error " + e.getMessage());
            HeadwayLogger.logStackTrace(e);
            serverError = e.toString();
        }
        
        /*
         * Registration failed: remove the license code from the properties
         * so that the user can try again with another code.
         */
        try {
            HeadwayLogger.warning("NALP removing license code from properties since register failed");
            // A failure here is only logged, so j() is still reached.
            nalpEngine.c();
        } catch (Exception ex) {
            HeadwayLogger.logStackTrace(ex);
        }
        
        return nalpEngine.j();
    }
    
    public String getLicenseProperty(String p) {
        return nalpEngine.s.a(p);
    }

    public String register(String s) {
        // Always throws; only the Properties form of register is supported.
        throw new RuntimeException("public String register(String filename) not implemented for " + getClass());
    }

    
    
    /**
     * Set once in the constructor; productType also drives the pid, the product code and reload.
     */
    private final String productName;
    private final String productType;
    private final String featureCode;
    private final File licenseFile;
    /**
     * Set by reload or register on failure and shown by explainServerProblem.
     */
    private String serverError = null;
    
    /**
     * Set by checkin and reload; read only when the engine is null.
     */
    private String errorCode = null;
    private String errorDescription = null;
}
