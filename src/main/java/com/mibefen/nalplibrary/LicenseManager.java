/*
 * Wraps the native licensing library so an application can open it, get and refresh a license,
 * check features, report analytics and release everything on exit. The constructor loads the
 * properties file into the shared static licenseSettings and applies ID overrides from it. It then
 * tries each proxy candidate in order, opening the native library through initNativeLibrary and
 * keeping the first one that passes a server connection test. Callers then run initLicenseStatus,
 * which reads the status, calls refreshLicense and starts an hourly Swing timer whose ticks call
 * onLicenseTick. exitApplication stops that timer, returns network-type licenses and closes the
 * library, and the two-slot licenseStatus array (status code, error code) feeds every error
 * message.
 */
package com.mibefen.nalplibrary;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.mibefen.nalplibrary.NalpLibrary.PrivacyLevel;
import com.mibefen.nalplibrary.NalpLibrary.ProductStatus;
import com.mibefen.nalplibrary.ProxyResolver.ProxyEntry;

/**
 * The Class LicenseManager.
 * 
 */
public class LicenseManager {

	/** NALP Library instance */
	public final NalpLibrary nalpLibrary;

	/** Analytics counters for the application */
	long[] analyticsCounters;
	/** Analytics counters for features */
	long[] featureCounters;
	/** The license timer */
	public Timer licenseTimer;

	/** True if the NALP libraries are valid */
	public boolean libraryValid;


	/** True if the product was licensed when the application exited */
	public boolean licenseActive;
	
	/** The license status array */
	public int[] licenseStatus = new int[] { ProductStatus.PROD_NOT_AUTHORIZED.getCode(), 0 };

	/** The customer ID */
	int customerId;
	/** The product ID */
	int productId;
	/** The vendor ID */
	int vendorId;
	/** The platform ID */
	int platformId;
	/** The edition ID */
	int editionId;

	/** The privacy level */
	public int privacyLevel;

	/** The license directory */
	final File licenseDir;
	/** The analytics app name */
	final String analyticsAppName;
	/** The dialog title */
	final String dialogTitle;
	/** The app name */
	final String appName;
	/** The app type */
	final String appType;

	/** License properties  */
	public static LicenseProperties licenseSettings = null;

	/**
	 * Directory handed to the NalpLibrary constructor when the native wrapper is built.
	 */
	private final File nativeDir;

	/**
	 * Read only in refreshLicense's headless branch: when true, a failed connection there raises a
	 * RuntimeException instead of returning an undetermined status.
	 */
	final boolean throwOnFailure;

    /**
     * Maximum number of failed refresh attempts.
     */
    final int maxRefreshAttempts = 3 * 24; // 3 days

    /**
     * The interval check, i.e. every hour.
     */
    int timerInterval = 60 * 60 * 1000;

    /**
	 * The number of (failed) refresh attempts, to be compared with maxRefreshAttempts
	 * After some time, the user cannot continue unless they can refresh the license.
	 */
    int refreshAttempts = 0;


