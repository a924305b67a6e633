/*
 * Drops the table's selected files from the page's root pom list, then reparses all remaining poms
 * to rebuild the derived data.
 */
package com.miretra.assemblies.seaview.java;

import java.awt.event.ActionEvent;

class RemoveSelectedAction extends RootPomAction {

  public RemoveSelectedAction(MavenRootPomPage owner2) {
    super(owner2, "Remove selected");
    owner3 = owner2;
  }

  final MavenRootPomPage owner3;

  public void actionPerformed(ActionEvent e) {

    owner3.rootPomPanel.removeSelected(owner3.rootPoms);
    new ReparseAllThread(owner3).start();
  }
  
}
