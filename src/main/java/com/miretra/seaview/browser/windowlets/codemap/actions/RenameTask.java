/*
 * Renames a cell by asking the user for a new name in a Swing dialog, then handing it to the
 * inherited rename command. execute blocks its calling thread while promptNewName runs on the
 * event dispatch thread. execute must therefore be called from another thread, since invokeAndWait
 * cannot be used from the dispatch thread. A cancelled or unchanged name sets cancelled and
 * returns null without calling super.execute.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.NameValidator;
import com.miretra.foundation.levelizing.undo.RenameCommand;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;
import com.miretra.foundation.restructuring.ops.NameChecks;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.foundation.restructuring.actions.TransformationContext;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class RenameTask extends RenameCommand {
  private final RegionalController regionalController;

  public RenameTask(RegionalController controller, String desc, List<Cell> list, RestructuringEditor editor,
      TransformationContext context) {
    super(editor, context.getTransformationRules(), desc, list);

    this.regionalController = controller;
  }

  @Override
  public String execute() {
    try {

      if (target == null) {
        return null;
      }

      // invokeAndWait returns only after the dialog closes, so newName is set before it is checked
      // below.
      SwingUtilities.invokeAndWait(new Runnable() {
        @Override
        public void run() {

          // show edit dialog in awt thread
          newName = promptNewName();
        }
      });

      if (newName == null) {

        cancelled = true;
        return null;

      }

      return super.execute();

    } catch (Exception e1) {
      return null;
    }
  }

  public String promptNewName() {
    // Dialogs are shown only from the event dispatch thread; calls from elsewhere fail
    // immediately.
    if (!SwingUtilities.isEventDispatchThread()) {
      throw new RuntimeException("Opps, wrong thread");
    }

    String testName = null;

    // Repeats until the user cancels, keeps the current name, or enters a name that passes the
    // naming rules and is unused in the parent. For example, a taken name shows an error and
    // reprompts with the current name as default.
    while (true) {
      testName = JOptionPane.showInputDialog(
          regionalController.getController().getUI().getMainWindow(), "New name",
          target.getName(false));

      if (testName == null) {
        break;
      }

      // Re-entering the current name is treated like cancelling, so execute marks the task
      // cancelled.
      if (target.getName(false).equals(testName)) {
        testName = null;
        break;
      }

      if (!NameValidator.isValid(testName, regionalController.getHiView().settings.getNamingRules())) {
        JOptionPane.showMessageDialog(
            regionalController.getController().getUI().getMainWindow(),
            NameValidator.describeRules(regionalController.getHiView().settings.getNamingRules()), "Rename",
            JOptionPane.ERROR_MESSAGE);

      } else {
        if (NameChecks.nameExists(target.getSourceNode(),
            testName, target.getParentNode(), null)) {

          JOptionPane.showMessageDialog(
              regionalController.getController().getUI().getMainWindow(),
              "Name already exists in parent.", "Rename",
              JOptionPane.ERROR_MESSAGE);
        } else {
          break;
        }
      }
    }

    return testName;
  }
}