	/**
	 * Instantiates a new license manager.
	 *
	 * @param customerId the customer id
	 * @param productId the product id
	 * @param vendorId the vendor id
	 * @param platformId the platform id
	 * @param editionId the edition id
	 * @param appLanguage the app language
	 * @param appVersion the app version
	 * @param appName the app name
	 * @param appType the app type
	 * @param appKey the app key
	 * @param analyticsAppName the analytics app name
	 * @param licenseDir the license dir
	 * @param dialogTitle the dialog title
	 * @param nativeDir the native dir
     * @param throwOnFailure indicates whether or not a failure to verify a license should result in a RTE
	 */
	public LicenseManager(int customerId, int productId, int vendorId, int platformId, int editionId,
		String appLanguage, String appVersion, String appName, String appType, String appKey, String analyticsAppName, File licenseDir,
		String dialogTitle, File nativeDir, boolean throwOnFailure) {

		this.licenseDir = licenseDir;
		this.nativeDir = nativeDir;

		this.analyticsAppName = analyticsAppName;
		this.appType = appType;
		this.dialogTitle = dialogTitle;
		this.appName = appName;
		this.throwOnFailure = throwOnFailure;

		// licenseSettings is static, so each new LicenseManager replaces the settings seen by
		// every other instance and by static callers. It must exist before initProperties, which
		// loads the file into it.
		licenseSettings =
			new LicenseProperties(appLanguage, appVersion, appName, appType, appKey, analyticsAppName, licenseDir.getAbsolutePath());

		this.customerId = customerId;
		this.productId = productId;
		this.vendorId = vendorId;
		this.platformId = platformId;
		this.editionId = editionId;
		// One-element counter arrays are handed to the analytics start, stop and feature calls;
		// both start at zero.
		this.analyticsCounters = new long[1];
		this.featureCounters = new long[1];
		this.analyticsCounters[0] = 0;
		this.featureCounters[0] = 0;

		nalpLibrary = new NalpLibrary(vendorId, platformId, editionId, productId, nativeDir);

		// A failure to read or write the properties file is only logged, and construction
		// continues with whatever settings are already present.
		try {
			initProperties();
		}
		catch (Exception e) {
            LoggerWrapper.catching(e);
		}

        // A non-empty customerID in the properties replaces the constructor argument before the
        // library is validated. A non-numeric value makes parseInt throw NumberFormatException,
        // which is outside the try below and aborts construction.
        String tmp = licenseSettings.get("customerID");
        if (!(tmp == null || tmp.equals("")))
        {
			this.customerId = Integer.parseInt(tmp);
			LoggerWrapper.info("Overriding customerID: " + this.customerId);
		}

		tmp = licenseSettings.get("productID");
        if (!(tmp == null || tmp.equals("")))
        {
			this.productId = Integer.parseInt(tmp);
			LoggerWrapper.info("Overriding productID: " + this.productId);
		}

		try {
			// Tracks whether an earlier candidate opened the library, so it is closed before being
			// reopened with the next proxy.
			boolean nativeInitialized = false;
			List<ProxyEntry> proxyCandidates = ProxyResolver.getProxyCandidates(
					licenseSettings);
			// Determine if the http license server needs to be tried with proxy
			boolean nalpServerNonProxyHost = ProxyResolver.isNonProxyHost("https://my.mibefen.com");
			// Candidates are tried in list order, and the first one whose test connection succeeds
			// returns from the constructor. With an empty list nothing is opened and licenseStatus
			// keeps its PROD_NOT_AUTHORIZED default.
			for (int i = 0; i < proxyCandidates.size(); i++) {
				ProxyEntry withProxySettings = proxyCandidates.get(i);
				
				if (nalpServerNonProxyHost && !withProxySettings.isDirect())
					continue;
				
				if (nativeInitialized) {
					NalpLibrary.nalpLibApi.callNalpLibClose();
				}

				try {
					// The flag is set before the open call, so a partly failed open is still
					// closed when the next candidate is tried.
					nativeInitialized = true;
					initNativeLibrary(NalpLibrary.productType, withProxySettings);
				} catch (NALPError nalpError) {
					LoggerWrapper.warn("License error: " + nalpError.toString());
					// Error codes after which the stored license data file is deleted and the open
					// is retried once with the same proxy. Any other code is rethrown to the outer
					// catch, which ends the loop over candidates.
					Set<Integer> codesAllowingResetLicensingSystem = new HashSet<Integer>();
					codesAllowingResetLicensingSystem.add(new Integer(-1075));
					codesAllowingResetLicensingSystem.add(new Integer(-1089));
					codesAllowingResetLicensingSystem.add(new Integer(-4023));
					codesAllowingResetLicensingSystem.add(new Integer(-4028));
					codesAllowingResetLicensingSystem.add(new Integer(-7089));
					codesAllowingResetLicensingSystem.add(new Integer(-7092));
					codesAllowingResetLicensingSystem.add(new Integer(-8075));
		            codesAllowingResetLicensingSystem.add(new Integer(-8089));
		            codesAllowingResetLicensingSystem.add(new Integer(-8092));
		            codesAllowingResetLicensingSystem.add(new Integer(-1089));
                    codesAllowingResetLicensingSystem.add(new Integer(-7089));
                    codesAllowingResetLicensingSystem.add(new Integer(-8089));
		            codesAllowingResetLicensingSystem.add(new Integer(-2010));
		            codesAllowingResetLicensingSystem.add(new Integer(-5013));
		            
					if (codesAllowingResetLicensingSystem.contains(new Integer(nalpError.getErrorCode()))) {
						// Only products 102 and 103 each have their own data file deleted. For
						// other product IDs the library is still closed and reopened, but no file
						// is removed.
						File dataDir = new File(licenseDir, "47744463136ba68207.lic");
						if (productId == 102 && dataDir.exists()) {
							LoggerWrapper.warn("--> Zapping before retry: " + dataDir.getAbsolutePath());
							dataDir.delete();
						}
						File shareDirectory = new File(licenseDir, "f6d665e98d3433a5c6.lic");
						if (productId == 103 && shareDirectory.exists()) {
							LoggerWrapper.warn("--> Zapping before retry: " + shareDirectory.getAbsolutePath());
							shareDirectory.delete();
						}

						NalpLibrary.nalpLibApi.callNalpLibClose();
						// The retry is not guarded, so a second NALPError here leaves the loop and
						// reaches the outer catch.
						initNativeLibrary(NalpLibrary.productType, withProxySettings);
					} else {
						throw nalpError;
					}
				}
				
				// A failed test connection moves on to the next candidate. Only a failure on the
				// last list entry is rethrown, so that the outer catch records the status.
				try {
					NalpLibrary.licenseApi.callNSLTestConnection();
					LoggerWrapper.info("Test Connection established with proxy settings: " + withProxySettings);
					return;
				} catch (NALPError nalpError) {
					LoggerWrapper.info("Test Connection failed with proxy settings: " + withProxySettings);
					if (i == proxyCandidates.size() - 1)
						throw nalpError;
				}
			}
		} catch (NALPError nalpError) {
			// A NALPError carrying code 0 is not treated as a failure, and licenseStatus keeps its
			// previous values.
			if (nalpError.getErrorCode() != 0) {
				if (nalpError.getErrorCode() == -7130) {
					// For this one code the shared static license API reference is cleared.
					NalpLibrary.licenseApi = null;
				}
				
				logError("NALPServer.init failed: " + nalpError.toString(), nalpError);
				LoggerWrapper.info(getLicenseErrorMessage());

				// Slot 0 becomes PRODUNDETERMINED and slot 1 holds the native code, which
				// getErrorCode, getNativeErrorMessage and buildErrorMessage report later.
				licenseStatus[0] = ProductStatus.PRODUNDETERMINED.getCode();
				licenseStatus[1] = nalpError.getErrorCode();
			}
		}
	}
	/**
	 * Log error @param: Object msg, log message @param: Throwable
	 * exception, NALPError or Exception.
	 *
	 * @param msg
	 *            the msg
	 * @param exception
	 *            a NALP error or general exception
	 */
	public static void logError(Object msg, Throwable exception) {
		// A null message is logged as "No Message". The exception may also be null, as
		// getLicenseCode passes.
		LoggerWrapper.warn(msg != null ? msg.toString() : "No Message", exception);
	}

