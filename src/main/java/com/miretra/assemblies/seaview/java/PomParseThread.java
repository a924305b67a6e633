/*
 * Parses one newly chosen pom file in the background and merges the results into the owning page's
 * shared state. On success, the file joins rootPoms. Its classpath entries are appended to the
 * page classpath, or become it when it is null, and its packagings and models are added. The views
 * then refresh and its source paths are merged. On any exception, the page classpath is set to
 * null. The page reports a change either way.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.pomparser.PomParser;
import com.miretra.logging.HeadwayLogger;

import java.io.File;

class PomParseThread extends Thread {

  PomParseThread(MavenRootPomPage owner, File pomFile) {
    this.owner = owner;
    this.pomFile = pomFile;
  }

  private final File pomFile;

  final MavenRootPomPage owner;

  public void run() {

    try {

      PomParser pomParser = new PomParser();
      pomParser.parse(pomFile, owner.testClassesBox.isSelected(), owner.showGroupsBox.isSelected());

      owner.rootPoms.add(pomFile);

      Classpath cp = pomParser.getClassPath();
      if (owner.classPath == null)
        owner.classPath = cp;
      else if (cp != null)
        for (int i = 0; i < cp.size(); i++)
          owner.classPath.add(cp.get(i));

      owner.packagings.addAll(pomParser.getPackagingFound());
      owner.models.addAll(pomParser.getModels());
      owner.refreshViews();

      if (owner.sourcePath == null)
        owner.sourcePath = pomParser.getSourcePathList();
      else
        owner.sourcePath.addAll(pomParser.getSourcePathList().getItems());

    } catch (Exception ex) {

      HeadwayLogger.logStackTrace(ex);
      HeadwayLogger.warning("Error in parsing pom file. " + pomFile);
      owner.classPath = null;
    }

    owner.notifyChanged();

  }
  
}
