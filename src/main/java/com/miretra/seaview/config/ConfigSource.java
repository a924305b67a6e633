/*
 * An implementation hands a task the assembly through five accessors of the same return type, plus
 * the configuration file. The interface keeps no state and requires no order of calls.
 */
package com.miretra.seaview.config;

import com.miretra.assemblies.seaview.SeaviewAssembly;

import java.io.File;

/**
 * Where a configured task takes its environment from: the running assembly (language pack,
 * metrics configuration, resources) and the configuration file its arguments were read from.
 */
public interface ConfigSource {

	SeaviewAssembly getApplication();

	SeaviewAssembly getEnvironment();

	SeaviewAssembly getAppConfig();

	SeaviewAssembly getContext();

	SeaviewAssembly getProject();

	/**
	 * The configuration file; "const(THIS_FILE)" in argument values stands for its path.
	 */
	File getFile();
}