	/**
	 * Checks if is licensed.
	 * @return true, if is licensed
	 */
	public boolean isLicensed() {
		// True only when the native status is exactly 1; any other status gives false, and a
		// NALPError from the call propagates to the caller.
		return NalpLibrary.licenseApi.callNSLGetLicenseStatus() == 1;
	}

	/**
	 * Initialize license status.
	 */
	public void initLicenseStatus() {
		// A NALPError with code 0 is swallowed, and the checks below then run on the previous
		// slot-0 value.
		try {
			licenseStatus[0] = NalpLibrary.licenseApi.callNSLGetLicenseStatus();
			licenseStatus[1] = 0;
		}
		catch (NALPError nalpError) {
			if (nalpError.getErrorCode() != 0) {
				logError("NALPServer.initLicenseStatus failed", nalpError);
				LoggerWrapper.info(getLicenseErrorMessage());

				licenseStatus[0] = ProductStatus.PRODUNDETERMINED.getCode();
				licenseStatus[1] = nalpError.getErrorCode();
				return;
			}
		}

		// A PROD_BTCOUNTER status only sends system info and logs the message: no refresh runs and
		// no timer is started.
		if (licenseStatus[0] == ProductStatus.PROD_BTCOUNTER.getCode()) {
			sendSystemInfo();
			LoggerWrapper.info(getLicenseErrorMessage());
			return;
		}

		// With a status below 1, an interactive refresh is tried; it may show dialogs or end the
		// process through System.exit.
		if (licenseStatus[0] < 1) {
			licenseStatus = refreshLicense(false, true);
		}

		// A positive status, whether read directly or obtained just above, gets another
		// non-interactive refresh. If that refresh rethrows a connection error, the catch below
		// only logs it and licenseStatus is left as it was.
		if (licenseStatus[0] > 0) {
			try {
				LoggerWrapper.info("Attempting license refresh on startup ... CID: " + NalpLibrary.licenseApi.callNSLGetComputerID());

				licenseStatus = refreshLicense(false, false);

				LoggerWrapper.info("License sucessfully refreshed ... STATUS: "
						+ NalpLibrary.licenseApi.callNSLGetLicenseStatus());
			}
			catch (NALPError nalpError) {
				LoggerWrapper.info("License refresh failed: " + nalpError.getErrorMessage() + " ... STATUS: "
						+ licenseStatus[0]);
			}

			// If starting the analytics session fails, analytics are switched off for the whole
			// library, so later analytics calls in this class are skipped.
			if (NalpLibrary.isAnalyticsEnabled()) {

				if(analyticsAppName!= null) {
					try {
						NalpLibrary.analyticsApi.callNSAApStart(System.getProperty("user.name"), analyticsAppName, this.analyticsCounters);
					}
					catch (NALPError nalpError) {
						LoggerWrapper.warn("Disabling Analytics: " + nalpError.getMessage());
						NalpLibrary.setAnalyticsEnabled(false);
					}
				}
			}
			sendSystemInfo();

           // The timer is started only when the status is positive. It first fires after one
           // interval (60 * 60 * 1000 = 3,600,000 ms, one hour) and then repeats each interval,
           // running timerListener on the Swing event thread.
           licenseTimer = new Timer(timerInterval, timerListener);
           licenseTimer.setInitialDelay(timerInterval);
           licenseTimer.start();
           LoggerWrapper.debug("License timer started at " +  DateFormat.getInstance().format(System.currentTimeMillis()));

		}
	}

    /**
     * Treats null, empty and whitespace-only strings alike.
     */
    private boolean isBlank(String s) {
        return s == null || s.isEmpty() || s.trim().isEmpty();
    }

	/**
	 * Uses the same key choice as getStoredCode: product 103 keeps its code under workspacecode,
	 * every other product under licensecode. The change is then written straight to the properties
	 * file.
	 */
	public void clearLicenseCode() throws IOException {
		// Remove stored code for this product ID
		if (productId == 103) // workspace
			licenseSettings.settings.put("workspacecode", "");
		else
			licenseSettings.settings.put("licensecode", "");

		saveProperties(null);
	}

	/**
	 * Gets the configured setting.
	 *
	 * @param settingName
	 *            the name of the setting
	 * @return the setting
	 */
	public String getSetting(String settingName) {
		// Reads the loaded properties directly and returns null for an absent key.
		return licenseSettings.settings.getProperty(settingName);
	}

	/**
	 * Save settings.
	 * @param newSettings the changed settings
	 * @throws IOException
	 */
	public void saveProperties(Properties newSettings) throws IOException {
		// New settings are merged before the file is written; passing null just rewrites the
		// current settings.
		if (newSettings != null) {
			licenseSettings.update(newSettings);
		}

		try
		{
			// ComputerID is recorded only when the library is ready and returns a non-null ID. Any
			// error is ignored so that the save below still happens.
			if (nalpLibrary != null && nalpLibrary.isReady() && NalpLibrary.licenseApi.callNSLGetComputerID() != null)
			{
				licenseSettings.settings.setProperty("ComputerID", NalpLibrary.licenseApi.callNSLGetComputerID());
			}
		}
		catch (NALPError nalpError) {
			// ignore
		}
		catch (Exception exception) {
			// ignore
		}

		// This path matches getLicenseFile.
		File file = new File(licenseDir, ".acmesoftlicense.properties");
		LoggerWrapper.info("Saving license properties to " + file.getAbsolutePath());
		licenseSettings.save(file.getAbsoluteFile());
	}

	/**
	 * Gets the license properties file.
	 *
	 * @return the license file
	 */
	public File getLicenseFile() {
		return new File(licenseDir, ".acmesoftlicense.properties");
	}

