/*
 * Keeps a repository on disk as a directory holding a repository.xml descriptor, with one
 * subdirectory per depot and, beneath each, one per snapshot. create checks or makes the
 * directory, writes a first descriptor and then builds the instance, whose constructor calls
 * refresh. createDepot and addSnapshot get their directories from createUniqueDirectory.
 * createDepot changes only the in-memory document and marks it changed, so save must follow to
 * write it back. Checked I/O failures leave every method unchecked through sneakyThrow.
 */
package com.miretra.seaview;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.StreamUtil;
import com.miretra.util.io.DirectoryTask;
import com.miretra.util.properties.PropertyFormatException;
import com.miretra.util.xml.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.jdom2.Comment;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * A file-system based {@link Repository}.
 * 
 */

public class FileRepository extends Repository {

	/**
	 * A null argument gives false, as does a directory without repository.xml.
	 */
	public static boolean isRepository(File dir) {
		return dir != null && dir.exists() && dir.isDirectory()
				&& new File(dir, "repository.xml").exists();
	}

	public static FileRepository create(ModelContext editor, File dir, Element languagePacksElement) {

		if (dir == null)
			throw new IllegalArgumentException("Directory cannot be null!");

		// An existing directory without repository.xml is reused, whatever else it holds; a plain
		// file or an existing repository is refused. A missing directory is created with all its
		// parents.
		if (dir.exists()) {
			if (dir.isFile())
				throw new IllegalArgumentException("The directory '" + dir + "' already exists!");
			if (new File(dir, "repository.xml").exists())
				throw new IllegalArgumentException("The directory '" + dir + "' already is a repository!");
		} else
			if (!dir.mkdirs())
				throw new IllegalArgumentException("Failed to create directory '" + dir
						+ "' (might be a permissions problem?)");

		Element root = new Element(Branding.getBrand().getDefaultRepository());

		XmlUtil.setAttribute(root, "language", editor.getProjectName());

		// If the version cannot be read, the descriptor is written without a version attribute
		// rather than failing.
		try {
			XmlUtil.setAttribute(root, "version", editor.getTaskMonitor().getVersion());
		} catch (Exception e) {
			// ignore
		}

		Document doc = new Document(root);
		// The language packs go under the root ahead of the date-format comment, so they come
		// first in the written file.
		root.getChildren().add(languagePacksElement);

		root.addContent(new Comment("Note: All date strings are stored in short US format e.g. 2/1/06 for 1st Feb 2006"));

		// The descriptor must be on disk before the constructor runs, because the constructor
		// calls refresh on this directory.
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, "repository.xml"));
			XmlUtil.OUTPUTTER.output(doc, fos);
			fos.close();
		} catch (IOException ie) {
			throw sneakyThrow(ie);
		}

		return new FileRepository(editor, dir);
	}

	/**
	 * The directory that the repository is held in.
	 */
	private final File directory;

	/**
	 * The file that we serialise repository data to (inside the {@link #directory}).
	 */
	private final File repositoryFile;

	/**
	 * Both fields are assigned before refresh() so that it runs with the directory and descriptor
	 * file already set.
	 */
	public FileRepository(ModelContext parent, File directory) {

		super(parent);

		this.directory = directory;
		this.repositoryFile = new File(directory, "repository.xml");

		refresh();
	}

	public final File getDirectory() {
		return directory;
	}

	@Override
	public final URL getURL() {
		try {
			return directory.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the in-memory document over repository.xml. The changed flag is cleared only after
	 * the output has succeeded, and the stream is closed on every path.
	 */
	public void save() {

		FileOutputStream fos = null;
		try {

			// Both checks use canWrite, which is false for a missing file, so save fails if
			// repository.xml has been deleted.
			if (repositoryFile.getParentFile() != null && !repositoryFile.getParentFile().canWrite())
				throw new IllegalAccessException(repositoryFile.getParentFile() + " is read-only.\nPlease ensure it, and its "
						+ "repository.xml" + " file, are writable.");

			if (!repositoryFile.canWrite())
				throw new IllegalAccessException(repositoryFile
						+ " is read-only.\nPlease ensure it, and its parent directory, are writable.");

			fos = new FileOutputStream(repositoryFile);
			XmlUtil.OUTPUTTER.output(document, fos);
			setChanged(false);

		} catch (IOException | IllegalAccessException ex) {
			throw sneakyThrow(ex);
		} finally {
			StreamUtil.close(fos);
		}

	}

	/**
	 * The depot path is resolved against the repository directory. A missing or non-directory
	 * target throws FileNotFoundException unchecked.
	 */
	public File getDepotDirectory(Depot project) {

		File pdir = new File(directory, project.getPath());
		if (!pdir.exists() || !pdir.isDirectory())
			throw sneakyThrow(new FileNotFoundException(pdir.getAbsolutePath()
					+ " is not a valid directory"));

		return pdir;

	}

	public File getSnapshotDirectory(Snapshot snapshot) {

		// A snapshot's relative path is its depot's path, then "/", then its location.
		File pdir = new File(directory, snapshot.getRelativePath());
		if (!pdir.exists() || !pdir.isDirectory())
			throw sneakyThrow(new FileNotFoundException(pdir.getAbsolutePath()
					+ " is not a valid directory"));

		return pdir;

	}

	@Override
	protected InputStream openRepositoryStream(String relativeLocation, boolean nullIfMissing) {
		try {
			File file = new File(directory, relativeLocation);
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// A caller that tolerates absence gets null; otherwise the exception reaches the
				// outer catch and is rethrown unchecked.
				if (nullIfMissing)
					return null; // else propagate
				throw e;
			}
		} catch (FileNotFoundException ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Opens a stream that writes to a file beneath the {@link #directory}.
	 */
	@Override
	protected OutputStream createRepositoryStream(String relativeLocation) {
		try {
			return new FileOutputStream(new File(directory, relativeLocation));
		} catch (FileNotFoundException ioe) {
			throw sneakyThrow(ioe);
		}
	}

	/**
	 * Create new project in a new directory named after it.
	 * 
	 * @param name
	 *            The name of the project.
	 */
	public final Depot createDepot(String name) {
		// The directory comes from createUniqueDirectory, so a name whose directory already exists
		// gets a numbered one instead.
		return createDepot(name, createUniqueDirectory(directory, name));
	}

	public final Depot createDepot(String name, File dir) {

		if (findDepotByName(name) != null) {
			throw new IllegalArgumentException("A project called '" + name + "' already exists!");
		}
		Element be = new Element("project");
		XmlUtil.setAttribute(be, "name", name);
		// Only the last element of dir's path is recorded, resolved later against the repository
		// directory.
		XmlUtil.setAttribute(be, "dir", dir.getName());
		XmlUtil.setAttribute(be, "baselineSnapshot", "default");
		try {
			Depot depot = new Depot(this, be);
			depots.add(depot);
			// The element joins both the depot list and the document. setChanged(true) marks
			// unsaved work, which only save() writes out.
			document.getRootElement().getChildren().add(be);
			setChanged(true);
			HeadwayLogger.info("New depot created: " + name);
			return depot;
		} catch (PropertyFormatException pfe) {
			throw new RuntimeException(pfe);
		}

	}

	public Snapshot addSnapshot(Depot depot, String label, Date date) {

		if (depot == null)
			throw new IllegalArgumentException("Project cannot be null");

		if (depot.getRepository() != this)
			throw new IllegalArgumentException("Project belongs to a different repository!");

		if (label == null)
			throw new IllegalArgumentException("Label cannot be null");
		if (date == null)
			throw new IllegalArgumentException("Timestamp cannot be null");

		if (depot.findSnapshotByLabel(label) != null)
			throw new IllegalArgumentException("Project has already has a snapshot with label '" + label + "'");

		if (depot.findSnapshotByDate(date) != null)
			throw new IllegalArgumentException("Project has already has a snapshot with date '" + date + "'");

		File pdir = new File(directory, depot.getPath());
		if (!pdir.exists())
			throw new IllegalStateException("Project directory does not exist!");

		// The snapshot directory is made inside the depot directory, named from the label.
		return depot.addSnapshot(label, date, createUniqueDirectory(pdir, label));

	}

	public Snapshot updateSnapshot(Snapshot snapshot, boolean includeLatestHistory) {

		if (snapshot.getDepot() == null)
			throw new IllegalArgumentException("Project cannot be null");

		if (snapshot.getDepot().getRepository() != this)
			throw new IllegalArgumentException("Project belongs to a different repository!");

		if (snapshot.getLabel() == null)
			throw new IllegalArgumentException("Label cannot be null");
		if (snapshot.getDate() == null)
			throw new IllegalArgumentException("Timestamp cannot be null");

		// The replacement snapshot is dated now. It fails if the depot already holds a snapshot
		// with that exact time.
		Date date = new Date();

		if (snapshot.getDepot().findSnapshotByDate(date) != null)
			throw new IllegalArgumentException("Project has already has a snapshot with date '" + date + "'");

		File pdir = new File(directory, snapshot.getDepot().getPath());
		if (!pdir.exists())
			throw new IllegalStateException("Project directory does not exist!");

		// The old snapshot is removed before the new one is added, so its label is free to be
		// reused.
		if (!snapshot.getDepot().remove(snapshot))
			throw new IllegalStateException("Could not remove the old snapshot");

		if (includeLatestHistory)
			new DirectoryTask(new File(pdir, snapshot.getCacheKey()));

		// The label's old directory usually still exists, so the new one gets a suffix. For
		// example, "v1" becomes "v1_2".
		File dir = createUniqueDirectory(pdir, snapshot.getLabel());

		return snapshot.getDepot().addSnapshot(snapshot.getLabel(), date, dir);

	}

	/**
	 * Tries name, then name_2, name_3 and so on until a path does not exist, then creates it. For
	 * example, "rel 1.0" is sanitized to "rel_1_0"; if that exists, "rel_1_0_2" is tried. mkdir
	 * creates no parents, so dir must already exist.
	 */
	private File createUniqueDirectory(File dir, String name) {
		try {
			name = sanitizeName(name);

			String dname = null;
			int i = 1;

			while (true) {
				dname = (i == 1) ? name : name + "_" + i;
				File test = new File(dir, dname);
				if (!test.exists()) {
					if (!test.mkdir()) {
						throw new IOException("Failed to create directory " + test
								+ " (might be a opermissions problem)");
					}
					return test;
				}
				i++;
			}

		} catch (IOException e) // rethrow checked exception undeclared
		{
			throw sneakyThrow(e);
		}
	}

	private String sanitizeName(String name) {
		char[] carr = name.toCharArray();
		boolean changed = false;
		for (int i = 0; i < carr.length; i++) {
			// Any character that cannot be part of a Java identifier, such as a space, dot or
			// slash, becomes an underscore.
			if (!Character.isJavaIdentifierPart(carr[i])) {
				carr[i] = '_';
				changed = true;
			}
		}
		// The original string is returned unless at least one character was replaced.
		return (changed) ? new String(carr) : name;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure makes this cast unchecked, and T is inferred as RuntimeException at each
		// call, so checked exceptions pass undeclared. The return type only lets callers write
		// "throw sneakyThrow(e)".
		throw (T) thrown;
	}

}
