/*
 * Realises the selected groups in one restructuring batch applied through the application's
 * restructuring manager. A first pass rejects the whole selection when any selected group is the
 * direct parent of another selected group. A second pass adds one realise task per group, named
 * after the group, with its nodes from Chain.collectNodes and the parent node of the first
 * collected node. Errors and exceptions appear in dialogs queued on the event thread. On success
 * each task's affected element is attached.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.restructuring.RestructuringFactory;
import com.miretra.foundation.restructuring.RestructuringTask;
import com.miretra.foundation.restructuring.TaskBatch;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class RealiseGroupsAction extends AbstractLayerAction {

  private final BrowserView browser;
  
  /**
   * The list may be null or empty, in which case applyChanges does nothing.
   */
  private final List selectedGroups;

  RealiseGroupsAction(BrowserView browser,
          List selectedGroups, Model layeringModel) {

    super(layeringModel);

    this.browser = browser;
    this.selectedGroups = selectedGroups;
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
   * Realises the selected groups, refusing a selection with groups at multiple levels
   */
  @Override
  public void applyChanges() { 

    try {

      if (selectedGroups != null && selectedGroups.size() > 0) {

        TaskBatch batch = RestructuringFactory.createBatch("Realise selected partitions");

        for (int i=0;i<selectedGroups.size();i++) {

          Cell cell = (Cell)selectedGroups.get(i);

          for (int k=0;k<selectedGroups.size();k++) {

            Cell other = (Cell)selectedGroups.get(k);

            // Example: selected groups G and H where H's parent cell is G give a warning and stop.
            // Only the direct parent is tested, so a grandparent and grandchild pair passes this
            // check.
            if (other != cell
                    && cell == other.getParentCell()) {

              SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                  JOptionPane.showMessageDialog(browser.getApplication().getMainWindow()
                          .getFrame(),
                          "Cannot realise groups at multiple levels. \nPlease select only groups at the same level.",
                          "Realise", JOptionPane.WARNING_MESSAGE);
                }
              });

              // Returns before anything is applied, so the batch built so far is dropped.
              return;
            }
          }
        }

        for (int n = 0; n < selectedGroups.size(); n++) {

          List nodes = new ArrayList();

          Chain.collectNodes((Cell) selectedGroups.get(n), nodes);

          // The parent passed to each realise task is that of the first collected node, so each
          // group needs at least one node.
          batch.addRealise(
                  ((Cell) selectedGroups.get(n)).getName(),
                  ((ViewNode) nodes.get(0)).getParentNode(), nodes);

        } // next n

        // The whole batch is applied in one call; the manager returns null on success or an error
        // message.
        final String error = browser.getApplication().getRestructuringManager().apply(batch);

        if (error != null) {
          SwingUtilities.invokeLater(new Runnable() {

            public void run() {
              JOptionPane.showMessageDialog(browser.getApplication().getMainWindow()
                      .getFrame(), error, "Realise",
                      JOptionPane.ERROR_MESSAGE);
            }
          });

        } else {

          StringBuffer summary = new StringBuffer(
                  "Successfully completed:\n");
          for (int i = 0; i < batch.getTasks().size(); i++) {
            summary.append("- ");
            summary.append(batch.getTasks().get(i).toString());
            summary.append("\n");

            // Each task's affected element is attached so that it is available after the batch
            // completes.
            getAttachments().add(
                    ((RestructuringTask) batch.getTasks().get(i))
                            .getAffectedElement());
          }

        }
      } // endif - selection present

    } catch (final Exception e) {

      // Exceptions are logged with their stack trace and the message is also shown to the user.
      HeadwayLogger.info("[Error] " + e.getMessage());
      HeadwayLogger.logStackTrace(e);

      SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          JOptionPane.showMessageDialog(browser.getApplication().getMainWindow()
                  .getFrame(), e.getMessage(), "Realise",
                  JOptionPane.ERROR_MESSAGE);
        }
      });
    }
  } // applyChanges()


} // end class RealiseGroupsAction
