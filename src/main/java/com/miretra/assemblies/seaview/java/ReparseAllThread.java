/*
 * Rebuilds the page's parsed data from scratch on a background thread. Models and packagings are
 * cleared, the classpath starts empty and the source path is set to null. Each root pom is then
 * parsed with the current test-class and group options, and its classpath entries, packagings and
 * models are merged. Finally the views refresh and a change is reported.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.pomparser.PomParser;

import java.io.File;

class ReparseAllThread extends Thread {

  ReparseAllThread(MavenRootPomPage owner) {
    this.owner = owner;
  }

  final MavenRootPomPage owner;

  public void run() {

    owner.models.clear();
    owner.packagings.clear();
    owner.classPath = Classpath.empty();
    owner.sourcePath = null;

    for (File f : owner.rootPoms) {

      // A pom that throws while parsing is skipped without logging, and the remaining poms are
      // still processed.
      try {

        PomParser pomParser = new PomParser();
        pomParser.parse(f, owner.testClassesBox.isSelected(), owner.showGroupsBox.isSelected());

        Classpath cp = pomParser.getClassPath();
        if (owner.classPath == null)
          owner.classPath = cp;
        else
          for (int i = 0; i < cp.size(); i++)
            owner.classPath.add(cp.get(i));

        owner.packagings.addAll(pomParser.getPackagingFound());
        owner.models.addAll(pomParser.getModels());

      } catch (Exception ex) {
        // don't log
      }

    }

    owner.refreshViews();
    owner.notifyChanged();
  }
}
