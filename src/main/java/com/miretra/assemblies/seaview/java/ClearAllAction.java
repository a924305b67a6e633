/*
 * Empties the root poms, models and packagings of the Maven root pom page, resets its classpath to
 * an empty one and its source path to null, then redraws the views and reports the change.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.classpath.Classpath;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearAllAction extends AbstractAction {

  public ClearAllAction(MavenRootPomPage owner) {
    super("Clear all");
    this.owner = owner;
  }

  final MavenRootPomPage owner;

  public void actionPerformed(ActionEvent ae) {

    owner.rootPoms.clear();
    owner.models.clear();
    owner.packagings.clear();
    owner.classPath = Classpath.empty();
    owner.sourcePath = null;

    owner.refreshViews();
    owner.notifyChanged();
  }

}
