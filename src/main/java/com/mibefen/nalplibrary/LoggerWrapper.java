/*
 * Static shortcuts forwarding messages and throwables to one shared Log4j logger named "Logger".
 */
package com.mibefen.nalplibrary;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggerWrapper {
	public static final Logger logger = LogManager.getLogger("Logger");

	public static void info(String msg) { logger.info(msg); }
	public static void debug(String msg) { logger.debug(msg); }
	/**
	 * Log4j's catching logs the throwable at ERROR level.
	 */
	public static void catching(Throwable t) { logger.catching(t); }
	public static void warn (Object message, Throwable t) { logger.warn(message, t); }
	public static void warn(String message) { logger.warn(message); }
}
