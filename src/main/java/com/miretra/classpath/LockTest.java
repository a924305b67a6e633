/*
 * Checks whether indexing a jar leaves its file locked. It builds a class space from the jar path,
 * populates a ClassMap without calling openArchives, and then tries to rename the jar.
 */
package com.miretra.classpath;

import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.io.IOException;

public class LockTest {

  public LockTest(String jarFileName) throws IOException {
    ClassSpace classSpace = ClassSpace.create(jarFileName, null);

    if (classSpace.getRoot(0) instanceof JarClasspathEntry) {
      JarClasspathEntry jarEntry = (JarClasspathEntry) classSpace.getRoot(0);
      ClassMap classMap = new ClassMap(classSpace);
      classMap.populate();

      HeadwayLogger.info(classMap);

      File targetFile = jarEntry.getFile();

      // A successful rename moves the jar to renamed.jar in the same directory, so the next run
      // needs the file put back under its old name.
      boolean ok = targetFile.renameTo(new File(targetFile.getParentFile(), "renamed.jar"));

      if (ok)
        HeadwayLogger.info("Successfully renamed file");
      else
        HeadwayLogger.info("Unable to rename file, presumably cos its open");

    } else
      HeadwayLogger.warning("Bad test case - first token is not a zip");

  }

  public static void main(String[] args) throws Exception {
    new LockTest("c:/locktest/locktest.jar");
  }

}
