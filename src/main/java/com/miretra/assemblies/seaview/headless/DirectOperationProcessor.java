/*
 * Runs one named operation directly from the command line. runDirect builds this assembly from the
 * arguments and creates the operation named by the "op" value through OperationFactory. It copies
 * each command-line option into the operation's parameters, keyed by option name, then executes it
 * with a HeadlessContext wrapped around this assembly.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.assemblies.seaview.SeaviewAssembly;
import com.miretra.util.cli.CommandLine;
import com.miretra.widgets.version.Version;

public class DirectOperationProcessor extends SeaviewAssembly {

	protected DirectOperationProcessor(CommandLine appArgs) {
		super(appArgs);
	}

	public static void runDirect(String[] args) throws Exception {
		CommandLine appArgs = new CommandLine(args);
		DirectOperationProcessor directOperationProcessor = new DirectOperationProcessor(appArgs);

		String opName = appArgs.getValue("op", true);
		Operation op = OperationFactory.create(opName);
		for (int i = 0; i < appArgs.getOptionCount(); ++i) {
			OperationParameter parameter = new OperationParameter(appArgs.getOption(i).name,
					appArgs.getOption(i).value);
			op.getParameters().put(appArgs.getOption(i).name, parameter);
		}
		// Runs once with no resetReferences call afterwards, unlike the pipe runner.
		op.execute(new HeadlessContext(directOperationProcessor));
	}

	@Override
	protected boolean isHeadless() {
		return true;
	}

	@Override
	protected String getDescription() {
		return "Headless direct operation processor";
	}

	@Override
	protected final String getBuildFeature() {
		return null;
	}

	@Override
	protected final Version getVersion() {
		return new Version(1, 5, 0);
	}
}
