/*
 * Lets the user pick one pom file through a chooser. Unless that file is already in the page's
 * root pom list, it is parsed on a background PomParseThread, which adds the file to the list once
 * parsing succeeds.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

class AddPomAction extends RootPomAction {

  public void actionPerformed(ActionEvent e) {

    // The chooser is created once and reused, so it is reset and given the pom filter and
    // files-only mode on each invocation.
    chooser.reset();
    chooser.setFilter(MavenRootPomPage.pomFilter);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    selectedPom = chooser.chooseFile(owner2, "Select pom file");

    // A cancelled chooser gives null, and nothing happens.
    if (selectedPom != null && !owner2.rootPoms.contains(selectedPom))
      new PomParseThread(owner2, selectedPom).start();
  }

  public AddPomAction(MavenRootPomPage owner2) {
    super(owner2, "Add root pom");
    this.owner2 = owner2;
    chooser = FileChooserFactory.getInstance().createChooser("maven");
  }
  
  protected FileChooser chooser;
  protected File selectedPom = null;
  
  final MavenRootPomPage owner2;

}
