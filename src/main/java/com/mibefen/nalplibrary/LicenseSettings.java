/*
 * Collects facts about the running machine and the user's registration details into one sorted
 * property set, and writes it to and reads it from a properties file. The constructor records
 * host, user, Java and OS values plus the application values passed in. load then adds saved user
 * details, license codes and proxy and daemon connection values on top, using copyUserInfo. save
 * writes everything to disk with the two password values Base64-encoded, then puts the plain
 * values back in memory; load decodes them again. toSafeMap, getSetting and the log helpers all
 * read from the same shared settings object.
 */
package com.mibefen.nalplibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * Properties about the execution environment.
 */

public class LicenseSettings {

    public static final String APP_VERSION = "app-version";
    public static final String APP_BUILD = "app-build";
    public static final String APP_BRAND = "app-brand";
    public static final String APP_LANGUAGE = "app-language";
    public static final String APP_PRIMARY = "app-primary";
    public static final String APP_KEY = "app-key";
    public static final String APP_DIR = "app-dir";
    public static final String FIRSTNAME = "firstname";
    public static final String LASTNAME = "lastname";
    public static final String COMPANY = "company";
    public static final String EMAIL = "email";
    public static final String LICENSECODE = "licensecode";
    public static final String WORKSPACECODE = "workspacecode";
    public static final String CUSTOMER_ID = "customerID";
    public static final String PRODUCT_ID = "productID";
    public static final String LOGLEVEL = "loglevel";
    public static final String LOGSIZE = "logsize";

    /**
     * Byte count returned by getLogSize when the logsize setting is empty or is not an integer.
     */
    public static final int DEFAULT_LOGSIZE = 250000;

    public static boolean debug = false;

    /**
     * The single store that every method here reads and writes; it is public, so callers can also
     * change it directly.
     */
    public SortedProperties settings = new SortedProperties();

