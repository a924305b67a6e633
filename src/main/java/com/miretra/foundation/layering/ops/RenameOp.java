/*
 * Renames one cell, with the new name either given directly or asked for in a small modal editor
 * laid over the cell. askName blocks until the editor closes. It returns the trimmed text, or null
 * when the user pressed Escape, entered nothing or kept the old name, and canApply then reports
 * that the op cannot run. applyChanges sets the name and logs the old and new names. getModel
 * follows cell, row and grid to the owning model and gives null if any link is missing.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;
import com.miretra.logging.HeadwayLogger;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Purpose  : Operation to rename an element.
 */

public class RenameOp extends LayeringEdit {

  public RenameOp(Cell element, String newName) {
    this.element = element;
    this.newName = newName;
  }

  /**
   * Renames a cell in place: asks for the new name in an editor laid over the cell as shown on
   * the canvas (at its location on screen, as wide as its bounds, in the font style of the cell
   * names). When the user cancels or keeps the name, the op cannot be applied.
   */
  public RenameOp(Component canvas, Model model, Cell element, Point locationOnScreen,
      Rectangle bounds, int nameStyle, Component owner) {
    this.element = element;
    this.newName = askName(canvas, element, locationOnScreen, bounds, nameStyle, owner);
  }

  private static String askName(Component canvas, Cell element, Point at, Rectangle bounds,
      int nameStyle, Component owner) {
    // Starts with the current name fully selected, so typing replaces it.
    final JTextField field = new JTextField(element.getName());
    // deriveFont(int) sets the font style, so nameStyle is a Font style value such as Font.BOLD.
    field.setFont(canvas.getFont().deriveFont(nameStyle));
    field.selectAll();
    // The dialog is owned by the window that holds owner, or the canvas when owner is null.
    Window window = SwingUtilities.getWindowAncestor(owner != null ? owner : canvas);
    // Application-modal, so setVisible below blocks until one of the listeners disposes the
    // editor.
    final JDialog editor = new JDialog(window, Dialog.ModalityType.APPLICATION_MODAL);
    editor.setUndecorated(true);
    editor.getContentPane().add(field);
    // A one-slot array lets the lambda write the result. It stays null when Escape closes the
    // editor.
    final String[] result = new String[1];
    // Enter fires this action, which keeps the typed text.
    field.addActionListener(e -> {
      result[0] = field.getText();
      editor.dispose();
    });
    // Escape closes the editor without storing text, which askName then reports as null.
    field.registerKeyboardAction(e -> editor.dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_FOCUSED);
    editor.pack();
    // The width is at least 80 pixels and the height at least the packed height. For example,
    // bounds of 50x12 with a packed height of 20 give 80x20.
    editor.setBounds(at.x, at.y, Math.max(bounds.width, 80), Math.max(editor.getHeight(), bounds.height));
    editor.setVisible(true);
    String name = result[0] != null ? result[0].trim() : null;
    // For example, with old name "Core", a typed " Core " trims to "Core" and returns null, as
    // does an empty entry.
    return name == null || name.length() == 0 || name.equals(element.getName()) ? null : name;
  }

  /**
   * A rename whose editor was cancelled has no name to apply.
   */
  @Override
  public boolean canApply() {
    return element != null && newName != null;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public LayeringElement getTargetElement() {
    return element;
  }

  @Override
  public Model getModel() {
    return (element != null && element.getRow() != null && element.getRow().getGrid() != null)
            ? element.getRow().getGrid().getOwningModel()
            : null;
  }

  @Override
  public void applyChanges() {
    String oldName = element.getName();
    element.setName(newName);

    // The new name is read back from the cell, so the log shows what setName actually kept.
    HeadwayLogger.info("Changed " + oldName + " to " + element.getName());
  }

  public final Cell element;
  public final String newName;

}
