/*
 * Runs on the Swing event thread through refreshViews. Pushes the page's current root poms,
 * models, packagings and classpath into their four display panels.
 */
package com.miretra.assemblies.seaview.java;

class RefreshViewsTask implements Runnable {

  RefreshViewsTask(MavenRootPomPage owner) {
    this.owner = owner;
  }

  final MavenRootPomPage owner;

  public void run() {
    owner.rootPomPanel.setFiles(owner.rootPoms);
    owner.detailsPage.setModels(owner.models);
    owner.statisticsPage.setPackagings(owner.packagings);
    owner.classpathPage.setClasspath(owner.classPath);
  }

}
