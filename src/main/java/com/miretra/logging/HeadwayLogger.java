/*
 * Holds the application's static log4j loggers: the main "Logger" and, optionally, "WSLogger".
 * addFileHandler either keeps a log4j configuration file that the system property names and that
 * exists, or builds a log4j2 XML configuration in a temporary file and applies it to the current
 * logger context. It then fetches the loggers and sends System.out and System.err to the main
 * logger. Most helper methods call initialize first, so they work even if addFileHandler never
 * ran.
 */
package com.miretra.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Central access to the application's log4j loggers. Once file logging is set
 * up, System.out and System.err are redirected to the logger.
 */
public class HeadwayLogger {

	/**
	 * Stays null until initialize or addFileHandler runs, and canLog checks for this.
	 */
	public static Logger logger = null;
	/**
	 * Only set when addFileHandler gets a non-null wsFolder, so otherwise getWSLogger returns
	 * null.
	 */
	public static Logger wsLogger = null;

	//by default always append to console
	public static boolean appendConsole = true;
	

	//-Ds101-append-console-to-log=false
	public static final String APPEND_CONSOLE_CONST = "s101-append-console-to-log";
	
	/**
	 * System property that sets the level used for "Logger", "WSLogger" and the root in the
	 * generated configuration.
	 */
	public static final String LOG4J_LEVEL_PROP = "s101.log4j.level";

	public static boolean canLog() {
		return logger != null;
	}

	public static Logger getWSLogger() {
		return wsLogger;
	}

	public static void initialize() {

		// Later calls keep the first logger, and the name matches the logger element in the
		// generated configuration.
		if (logger == null) {
			logger = LogManager.getLogger("Logger");
		}
	}

	public static String detectMyLevel() {
		
		String rg = System.getProperty(LOG4J_LEVEL_PROP);
		if (rg != null) {
		    // Level.getLevel returns null for a name it does not know, so for example "DEBUG" is
		    // used as given, while an unknown word is reported and replaced by INFO below.
		    if (Level.getLevel(rg) == null) {
		        System.out.println("Bad level detected for " + LOG4J_LEVEL_PROP + ": " + rg);
		        rg = null;
		    } else {
		        System.out.println("Using detected " + LOG4J_LEVEL_PROP + ": " + rg);
		    }
		}
		if (rg == null) {
		    rg = Level.INFO.name();
		    System.out.println("Defaulting " + LOG4J_LEVEL_PROP + " to: " + rg);
		}
		return rg;
	}

