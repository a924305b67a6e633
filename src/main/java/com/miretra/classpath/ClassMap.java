package com.miretra.classpath;

import com.miretra.classref.ClassName;
import com.miretra.util.progress.CancelledException;
import com.miretra.util.progress.ProgressMonitor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the class names found in the roots of a ClassSpace to their classpath resources.
 * 
 */
public class ClassMap {

  public final ClassSpace classSpace;

  /**
   * Keyed by ClassName; the first root to supply a name keeps it.
   */
  private final Map classesByToken = new HashMap();
  private int maskedCount;
  /**
   * Keyed by the file's path inside its root.
   */
  private Map entriesByName = new HashMap();

  public ClassMap(ClassSpace classSpace) {
    this.classSpace = classSpace;
  }

  /**
   * Opens up all the jar roots of the class space
   */
  public void openArchives() throws IOException {
    for (int i = 0; i < classSpace.getRootCount(); i++) {
      if (classSpace.getRoot(i) instanceof JarClasspathEntry) {
        JarClasspathEntry jentry = (JarClasspathEntry) classSpace.getRoot(i);
        jentry.open();
      }
    }
  }

  /**
   * Called after reading is complete - closes the archive files
   */
  public void closeArchives() throws IOException {
    for (int i = 0; i < classSpace.getRootCount(); i++) {
      if (classSpace.getRoot(i) instanceof JarClasspathEntry) {
        JarClasspathEntry jentry = (JarClasspathEntry) classSpace.getRoot(i);
        jentry.close();
      }

      if (classSpace.getRoot(i) instanceof ArchiveClasspathEntry) {
        ArchiveClasspathEntry entry = (ArchiveClasspathEntry) classSpace.getRoot(i);
        entry.close();
      }
    }
  }

  public void populate() throws IOException {
    // Clears both maps so repopulating does not mix old results with new ones.
    classesByToken.clear();
    entriesByName.clear();

    // Root order decides which duplicate wins; earlier roots mask later ones.
    for (int i = 0; i < classSpace.getRootCount(); i++)
      classSpace.getRoot(i).populate(this, classSpace.cascade);

  }

  public void populateCancellable(ProgressMonitor monitor) throws IOException, CancelledException {
    classesByToken.clear();
    entriesByName.clear();

    // Cancellation is only checked between roots. A cancelled run leaves the map holding the roots
    // read so far.
    for (int i = 0; i < classSpace.getRootCount() && !monitor.isCancelled(); i++)
      classSpace.getRoot(i).populate(this, classSpace.cascade);
  }

  /**
   * Adds a class to this class map; a class already present masks later ones of the same name
   */
  protected void addClass(ClassName className, ClasspathResource entry) {
    // A duplicate is counted in maskedCount but otherwise dropped.
    if (!classesByToken.containsKey(className))
      classesByToken.put(className, entry);
    else
      maskedCount++;
  }

  protected void addNamedEntry(String name, ClasspathResource entry) {
    entriesByName.put(name, entry);
  }

  public Map getNamedClasses() {
    // Returns the live internal map, unlike getAllClasses.
    return entriesByName;
  }

  @Override
  public String toString() {
    StringBuffer str = new StringBuffer("[ClassSpace]");

    str.append(" #Classes=").append(classesByToken.size());

    if (maskedCount > 0)
      str.append(" #Masked=").append(maskedCount);

    return str.toString();
  }

  public Map getAllClasses() {
    // Return a copy of the internal map
    return new HashMap(classesByToken);
  }
}
