/*
 * Reads one Eclipse project folder at construction. The project name comes from .project, and the
 * output and source folders come from .classpath; without these files it falls back to the folder
 * name and "bin". It also fills the inherited project and classpath fields, the latter with the
 * output folder path. Parse errors propagate from the constructor.
 */
package com.miretra.lang.java.eclipse.workspace;

import com.miretra.lang.java.workspace.model.ProjectClasspath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A project of an Eclipse workspace: its folder, the folder its classes are built into and its
 * source folders, as its .classpath file gives them. A project is selected for the classpath
 * unless the user deselects it.
 */
public class EclipseProject extends ProjectClasspath {

	private final String
		name;

	private final File
		dir;

	private File
		output;

	private final List<File>
		sourceFolders = new ArrayList<>();

	/**
	 * Reads the project in dir; a project without a .classpath file builds into "bin".
	 */
	public EclipseProject(File dir) throws Exception {
		this.dir = dir;
		String projectName = dir.getName();
		File projectFile = new File(dir, ".project");
		if (projectFile.isFile()) {
			// getElementsByTagName searches the whole document, so the first name element in
			// document order is used.
			NodeList names = parse(projectFile).getDocumentElement().getElementsByTagName("name");
			if (names.getLength() > 0) {
				projectName = names.item(0).getTextContent().trim();
			}
		}
		name = projectName;
		output = new File(dir, "bin");
		File classpathFile = new File(dir, ".classpath");
		if (classpathFile.isFile()) {
			NodeList entries = parse(classpathFile).getDocumentElement().getElementsByTagName("classpathentry");
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				String kind = entry.getAttribute("kind");
				String path = entry.getAttribute("path");
				// Each output entry replaces the previous one, so the last one in the file wins.
				if ("output".equals(kind)) {
					output = new File(dir, path);
				} else if ("src".equals(kind) && !path.startsWith("/")) {
					sourceFolders.add(new File(dir, path));
				}
			}
		}
		project = name;
		classpath = output.getPath();
	}

	/**
	 * Whether the folder holds an Eclipse project.
	 */
	public static boolean isProject(File dir) {
		return new File(dir, ".project").isFile();
	}

	private static Document parse(File file) throws Exception {
		// Uses a new factory and builder for each file; parse throws on malformed XML.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	public String getName() {
		return name;
	}

	public File getDirectory() {
		return dir;
	}

	/**
	 * The folder the project's classes are built into.
	 */
	public File getOutputFolder() {
		return output;
	}

	public List<File> getSourceFolders() {
		return sourceFolders;
	}

	/**
	 * The output folder's path, as its classpath entry shows it.
	 */
	public String toString() {
		return output.getPath();
	}
}
