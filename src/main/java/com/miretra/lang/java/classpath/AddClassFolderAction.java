package com.miretra.lang.java.classpath;

import java.io.File;

import com.miretra.widgets.WindowUtil;

/**
 * Adds folders that are searched for class files and loaded on a worker thread.
 */
class AddClassFolderAction extends ClasspathAction {

  final ClasspathPanel panel;

  AddClassFolderAction(ClasspathPanel panel) {
    super(panel, "Add Class Folder...");
    this.panel = panel;
    putValue(SHORT_DESCRIPTION, "search folder recursively for .class files.");
  }

  void selectionChanged(int[] vnSelected, int vnFirst) {
  }

  void perform() {

    // set chooser properties
    panel.chooser.reset();
    // Uses the same selection mode as the jar-folder and workspace actions.
    panel.chooser.setSelectionMode(2);
    panel.chooser.setAcceptAllFileFilterUsed(false);
    // Builds a new class-file filter for each use.
    panel.chooser.setFileFilter(new ClassFileFilter());

    // get the new files from the dialog
    File[] lFiles = panel.chooser.chooseFiles(WindowUtil.windowFor(panel.list), "Classpath");

    // No loading starts when the dialog returns null; the loaded classpath is set by the panel's
    // taskFinished.
    if (lFiles != null) {

      // create a new worker thread to load and add these files to the
      // classpath
      new LoadClasspathThread(panel, lFiles).start(); // set going

    }

  }

}