	// escapes a value for use as XML text
	private static String escapeXml(String s) {
		// Paths are placed as XML element text, so '&' must be replaced first, or the '&' in
		// "&lt;" would be escaped again. For example, "a&b<c" becomes "a&amp;b&lt;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void addFileHandler(String baseDir, String folder, String wsFolder) {

		File propFile = null;

		String log4j2Filename = System.getProperty("log4j.configurationFile");
		if (log4j2Filename != null) {
			propFile = new File(log4j2Filename);
		}

		// A configuration is built only when the property is unset or names a file that does not
		// exist.
		if ((propFile == null) || (!propFile.exists())) {

			try {
				System.clearProperty("log4j.configurationFile");
				// folder is a path relative to baseDir, and its parent folders are created so the
				// rolling appender can open the file.
				File logfile = new File(baseDir, folder);
				if (logfile.getParentFile() != null) {
					logfile.getParentFile().mkdirs();
				}

				File wsLogFile = null;

				String level = detectMyLevel();

				StringBuffer xml = new StringBuffer();
				xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				xml.append(
						"<Configuration status=\"WARN\">" +
								"<Properties>" +
								"<Property name=\"filename\">" + escapeXml(logfile.getAbsolutePath()) + "</Property>");

				System.out.println("Logging to file: "+logfile.getAbsolutePath());

				if (wsFolder != null) {
					wsLogFile = new File(baseDir, wsFolder);
					if (wsLogFile.getParentFile() != null) {
						wsLogFile.getParentFile().mkdirs();
					}
					xml.append("<Property name=\"wsfilename\">" + escapeXml(wsLogFile.getAbsolutePath()) + "</Property>");
					System.out.println("Logging to file: "+wsLogFile.getAbsolutePath());
				}

				// The console appender is always declared but only referenced when appendConsole
				// is true. Each rolling file rolls over at 20 MB and keeps at most three backups,
				// named with suffixes "-1" to "-3".
				xml.append(
						"</Properties>" +
								"<Appenders>" +
								"<Console name=\"Console\" target=\"SYSTEM_OUT\">" +
								"<PatternLayout pattern=\"%d{d-MMM-y HH:mm:ss,SSS} [%t] %-5level - %msg%n\"/>" +
								"</Console>" +
								"<RollingFile name=\"File1\" fileName=\"${filename}\" bufferedIO=\"true\"" +
								" filePattern=\"${filename}-%i\">" +
								"<PatternLayout pattern=\"%d{d-MMM-y HH:mm:ss,SSS} [%t] %-5level - %msg%n\"/>" +
								"<Policies>" +
								"<SizeBasedTriggeringPolicy size=\"20 MB\"/>" +
								"</Policies>" +
								"<DefaultRolloverStrategy max=\"3\"/>" +
								"</RollingFile>");

				if (wsFolder != null) {
					xml.append("<RollingFile name=\"File2\" fileName=\"${wsfilename}\" bufferedIO=\"true\"" +
							" filePattern=\"${wsfilename}-%i\">" +
							"<PatternLayout pattern=\"%d{d-MMM-y HH:mm:ss,SSS} [%t] %-5level - %msg%n\"/>" +
							"<Policies>" +
							"<SizeBasedTriggeringPolicy size=\"20 MB\"/>" +
							"</Policies>" +
							"<DefaultRolloverStrategy max=\"3\"/>" +
							"</RollingFile>");
				}

				xml.append(
						"</Appenders>" +
								"<Loggers>" +
								"<Logger name=\"Logger\" level=\"" + level + "\">" +
								"<AppenderRef ref=\"File1\"/>");

				String tempAppendConsole = System.getProperty(APPEND_CONSOLE_CONST);
				// The check ignores case, so "FALSE" also turns the console off, while any other
				// value leaves it on. Once false, the static flag stays false for later calls.
				if (tempAppendConsole != null &&  "false".equals(tempAppendConsole.toLowerCase())) {
					appendConsole = false;
				}
				
				if (appendConsole) {
					xml.append("<AppenderRef ref=\"Console\"/>");
				}

				xml.append("</Logger>");

				if (wsFolder != null) {
					xml.append("<Logger name=\"WSLogger\" level=\"" + level + "\">" +
							"<AppenderRef ref=\"File2\"/>" +
							"</Logger>");

				}

				// The root gets no appenders, so events from loggers other than the two configured
				// here go nowhere.
				xml.append(
						"<Root level=\"" + level + "\">" +
								"</Root>" +
								"</Loggers>" +
								"</Configuration>");

				// The temporary file is deleted when the JVM exits, and setConfigLocation below
				// points the logger context at it.
				propFile = File.createTempFile("s101-", "-log4j2-config.xml");
				propFile.deleteOnExit();


				FileWriter fstream = new FileWriter(propFile.getAbsolutePath());
				BufferedWriter out = new BufferedWriter(fstream);
				out.write(xml.toString());
				out.close();
				fstream.close();

				((LoggerContext) LogManager.getContext(false)).setConfigLocation(propFile.toURI());
			}
			catch (Exception ex) {
				// On any failure, the stack trace is printed and the method goes on to fetch the
				// loggers from whatever configuration log4j has.
				ex.printStackTrace();
			}
		}

		System.out.println("log4j.configurationFile file: " + propFile.getAbsolutePath());

		// The logger is fetched again after the context is reconfigured, even if initialize
		// already ran.
		logger = LogManager.getLogger("Logger");

		if (wsFolder != null) {
			wsLogger = LogManager.getLogger("WSLogger");
		}

		// Done last so the messages printed above still reach the real console. Afterwards stdout
		// is logged at INFO and stderr at ERROR.
		System.setOut(new PrintStream(new LoggingOutputStream(logger, Level.INFO), true));
		System.setErr(new PrintStream(new LoggingOutputStream(logger, Level.ERROR), true));
	}

