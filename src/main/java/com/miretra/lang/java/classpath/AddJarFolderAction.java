package com.miretra.lang.java.classpath;

import java.io.File;

import com.miretra.widgets.WindowUtil;

/**
 * Adds folders that are searched for jar files and loaded on a worker thread.
 */
class AddJarFolderAction extends ClasspathAction {

  final ClasspathPanel panel;

  AddJarFolderAction(ClasspathPanel panel) {
    super(panel, "Add Jar Folder...");
    this.panel = panel;
    putValue(SHORT_DESCRIPTION, "search folder recursively for .jar files.");
  }

  /** No Action */
  void selectionChanged(int[] vnSelected, int vnFirst) {
  }

  void perform() {

    // set chooser properties
    panel.chooser.reset();
    // Uses the same selection mode as the class-folder and workspace actions.
    panel.chooser.setSelectionMode(2);
    panel.chooser.setAcceptAllFileFilterUsed(false);
    
    // The jar filter is set only when the panel shows tips; otherwise only the chooser's reset
    // state applies.
    if (panel.withTip)
      panel.chooser.setFileFilter(ClasspathPanel.jarFilter);

    // get the new files from the dialog
    File[] lFiles = panel.chooser.chooseFiles(WindowUtil.windowFor(panel.list), "Classpath");

    // No loading starts when the dialog returns null; the result arrives through the panel's
    // taskFinished.
    if (lFiles != null) {

      // create a new worker thread to load and add these files to the
      // classpath
      new LoadClasspathThread(panel, lFiles).start(); // set going

    }

  }

}
