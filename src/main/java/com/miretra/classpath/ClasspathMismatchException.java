package com.miretra.classpath;

import com.miretra.classref.ClassName;

import java.io.File;

/**
 * Happens when a class found in a classpath entry doesn't match the name it should have, which probably means that the classpath is bad.
 * 
 */
public class ClasspathMismatchException extends Exception {

  private final ClasspathResource entry;
  private final ClassName actual;
  private final ClassName expected;

  public ClasspathMismatchException(ClasspathResource entry, ClassName expected, ClassName actual) {
    this.entry = entry;
    this.expected = expected;
    this.actual = actual;
  }

  @Override
  public String toString() {
    StringBuffer b = new StringBuffer();

    b.append("There appears to be a problem with one of the classpath entries:");
    b.append("\n   ").append(entry);
    b.append("\n   ").append("Expecting ").append(expected);
    b.append("\n   ").append("But got ").append(actual);
    b.append("\n   ").append("Suggestion ").append(getSuggestion());

    return b.toString();
  }

  public ClassName getActual() {
    return actual;
  }

  public ClassName getExpected() {
    return expected;
  }

  public ClasspathResource getEntry() {
    return entry;
  }

  /**
   * Returns a string representing the suggested correct classpath entry, or <code>null</code>.
   */
  public String getSuggestion() {
    try {
      if (entry.getFile() == null)
        return null;

      // Uses '/' separators so it can be compared with an internal package path.
      String dirPath = entry.getFile().getParentFile().getAbsolutePath().replace(File.separatorChar, '/');

      String packagePath = actual.getPackageInternalName();

      // E.g. file "/src/com/x/Foo.class" with actual "com/x/Foo" suggests "/src". A
      // default-package class has a null package path, which throws and ends in null.
      if (!dirPath.endsWith(packagePath))
        return null;

      File path = new File(dirPath.substring(0, dirPath.length() - packagePath.length()));

      // Only an existing directory is suggested.
      return !path.exists() || !path.isDirectory() ? null : path.getAbsolutePath();

    } catch (Exception ex) {
      return null;
    }
  }

}
