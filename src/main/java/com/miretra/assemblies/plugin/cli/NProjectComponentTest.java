/*
 * Console driver for VSBuilder with fixed inputs. It prints the repository's snapshot lists, then
 * configures one builder, builds a single assembly and prints its diagrams, violations, actions
 * and XS violations. The two phases have separate catches, so a failed listing still lets the
 * build run.
 */
package com.miretra.assemblies.plugin.cli;

public class NProjectComponentTest {
	public static void main(String args[]) {
		System.out.println("Starting NProjectComponentTest");

		String server = "c:\\structure101-repository_dn";

		System.out.println("Show repo info:");
		try {
			System.out.println("  " + VSBuilder.getSnapshotlists(server));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The snapshot is passed as the literal text "(most recent)".
		String project = "spe1", snapshot = "(most recent)", severity = "Error";

		String dotNetDllPath = "C:/Users/devuser/workspace/s101/parser-dotnet"; 
		try {

			IVSBuilder vsBuilderA = new VSBuilder();

			System.setProperty("com.brivimex.parser_factory_class_name",
					"com.miretra.assemblies.seaview.cli.NBBJNIFactory");

			vsBuilderA.setUserSettings(server, project, snapshot, severity);
			vsBuilderA.setDllDirectory(dotNetDllPath);
			vsBuilderA
					.build("c:/users/devuser/desktop/Spe.Client.Editor.dll");

			System.out.println();
			System.out.println("Architecture diagrams:");
			System.out.println(vsBuilderA.getDiagrams());

			System.out.println();
			System.out.println("violations list:");
			System.out.println(vsBuilderA.getViolations());

			System.out.println();
			System.out.println();
			System.out.println("actions list:");
			System.out.println(vsBuilderA.getActions());

			System.out.println();
			System.out.println("XS Violations list:");
			System.out.println(vsBuilderA.getXSViolations());

			System.out.println();
			System.out.println("Finished.");
		} catch (Exception ex) {
			// A failure anywhere in setup, build or output skips the remaining prints, including
			// "Finished.".
			ex.printStackTrace();
		}
	}
}
