/*
 * Collects bytes into a line buffer and sends each complete line as one log event at the level it
 * was made with. Line ends are detected byte by byte, and a trailing partial line is only logged
 * on close. Write and close are synchronized because they share the buffer.
 */
package com.miretra.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * An output stream that writes each line it receives to a log4j logger at a fixed level, so
 * System.out and System.err can be redirected into the log.
 */
public class LoggingOutputStream extends OutputStream {

	private final Logger logger;
	private final Level level;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	public LoggingOutputStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	@Override
	public synchronized void write(int b) {
		// A newline ends the event; the newline itself is not logged.
		if (b == '\n') {
			flushLine();
		}
		else if (b != '\r') {
			line.write(b);
		}
	}

	/**
	 * A pending partial line is logged on close only: PrintStream flushes after every print, and
	 * logging there would split a line into pieces.
	 */
	@Override
	public synchronized void close() {
		if (line.size() > 0)
			flushLine();
	}

	private void flushLine() {
		// The bytes are decoded only when the line is complete, so a multi-byte character split
		// across write calls is still decoded whole.
		logger.log(level, line.toString(Charset.defaultCharset()));
		// The buffer is reused for the next line.
		line.reset();
	}
}