	/**
	 * Load the license properties file.
	 * @throws IOException
	 */
	public void initProperties() throws IOException {
        // Three cases. A regular file is loaded. A missing file gets default keys, mostly empty,
        // with loglevel 2 and logsize 250000, and is written out. A directory at that path leaves
        // the settings unchanged.
        File propertyFile = getLicenseFile();
        if (propertyFile.exists() && ! propertyFile.isDirectory()) {
    		LoggerWrapper.info("Loading license properties from " + propertyFile.getAbsolutePath());
            licenseSettings.load(propertyFile);
        } else if (!propertyFile.exists()) {

			// Write empty defaults...
			licenseSettings.settings.put("licensecode", "");
			licenseSettings.settings.put("workspacecode", "");

			licenseSettings.settings.put("daemonHost", "");
			licenseSettings.settings.put("daemonPort", "");
			licenseSettings.settings.put("daemonUser", "");
			licenseSettings.settings.put("daemonPassword", "");
			licenseSettings.settings.put("http.proxyPACUrl", "");
			licenseSettings.settings.put("http.proxyHost", "");
			licenseSettings.settings.put("http.proxyPort", "");
			licenseSettings.settings.put("http.proxyUser", "");
			licenseSettings.settings.put("http.proxyPassword", "");
			licenseSettings.settings.put("loglevel", "2");
			licenseSettings.settings.put("logsize", "250000");

			LoggerWrapper.info("Saving DEFAULT license properties to " + propertyFile.getAbsolutePath());
			licenseSettings.save(propertyFile);
	    }
	}
	/**
	 * Gets the client info string - from the properties file.
	 *
	 * @return the client info
	 * @throws IOException
	 */
	private String getClientInfo() throws IOException {
		// Reloads the properties on every call, so edits to the file are picked up before the
		// client info is built.
		initProperties();
		String clientInfo = toXml(licenseSettings.toMap(), "clientinfo");
		// Remove newline chars
		clientInfo = clientInfo.replace("\r\n", "");
		return clientInfo;
	}

