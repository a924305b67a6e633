/*
 * Headless assembly used only for its side effect. runMachineId parses the arguments and
 * constructs the processor; the constructor does the work, and the instance is then discarded.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.assemblies.seaview.SeaviewAssembly;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.cli.CommandLine;
import com.miretra.util.license.MachineId;
import com.miretra.widgets.version.Version;

/**
 * Logs the machine id of the JVM we're running in.
 */
public class MachineIdProcessor extends SeaviewAssembly {

	private MachineIdProcessor(CommandLine appArgs) {
		super(appArgs);
		// Logged after super(appArgs), so the base assembly has already been set up from the
		// command line.
		HeadwayLogger.info("Machine id is " + MachineId.current().toString());
	}

	@Override
	protected boolean isHeadless() {
		return true;
	}

	@Override
	protected Version getVersion() {
		return new Version(1, 5, 0);
	}

	@Override
	protected String getBuildFeature() {
		return null;
	}

	@Override
	protected String getDescription() {
		return "Headless MachineId processor";
	}

	/**
	 * Logs the machine id for the given command line.
	 */
	public static void runMachineId(String[] args) throws Exception {
		CommandLine appArgs = new CommandLine(args);
		new MachineIdProcessor(appArgs);
	}
}
