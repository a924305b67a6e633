package com.miretra.lang.java.classfile;

import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.beandef.SpringBeanSource;
import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A classpath Entry that holds an entire directory of Java .class files. The folder is scanned recursively for .class files. Used to represent a folder containing Java bytecode (as opposed
 * to source).
 */
public class DirectoryEntry extends ClasspathEntry {

  /**
   * Only files this filter passes are scanned. ".xml" files are checked as bean definitions; every
   * other passed file is registered as a class.
   */
  private static final FileFilter classFilter = new com.miretra.util.io.ExtensionFileFilter(true, true, new String[] { "class", "xml" });

  private final File dir;

  /**
   * Constructor
   * 
   * @param classpath parent classpath of this Entry
   * @param name the title for the entry to be used
   * @param dir the folder represented by this Entry
   * @param group the module of this Entry
   */
  public DirectoryEntry(Classpath classpath, String name, File dir, String group) {
    super(classpath, name, group);
    this.dir = dir;
  }

  /**
   * @return The folder represented by this Entry
   */
  public File getFile() {
    return dir;
  }

  /**
   * @see com.miretra.lang.java.classfile.ClasspathEntry#getLocation()
   */
  public com.miretra.util.io.FileLocation getLocation() {
    return com.miretra.util.io.FileLocation.fromFile(dir);
  }

  /**
   * @return Short summary of this Entry: name + canonical path
   */
  public String toString() {
    try {
      // Falls back to the absolute path when the canonical path cannot be resolved.
      return getName() + " | " + dir.getCanonicalPath();
    } catch (Exception ex) {
      return getName() + " | " + dir.getAbsolutePath();
    }
  }

  /**
   * @see com.miretra.lang.java.classfile.ClasspathEntry#findSource(java.lang.String)
   */
  public ClassFileSource findSource(String filePath) {
    try {
      // filePath is relative to dir. Only an existing regular file yields a source; directories,
      // missing paths and errors give null.
      File f = new File(dir, filePath);
      if (!f.exists() || !f.isFile())
        return null;
      else {
        return new DirectoryFileEntry(filePath);
      }

    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * @see com.miretra.lang.java.classfile.ClasspathEntry#scan(com.miretra.lang.java.classfile.ClassMap, boolean)
   */
  public void scan(ClassMap map, boolean deep) {
    // deep has no effect here; the folder is always scanned fully.
    scanDirectory(map, dir, "");
  }

  private void scanDirectory(ClassMap map, File folder, String path) {

    // adjust the path
    path = (path.length() == 0 ? "" : path + "/");

    // get and add the contents
    File[] files = folder.listFiles(classFilter);

    //note: listFiles returns null when an IO error occurs, instead of an empty array
    for (int i = 0; files != null && i < files.length; i++) {
      File file = files[i];

      String name = file.getName();
      if (file.isDirectory()) {

        // recurse
        scanDirectory(map, file, path + name);

      } else {
        if (name.endsWith(".xml")) {
          try {
            // lets see if this is a valid xml file
            if (SpringBeanSource.isValidFile(file)) {
              map.addResource(path + name, new DirectoryFileEntry(path + name));
            }
          } catch (Exception ex) {
            HeadwayLogger.error("Error reading bean definition file ");
            HeadwayLogger.logStackTrace(ex);
          }
        } else {
          DirectoryFileEntry entry = new DirectoryFileEntry(path + name);
          try {
            String cName = name;
            if (name.endsWith(".class")) {
              // Strips the 6 characters of ".class". Other passed files keep their full name.
              cName = name.substring(0, name.length() - 6);
            }

            map.addClass(TypeName.fromPath(path + cName), entry);
          } catch (Exception ex) {
            HeadwayLogger.error("File can not be added to classmap by Token. File : " + path + name);
          }
        }

      }
    }
  }

  /**
   * An entry that references a file in this folder.
   */
  public class DirectoryFileEntry extends ClassFileSource {

    DirectoryFileEntry(String path) {
      super(DirectoryEntry.this, path);
    }

    public File getFile() {
      // Resolved against dir on every call, so lastModified and the stream reflect the file as it
      // is now.
      return new File(dir, path);
    }

    /**
     * @see com.miretra.lang.java.classfile.ClassFileSource#getDescriptor()
     */
    public com.miretra.foundation.xb.SourceDescriptor getDescriptor() {
      return new com.miretra.foundation.xb.SourceDescriptor(getAbsolutePath(), new File(path), getFile().lastModified());
    }

    public String getAbsolutePath() {
      return getFile().getAbsolutePath();
    }

    /**
     * @see com.miretra.lang.java.classfile.ClassFileSource#toString()
     */
    public String toString() {
      return getFile().toString();
    }

    /**
     * @see com.miretra.lang.java.classfile.ClassFileSource#openStream()
     */
    public InputStream openStream() throws FileNotFoundException {
      return new FileInputStream(getFile());
    }

    /**
     * Two sources are equal when they refer to the same file.
     */
    public boolean equals(Object obj) {
      // Any ClassFileSource with an equal getFile() counts as equal.
      if (obj instanceof ClassFileSource) {
        return getFile().equals(((ClassFileSource) obj).getFile());
      } else {
        return false;
      }

    }

  }

}
