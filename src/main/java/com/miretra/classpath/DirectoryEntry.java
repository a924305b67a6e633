package com.miretra.classpath;

import com.miretra.classref.ClassName;
import com.miretra.bytecode.classref.beans.BeanDefinitionChecker;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.io.ExtensionFileFilter;
import com.miretra.util.io.Location;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DirectoryEntry extends ClasspathRoot {

  /**
   * Directories must pass this filter too, because scanDirectory only recurses into what listFiles
   * returns.
   */
  private final static FileFilter resourceFilter = new ExtensionFileFilter(true, true, new String[] { "class", "xml" });

  private final File directory;

  public DirectoryEntry(ClassSpace parentSpace, File directory, String name) {
    super(parentSpace, name);
    this.directory = directory;
  }

  /**
   * Returns the wrapped File object
   */
  @Override
  public File getFile() {
    return directory;
  }

  @Override
  public Location getSource() {
    return Location.forFile(directory);
  }

  /**
   * Returns the path of the directory without trailing separator
   */
  @Override
  public String toString() {
    try {
      return directory.getCanonicalPath();
    } catch (Exception e) {
      return directory.getAbsolutePath();
    }
  }

  /**
   * Returns a resource from beneath this directory, fabricated from the supplied sub-path, or null if not known to exist
   * 
   */
  @Override
  public ClasspathResource getEntry(String filePath) {
    try {
      File file = new File(directory, filePath);

      // Directories and missing paths give null. Any exception also gives null rather than
      // propagating.
      return file.exists() && file.isFile() ? new FileEntry(filePath) : null;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void populate(ClassMap classMap, boolean cascade) {
    // cascade is ignored. The empty prefix gives top-level files package-less names.
    scanDirectory(classMap, directory, "");
  }

  /**
   * Visits the nominated directory scanning for class files and adding their ClassNames to classMap, recursing through nested directories
   */
  private void scanDirectory(ClassMap classMap, File dir, String internalNamePart) {
    // Builds the package path, e.g. "" then "com/" then "com/miretra/".
    internalNamePart = internalNamePart.length() == 0 ? "" : internalNamePart + "/";

    // listFiles gives null on an I/O error; the loop guard then treats the directory as empty.
    File[] files = dir.listFiles(resourceFilter);

    for (int i = 0; files != null && i < files.length; i++) {
      File file = files[i];

      String fileName = file.getName();
      if (file.isDirectory()) {
        // Package/directory so recurse
        scanDirectory(classMap, file, internalNamePart + fileName);
      } else if (fileName.endsWith(".xml")) {
        // Only xml files that are bean definition files are kept,
        // the others are ignored.
        try {
          if (BeanDefinitionChecker.isBeanDefinitionFile(file)) {
            classMap.addNamedEntry(internalNamePart + fileName, new FileEntry(internalNamePart + fileName));
          }
        } catch (Exception e) {
          HeadwayLogger.severe("Error reading bean definition file ");
          HeadwayLogger.logStackTrace(e);
        }
      } else {
        FileEntry fileEntry = new FileEntry(internalNamePart + fileName);

        try {
          // Drops the 6-character ".class" suffix, e.g. "com/x/" + "Foo.class" gives "com/x/Foo".
          // Every non-xml file reaching here is assumed to be a class file.
          classMap.addClass(ClassName.forInternalName(internalNamePart + fileName.substring(0, fileName.length() - 6)), fileEntry);
        } catch (Exception e) {
          HeadwayLogger.severe("File can not be added to " + "classmap by Token. File : " + internalNamePart + fileName);
        }

      }
    }
  }

  public class FileEntry extends ClasspathResource {
    private FileEntry(String name) {
      super(DirectoryEntry.this, name);
    }

    @Override
    public File getFile() {
      // Resolved against the directory on every call, not stored.
      return new File(directory, name);
    }

    @Override
    public String getAbsolutePath() {
      return getFile().getAbsolutePath();
    }

    @Override
    public InputStream openStream() throws IOException {
      return new FileInputStream(getFile());
    }

    @Override
    public String toString() {
      return getFile().toString();
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof ClasspathResource)
        return getFile().equals(((ClasspathResource) other).getFile());
      else
        return false;
    }
  }

}
