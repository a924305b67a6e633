/*
 * Holds one assembly and the configuration file it reported at construction. Every lookup,
 * including the ConfigSource ones, answers with that same assembly, so the getters are
 * interchangeable.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.assemblies.seaview.SeaviewAssembly;
import com.miretra.seaview.config.ConfigSource;

import java.io.File;

/**
 * What the operations of one headless run share: the assembly that started them (licence,
 * language pack, configuration) and the configuration file they were read from.
 */
public class HeadlessContext implements ConfigSource {

	private final SeaviewAssembly assembly;
	private final File configFile;

	public HeadlessContext(SeaviewAssembly assembly) {
		this.assembly = assembly;
		// The file is read once here; if the assembly later reports another config file, this
		// context keeps the first.
		this.configFile = assembly.getConfigFile();
	}

	public SeaviewAssembly getHost() {
		return assembly;
	}

	public SeaviewAssembly getAssembly() {
		return assembly;
	}

	public SeaviewAssembly getAppContext() {
		return assembly;
	}

	/**
	 * The handle the project factories receive: the assembly with its language pack.
	 */
	public SeaviewAssembly getHandle() {
		return assembly;
	}

	@Override
	public SeaviewAssembly getApplication() {
		return assembly;
	}

	@Override
	public SeaviewAssembly getEnvironment() {
		return assembly;
	}

	@Override
	public SeaviewAssembly getAppConfig() {
		return assembly;
	}

	@Override
	public SeaviewAssembly getContext() {
		return assembly;
	}

	@Override
	public SeaviewAssembly getProject() {
		return assembly;
	}

	/**
	 * The configuration file; "const(THIS_FILE)" in argument values stands for its path.
	 */
	public File getConfigFile() {
		return configFile;
	}

	/**
	 * Same file as getConfigFile, for ConfigSource users.
	 */
	@Override
	public File getFile() {
		return configFile;
	}
}
