/*
 * Runs as a Task. execute walks the script's snapshots in their listed order and sorts each into a
 * published, skipped or failed list. report then shows the tally in a message box on the GUI
 * thread. Every real publish goes through publish, which saves the snapshot's settings and a
 * headless configuration into a temporary folder, starts a new Java process on them and waits for
 * its exit code. The repository is refreshed after each success, so the next availability check
 * sees the new state.
 */
package com.miretra.seaview.pages.publish;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.Repository;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.publish.SnapshotFile;
import com.miretra.util.properties.Options;
import com.miretra.util.threads.Task;
import com.miretra.widgets.GuiUtils;
import com.miretra.widgets.dialogs.MessageBox;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Publishes the snapshots a script file defines into a repository, one after the other, oldest
 * first as listed. Each snapshot is published by a headless run of its own (a separate Java
 * process, so that each gets the memory allocation asked for and releases it when done). A
 * snapshot whose label or date the repository project already holds is skipped. When only
 * simulating, nothing is published: the user is told what would be.
 */
public class ScriptPublisher extends Task {

	/** The preference naming the Java command the publishing runs start with (default: this Java). */
	public static final String JAVA_COMMAND = "publish-script-java";

	private final S101 application;

	private final Options preferences;

	private final Repository repository;

	private final SnapshotFile script;

	private final int memoryMb;

	private final int stackKb;

	private final Component parent;

	/**
	 * When not null, this key is passed to each run as the rpkey argument.
	 */
	private final String remotePublishKey;

	private final boolean simulate;

	/**
	 * @param memoryMb the most heap (MB) each snapshot's run may take
	 * @param stackKb  the thread stack size (KB) of each run: model building recurses deeply
	 */
	public ScriptPublisher(S101 application, Options preferences, Repository repository, SnapshotFile script,
			int memoryMb, int stackKb, Component parent, String remotePublishKey, boolean simulate) {
		this.application = application;
		this.preferences = preferences;
		this.repository = repository;
		this.script = script;
		this.memoryMb = memoryMb;
		this.stackKb = stackKb;
		this.parent = parent;
		this.remotePublishKey = remotePublishKey;
		this.simulate = simulate;
	}

	@Override
	protected void execute() {
		List<String> published = new ArrayList<String>();
		List<String> skipped = new ArrayList<String>();
		List<String> failed = new ArrayList<String>();
		List all = script.getAllSnapshots();
		for (int i = 0; i < all.size(); i++) {
			SnapshotFile.Snapshot snapshot = (SnapshotFile.Snapshot) all.get(i);
			String name = snapshot.getProject().getName() + " / " + snapshot.getLabel();
			// A snapshot that isAvailableIn rejects is listed as skipped and never gets a run.
			if (!snapshot.isAvailableIn(repository)) {
				skipped.add(name);
				continue;
			}
			// Simulation still passes the availability check above, so the would-publish count
			// leaves out the snapshots that would be skipped.
			if (simulate) {
				published.add(name);
				continue;
			}
			try {
				// Only exit code 0 counts as success. Any other code, or any exception, goes into
				// failed, and the remaining snapshots still run.
				int exit = publish(snapshot);
				if (exit == 0) {
					published.add(name);
					// the next snapshot is checked against the repository as it is now
					repository.refresh();
				} else {
					failed.add(name + " (exit code " + exit + ")");
				}
			} catch (Exception e) {
				HeadwayLogger.error("Publishing " + name + " failed", e);
				failed.add(name + " (" + e.getMessage() + ")");
			}
		}
		report(published, skipped, failed);
	}

