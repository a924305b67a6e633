package com.miretra.widgets.tables;

import com.miretra.widgets.DialogDecorator;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The table sees a button as the editor. Clicking it opens a modal colour chooser, and the chosen
 * colour becomes the cell value.
 */
public class ColorCellEditor extends AbstractCellEditor
      implements ActionListener, TableCellEditor {
  JButton button = new JButton();
  JColorChooser colorChooser;
  JDialog dialog;
  protected Color color;

  public ColorCellEditor(Component c) {
    //Set up the editor (from the table's point of view),
    //which is a button.
    //This button brings up the color chooser dialog,
    //which is the editor from the user's point of view.
    button.setActionCommand("edit");
    button.addActionListener(this);
    button.setBorderPainted(false);

    //Set up the dialog that the button brings up.
    colorChooser = new JColorChooser();
    // If no component is given, the button is used as the dialog's parent.
    dialog = JColorChooser.createDialog(
          c == null ? (Component) button : c,
          "Pick a Color",
          true,       //modal
          colorChooser,
          this, //OK button handler
          null);      //no CANCEL button handler
    DialogDecorator.decorate(dialog);
  }

  /**
   * Handles events from the editor button and from the dialog's OK button.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if ("edit".equals(e.getActionCommand())) {
      //The user has clicked the cell, so
      //bring up the dialog.
      button.setBackground(color);
      colorChooser.setColor(color);
      // The dialog is modal, so this call blocks until it closes. By then the OK handler has
      // stored the colour, and Cancel leaves it unchanged.
      dialog.setVisible(true);

      fireEditingStopped(); //Make the renderer reappear.

    } else { //User pressed dialog's "OK" button.
      // Any command other than "edit" comes from the chooser's OK button.
      color = colorChooser.getColor();
    }
  }

  //Implement the one CellEditor method that AbstractCellEditor doesn't.
  @Override
  public Object getCellEditorValue() {
    return color;
  }

  //Implement the one method defined by TableCellEditor.
  @Override
  public Component getTableCellEditorComponent(JTable table,
                           Object value,
                           boolean isSelected,
                           int row,
                           int column) {
    // Each edit starts from the colour of the cell edited.
    color = (Color) value;

    return button;
  }


}