	public static void summary(String mainClass, String build, String brand, String language) {

		logger.info("Application main class: " + mainClass);
		logger.info("Application build: " + build);
		logger.info("Application brand: " + brand);
		logger.info("Application language: " + language);
		logger.info("Application system: " + System.getProperty("user.home") + ", " + System.getProperty("user.dir") + ", " + System.getProperty("user.name"));
		logger.info("Java system: " + System.getProperty("java.vendor") + ", " + System.getProperty("java.version") + ", " + System.getProperty("java.home"));
		logger.info("Operating system: " + System.getProperty("os.name") + ", " + System.getProperty("os.arch") + ", " + System.getProperty("os.version"));
		// Mb is the decimal million, so a maximum of 2,147,483,648 bytes is reported as 2147 MB.
		long Mb = 1000 * 1000;
		long max = Runtime.getRuntime().maxMemory() / Mb;
		logger.info("Memory (process runtime): " + max + " MB.");
	}

	public static boolean isDebugEnabled() {
		if (canLog()) {
			// Returns false before any initialisation, so calling this never creates the logger.
			return logger.isEnabled(Level.DEBUG);
		}

		return false;
	}

	/**
	 * A non-null message is logged through toString after initialize, and null logs a fixed
	 * placeholder instead.
	 */
	public static void debug(Object msg) {
		if (msg != null) {
			initialize();
			logger.debug(msg.toString());
		}
		else {
			logger.debug("Logged object is null");
		}
	}

	public static void trace(Object msg) {
		if (msg != null) {
			initialize();
			logger.trace(msg.toString());
		}
		else {
			logger.trace("Logged object is null");
		}
	}

	/** Writes an empty line, e.g. to set console output apart. */
	public static void info() {
		initialize();
		logger.info("");
	}

	/**
	 * Unlike the other levels, a null message is dropped here and nothing is logged.
	 */
	public static void info(Object msg) {
		if (msg != null) {
			initialize();
			logger.info(msg.toString());
		}
	}

	public static void warning(Object msg) {
		if (msg != null) {
			initialize();
			logger.warn(msg.toString());
		}
		else {
			logger.warn("Logged object is null");
		}
	}

	@Deprecated
	public static void severe(Object msg) {
		error(msg);
	}

	public static void error(Object msg) {
		if (msg != null) {
			initialize();
			logger.error(msg.toString());
		}
		else {
			logger.error("Logged object is null");
		}
	}

	@Deprecated
	public static void severe(Object msg, Throwable t) {
		error(msg, t);
	}

	/**
	 * Like the other Throwable overloads, this always calls initialize and logs "No Message" when
	 * msg is null.
	 */
	public static void error(Object msg, Throwable t) {
		initialize();
		logger.error(msg != null ? msg.toString() : "No Message", t);
	}

	public static void fatal(Object msg) {
		if (msg != null) {
			initialize();
			logger.fatal(msg.toString());
		}
		else {
			logger.fatal("Logged object is null");
		}
	}

	public static void info(Object msg, Throwable t) {
		initialize();
		logger.info(msg != null ? msg.toString() : "No Message", t);
	}

	public static void warning(Object msg, Throwable t) {
		initialize();
		logger.warn(msg != null ? msg.toString() : "No Message", t);
	}

	public static void logStackTrace(Throwable t) {
		initialize();
		// log4j's catching logs the throwable at ERROR level.
		logger.catching(t);
	}

}
