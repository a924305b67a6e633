/*
 * Indexes the classes inside an enterprise archive by walking its top-level zip entries and
 * descending into nested jar and war archives. The ZipFile opened at construction feeds populate,
 * nested archives are read in sequence through a JarInputStream, and each class found is buffered
 * in memory and registered with the ClassMap under its internal name.
 */
package com.miretra.classpath;

import com.miretra.classref.ClassName;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.io.Location;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class EarClasspathEntry extends ClasspathRoot {

  protected ClassSpace classSpace;

  protected final ZipFile zipFile;
  private final File file;

  public static final String EAR_TYPE = "ear";

  public EarClasspathEntry(ClassSpace parentSpace, File file, String name) throws ZipException, IOException {
    super(parentSpace, name);
    this.classSpace = parentSpace;
    // Opening here means a missing or non-zip file fails construction with ZipException or
    // IOException rather than failing later in populate.
    this.zipFile = new ZipFile(file);
    this.file = file;
  }

  @Override
  public void populate(ClassMap classMap, boolean cascade) throws IOException {

    Enumeration entries = zipFile.entries();

    while (entries.hasMoreElements()) {
      ZipEntry entry = (ZipEntry) entries.nextElement();

      visitEntry(classMap, entry, null);
    }

  }

  /**
   * Dispatches on the entry name suffix, and entries ending in anything other than .class, .jar or
   * .war are skipped. jin is the JarInputStream a nested entry was read from, while top-level
   * calls pass null.
   */
  private void visitEntry(ClassMap classMap, ZipEntry entry, JarInputStream jin) throws IOException {

    String entryName = entry.getName();

    if (entryName.endsWith(".class")) {
      // BufferedClassEntry copies the current entry's bytes out of the stream as it is built, so
      // this must run before the stream moves to its next entry.
      BufferedClassEntry classEntry = new BufferedClassEntry(this, null, entry, jin);

      // need to strip off the .class
      ClassName newName = ClassName.forInternalName(entryName.substring(0, entryName.length() - ".class".length()));
      classMap.addClass(newName, classEntry);

      HeadwayLogger.info(" [parsed class] " + newName);

    } else if (entryName.endsWith(".jar")) {
      // Each entry of a nested jar is visited with the nested stream, so its classes register
      // under names relative to that jar's root.
      JarInputStream nestedStream = new JarInputStream(zipFile.getInputStream(entry));

      JarEntry jarEntry;
      while ((jarEntry = nestedStream.getNextJarEntry()) != null) {
        visitEntry(classMap, jarEntry, nestedStream);
      }
    } else if (entryName.endsWith(".war")) {
      JarInputStream nestedStream = new JarInputStream(zipFile.getInputStream(entry));

      JarEntry jarEntry;
      while ((jarEntry = nestedStream.getNextJarEntry()) != null) {
        String jarEntryName = jarEntry.getName();

        // Only class files are taken from a war, and archives inside it are not descended into.
        if (jarEntryName.endsWith(".class")) {

          BufferedClassEntry classEntry = new BufferedClassEntry(this, null, jarEntry, nestedStream);

          ClassName className;
          // An entry under "WEB-INF/classes/", in any case, drops that prefix. E.g.
          // "WEB-INF/classes/a/B.class" gives "a/B".
          if (jarEntryName.toLowerCase().startsWith("WEB-INF/classes/".toLowerCase()))
            className = ClassName.forInternalName(jarEntryName.substring("WEB-INF".length() + "/classes/".length(), jarEntryName.length() - ".class".length()));
          else
            className = ClassName.forInternalName(jarEntryName.substring(0, jarEntryName.length() - ".class".length()));

          classMap.addClass(className, classEntry);

          HeadwayLogger.info(" [war entry] parsed class " + className);
        }
      }
    }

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
    return null;
  }

}