    /**
     * A Properties subclass whose only change is that keys() returns the keys in sorted order.
     */
    public static class SortedProperties extends Properties {
        /**
         * Returns the keys sorted by their string form.
         */
        @Override
        public Enumeration<Object> keys() {
            // Copies the keys into a Vector first, because the enumeration from super.keys()
            // cannot be sorted in place.
            Enumeration keysEnum = super.keys();
            Vector<Object> keyList = new Vector<>();
            while (keysEnum.hasMoreElements()) {
                keyList.add(keysEnum.nextElement());
            }
            Collections.sort(keyList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Compares by toString so keys that are not Strings still sort.
                    // String.compareTo is case-sensitive, so "Zeta" sorts before "app-build".
                    return o1.toString().compareTo(o2.toString());
                }
            });
            return keyList.elements();
        }
    }

    /**
     * ver, build, brand, lang and dir are always put. Properties is a Hashtable, so a null in any
     * of them throws NullPointerException. primary and key are optional and are left out when
     * null.
     */
    public LicenseSettings(String ver, String build, String lang, String primary, String brand, String key,
            String dir) {
        try {
            // If the local host name cannot be resolved, computer-name is left out instead of
            // failing construction.
            settings.put("computer-name", InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            // ignore
        }

        settings.put("sys-user-home", System.getProperty("user.home"));
        settings.put("sys-user-dir", System.getProperty("user.dir"));
        settings.put("sys-user-name", System.getProperty("user.name"));
        settings.put("sys-java-vendor", System.getProperty("java.vendor"));
        settings.put("sys-java-version", System.getProperty("java.version"));
        settings.put("sys-java-home", System.getProperty("java.home"));
        // Joins three values into one entry, for example "Linux / amd64 / 5.15".
        settings.put("sys-os", System.getProperty("os.name") + " / " + System.getProperty("os.arch") + " / "
                + System.getProperty("os.version"));

        settings.put(APP_VERSION, ver);
        settings.put(APP_BUILD, build);
        settings.put(APP_BRAND, brand);
        settings.put(APP_LANGUAGE, lang);
        if (primary != null)
            settings.put(APP_PRIMARY, primary);
        if (key != null)
            settings.put(APP_KEY, key);
        settings.put(APP_DIR, dir);
    }

    /**
     * Names, email, customer and product IDs, and the log settings are always written, as "" when
     * absent from oldSettings, so they replace any current value. The license and workspace codes
     * are copied only when non-empty, so an existing code survives an old file that lacks one.
     */
    public void copyUserInfo(Properties oldSettings) {

        settings.put(FIRSTNAME, getPropertyOrEmpty(oldSettings, FIRSTNAME));
        settings.put(LASTNAME, getPropertyOrEmpty(oldSettings, LASTNAME));
        settings.put(COMPANY, getPropertyOrEmpty(oldSettings, COMPANY));
        settings.put(EMAIL, getPropertyOrEmpty(oldSettings, EMAIL));

        if (!"".equals(getPropertyOrEmpty(oldSettings, LICENSECODE)))
            settings.put(LICENSECODE, getPropertyOrEmpty(oldSettings, LICENSECODE));

        // Workspace Id is optional
        if (!"".equals(getPropertyOrEmpty(oldSettings, WORKSPACECODE)))
            settings.put(WORKSPACECODE, getPropertyOrEmpty(oldSettings, WORKSPACECODE));

        settings.put(CUSTOMER_ID, getPropertyOrEmpty(oldSettings, CUSTOMER_ID));
        settings.put(PRODUCT_ID, getPropertyOrEmpty(oldSettings, PRODUCT_ID));
        settings.put(LOGLEVEL, getPropertyOrEmpty(oldSettings, LOGLEVEL));
        settings.put(LOGSIZE, getPropertyOrEmpty(oldSettings, LOGSIZE));
    }

    public void save(File saveTo) throws IOException {

        String proxyPass = getSetting("http.proxyPassword");
        // The value is encoded only when it has non-whitespace content. For example, "secret" is
        // stored as "c2VjcmV0".
        if (proxyPass != null && proxyPass.trim().length() > 0) {
            try {
                // getBytes uses the platform default charset, and load decodes with the default
                // charset too. A file written and read under different defaults can therefore give
                // different bytes for non-ASCII passwords.
                String encodedProxyPass = Base64.getEncoder().encodeToString(proxyPass.getBytes());
                settings.put("http.proxyPassword", encodedProxyPass);
            } catch (Exception e) {
                LoggerWrapper.info("Skipping proxy pwd encode: " + e.getMessage());
            }
        }

        String daemonPass = getSetting("daemonPassword");
        if (daemonPass != null && daemonPass.trim().length() > 0) {
            try {
                String encodedDaemonPass = Base64.getEncoder().encodeToString(daemonPass.getBytes());
                settings.put("daemonPassword", encodedDaemonPass);
            } catch (Exception e) {
                LoggerWrapper.info("Skipping daemon pwd encode: " + e.getMessage());
            }
        }

        // store writes the "Registration data" header and then the entries, so at this point the
        // encoded passwords are what reach the file.
        FileOutputStream fos = new FileOutputStream(saveTo);
        settings.store(fos, "Registration data");
        fos.close();

        // restore the plain values so they can be used again after a save
        if (proxyPass != null) {
            settings.put("http.proxyPassword", proxyPass);
        }
        if (daemonPass != null) {
            settings.put("daemonPassword", daemonPass);
        }
    }

    /**
     * A missing path, or one that is a directory, is skipped silently, which leaves the
     * constructor's values unchanged. Host, port and user keys are always copied, as "" when
     * absent, because getPropertyOrEmpty never returns null.
     */
    public void load(File loadFrom) throws IOException {

        if (loadFrom.exists() && !loadFrom.isDirectory()) {
            FileInputStream fis = new FileInputStream(loadFrom);

            Properties savedSettings = new Properties();
            savedSettings.load(fis);
            fis.close();

            if (savedSettings != null) {
                copyUserInfo(savedSettings);

                String host = getPropertyOrEmpty(savedSettings, "http.proxyHost");
                if (host != null)
                    settings.put("http.proxyHost", getPropertyOrEmpty(savedSettings, "http.proxyHost"));

                String port = getPropertyOrEmpty(savedSettings, "http.proxyPort");
                if (port != null)
                    settings.put("http.proxyPort", getPropertyOrEmpty(savedSettings, "http.proxyPort"));

                String user = getPropertyOrEmpty(savedSettings, "http.proxyUser");
                if (user != null)
                    settings.put("http.proxyUser", getPropertyOrEmpty(savedSettings, "http.proxyUser"));

                String pass = getPropertyOrEmpty(savedSettings, "http.proxyPassword");
                if (pass != null && pass.trim().length() > 0) {
                    try {
                        // If decoding throws, for example on text that is not valid Base64, the
                        // message is logged and the raw saved text is kept as the password.
                        pass = new String(Base64.getDecoder().decode(pass));
                    } catch (Exception e) {
                        LoggerWrapper.info("Skipping proxy pwd decode: " + e.getMessage());
                    }
                    settings.put("http.proxyPassword", pass);
                }

                String daemonHost = getPropertyOrEmpty(savedSettings, "daemonHost");
                if (daemonHost != null)
                    settings.put("daemonHost", getPropertyOrEmpty(savedSettings, "daemonHost"));

                String daemonPort = getPropertyOrEmpty(savedSettings, "daemonPort");
                if (daemonPort != null)
                    settings.put("daemonPort", getPropertyOrEmpty(savedSettings, "daemonPort"));

                String daemonUser = getPropertyOrEmpty(savedSettings, "daemonUser");
                if (daemonUser != null)
                    settings.put("daemonUser", getPropertyOrEmpty(savedSettings, "daemonUser"));

                String daemonPass = getPropertyOrEmpty(savedSettings, "daemonPassword");
                if (daemonPass != null && daemonPass.trim().length() > 0) {
                    try {
                        // Same fallback as for the proxy password: an undecodable value is stored
                        // exactly as it was read from the file.
                        daemonPass = new String(Base64.getDecoder().decode(daemonPass));
                    } catch (Exception e) {
                        LoggerWrapper.info("Skipping daemon pwd decode: " + e.getMessage());
                    }
                    settings.put("daemonPassword", daemonPass);
                }
            }
        }
    }

    /**
     * Return map of settings that are safe to provide to server
     */
    public HashMap<String, String> toSafeMap() {

        // Builds a new map on every call, so changing it does not affect settings.
        HashMap<String, String> allowedItems = new HashMap<>();

        for (Object keyObj : settings.keySet()) {
            String key = keyObj.toString();
            // Leaves out both passwords, the proxy and daemon user and port, and the OS user name.
            // Every other key is included, including the hosts, email, license and workspace
            // codes, and the machine paths.
            if (!("http.proxyPassword".equals(key))
                    && (!("http.proxyUser".equals(key))
                            && (!("http.proxyPort".equals(key)) && (!("daemonPassword".equals(key))
                                    && (!("daemonUser".equals(key)) && (!("daemonPort".equals(key))
                                            && (!("sys-user-name".equals(key))))))))) {
                // The value goes through getSetting, so an entry whose value is not a String comes
                // back as "" rather than null.
                allowedItems.put(key, getSetting(key));
            }
        }
        return allowedItems;
    }

    /**
     * The parameter hides the field of the same name, so this reads only the Properties passed in.
     * A missing key becomes "", which callers rely on to test for emptiness without a null check.
     */
    private String getPropertyOrEmpty(Properties settings, String name) {
        String value = settings.getProperty(name);
        return (value == null) ? "" : value;
    }

    public String getSetting(String name) {
        return getPropertyOrEmpty(settings, name);
    }

    /**
     * Parses loglevel, or returns 2 when the value is empty or not an integer. For example, "3"
     * gives 3, while "abc" logs the NumberFormatException message as a warning and gives 2.
     */
    public int getLogLevel() {
        try {
            String strLevel = getSetting(LOGLEVEL);
            if (strLevel != null && !strLevel.equals("")) {
                int level = Integer.parseInt(strLevel);
                LoggerWrapper.info("Setting licensing '" + LOGLEVEL + "' to " + level);
                return level;
            }
        } catch (Exception e) {
            LoggerWrapper.warn(e.getMessage());
        }
        LoggerWrapper.info("Using default licensing '" + LOGLEVEL + "' of 2");
        return 2;
    }

    /**
     * Parses logsize with the same fallback rules. "0" returns 0, which the default message
     * describes as unlimited growth. " 500" fails parseInt because of the leading space and
     * returns 250000.
     */
    public int getLogSize() {
        try {
            String strSize = getSetting(LOGSIZE);
            if (strSize != null && !strSize.equals("")) {
                int size = Integer.parseInt(strSize);
                LoggerWrapper.info("Setting licensing '" + LOGSIZE + "' to " + size + " bytes");
                return size;
            }
        } catch (Exception e) {
            LoggerWrapper.warn(e.getMessage());
        }
        LoggerWrapper.info("Using default licensing '" + LOGSIZE + "' (0 is unlimited growth) of " + DEFAULT_LOGSIZE + " bytes");
        return DEFAULT_LOGSIZE;
    }
}