	/** Publishes one snapshot in a headless run of its own; returns the run's exit code. */
	private int publish(SnapshotFile.Snapshot snapshot) throws IOException, InterruptedException {
		// createTempFile reserves a unique name. Deleting that file and making a folder under the
		// same name gives this run a private working folder.
		File dir = File.createTempFile("publish-script", "");
		dir.delete();
		dir.mkdirs();
		try {
			LocalProject settings = snapshot.getSettings();
			File projectFile = new File(dir, "project.hsp");
			settings.setFile(projectFile);
			// The settings are pointed at a file inside the temporary folder and saved there, so
			// that the configuration below can name that file.
			settings.save();

			File config = new File(dir, "publish.xml");
			writeConfig(config, snapshot, projectFile);

			List<String> command = new ArrayList<String>();
			command.add(javaCommand());
			command.add("-Xmx" + memoryMb + "m");
			command.add("-Xss" + stackKb + "k");
			command.add("-cp");
			// The child process runs on this process's own class path, so it sees the same
			// classes.
			command.add(System.getProperty("java.class.path"));
			command.add("com.miretra.assemblies.seaview.headless.S101Headless");
			command.add(config.getAbsolutePath());

			// Merging stderr into stdout lets one reader drain both streams. Reading to the end
			// before waitFor keeps the child from blocking on a full output pipe.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = out.readLine()) != null;)
					HeadwayLogger.info("[publish " + snapshot.getLabel() + "] " + line);
			}
			return process.waitFor();
		} finally {
			// Deletes the files directly inside the folder and then the folder itself. listFiles
			// returns null if the folder cannot be listed, hence the null check.
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			dir.delete();
		}
	}

	/** The headless configuration of the run: one publish operation. */
	private void writeConfig(File config, SnapshotFile.Snapshot snapshot, File projectFile) throws IOException {
		// The document written is headless, then operations, then one operation of type publish,
		// holding one argument element per name and value.
		Element operation = new Element("operation").setAttribute("type", "publish");
		addArgument(operation, "repository", repositoryLocation());
		addArgument(operation, "project", snapshot.getProject().getName());
		addArgument(operation, "local-project", projectFile.getAbsolutePath());
		addArgument(operation, "label", snapshot.getLabel());
		// The date is formatted with the platform's default locale and default date style, so the
		// text depends on where this runs.
		addArgument(operation, "date", DateFormat.getDateInstance().format(snapshot.getDate()));
		if (remotePublishKey != null)
			addArgument(operation, "rpkey", remotePublishKey);
		Element root = new Element("headless");
		root.addContent(new Element("operations").addContent(operation));
		try (OutputStream out = new FileOutputStream(config)) {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
		}
	}

	private static void addArgument(Element operation, String name, String value) {
		operation.addContent(new Element("argument").setAttribute("name", name).setAttribute("value", value));
	}

	/** A web repository by its URL, a local one by its folder. */
	private String repositoryLocation() {
		// A file URL is turned into a filesystem path. If the URI conversion fails, the raw URL
		// path is used instead, and it may still hold escapes such as %20.
		if ("file".equals(repository.getURL().getProtocol())) {
			try {
				return new File(repository.getURL().toURI()).getAbsolutePath();
			} catch (Exception e) {
				return repository.getURL().getPath();
			}
		}
		return repository.getURL().toString();
	}

	private String javaCommand() {
		// A missing or blank preference, or having no preferences at all, falls back to the java
		// launcher under java.home, which is the JVM running now.
		String java = preferences == null ? null : preferences.getString(JAVA_COMMAND);
		if (java != null && java.trim().length() > 0)
			return java.trim();
		return new File(new File(System.getProperty("java.home"), "bin"), "java").getAbsolutePath();
	}

	private void report(List<String> published, List<String> skipped, List<String> failed) {
		// The message is built as HTML for the box. The log gets the same text with every tag
		// replaced by a space.
		final StringBuilder sb = new StringBuilder("<html>");
		// The published count is always shown, even when it is zero; the skipped and failed
		// sections appear only when they are non-empty.
		sb.append(simulate ? "Would publish " : "Published ").append(published.size()).append(" snapshot(s)");
		list(sb, published);
		if (!skipped.isEmpty()) {
			sb.append("<br>Skipped ").append(skipped.size()).append(" snapshot(s) already in the repository");
			list(sb, skipped);
		}
		if (!failed.isEmpty()) {
			sb.append("<br>Failed to publish ").append(failed.size()).append(" snapshot(s)");
			list(sb, failed);
		}
		HeadwayLogger.info(sb.toString().replaceAll("<[^>]+>", " "));
		// This flag is computed before invokeLater because the Runnable runs later on the event
		// thread. Any single failure turns the box into an error box.
		final boolean ok = failed.isEmpty();
		GuiUtils.invokeLater(new Runnable() {
			@Override
			public void run() {
				MessageBox box = new MessageBox(application.getName() + " publish script", parent);
				if (ok)
					box.showInfo(sb.toString());
				else
					box.showError(sb.toString());
			}
		});
	}

	private static void list(StringBuilder sb, List<String> names) {
		// Each name goes on its own line after a colon, indented by two non-breaking spaces.
		sb.append(":<br>");
		for (String name : names)
			sb.append("&nbsp;&nbsp;").append(name).append("<br>");
	}
}
