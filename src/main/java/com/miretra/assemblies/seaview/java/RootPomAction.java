/*
 * Base for the root pom page's actions. Each one reports itself enabled only while the Root Poms
 * tab is the selected tab.
 */
package com.miretra.assemblies.seaview.java;

import javax.swing.AbstractAction;

abstract class RootPomAction extends AbstractAction {

  public RootPomAction(MavenRootPomPage owner, String title) {
    super(title);
    this.owner = owner;
  }

  final MavenRootPomPage owner;
  
  @Override
  public boolean isEnabled() {
    return owner.tabs.getSelectedComponent().equals(owner.rootPomPanel);
  }
  
}
