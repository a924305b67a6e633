/*
 * Asks the user for a name on the Swing event thread, then adds a new entity or folder under each
 * selected cell's node, or under the hierarchy root when nothing is selected. applyChanges builds
 * the parent array and blocks until NameEntryDialog closes. It then applies one add restructuring
 * per parent through the pane's restructurer and attaches each successful result. Errors are shown
 * later with invokeLater. The static name check and its message are shared with RenameAction.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.AddRestructuring;
import com.miretra.foundation.restructuring.Restructurings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Restructure that involves adding a new entity or folder.
 */
class AddEntityAction extends AbstractLayerAction {

  private final BrowserView browser;
  private final List items;
  private final boolean folder;

  AddEntityAction(BrowserView browser, List items, Model model, boolean folder) {
    super(model);

    this.browser = browser;
    this.items = items;
    this.folder = folder;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public boolean canApply() {
    return false;
  }

  @Override
  public void applyChanges() {

    try {

      ViewNode parents[];

      // Each selected item is cast to Cell, so a non-Cell entry throws ClassCastException, which
      // the catch below logs and shows as an error dialog.
      if (items != null && items.size() > 0) {

        parents = new ViewNode[items.size()];

        for (int i = 0; i < items.size(); i++) {
          parents[i] = ((Cell) items.get(i)).getEntry().getNode();
        }

      } else {

        parents = new ViewNode[1];
        parents[0] = browser.getHierarchy().getRoot();
      }

      // get the name for the new entity.

      NameEntryDialog dialog = new NameEntryDialog();
      // invokeAndWait holds this thread until the dialog has run, so dialog.name is read only
      // after the user has answered; it refuses to be called from the event dispatch thread
      // itself.
      SwingUtilities.invokeAndWait(dialog);

      String name = dialog.name;

      // A null name means the user cancelled the dialog.
      if (name != null) {

        int count = 0;

        for (int i = 0; i < parents.length; i++) {

          AddRestructuring restructure;

          if (folder)
            restructure = Restructurings.addFolder(parents[i], name);
          else
            restructure = Restructurings.addEntity(parents[i], name);

          // Each parent is handled on its own, so a failure at one parent does not stop the adds
          // at the others; with three parents and one error, two results are attached and count
          // ends at 2.
          String error = browser.getPane().getRestructurer().apply(restructure);

          if (error != null) {

            final String fError = error;
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                JOptionPane.showMessageDialog(browser.getPane()
                    .getWindow().getFrame(), fError, "Add",
                    JOptionPane.ERROR_MESSAGE);
              }
            });
          } else {
            getAttachments().add(restructure.getResult());
            count++;
          }
        }

        addLayerItems();

        // finished is set when every add failed, as well as on cancel below.
        if (count == 0)
          finished = true;

      } else {
        finished = true;
      }

    }

    catch (Exception e) {

      HeadwayLogger.info("[Error] " + e.getMessage());
      HeadwayLogger.logStackTrace(e);

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog(browser.getPane().getWindow()
              .getFrame(), e.getMessage(), "Add",
              JOptionPane.ERROR_MESSAGE);
        }
      });

    }

  }

  /**
   * Rejects null or empty names and any name containing the separator, a space, '?', '*', '{' or
   * '}'; with a separator of '.', "a.b" and "a b" fail while "ab" passes.
   */
  static boolean isValidName(String name, char separator) {

    if (name == null || name.length() <= 0)
      return false;

    for (int i = 0; i < name.length(); i++) {

      char next = name.charAt(i);

      if (next == separator)
        return false;
      else if (next == ' ' || next == '?' || next == '*' || next == '{'
          || next == '}')
        return false;
    }

    return true;

  }

  static String invalidNameMessage(char separator) {
    return "A name may not contain the separator character '" + separator
        + "', \na '?', '*', ' ', '{' or '}' as these may interfere with "
        + "transformation patterns.";
  }
  
  /**
   * Runs on the event thread and re-prompts until the user cancels (name stays null) or enters a
   * name that passes isValidName, showing invalidNameMessage after each rejected entry.
   */
  private class NameEntryDialog implements Runnable {

    private String name;

    public void run() {

      if (!SwingUtilities.isEventDispatchThread()) {
        throw new RuntimeException("Opps, wrong thread");
      }

      // The title uses the first string from the language's add-folder or add-entity strings,
      // chosen by the folder flag.
      String title = "Add "
          + (folder ? browser.getPane().getDisplay().getLanguage()
              .getAddFolderStrings()[0] : browser.getPane().getDisplay()
              .getLanguage().getAddEntityStrings()[0]);

      while (true) {

        name = JOptionPane.showInputDialog(browser.getPane().getWindow()
            .getFrame(), "Name", title, JOptionPane.INFORMATION_MESSAGE);

        if (name == null || isValidName(name, browser.getNaming().getSeparator())) {
          break;
        } else {
          JOptionPane.showMessageDialog(browser.getPane().getWindow().getFrame(),
              invalidNameMessage(browser.getNaming().getSeparator()), title,
              JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }
}
