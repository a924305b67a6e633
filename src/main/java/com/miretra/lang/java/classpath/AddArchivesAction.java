package com.miretra.lang.java.classpath;

import java.io.File;

import com.miretra.widgets.WindowUtil;

/**
 * Adds archive files chosen by the user and loads them on a worker thread.
 */
class AddArchivesAction extends ClasspathAction {

  final ClasspathPanel panel;

  AddArchivesAction(ClasspathPanel panel) {
    super(panel, "Add Archives...");
    this.panel = panel;
    putValue(SHORT_DESCRIPTION, "load bytecode from any ear, jar, war, zip file.");
  }

  void selectionChanged(int[] vnSelected, int vnFirst) {
  }

  void perform() {

    // set chooser properties
    panel.chooser.reset();
    // This is the only add action that uses selection mode 0; the folder actions use 2.
    panel.chooser.setSelectionMode(0);
    panel.chooser.setAcceptAllFileFilterUsed(false);
    // Builds a new filter each time instead of reusing the panel's static archive filter.
    panel.chooser.setFileFilter(new ArchiveFileFilter());

    // get the new files from the dialog
    File[] lFiles = panel.chooser.chooseFiles(WindowUtil.windowFor(panel.list), "Classpath");

    // No loading starts when the dialog returns null; the worker reports back through the panel's
    // taskFinished.
    if (lFiles != null) {

      // create a new worker thread to load and add these files to the
      // classpath
      new LoadClasspathThread(panel, lFiles).start(); // set going

    }

  }
}
