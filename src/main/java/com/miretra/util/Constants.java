/*
 * Holds process-wide static state: the start mode string, a shared date format, and a per-thread
 * stack of start times for timing nested steps. pushBenchmark and popBenchmark must come in
 * matching pairs on the same thread, because each pop takes the most recent push.
 */
package com.miretra.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Logger;

/**
 * Application-wide settings: the mode the program was started in (default, actions, rules,
 * rules-physical, actions-rules), the common date format and a simple benchmark timer.
 */
public class Constants {

	/** Format of dates written to snapshot files. */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final Logger LOG = Logger.getLogger(Constants.class.getName());

	/**
	 * Never null, because setMode replaces null with default.
	 */
	private static String mode = "default";

	/**
	 * Each thread gets its own deque, so a timing started on one thread is never ended on another.
	 */
	private static final ThreadLocal<Deque<long[]>> BENCHMARKS = ThreadLocal.withInitial(ArrayDeque::new);

	public static String getMode() {
		return mode;
	}

	public static void setMode(String newMode) {
		mode = newMode != null ? newMode : "default";
	}

	/**
	 * Whether the program edits a specification alone, reading no classes and saving no project.
	 * None of the starts is such an editor: the actions and rules modes edit actions and diagrams
	 * over the model of the project opened, so it is read in every mode.
	 */
	public static boolean inSpecEditorMode() {
		return false;
	}

	/** The application configuration resource for a mode. */
	public static String AppFileNameGivenMode(String m) {
		// A null mode gives the same file name as the mode default.
		return "conf/application-" + (m != null ? m : "default") + ".xml";
	}

	/** Starts timing the named step on this thread. */
	public static void pushBenchmark(String name) {
		BENCHMARKS.get().push(new long[] { System.nanoTime() });
	}

	/** Ends the innermost timed step on this thread and logs its duration. */
	public static void popBenchmark(String name) {
		// poll returns null on an empty stack, so a pop without a matching push logs nothing
		// instead of failing.
		long[] start = BENCHMARKS.get().poll();
		// Integer division truncates to whole milliseconds, so 2,499,999 ns is logged as 2 ms.
		if (start != null)
			LOG.fine(name + " took " + (System.nanoTime() - start[0]) / 1000000 + " ms");
	}
}
