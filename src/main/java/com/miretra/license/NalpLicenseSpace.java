/*
 * Answers license queries by delegating to a single NALP client held in a static field and shared
 * by all instances. The first constructed instance creates that client from its own arguments;
 * later instances reuse it, and checkin releases it after caching its error details. Feature names
 * are turned into short codes by mapFeature, encodeFeature or buildFeatureKey before they reach
 * the client. reload and register record exception text in serverError, which explainServerProblem
 * reports later.
 */
package com.miretra.license;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.license.License;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.trial.TrialLicenseGenerator;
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
     * Shared by every instance and set back to null by checkin; methods such as isOk and
     * hasFeature dereference it directly, so they need a live client.
     */
    static d nalpClient = null;    
    private final String productName;
    private final String primaryFeature;  
    private final String primaryFeatureCode;
    private final File   licenseFile;
    /**
     * Text of the last exception caught by reload or register; explainServerProblem shows it.
     */
    private String serverError = null;
    /**
     * Fallbacks for getErrorCode and getErrorDescription once the client is gone; filled by
     * checkin and by a NALPError caught in reload.
     */
    private String errorCodeCache = null;
    private String errorDescriptionCache = null;
    
    /**
     * Only the name "controller" gets 103 and every other name gets 102; the constructor passes
     * the primary feature's value when it creates the client.
     */
    protected int getPid(String feature) {
    	if(feature.equals("controller"))
    		return 103;
    	else
    		return 102;
    }
    
    /**
     * Same split as getPid; explainServerProblem passes the primary feature's code.
     */
    protected String getProductCode(String feature) {
    	if(feature.equals("controller"))
    		return "5766000103";
    	else
    		return "4906400102";
    }
    
    /**
     * Creates the shared client only if none exists, so the customer ID, license code and files
     * given to any later instance are ignored until checkin clears it.
     */
    public NalpLicenseSpace(File licenseFile, 
    						String productName, 
    						String primaryFeature,
    						String customerID,
    						String licenseCode,
    						String helpfile,
    						File sessionFile,
    						boolean hideEULA) {
        this.licenseFile = licenseFile;
        this.productName = productName;
        this.primaryFeature = primaryFeature;
        // Needs productName, which is assigned on the line above.
        this.primaryFeatureCode = encodeFeature(primaryFeature);
        if (nalpClient==null) {
            LoggerWrapper.debug("Initialising NALP with pid: "+this.getPid(primaryFeature));
            nalpClient = new d(
                3923,
                this.getPid(primaryFeature),
                5,
                501,
                233,
                customerID,
                licenseCode,
                this.productName,
                this.primaryFeature,
                Branding.getBrand().getClass().getName(),
                this.mapFeature(this.primaryFeature),
                this.licenseFile,
                helpfile,
                sessionFile,
                hideEULA);
        }
        
        if (this.isActive())
            nalpClient.b();         
    }
    
    /**
     * The primary feature maps to its cached code, any name containing "publisher" maps to "pub",
     * and other names go through encodeFeature; null passes through unchanged.
     */
    private String mapFeature(String feature) {
        HeadwayLogger.trace("Checking NALP feature ... "+feature);
        if (feature!=null) {
            if (feature.equals(this.primaryFeature))
                return this.primaryFeatureCode;
            else if (feature.contains("publisher")) 
                return "pub";
            else
                return this.encodeFeature(feature);
        }
        else
            return feature;
    }
    
    /**
     * Example: feature "build" with product name "Tool" gives "b" + "d" + "4" + "T" + "l" =
     * "bd4Tl". Both strings must be non-empty, or charAt throws.
     */
    private String encodeFeature(String feature) {
        // short code from the first and last characters of the feature and the product name
        if (feature!=null) {
            StringBuffer mappedFeature = new StringBuffer();
            mappedFeature.append(feature.charAt(0));
            mappedFeature.append(feature.charAt(feature.length()-1));
            mappedFeature.append("4");
            mappedFeature.append(this.productName.charAt(0));
            mappedFeature.append(this.productName.charAt(this.productName.length()-1));
            return mappedFeature.toString();
        }
        else
            return null;           
    }
    
    public String getMachineID() {
        return nalpClient.a_4.e.callNSLGetComputerID().trim();
    }

    public String getLicenseText() {
        // The trial and expiry checks here do not read the feature, so an empty string is passed.
        if (isEvaluation(""))
            return "IN TRIAL (expires "+getExpiresString("")+")";
        else if (isExpired(""))
            return "EXPIRED";
        else
            return nalpClient.k();
    }

	public final Boolean requiresLicenseCode() {
		return true;
	}

    public void checkin() {
        // The release step runs only when the client passes the same test as isActive.
        if (nalpClient!=null && 
            nalpClient.a_4 != null &&
            nalpClient.a_4.b())
            nalpClient.g();
        
        // keep the error details so they can still be returned
        // after the client has been released
        if (nalpClient!=null) {
            errorCodeCache = nalpClient.h();
            errorDescriptionCache = nalpClient.i();
        }
        nalpClient = null;
    }

    public String getLocation() {
        return licenseFile.getAbsolutePath();
    }
    
    public String getBestFileName() {
        return nalpClient.d().getAbsolutePath();
    }
    
    public String getFeatureLicenseFile(String feature) {
        return nalpClient.d().getAbsolutePath();
    }

    public License getPrimaryLicense() {
        return new MibefenLicense(nalpClient);
    }

    /**
     * Names starting with "f:" are keyed through buildFeatureKey, other names through mapFeature,
     * and null is never granted.
     */
    public boolean hasFeature(String feature) {
        if (feature!=null && feature.startsWith("f:"))
            return nalpClient.b(this.buildFeatureKey(feature));
        else if (feature!=null)
            return nalpClient.b(this.mapFeature(feature));
        else 
            return false;
    }

    /**
     * Example: "f:x.ab.cdef" has its first '.' at index 3, giving 'a'. Its second '.' is at 6,
     * giving substring(7, 10) = "cde", so the key is "facde". With no dot the key is just "f".
     */
    private String buildFeatureKey(String feature) {
        try {
            StringBuffer key = new StringBuffer();
            key.append("f");
            int pos1=feature.indexOf('.');
            if(pos1>0) {
                key.append(feature.charAt(pos1+1));
                int pos2 = feature.indexOf('.', pos1+1);
                if(pos2>0) {
                    key.append(feature.substring(pos2+1, pos2+4<=feature.length()?pos2+4:feature.length()));
                }
            }
            return key.toString();
        } catch (Exception e) {
            // An index error, e.g. when the first '.' is the last character, is logged and the raw
            // feature name is returned instead.
            HeadwayLogger.logStackTrace(e);
        }
        return feature;
    }

    public License getFeatureLicense(String feature) {
        return new MibefenLicense(nalpClient);
    }

    public String getExpiresString(String feature) {
        // The feature is not read; every feature reports the same trial expiry.
        return nalpClient.a_4.e.callNSLGetTrialExpDate().trim();
    }

    public Calendar getExpires(String feature) {
        // Adds the remaining trial seconds to the current time; e.g. 86400 gives a time one day
        // from now, and a negative count gives a past time.
        int secLeft = nalpClient.a_4.e.callNSLGetTrialExpSec();
        Calendar expires = Calendar.getInstance();
        expires.add(Calendar.SECOND,secLeft);
        return expires;
    }

    public String explainProblem(String feature) {
        return this.getError(feature, false);
    }
    
    /**
     * Builds an HTML message with the detailed error, any recorded server error and a prefilled
     * support email link.
     */
    public String explainServerProblem(File logfile) {
        String supportEmail = Branding.getBrand().getEmailForSupport();
        String emailLink    = "mailto:"+supportEmail+"?subject=Structure101 Licensing Problem &amp;body=Hi Structure101 Support, <br>I am seeing the following licensing error: <br>";
        String emailError   = this.getError(null, false);
        emailLink += emailError.replace("\n", "<br>");
        emailLink += "<br>I would appreciate your assistance. <br>Thanks!";
        // Spaces become %20 and the line-break tags become %0D%0A, so the email body fits inside
        // one link attribute.
        emailLink = emailLink.replace(" ", "%20").replace("<br>", "%0D%0A");
        String errorMsg = "<html><font face='Arial'>" +
            "<p><font color=\"blue\"><b>Structure101 license error:</b><br><br>";
        errorMsg += this.getError(null, true);       
        if (serverError!=null)
            errorMsg += "<p>Server error indicates \""+
            	serverError+"\".</p>"; 
        errorMsg += "</font></p>";
        errorMsg += "<p>Please see log (<a href='http://logdir'>"+logfile.getName() + 
            "</a>) and <a href="+emailLink+">email support</a> " +
            "for assistance.</p>";

               
        // query the activation data of the license code; failures are only logged
        String lid = nalpClient.k();
        // The lookup runs only for a real license code, not for the "IN TRIAL" or "UNSET" values;
        // the returned message does not depend on it.
        if (lid!=null && !"IN TRIAL".equals(lid) && !"UNSET".equals(lid)) {
        	LoggerWrapper.warn("LID: "+lid);
        	try {
        		f.a(
        				this.getProductCode(this.primaryFeature), 
						lid, 
						this.getMachineID());
        	}
        	catch (Exception nex) {
        		LoggerWrapper.warn("Nalp web service failed for activation data of LID: "+nex.getMessage()+". (Is it a valid license code? Is a proxy stopping web service access?)");
        	}
        }
        		
        return errorMsg;
    }

    public String getErrorCode() {
        // Falls back from the live client to the cached value, then to the fixed "-10000000" when
        // neither exists.
        if (nalpClient!=null)
            return nalpClient.h();
        else if (errorCodeCache!=null)
            return errorCodeCache;
        else
            return "-10000000";
    }
    
    public String getErrorDescription() {
        if (nalpClient!=null)
            return nalpClient.i();
        else if (errorDescriptionCache!=null)
            return errorDescriptionCache;
        else
            return "NSL Library not initialized";
    }

    public String getError(String feature, boolean html) {
        if (nalpClient!=null)
            return nalpClient.a(html);
        else
            return "Unable to determine licensing error. Please see logs for more detail.";
    }

    public int getLicenseStatus(String feature) {
    	// An absent client or inner state reports the PRODUNDETERMINED code instead of querying
    	// the status.
    	if (nalpClient==null||
    	    nalpClient.a_4==null)
    	    return g.a.PRODUNDETERMINED.b();
    	else
    	    return nalpClient.a_4.e.callNSLGetLicenseStatus();
    }
    
    public boolean isEvaluation(String feature) {
        return nalpClient.a_4.e.callNSLGetLicenseStatus() == 
               g.a.PROD_INTRIAL.b();
    }
    
    public boolean isEvaluationLessThanXDays(String feature, int days) {
        // Counts days from now to the trial expiry, whereas FileLicenseSpace counts from the start
        // date; getExpires never returns null here, so only daysBetween decides.
        Calendar current = Calendar.getInstance();
        Calendar exp = this.getExpires(feature);
        
        if (exp != null && current != null && TrialLicenseGenerator.daysBetween(current, exp) < days)
            return true;
        else
            return false;        
    }

    public boolean isExpired(String feature) {
        // A repeated server trial counts as expired, just like a plain expiry.
        if (nalpClient.a_4.e.callNSLGetLicenseStatus() == g.a.PROD_EXPIRED.b() ||
            nalpClient.a_4.e.callNSLGetLicenseStatus() == g.a.PROD_SERVER_TRIAL_REPEAT.b())
            return true;
        else
            return false; 
    }

    /**
     * True only if the client is active, the status is one of the listed authorized, trial,
     * concurrent or daemon states, and the mapped feature is granted.
     */
    public boolean isOk(String feature) {
        // check it's fully initialized
        if ((nalpClient.a_4!=null)&&
            (nalpClient.a_4.b())) {
            boolean isKnownLicStatus = 
                nalpClient.a_4.e.callNSLGetLicenseStatus() == g.a.PROD_DAEMON_NETWORK.b() ||
                nalpClient.a_4.e.callNSLGetLicenseStatus() == g.a.PROD_DAEMON_LTCO.b()    ||
                nalpClient.a_4.e.callNSLGetLicenseStatus() == g.a.PROD_DAEMON_OEML.b()    ||
                nalpClient.a_4.e.callNSLGetLicenseStatus() == g.a.PROD_AUTHORIZED.b()     ||
                nalpClient.a_4.e.callNSLGetLicenseStatus() == g.a.PROD_INTRIAL.b()        ||
                nalpClient.a_4.e.callNSLGetLicenseStatus() == g.a.PROD_CONCURRENT.b();
            
            if (isKnownLicStatus && isActive()) {
                return hasFeature(feature);
            }
        }               

        return false;
    }       
    
    public boolean isActive() {
        return (nalpClient.a_4!=null)&&
               (nalpClient.a_4.b());
    }

    public void reload() {
        this.reload(this.primaryFeature, false);
    }

    public void reload(String feature, boolean refreshLicense) {
        // Skips the client refresh when the feature is already OK; failures are recorded rather
        // than thrown.
        if (this.isOk(feature))
            return;
        
        try {
            nalpClient.a(true, refreshLicense);
        } catch (Exception ex) {
            HeadwayLogger.logStackTrace(ex);
            serverError = ex.toString();
        } catch (NALPError ex) {
            HeadwayLogger.logStackTrace(ex);
            serverError = ex.toString();
            errorCodeCache = ex.getErrorCode()+"";
            errorDescriptionCache = ex.getErrorMessage();
        }
    }

    public String register(Properties props) {
    	try {
            nalpClient.a(props);
            this.nalpClient.a(true, true);    
            // Success means the primary feature is null or is now OK, and returns null. Any other
            // outcome, including a thrown Exception or Error, falls through to the cleanup and
            // returns the client's j() value.
            if (this.primaryFeature==null || this.isOk(this.primaryFeature))
                return null;
    	} catch (Exception ex) {
            HeadwayLogger.warning("NALP register failed because of exception "+ex.getMessage());
            HeadwayLogger.logStackTrace(ex);
            serverError = ex.toString();
        } catch (Error err) {
            HeadwayLogger.warning("NALP register failed because of error "+err.getMessage());
            HeadwayLogger.logStackTrace(err);
            serverError = err.toString();
        }

        try {
            HeadwayLogger.warning("NALP removing license code from properties since register failed");
            nalpClient.c();
        }catch (Exception ex) {
            HeadwayLogger.logStackTrace(ex);
        }
    	return nalpClient.j();
    }
    
    public String getLicenseProperty(String key) {
        return d.s.a(key);
    }

    public String register(String licenseFile) {
        // Unsupported here; registration takes properties, not a file path.
        throw new RuntimeException("public String register(String filename) not implemented for "+getClass());
    }
}
