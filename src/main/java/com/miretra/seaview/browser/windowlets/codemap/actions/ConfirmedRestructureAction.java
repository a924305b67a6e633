/*
 * Collects nodes from the selection, or the hierarchy root when nothing is selected, and sums
 * their descendant counts. When that total is large and the stored preference allows it, the user
 * is asked to confirm. After that, a restructuring from buildRestructuring is applied to each node
 * that is still attached. Subclasses change promptKey, confirmMessage and buildRestructuring; by
 * default the nodes are flattened. ConfirmDialog runs on the event thread, records the user's
 * choice and writes back the preference.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.Restructurings;
import com.miretra.foundation.restructuring.StructureChange;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;
import com.miretra.util.prefs.Settings;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ConfirmedRestructureAction extends AbstractLayerAction {

  protected final BrowserView browser;
  protected final List items;
  protected final boolean fullAnalysis;

  public ConfirmedRestructureAction(BrowserView browser, List items,
      Model model, boolean fullAnalysis) {
    super(model);

    this.browser = browser;
    this.items = items;
    this.fullAnalysis = fullAnalysis;
  }

  @Override
  public boolean canApply() {
    return false;
  }

  @Override
  public boolean needsRefresh() {
    return true;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  /**
   * Key in the "prompts" settings section; a subclass returning null turns the confirmation off.
   */
  protected String promptKey() {
    return "prompt-before-flatten";
  }

  /**
   * Null means no confirmation is needed; by default totals of 5000 or more prompt.
   */
  protected String confirmMessage(int size) {
    if (size < 5000)
      return null;
    else
      return "This could take a while so maybe grab a coffee.\n"
          + "Sure you want to continue?";
  }

  @Override
  public void applyChanges() {

    try {

      ArrayList nodes = new ArrayList();

      /*
       * Step 1: find nodes that will be restructured.
       */

      if (items != null && items.size() > 0) {

        for (int i = 0; i < items.size(); i++) {

          Cell cell = (Cell) items.get(i);

          // Composite cells add their nodes through GroupMoveAction.collectNodes; a leaf cell adds
          // its node only if it is not already in the list.
          if (cell.isComposite()) {

            GroupMoveAction.collectNodes(cell, nodes);

          } else if (cell.getEntry() != null
              && cell.getEntry().getNode() != null
              && !nodes.contains(cell.getEntry().getNode())) {

            nodes.add(cell.getEntry().getNode());

          }

        }

      } else {
        // An empty or null selection restructures the whole hierarchy from its root.
        nodes.add(browser.getHierarchy().getRoot());
      }

      /*
       * Step 2: count the nodes involved.
       */

      int size = 0;

      for (ViewNode elm : (ArrayList<ViewNode>) nodes) {
        // Two nodes counting 1200 and 3900 give 5100, which passes the default 5000 threshold and
        // leads to a prompt.
        size += elm.countDescendants(true);
      }

      /*
       * Step 3: Check whether we need to show the message.
       */

      int confirm = JOptionPane.OK_OPTION;

      // When no prompt is shown, the restructuring proceeds.
      if (promptKey() != null && confirmMessage(size) != null) {

        // check browser settings for whether a confirmation is required.

        Settings prompts = browser.getPane().getWindow().getPreferences()
            .getSection("prompts");

        // The default is true, so the prompt appears unless the user earlier ticked the
        // do-not-show box.
        if (prompts.getBoolean(promptKey(), true)) {

          ConfirmDialog dialog = new ConfirmDialog(size, prompts);
          SwingUtilities.invokeAndWait(dialog);

          // YES_OPTION and OK_OPTION share the value 0, so answering Yes proceeds; No or closing
          // the dialog skips all restructuring.
          confirm = dialog.choice;

        }

      }

      /*
       * Step 4: Run restructures if not cancelled.
       */

      if (confirm == JOptionPane.OK_OPTION) {

        // Nodes detached since they were collected, for instance by an earlier restructuring in
        // this loop, are skipped.
        for (ViewNode node : (ArrayList<ViewNode>) nodes) {

          // test this is still around.

          if (!node.isAttached())
            continue;

          StructureChange task = buildRestructuring(node);

          // A failing node only posts an error dialog; the loop goes on with the remaining nodes.
          String error = browser.getPane().getRestructurer().apply(task);

          if (error != null) {

            final String fError = error;
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                JOptionPane
                    .showMessageDialog(browser.getPane().getWindow()
                        .getFrame(), fError, "Action",
                        JOptionPane.ERROR_MESSAGE);
              }
            });
          }
        }
      }

    }

    catch (Exception e) {

      HeadwayLogger.info("[Error] " + e.getMessage());
      HeadwayLogger.logStackTrace(e);

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog(browser.getPane().getWindow()
              .getFrame(), e.getMessage(), "Action",
              JOptionPane.ERROR_MESSAGE);
        }
      });
    }
  }

  protected StructureChange buildRestructuring(ViewNode node) {
    return Restructurings.flatten(node, fullAnalysis);
  }

  private class ConfirmDialog implements Runnable {

    private int size;
    private Settings prompts;
    private int choice;

    public ConfirmDialog(int size, Settings prompts) {
      this.size = size;
      this.prompts = prompts;
    }

    public void run() {

      if (!SwingUtilities.isEventDispatchThread()) {
        throw new RuntimeException("Opps, wrong thread");
      }

      final JCheckBox cb = new JCheckBox("Do not show this message again.");
      // The option pane shows the message text followed by the checkbox.
      Object[] message = { confirmMessage(size), cb };

      choice = JOptionPane.showConfirmDialog(browser.getPane().getWindow()
          .getFrame(), message, "Continue...",
          JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

      // Stored whatever the answer, so ticking the box and answering No still stops future prompts
      // for this key.
      prompts.setBoolean(promptKey(), !cb.isSelected());

    }

  }

}
