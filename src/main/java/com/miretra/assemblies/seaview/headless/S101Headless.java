package com.miretra.assemblies.seaview.headless;

import com.miretra.assemblies.seaview.SeaviewAssembly;
import com.miretra.logging.HeadwayLogger;
import com.miretra.brands.Branding;
import com.miretra.util.cli.CommandLine;
import com.miretra.util.license.MachineId;
import com.miretra.widgets.version.Version;

import java.io.File;
import java.io.PrintStream;
import java.text.NumberFormat;

/**
 *  This class provides the headless (command line) operation of s101.
 *  
 *  A number of operations are executed in order. Users define the
 *  operations in an XML configuration file.
 */
public class S101Headless extends SeaviewAssembly {

	private final OperationList operations;

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;

	/**
	 * The file must exist before the OperationList is built from its absolute path. Otherwise this
	 * throws IllegalArgumentException, which main reports with exit code 2.
	 */
	protected S101Headless(File xml, CommandLine args) throws Exception {
		super(args);
		if (xml.exists()) {
			operations = new OperationList(xml.getAbsolutePath());
		} else {
			throw new IllegalArgumentException(xml.getAbsolutePath() + " file not found.");
		}
	}

	@Override
	protected boolean isHeadless() {
		return true;
	}

	@Override
	protected String getDescription() {
		return "Headless operation pipe processor";
	}

	@Override
	protected final String getBuildFeature() {
		return Branding.getBrand().getBrandedFeature("build");
	}

	@Override
	protected final Version getVersion() {
		return new Version(1, 5, 0);
	}

	/**
	 * Execute all of the operations defined in the pipe.
	 */
	public final void executeAllOperations() throws Exception {
		PrintStream out = System.out;
		HeadlessContext ctx = new HeadlessContext(this);
		// Operations run in file order and share one HeadlessContext. Any exception stops the
		// remaining operations and propagates to the caller.
		for (int i = 0; i < this.operations.getOperations().size(); ++i) {
			Operation op = (Operation) this.operations.getOperations().get(i);
			out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			out.println("--> Running " + op.getName());
			op.execute(ctx);
			// References are released and the heap is collected before measuring, so the figure
			// reflects what the finished operation still holds.
			op.resetReferences();
			Runtime.getRuntime().gc();
			// This is reserved heap (totalMemory), not used heap, floored to MB plus one. For
			// example, 1536 KB gives 1 + 1 = 2, and exactly 2048 KB gives 3.
			long mem = (Runtime.getRuntime().totalMemory() / (1024 * 1024)) + 1;
			String modString = NumberFormat.getInstance().format(mem);
			out.println("Current memory usage is " + modString + " MB");
		}
		out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		out.println("Done!");
	}

	/**
	 * Entry point. Expects a single argument: the path to an existing XML file
	 * containing an {@link OperationList} definition.
	 */
	public static void main(String[] args) throws Exception {

		// Logged before argument parsing, so the id appears even when the usage message ends the
		// run.
		HeadwayLogger.info("Machine id is " + MachineId.current().toString());

		// Exit codes are 0 on success, 1 when argument handling fails, and 2 when building or
		// running the operations fails.
		try {

			CommandLine appArgs = parseArguments(args);

			CommandLine.Argument mainArg = appArgs.getArgument(0);
			try {
				runHeadless(mainArg, appArgs);
				System.exit(0);
			} catch (Exception ex) {
				HeadwayLogger.severe(" S101Headless aborted because: " + ex.getMessage());
				HeadwayLogger.logStackTrace(ex);
				System.exit(2);
			}

		} catch (Exception ex) {
			HeadwayLogger.severe(" S101Headless aborted due to " + ex.getMessage());
			HeadwayLogger.logStackTrace(ex);
			System.exit(1);
		}
	}

	/**
	 * Run the headless instance.
	 * 
	 * @param mainArg main command line argument
	 * @param appArgs full set of command line arguments
	 */
	private static void runHeadless(final CommandLine.Argument mainArg, CommandLine appArgs) throws Exception {
		S101Headless s101Headless = new S101Headless(new File(mainArg.value), appArgs);
		s101Headless.executeAllOperations();
	}

	/**
	 * Parse the command line arguments; prints the usage and exits if they are not valid.
	 */
	private static CommandLine parseArguments(String[] args) throws Exception {
		CommandLine appArgs = new CommandLine(args);
		// Exactly one argument is accepted. It must be positional (no name) and non-empty.
		if (appArgs.getArgumentCount() != 1) {
			printUsageAndExit();
		}
		CommandLine.Argument mainArg = appArgs.getArgument(0);
		if (mainArg.name != null || mainArg.value == null || mainArg.value.length() == 0) {
			printUsageAndExit();
		}
		return appArgs;
	}

	/**
	 * Runs the operations of the XML file given as the only argument.
	 */
	public static void headlessRunner(String[] args) throws Exception {
		// Unlike main, this never calls System.exit on success or failure and lets exceptions
		// reach the caller. Invalid arguments still end the JVM through printUsageAndExit.
		CommandLine appArgs = parseArguments(args);
		CommandLine.Argument mainArg = appArgs.getArgument(0);
		runHeadless(mainArg, appArgs);
	}

	/**
	 * Print the command line usage
	 */
	private static void printUsageAndExit() {
		HeadwayLogger.warning("");
		HeadwayLogger.info("Usage: java [vmargs] " + S101Headless.class.getName() + " <xml-configuration-file>");
		HeadwayLogger.warning("");
		// Exit code 1 matches the argument-failure code used by main.
		System.exit(1);
	}

}