	/**
	 * Refresh the license.
	 * @param throwException Whether to throw NALPerror if refresh fails
	 * @param userInteraction Whether to allow user interaction if refresh fails
	 * @return the new result
	 */
	public int[] refreshLicense(boolean throwException, boolean userInteraction) {
		// If reading the properties fails, clientInfo stays empty, and the license request below
		// goes through the blank branch.
		String clientInfo = "";
		try {
			clientInfo = getClientInfo();
		} catch (IOException e) {
            LoggerWrapper.catching(e);
		}
		// The loop repeats only after "Try again" or the proxy dialog. Every other path returns,
		// throws or exits the process.
		while (true) {
			try {
				NalpLibrary.licenseApi.callNSLTestConnection();
			} catch (NALPError nalpError) {
				// Each failed connection counts. While fewer than maxRefreshAttempts (72) failures
				// have piled up and the current status is positive, that status is returned
				// unchanged. With the hourly timer this gives about three days offline. Example:
				// refreshAttempts at 71 becomes 72, 72 < 72 is false, and the user must reconnect.
				LoggerWrapper.info("Incrementing refreshAttempts ... " + refreshAttempts);
	            refreshAttempts++;
	            if (refreshAttempts < maxRefreshAttempts && licenseStatus[0] > 0 ) {
	            	LoggerWrapper.info("Returning current status ... " + licenseStatus);
	            	return licenseStatus;
	            }

	            // A non-interactive caller gets the NALPError rethrown at the bottom of this
	            // block.
	            if (userInteraction) {
					LoggerWrapper.info("It's mandatory to connect to license server. In headless mode: "
							+ (LicenseProperties.guiDisabled || GraphicsEnvironment.isHeadless()));
					// Dialogs appear only when the GUI is enabled and the environment is not
					// headless.
					if (!LicenseProperties.guiDisabled && !GraphicsEnvironment.isHeadless()) {
						
						String proxyDetails = null;
						String proxyHost = licenseSettings.settings.getProperty("http.proxyHost");
						String proxyPort = licenseSettings.settings.getProperty("http.proxyPort");
						if (proxyHost != null && ! proxyHost.trim().equals("")) {
							StringBuffer details = new StringBuffer();
							details.append("Proxy host currently set to ").append(proxyHost).append(". \n");
							if (proxyPort != null && ! proxyPort.trim().equals("")) {
								details.append("Proxy port currently set to ").append(proxyPort).append(". \n");
							}
							proxyDetails = details.toString();
						}
	
						// Returned indexes are 0 Exit, 1 Offline activation, 2 Proxy settings and
						// 3 Try again, with Try again as the default. Closing the dialog gives -1,
						// which falls into the Exit branch.
						Object[] options = { "Exit", "Offline activation", "Proxy settings", "Try again" };
						int choice = JOptionPane.showOptionDialog(null, "Please connect again or define proxy settings to continue. \n"
								+ ((proxyDetails != null) ? proxyDetails : "")
								+ "Alternatively email support to request an offline activation.", dialogTitle, JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE, null, options, options[3]);
	
						// Tries the test connection again without changing any settings.
						if (choice == 3) {
							continue;
						} else if (choice == 2) {
							JPanel entries = new JPanel();
							entries.setLayout(new GridLayout(0, 2));
							entries.add(new JLabel("Proxy host:"));
							JTextField proxyHostArea = new JTextField(licenseSettings.get("http.proxyHost"), 15);
							entries.add(proxyHostArea);
							entries.add(new JLabel("Proxy port:"));
							JTextField proxyPortField = new JTextField(licenseSettings.get("http.proxyPort"), 15);
							entries.add(proxyPortField);
	
							entries.add(new JLabel("Username:"));
							JTextField proxyUsernameField = new JTextField(licenseSettings.get("http.proxyUser"), 15);
							entries.add(proxyUsernameField);
							entries.add(new JLabel("Password:"));
							JPasswordField proxyPasswordField = new JPasswordField(licenseSettings.get("http.proxyPassword"), 15);
							entries.add(proxyPasswordField);
							int result = JOptionPane.showConfirmDialog(null, entries, dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
							// Proxy values are saved only when both host and port are non-blank;
							// the user name and password may be empty. The library is then
							// reopened with the proxy read back from the settings. Cancel or a
							// rejected entry still loops back to another test.
							if (result == JOptionPane.OK_OPTION) {
								if (proxyHostArea.getText() != null && !proxyHostArea.getText().trim().equals("")
										&& proxyPortField.getText() != null && !proxyPortField.getText().trim().equals("")) {
									licenseSettings.settings.put("http.proxyHost", proxyHostArea.getText());
									licenseSettings.settings.put("http.proxyPort", proxyPortField.getText());
									licenseSettings.settings.put("http.proxyUser", proxyUsernameField.getText());
									licenseSettings.settings.put("http.proxyPassword", new String(proxyPasswordField.getPassword()));
									try {
										saveProperties(null);
									} catch (Exception e) {
					                    LoggerWrapper.catching(e);
									}
									NalpLibrary.nalpLibApi.callNalpLibClose();
									initNativeLibrary(NalpLibrary.productType, ProxyResolver.getConfiguredProxy(licenseSettings));
								}
								else
								{
									JOptionPane.showMessageDialog(null, "Sorry, you must at least enter a proxy host and port!", "Proxy failed", JOptionPane.ERROR_MESSAGE);
								}
							}
							continue;
						} else if (choice == 1) {
							// You will need to reach us for an offline activation!
							return new int[] { ProductStatus.PRODUNDETERMINED.getCode(), 0 };
						} else {
							// The Exit choice throws when throwException is set; otherwise the
							// process ends with status 1.
							LoggerWrapper.info(getLicenseErrorMessage());
							LoggerWrapper.info("You need to be online to activate or refresh your license. \nPlease connect immediately or define proxy settings, e.g. -Dhttp.proxyHost, etc.");
							if (throwException) {
								throw nalpError;
							} else {
				                    LoggerWrapper.warn("Exiting (1) with value 1");
								System.exit(1);
							}
						}
					} else {
						// In headless or no-GUI mode, throwOnFailure chooses between a
						// RuntimeException and returning a PRODUNDETERMINED status. In the latter
						// case slot 1 is left as it was.
						String message = getLicenseErrorMessage() + "\nYou need to be online to activate or refresh your license. \nPlease connect immediately or define proxy settings, e.g. -Dhttp.proxyHost, etc.";
						if (throwOnFailure) throw new RuntimeException(message);
						else {
							LoggerWrapper.info(message);
							licenseStatus[0] = ProductStatus.PRODUNDETERMINED.getCode();
							return licenseStatus;
						}
					}
	            } else {
	                throw nalpError;
	            }
	            
			}
			
			// With blank client info an empty string is sent. A NALPError from this call is not
			// caught here and reaches the caller whatever throwException says.
			if (isBlank(clientInfo)) {
				licenseStatus[0] = NalpLibrary.licenseApi.callNSLGetLicense(getStoredCode(this.productId), "");
				licenseStatus[1] = 0;
			} else {
				try {
					licenseStatus[0] = NalpLibrary.licenseApi.callNSLGetLicense(getStoredCode(this.productId), clientInfo);
					licenseStatus[1] = 0;
				} catch (NALPError nalpError) {
					// Without throwException, a failed request yields PROD_INVALID_LICENSE plus
					// the native code, and refreshAttempts is not reset.
					if (throwException) {
						throw nalpError;
					} else {
						licenseStatus[0] = ProductStatus.PROD_INVALID_LICENSE.getCode();
						licenseStatus[1] = nalpError.getErrorCode();
						return licenseStatus;
					}
				}
				
			}
	
			// The final status is read back from the library rather than taken from
			// callNSLGetLicense's return value.
			licenseStatus[0] = NalpLibrary.licenseApi.callNSLGetLicenseStatus();
			licenseStatus[1] = 0;
			
			if (throwException) {
				// A status below 1 is raised as a NALPError using the status as its code, before
				// refreshAttempts is reset.
				if (licenseStatus[0] < 1) {
					throw new NALPError(licenseStatus[0], ProductStatus.lookup(licenseStatus[0]).toString());
				}
			}
			
            LoggerWrapper.debug("Resetting refreshAttempts ...");
            // The failure counter is cleared only after the server was reached and a license was
            // requested.
            refreshAttempts = 0;

			return licenseStatus;
		}
	}

	/**
	 * Inits the native library.
	 *
	 * @param withProductType
	 *            the with product type
	 * @param withProxySettings the with proxy settings
	 * @return the int
	 */
	private int initNativeLibrary(int withProductType, ProxyEntry withProxySettings) {
		// Opens the native library with fixed settings (300 timeout, 35 retries, batch and
		// pre-allocation sizes of 25, no flags), license caching on and the current analytics
		// flag. The proxy entry and the shared settings are passed along.
		int errorCode = 0;

		int flags = 0;
		int licenseServerTimeout = 300;
		int retriesNumber = 35;
		int maxEntriesPreAllocated = 25;
		int maxBatchSize = 25;

		Boolean analyticsOn = NalpLibrary.isAnalyticsEnabled();
		Boolean licenseCache = true;

		String path = licenseDir.getAbsolutePath();

		LoggerWrapper.info("Loading withProxySettings=" + withProxySettings.toString());

		NalpLibrary.nalpLibApi.callNalpLibOpen(analyticsOn,
				licenseCache, path, licenseServerTimeout, retriesNumber, maxEntriesPreAllocated,
				maxBatchSize, flags, withProxySettings.host,
				withProxySettings.port, withProxySettings.user, withProxySettings.password,
				withProductType, licenseSettings);

		try {
			// Waits one second after opening before initializing; an interruption is only logged.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			LoggerWrapper.info("Error! :(");
		}

		if (errorCode < 0) {
			throw new NALPError(errorCode, NalpLibrary.nalpLibApi.callNalpGetErrorMsg(errorCode));
		}

		// Validates against customerId and productId, which may have been overridden from the
		// properties. A non-zero result only logs and leaves libraryValid unchanged. The
		// constructor and proxy dialog ignore the returned code, so validity shows only through
		// libraryValid.
		this.nalpLibrary.initialize();
		errorCode = NalpLibrary.licenseApi.callNSLValidateLibrary(this.customerId, this.productId);
		if (errorCode != 0) {
			LoggerWrapper.info("Invalid or corrupt library\n");
		}
		else {
			libraryValid = true;
		}

		// Each time the library is opened with analytics enabled, the privacy level is set to OFF
		// and stored in privacyLevel.
		if (NalpLibrary.isAnalyticsEnabled()) {
			privacyLevel = PrivacyLevel.OFF.getCode();
			NalpLibrary.analyticsApi.callNSASetPrivacy(privacyLevel);
		}

		return errorCode;
	}

	/**
	 * Send analytics system info.
	 */
	public void sendSystemInfo() {

		// Sends the user name, app details from the settings and the textual status. A NALPError
		// is logged and not rethrown.
		try {
			if (NalpLibrary.isAnalyticsEnabled()) {
				NalpLibrary.analyticsApi.callNSASysInfo(System.getProperty("user.name"),
				licenseSettings.get("app-language"),
				licenseSettings.get("app-version"),
				licenseSettings.get("app-primary"),
				licenseSettings.get("app-build"),
				ProductStatus.describe(licenseStatus[0]),
				licenseSettings.get("app-key"));
			}
		} catch (NALPError nalpError) {
			 LoggerWrapper.catching(nalpError);
		}
	}

	/**
	 * Check feature.
	 * @param feature the feature
	 * @return true, if the feature is enabled
	 */
	public boolean checkFeature(String feature) {
		// A feature counts as enabled when the status call does not throw; its return value is not
		// inspected. The analytics start/stop pair records one use in featureCounters, and a
		// failure there also makes the method return false.
		try {
			NalpLibrary.licenseApi.callNSLGetFeatureStatus(feature);

			if (NalpLibrary.isAnalyticsEnabled()) {
				NalpLibrary.analyticsApi.callNSAFeatureStart(System.getProperty("user.name"), feature, feature, this.featureCounters);
				NalpLibrary.analyticsApi.callNSAFeatureStop(System.getProperty("user.name"), feature, feature, this.featureCounters);
			}

			return true;

		} catch (NALPError nalpError) {
			System.err.println(nalpError.getErrorMessage());
			return false;
		}
	}

	/**
	 * Exit application.
	 */
	public void exitApplication() {

		// The timer is stopped first, so no tick can refresh the license while shutdown proceeds.
		LoggerWrapper.debug("NALPServer.ExitApplication ...");
		if (this.licenseTimer != null) {
			this.licenseTimer.stop();
		}

		try {
			// licenseActive is true only for status 1. If the call fails, slot 0 keeps its earlier
			// value for the checks below.
			licenseStatus[0] = NalpLibrary.licenseApi.callNSLGetLicenseStatus();
			if (licenseStatus[0] == 1) { // we have to check what the status is for
											// shutdown
				licenseActive = true;
			} else {
				licenseActive = false;
			}
		} catch (NALPError nalpError) {
			logError("NALPServer.ExitApplication failed", nalpError);
			
			if (LicenseProperties.guiDisabled || GraphicsEnvironment.isHeadless()) {
				// no popups
			} else {
				JOptionPane.showMessageDialog(null, getLicenseErrorMessage());
			}

		}
		// Concurrent and daemon license types are handed back to the server. Because returnLicense
		// gets exitApplication true, it contacts the server only when licenseActive is false and
		// never clears the stored code.
		if (licenseStatus[0] == ProductStatus.PROD_CONCURRENT.getCode()
				|| licenseStatus[0] == ProductStatus.PROD_DAEMON_NETWORK.getCode()
				|| licenseStatus[0] == ProductStatus.PROD_DAEMON_LTCO.getCode()
				|| licenseStatus[0] == ProductStatus.PROD_DAEMON_OEML.getCode()) {

			if (getStoredCode(this.productId) == "") {
				if (LicenseProperties.guiDisabled || GraphicsEnvironment.isHeadless()) {
					// no popups
				} else {
					JOptionPane.showMessageDialog(null, "Licensecode is required to return the license");
				}
			}

			try {
				returnLicense(true);
			} catch (NALPError nalpError) {
				logError("NALPServer.ExitApplication failed", nalpError);
				
				if (LicenseProperties.guiDisabled || GraphicsEnvironment.isHeadless()) {
					// no popups
				} else {
					JOptionPane.showMessageDialog(null, getLicenseErrorMessage());
				}


			}
		}

		// Analytics are flushed and stopped and the library is closed only when validation
		// succeeded. With an invalid library nothing is closed here.
		if (libraryValid) {

			try {
				if (licenseStatus[0] > 0 && NalpLibrary.isAnalyticsEnabled()) {

					if (analyticsAppName != null) {

						// Send the cached analytics data before stopping
						NalpLibrary.analyticsApi.callNSASendCache(System.getProperty("user.name"));
						
						LoggerWrapper.info("NALPServer.cache flushed");

						NalpLibrary.analyticsApi.callNSAApStop(System.getProperty("user.name"), analyticsAppName, this.analyticsCounters);
						LoggerWrapper.info("NALPServer.analytics stopped");
						
					}
				}
				NalpLibrary.nalpLibApi.callNalpLibClose();
				LoggerWrapper.debug("NALPServer.libs closed");

			} catch (NALPError nalpError) {
				logError("NALPServer.ExitApplication failed", nalpError);
				
				if (LicenseProperties.guiDisabled || GraphicsEnvironment.isHeadless()) {
					// no popups
				} else {
					JOptionPane.showMessageDialog(null, getLicenseErrorMessage());
				}
			}
		}
	}

    /**
     * A field initializer, so it is already set when initLicenseStatus passes it to the Timer.
     */
    ActionListener timerListener = new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		onLicenseTick();
    	}
    };

    /**
     * Returns at once when licensed. Otherwise up to two attempts are made: success sets count to
     * 0, and the decrement ends the loop at -1. A failure drops count from 2 to 1 and retries
     * once, so at most two error dialogs appear per tick.
     */
    private void onLicenseTick() {
		if (isLicensed()) return;

		/* Timer will repeat periodic license server hit -
		 * if NALP error will print error message, ask whether to retry, and exit
		 * else will stop and resume otherwise
		 */

		int count = 2;
		while (count > 0) {
    		try {
                LoggerWrapper.info("License server tick at " + DateFormat.getInstance().format(System.currentTimeMillis()));

                licenseStatus[0] = NalpLibrary.licenseApi.callNSLGetLicenseStatus();
                licenseStatus[1] = 0;

                // A PROD_BTCOUNTER status is treated as an error for this tick.
                if (licenseStatus[0] == ProductStatus.PROD_BTCOUNTER.getCode()) {
                    throw new NALPError(licenseStatus[0],
                            ProductStatus.lookup(licenseStatus[0]).toString());
                }

                // A throwing, interactive refresh: it raises NALPError on any failure or on a
                // status below 1, and it may show dialogs or exit the process.
                licenseStatus = refreshLicense(true, true);

				if(analyticsAppName!=null) {
					// A disabled application feature is reported as an error that carries the
					// current status code.
					boolean result = this.checkFeature(analyticsAppName);
					if(!result)
					    throw new NALPError(licenseStatus[0],
	                            "Sorry, the application has been disabled!"
	                            );
				}

                LoggerWrapper.info("License server tick completed at " +  DateFormat.getInstance().format(
                		System.currentTimeMillis()));

                count = 0;
            }
            catch (NALPError nalpError) {
                    LoggerWrapper.catching(nalpError);
                    LoggerWrapper.info("License server tick error: " + nalpError.getErrorMessage());

                    // Any tick error leaves the status PRODUNDETERMINED with the native code, so
                    // later messages describe it.
                    licenseStatus[0] = ProductStatus.PRODUNDETERMINED.getCode();
                    licenseStatus[1] = nalpError.getErrorCode();

    				if (LicenseProperties.guiDisabled || GraphicsEnvironment.isHeadless()) {
    					// no popups
    				} else {
                        Object[] options = { "Try again", "Exit" };
                        int choice = JOptionPane.showOptionDialog(null, getLicenseErrorMessage(),
                                        "License error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                        options, options[0]);
                        // Only "Exit" ends the process; "Try again" or closing the dialog lets the
                        // loop make its remaining attempt.
                        if (choice == 1) {
                            LoggerWrapper.warn("Exiting (2) with value 1");
                            System.exit(1);
                        }
    				}
            }
            count--;
    	}
    }

    /**
	 * Gets the error code.
	 * @return the error code
	 */
	public String getErrorCode(){
		// Returns the native error code as text only when it is negative; zero or a positive value
		// gives null.
		if(licenseStatus!=null) {
			if(licenseStatus[1]<0){
				return licenseStatus[1]+"";
			}
		}
		return null;
	}

	/**
	 * Gets the native error message.
	 * @return the native error message
	 */
	public String getNativeErrorMessage(){
		// Looks up native message text only for a negative stored error code; otherwise null.
		if(licenseStatus!=null) {
			if(licenseStatus[1]<0){
				return NalpLibrary.nalpLibApi.callNalpGetErrorMsg(licenseStatus[1]);
			}
		}
		return null;
	}

	/**
	 * Gets the license error message.
	 * @return the license error message
	 */
	public String getLicenseErrorMessage(){
		// Plain-text form without HTML breaks.
		return buildErrorMessage(false);
	}
	/**
	 * Builds the error message.
	 * @param escapeForHtml whether to add HTML line breaks
	 * @return the error message
	 */
	public String buildErrorMessage(boolean escapeForHtml) {
		// The main sentence depends on the sign of slot 0: negative uses the status description,
		// positive checks the application feature, and zero gives the undetermined text. The
		// positive branch calls checkFeature, which can also record feature analytics.
		try {
			String mainMsg = null;
			
			if (licenseStatus[0] < 0) {
				mainMsg = ProductStatus.describe(licenseStatus[0]);
			} else if (licenseStatus[0] > 0) {
				if (analyticsAppName != null 
						&& ! checkFeature(analyticsAppName)) {
					String featureName = appType;
					// Example: appType "controller" with appName "Foo" yields the feature name
					// "workspace for Foo".
					if (featureName.equals("controller"))
						featureName = "workspace";
					featureName = featureName + " for " + appName;
					
					mainMsg = "The required feature \"" + featureName + "\" is currently not enabled for your license code";
				} else {
					mainMsg = "Your Acmesoft license status cannot be refreshed online after several attempts";
				}
			} else {
				mainMsg = "Your Acmesoft license status cannot be determined. \nYou are most likely offline or behind a firewall. \nPlease configure your firewall correctly or contact us to request an offline activation";
			}
			
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append(mainMsg);
			// The native code and its message are added only when slot 1 is negative.
			if (licenseStatus[1] < 0) {
				errorMessage.append(" (due to ");
				errorMessage.append(licenseStatus[1] + ": ");
				errorMessage.append(NalpLibrary.nalpLibApi.callNalpGetErrorMsg(licenseStatus[1]));
				errorMessage.append(")");
			}
			
			errorMessage.append(". \n");

			// The HTML option only adds break tags between sections; the newlines stay in place.
			if (escapeForHtml)
				errorMessage.append("<br><br>");

			// The computer ID is shown only when the library reports itself ready.
			if (this.nalpLibrary != null && this.nalpLibrary.isReady() ) {
				errorMessage.append("Your computer id (CID) is " + NalpLibrary.licenseApi.callNSLGetComputerID() + ". \n");
			} else {
				errorMessage.append("Your computer id (CID) cannot be determined. \n");
			}
			
			if (escapeForHtml)
				errorMessage.append("<br><br>");

			if (this.nalpLibrary != null && this.nalpLibrary.isReady()) {
				errorMessage.append("Your Acmesoft license code (LID) is " + getLicenseCode() + ". ");
			} else {
				errorMessage.append("Your Acmesoft license code (LID) cannot be determined. ");
			}

			return errorMessage.toString();
		} catch (NALPError e1) {
			logError("Sorry, there was a problem generating the license error message.", e1);
			return "Sorry, there was a problem generating the license error message. See log.";
		}
	}

	/**
	 * Gets the license code for the product.
	 * @return the license code
	 */
	public String getLicenseCode() {
		// A trial status shows "IN TRIAL"; otherwise the code comes from the library. On a
		// NALPError the stored code is used instead, and "UNSET" is returned when it is null or
		// blank.
		try {
			int licStatus = NalpLibrary.licenseApi.callNSLGetLicenseStatus();
			if (licStatus == ProductStatus.PROD_INTRIAL.getCode())
				return "IN TRIAL";
			else
				return NalpLibrary.licenseApi.callNSLGetLicenseCode();
		}
		catch (NALPError nalpError) {
			logError("Sorry, there was a problem accessing the license status or code: " + nalpError.toString(), null);
		}

		String code = getStoredCode(this.productId);
		if (code == null || code.trim().equals(""))
			return "UNSET";
		else
			return getStoredCode(this.productId);
	}

	/**
	 * Gets the stored code for this product ID.
	 * @param forProductId the product id
	 * @return the license code
	 */
	public String getStoredCode(int forProductId) {
		// Get stored code for this product ID
		if (forProductId == 103) {
			// Workspace
			return licenseSettings.get("workspacecode");
		} else {
			// Every product ID other than 103 shares the licensecode key.
			return licenseSettings.get("licensecode");
		}
	}

	/**
	 * Turn HashMap into well formed XML.
	 *
	 * @param map
	 *            the property map
	 * @param rootName
	 *            the root node name
	 * @return the XML string
	 */
	public static String toXml(HashMap<String, String> map, String rootName) {

		// Builds a DOM whose root has the given name and an empty namespace, adds one child
		// element per map entry named by its key, and serializes it.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

		String xmlString = "";

		try {
			DocumentBuilder dBuilder;

			dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.newDocument();
			// root element
			Element rootElement = doc.createElementNS("", rootName);
			doc.appendChild(rootElement);

			// one child element per map entry; entries are removed from the map
			Element node = null;
			Iterator<Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				// A key that is not a valid XML name makes createElement throw. A null value makes
				// escapeXml throw. Either way the catch below shows a dialog and an empty string
				// is returned.
				node = doc.createElement(pairs.getKey());
				node.appendChild(doc.createTextNode(escapeXml(pairs.getValue())));
				rootElement.appendChild(node);
				it.remove();
			}

			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			// With no XML declaration and line breaks stripped, the result is a single line that
			// holds only the root element.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, result);
			xmlString += sw.getBuffer().toString().replaceAll("\n|\r", "");

		} catch (Exception e1) {
			// Any failure shows its message in a dialog and leaves the empty result.
			JOptionPane.showMessageDialog(null, e1.getMessage());
		}

		return xmlString;
	}

	/**
	 * Escape special chars in XML.
	 *
	 * @param aText
	 *            the a text
	 * @return String with escaped chars.
	 */
	private static String escapeXml(String aText) {
		// Replaces the five XML special characters in one chained pass; null input throws
		// NullPointerException.
		final StringBuilder result = new StringBuilder();

		result.append(aText.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\'", "&apos;").replace("&", "&amp;"));
		return result.toString();
	}

	/**
	 * Return the license to the license server.
	 *
	 * @param exitApplication the exit application
	 */
	private void returnLicense(boolean exitApplication) {

		String licenseCode = getStoredCode(this.productId);

		// An empty stored code only shows a dialog; nothing is sent to the server.
		if (licenseCode.length() == 0) {
			JOptionPane.showMessageDialog(null, "License code is required to return the license");
		} else {
			// The server is called when the license is returned on demand, or at exit when the
			// license is not active. A failure there only shows the error message.
			if (!exitApplication || !licenseActive) {
				try {
					NalpLibrary.licenseApi.callNSLReturnLicense(licenseCode);
					LoggerWrapper.info("NalpServer.License returned exiting application");

				} catch (NALPError nalpError) {
					JOptionPane.showMessageDialog(null, getLicenseErrorMessage());
				}
			}
			try {
				// The stored code is cleared and the file saved only on an on-demand return, never
				// on exit.
				if (!exitApplication) { // just returned
					clearLicenseCode();
				}
			} catch (IOException e) {
				LoggerWrapper.catching(e);
				JOptionPane.showMessageDialog(null, e.getMessage());
			}
		}
	}
}
