/*
 * Action behind the test classes and show groups checkboxes. Each toggle reparses all root poms,
 * because both flags are passed to the parser.
 */
package com.miretra.assemblies.seaview.java;

import java.awt.event.ActionEvent;

class ToggleOptionAction extends RootPomAction {

  public ToggleOptionAction(MavenRootPomPage owner4, String title) {
    super(owner4, title);
    this.owner4 = owner4;
  }

  final MavenRootPomPage owner4;
  
  public void actionPerformed(ActionEvent e) {
    new ReparseAllThread(owner4).start();
  }
  
}
