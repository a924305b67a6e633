package com.miretra.lang.java.sourceview;

import com.miretra.widgets.SwingThreads;
import com.miretra.widgets.actions.ActionHandler;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

/** Lets the user choose the tab size of a source pane */
public class TabSizeAction extends ActionHandler {

  /** The slider that can be set by the user */
  JSlider slider;

  /**
   * The pane whose tab size is edited and whose container parents the dialog.
   */
  final SourcePane pane;

  /** Constructor */
  public TabSizeAction(SourcePane vPane) {
    super();
    this.pane = vPane;
  }

  public  void perform(Action vAction) {

    // The slider is built once and reused, so later dialogs start at the last value chosen, not
    // the pane's current size.
    if (slider == null) {

      // create the slider once
      slider = new JSlider(2, 12, 4);
      slider.setMajorTickSpacing(2);
      slider.setMinorTickSpacing(1);
      slider.setPaintLabels(true);
      slider.setPaintTicks(true);
      slider.setSnapToTicks(true);
      try {
        // On failure the slider keeps its starting value of 4.
        slider.setValue(pane.getTabSize());
      } catch (Exception nsle) {
      }

    }

    // show the dialog
    int result = JOptionPane.showOptionDialog(pane.container, slider, "Tab Size", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);

    // Only OK applies the value; cancel or closing the dialog leaves the tab size unchanged.
    if (result == JOptionPane.OK_OPTION) {
      // apply it later
      SwingThreads.invoke(new ApplyTabSizeTask(this), true);
    }

  }
}
