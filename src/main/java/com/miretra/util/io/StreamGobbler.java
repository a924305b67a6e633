/*
 * Runs as a daemon thread so an unfinished read never keeps the JVM alive; subclasses change what
 * happens to each line by overriding handleLine or printLine, and both run on this thread.
 */
package com.miretra.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * A thread that reads a stream (e.g. a child process's output) line by line to its end, so the
 * process cannot stall on a full pipe. Each line goes with the prefix to {@link #handleLine}, which
 * by default passes it to {@link #printLine}, which prints it to the given print stream.
 */
public class StreamGobbler extends Thread {

	private final InputStream in;
	private final PrintStream out;
	/**
	 * run reads this field for each line, so setPrefix affects the lines read after the call.
	 */
	private String prefix = "";

	public StreamGobbler(InputStream in) {
		// With no print stream, lines still reach handleLine, but printLine drops them.
		this(in, null);
	}

	public StreamGobbler(InputStream in, PrintStream out) {
		this.in = in;
		this.out = out;
		setDaemon(true);
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix != null ? prefix : "";
	}

	@Override
	public void run() {
		// Decodes with the platform's default charset; closing the reader when the loop ends also
		// closes the stream.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
			for (String line = r.readLine(); line != null; line = r.readLine())
				handleLine(prefix, line);
		} catch (IOException e) {
			// the stream closed with the process
		}
	}

	protected void handleLine(String prefix, String line) {
		printLine(prefix, line);
	}

	protected void printLine(String prefix, String line) {
		if (out != null)
			out.println(prefix + line);
	}
}
