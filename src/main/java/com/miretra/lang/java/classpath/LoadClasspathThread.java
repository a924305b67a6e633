/*
 * Runs on a worker as a Task. execute reads the chooser's current filter and gathers files by that
 * kind of search. It then adds each file not already present to a Classpath built from the
 * model's, and returns that Classpath to the panel registered as listener. A plain folder holding
 * no class file is reported in a dialog and skipped.
 */
package com.miretra.lang.java.classpath;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.task.Task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Adds chosen files to the classpath of a panel on a worker thread: archives and class folders as
 * they are; for a jar search the jars under the chosen folders; for a workspace the bin, build and
 * classes folders under it. The panel takes the new classpath when the task finishes.
 */
class LoadClasspathThread extends Task {

	final ClasspathPanel panel;

	final File[] files;

	/** the panel's classpath with the files found added */
	final Classpath classpath;

	LoadClasspathThread(ClasspathPanel panel, File[] files) {
		super("Loading classpath", false, false);
		this.panel = panel;
		this.files = files;
		this.classpath = new Classpath(panel.model.classpath);
		addListener(panel);
	}


	public Object execute() {
		Object filter = panel.chooser.getFileFilter();
		List<File> found = new ArrayList<>();
		for (File file : files) {
			if (!file.exists()) {
				// Files removed since they were chosen are ignored without a message.
				continue;
			}
			if (filter instanceof JarFileFilter) {
				collectJars(file, found, new HashSet<>());
			} else if (filter instanceof WorkspaceFileFilter) {
				collectOutputFolders(file, found, 0);
			} else if (file.isDirectory() && !containsClass(file)) {
				String path = file.getAbsolutePath();
				// execute runs off the event thread, so the dialog is posted to it.
				SwingUtilities.invokeLater(() ->
					JOptionPane.showMessageDialog(panel.list, path, "Classes not found in", JOptionPane.ERROR_MESSAGE));
			} else {
				found.add(file);
			}
		}
		for (File file : found) {
			// Skips files the classpath already holds, including ones added earlier in this loop.
			if (!classpath.contains(file)) {
				classpath.add(classpath.createEntry(file.getPath(), null, null));
			}
		}
		return classpath;
	}

	private static boolean containsClass(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				if (containsClass(children[i])) {
					return true;
				}
			}
			return false;
		}
		return file.getName().endsWith(".class");
	}

	/**
	 * Jars under a folder, each once; folders met again through links are not searched again.
	 */
	private static void collectJars(File dir, List<File> found, Set<File> searched) {
		try {
			// Canonical paths make a folder reached through a link count as the same folder, so a
			// link cycle ends here.
			if (!searched.add(dir.getCanonicalFile())) {
				return;
			}
		} catch (IOException e) {
			HeadwayLogger.info("cannot create canonical form of folder " + dir.getAbsolutePath());
			return;
		}
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (children[i].isDirectory()) {
				collectJars(children[i], found, searched);
			} else if (children[i].getName().toLowerCase().endsWith(".jar")) {
				try {
					// Stored in canonical form so the same jar reached under two paths is added
					// once.
					File jar = children[i].getCanonicalFile();
					if (!found.contains(jar)) {
						found.add(jar);
					}
				} catch (IOException e) {
					HeadwayLogger.info("cannot create canonical form of file " + children[i].getAbsolutePath());
				}
			}
		}
	}

	/**
	 * The bin, build and classes folders under a workspace folder, three levels down at most.
	 */
	private static void collectOutputFolders(File dir, List<File> found, int depth) {
		// Called with depth 0 for the chosen folder and recursing while depth < 3, it checks
		// folders up to four levels below it. A matching folder is taken whole and not searched
		// further.
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			if (children[i].isDirectory()) {
				String name = children[i].getName().toLowerCase();
				if (name.equals("bin") || name.equals("build") || name.equals("classes")) {
					found.add(children[i]);
				} else if (depth < 3) {
					collectOutputFolders(children[i], found, depth + 1);
				}
			}
		}
	}
}
