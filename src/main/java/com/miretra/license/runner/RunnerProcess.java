/*
 * Runs the runner command synchronously inside its constructor, wrapped in an indeterminate
 * progress task. runProcess starts the command in the flavor's home directory and copies its
 * standard output and error, line by line, into one log stream through two pump threads. It then
 * waits for the process and for both pumps, and closes the log unless it fell back to System.err.
 * A pump that sees the monitor cancelled destroys the process while it is still running.
 */
package com.miretra.license.runner;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.IOUtil;
import com.miretra.util.io.StreamGobbler;
import com.miretra.util.progress.IndeterminateTask;
import com.miretra.util.progress.ProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class RunnerProcess {
	final FlavorRunner runner;
	final ProgressMonitor progressMonitor;
	final File logFile;
	private Process process;

	public RunnerProcess(FlavorRunner runner, ProgressMonitor progressMonitor, File logFile) throws IOException, InterruptedException {
		super();
		this.runner = runner;
		this.progressMonitor = progressMonitor;
		this.logFile = logFile;
		IndeterminateTask action = new IndeterminateTask(progressMonitor, "Generating data");
		progressMonitor.beginTask(action);
		runProcess();
		progressMonitor.endTask(action);
	}

	private void runProcess() throws IOException, InterruptedException {
		// start pumping off lines

		PrintStream ps = null;

		try {
			// If the log file cannot be opened, output goes to System.err so the runner can still
			// run.
			ps = new PrintStream(new FileOutputStream(this.logFile));
		}
		catch (Exception e) {
			HeadwayLogger.info("Unable to create log file for runner. Will use standard.err instead");
			ps = System.err;
		}

		// A null environment makes the child inherit this process's environment; the working
		// directory is the flavor's home.
		process = Runtime.getRuntime().exec(runner.runnerCommand, null, runner.flavor.getHome());

		StreamGobbler[] streams = new StreamGobbler[] { new StreamPump(process.getInputStream(), ps), new StreamPump(process.getErrorStream(), ps) };

		for (int i = 0; i < streams.length; i++) {
			// Both pumps write to the same stream, so the prefixes are what tell the two streams
			// apart in the log.
			String prefix = i == 0 ? "[Out] " : "[Err] ";
			streams[i].setPrefix(prefix);
			streams[i].start();
		}

		// wait for the process to finish
		process.waitFor();
		// Cleared so pumps still draining output no longer try to destroy a process that has
		// already ended.
		process = null;
		// wait for the pumps to copy the remaining output before the log is closed
		for (int i = 0; i < streams.length; i++) {
			streams[i].join();
		}
		// System.err is shared with the rest of the program and is left open.
		if (ps != System.err) {
			IOUtil.close(ps);
		}
	}

	private class StreamPump extends StreamGobbler {

		final PrintStream output;

		StreamPump(InputStream stream, PrintStream ps) {
			super(stream);
			output = ps;
		}

		@Override
		protected void printLine(String prefix, String line) {
			// A cancel is noticed only when a line arrives, so a process that prints nothing is
			// not destroyed until it ends. The line is still logged after the destroy.
			if (progressMonitor.isCanceled()) {
				if (process != null) {
					process.destroy();
				}
			}
			output.print(prefix);
			output.println(line);
		}
	}

}
