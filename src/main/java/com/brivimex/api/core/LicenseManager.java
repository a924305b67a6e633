/*
 * Single owner of command-server builds, sitting in front of the server's ViewModelManager. build
 * starts a build and records the project file of a successful build. collect and collectIssues
 * pass requests on to the manager. findBuild looks a build up by id. Builds that were refused
 * before they started, and refused collects, are never stored by the manager, so the last result
 * is kept in lastBuild. Every lookup falls back to it when the manager has no build under the id.
 */
package com.brivimex.api.core;

import com.brivimex.api.build.ViewModelManager;
import com.brivimex.api.commands.GetBuildIssuesCommand;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.responders.ICommandResponse;
import com.miretra.seaview.application.S101;
import com.miretra.util.commandLine.CommandLineException;

import java.io.File;

/**
 * The builds of the command server: runs a build of a project file (after the licence check of
 * the server's workspace), collects it, finds it by id and works out its issues. One instance
 * per server, over the server's view model manager.
 */
public final class LicenseManager {

	/**
	 * Created lazily by getInstance and then shared for the life of the process.
	 */
	private static LicenseManager instance;

	/**
	 * The server's view model manager: it runs the builds and keeps the builds it accepted.
	 */
	private final ViewModelManager builds;
	/**
	 * Set only after a build that reports no error and has a non-null project file; it keeps the
	 * last such project.
	 */
	private CurrentProject currentProject;
	/** The last build asked for or collected: a refused one (or a refusal) is kept nowhere else. */
	private BuildResult lastBuild;

	private LicenseManager(ViewModelManager builds) {
		this.builds = builds;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. An exception from
	 * creating the manager leaves instance null, so the next call tries again.
	 */
	public static synchronized LicenseManager getInstance() throws CommandLineException {
		if (instance == null)
			instance = new LicenseManager(ViewModelManager.getInstance());
		return instance;
	}

	/**
	 * The application whose licence the server runs under.
	 */
	public S101 getLicenseConfig() {
		return builds.getWorkspace();
	}

	/**
	 * The project last built, or null.
	 */
	public CurrentProject getCurrentProject() {
		return currentProject;
	}

	public BuildResult build(String hspFile, String kind, boolean wait, boolean clean, boolean incremental,
			ICommandResponse responder) {
		// The result is remembered even when it is an error, so that a later findBuild with its
		// bid still finds it.
		BuildResult result = builds.build(hspFile, kind, wait, clean, incremental, responder);
		lastBuild = result;
		// The path is made absolute against the process working directory. For example, "proj.hsp"
		// becomes that directory plus "/proj.hsp".
		if (result.getError() == null && hspFile != null)
			currentProject = new CurrentProject(new File(hspFile).getAbsolutePath());
		return result;
	}

	/**
	 * Collects the build; a build refused before it started is collected as that refusal.
	 */
	public BuildResult collect(int bid, String spotlight) {
		// Example: bid 7 was refused, so the manager has no build 7 but lastBuild has bid 7. The
		// refusal is returned as it is, and lastBuild is left unchanged.
		if (builds.getBuildResult(bid) == null && findBuild(bid) != null)
			return findBuild(bid);
		BuildResult result = builds.collectBuild(bid, spotlight);
		lastBuild = result;
		return result;
	}

	/**
	 * The build with its issues worked out when asked for, else as it stands.
	 */
	public BuildResult collectIssues(int bid, boolean calculate, GetBuildIssuesCommand command) {
		// Reads as !calculate || (no manager build && a remembered one). Either way the stored
		// result comes back without any issues being worked out; it is null when no build has the
		// id.
		if (!calculate || builds.getBuildResult(bid) == null && findBuild(bid) != null)
			return findBuild(bid);
		return builds.calculateBuildIssues(bid, false, command);
	}

	/**
	 * The build with the given id; a build refused before it started (no licence, no project
	 * file) or a collect refused (unknown id) is not among the server's builds, so it is the last
	 * one asked for.
	 */
	public BuildResult findBuild(int bid) {
		BuildResult result = builds.getBuildResult(bid);
		// The fallback matches only when the remembered build has exactly this bid; any other bid
		// gives the manager's answer, which may be null.
		if (result == null && lastBuild != null && lastBuild.getBid() == bid)
			return lastBuild;
		return result;
	}

	/**
	 * The project file of the last build.
	 */
	public static final class CurrentProject {

		private final String hspFile;

		CurrentProject(String hspFile) {
			this.hspFile = hspFile;
		}

		public String getHspFile() {
			return hspFile;
		}
	}
}
