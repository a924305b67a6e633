/*
 * Indexes and serves the class files of one jar, holding its ZipFile open only between open and
 * close. A null zipFile means closed. getEntry and ZipEntryResource.openStream both require the
 * open state, while populate opens the jar itself when needed and afterwards restores the state it
 * found.
 */
package com.miretra.classpath;

import com.miretra.classref.ClassName;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.io.Location;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JarClasspathEntry extends ClasspathRoot {

  private final File file;
  private ZipFile zipFile = null;

  public JarClasspathEntry(ClassSpace parentSpace, File file, String name) {
    super(parentSpace, name);
    this.file = file;
  }

  /**
   * Returns the wrapped File object
   */
  @Override
  public File getFile() {
    return file;
  }

  @Override
  public Location getSource() {
    return Location.forFile(file);
  }

  /**
   * Returns the path of the wrapped file
   */
  @Override
  public String toString() {
    try {
      return file.getCanonicalPath();
    } catch (Exception e) {
      return file.getAbsolutePath();
    }
  }

  @Override
  public ClasspathResource getEntry(String name) {
    // Throws rather than opening implicitly, so callers must call open first and own the matching
    // close.
    if (isOpen()) {
      ZipEntry zipEntry = zipFile.getEntry(name);
      return zipEntry == null ? null : new ZipEntryResource(zipEntry);
    } else {
      throw new IllegalStateException("Attempt to access jar token when not open!");
    }
  }

  /**
   * Whether the contained ZipFile is open or not
   */
  public boolean isOpen() {
    return zipFile != null;
  }

  /**
   * Opens the contained ZipFile
   * 
   * @throws IOException
   *             if unable to open
   */
  public void open() throws IOException {
    // Repeated calls keep the existing handle instead of opening a second one.
    if (zipFile == null)
      zipFile = new ZipFile(file);
  }

  /**
   * Closes the contained ZipFile
   */
  public void close() {
    if (zipFile != null) {
      try {
        zipFile.close();
      } catch (Exception e) {
        HeadwayLogger.warning("Non-critical error closing jar file " + file + ". Stack trace follows");
        HeadwayLogger.logStackTrace(e);
      }

      // Cleared even when closing failed, so isOpen reports false and a later open creates a fresh
      // ZipFile.
      zipFile = null;
    }
  }

  private void ensureOpen() {
    if (!isOpen())
      throw new IllegalStateException("Attempt to access jar token when not open!");
  }

  @Override
  public void populate(ClassMap classMap, boolean cascade) throws IOException {
    // Records the prior state so that a jar opened by the caller, for example through
    // ClassMap.openArchives, is left open, and one opened here is closed again at the end.
    boolean opened = isOpen();

    if (!opened)
      open();

    Enumeration entries = zipFile.entries();

    while (entries.hasMoreElements()) {
      ZipEntry entry = (ZipEntry) entries.nextElement();

      String entryName = entry.getName();

      // Only class entries are registered, so "a/b/C.class" becomes internal name "a/b/C" and
      // other resources are ignored.
      if (entryName.endsWith(".class")) {
        ZipEntryResource resource = new ZipEntryResource(entry);

        // need to strip off the .class
        ClassName newName = ClassName.forInternalName(entryName.substring(0, entryName.length() - ".class".length()));
        classMap.addClass(newName, resource);
      }
    }

    if (!opened)
      close();
  }

  /**
   * An entry in a jar
   */
  public class ZipEntryResource extends ClasspathResource {

    final ZipEntry zipEntry;

    private ZipEntryResource(ZipEntry zipEntry) {
      super(JarClasspathEntry.this, zipEntry.getName());
      this.zipEntry = zipEntry;
    }

    @Override
    public File getFile() {
      return null;
    }

    @Override
    public String getAbsolutePath() {
      return null;
    }

    @Override
    public InputStream openStream() throws IOException {
      // Fails with IllegalStateException if the root is closed, as it is after a populate that
      // opened it, so readers must reopen it first.
      ensureOpen();
      return zipFile.getInputStream(zipEntry);
    }

    @Override
    public String toString() {
      return "[ZIP file='" + file + "' entry='" + zipEntry.getName() + "']";
    }

    @Override
    public boolean equals(Object other) {
      // Two entry resources are equal when they come from the same jar file and have the same
      // entry name.
      if (other instanceof ZipEntryResource)
        return file.equals(((ZipEntryResource) other).jarFile())
            && zipEntry.getName().equals(((ZipEntryResource) other).zipEntry.getName());
      else
        return false;
    }

    private File jarFile() {
      return file;
    }
  }
}
