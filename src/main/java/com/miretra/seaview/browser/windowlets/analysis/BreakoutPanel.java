/*
 * Builds a vertical panel that stacks a headline, a contributions table, a gap, and a breakout
 * view under its own label. Every ResultView call it receives is passed on to both views,
 * contributions first and then breakout.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.seaview.metrics.analysis.AnalysisCell;
import com.miretra.seaview.metrics.analysis.AnalysisResult;
import com.miretra.seaview.metrics.analysis.CellDisplay;
import com.miretra.seaview.metrics.analysis.ContributionsModel;
import com.miretra.widgets.table.DataTable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BreakoutPanel implements ResultView {

  /**
   * Adds an "<html>" prefix to every text given to setText, including later calls, so Swing
   * renders the label text as HTML.
   */
  private class HtmlLabel extends JLabel {

    HtmlLabel(String title) {
      setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 0));
      setOpaque(true);
      // Swing clamps alignment to the range 0 to 1, so 2.0 behaves as 1.0.
      setAlignmentX(2.0F);
      setText(title);
    }

    @Override
    public void setText(String text) {
      super.setText("<html>" + text);
    }

  }

  private final OffendersWindowlet offendersWindowlet;

  private final Box box;
  private final ResultView[] children;
  private final BreakoutView breakout;
  String caption = null;

  public BreakoutPanel(OffendersWindowlet aWindowlet) {

    this.offendersWindowlet = aWindowlet;

    HtmlLabel headline = new HtmlLabel("Breakout by metric (and scope)");
    HtmlLabel breakoutLabel = new HtmlLabel("");

    MetricTableView contributions = new MetricTableView(this, new ContributionsModel(), "XS Contributions");
    breakout = new BreakoutView(offendersWindowlet.getController(), breakoutLabel);

    // Adding to a BorderLayout without a constraint puts the breakout component in the center, so
    // it stretches to fill this wrapper inside the box.
    JPanel breakoutPanel = new JPanel(new BorderLayout());
    breakoutPanel.add(breakout.getComponent());

    box = Box.createVerticalBox();
    box.add(headline);
    box.add(contributions.getComponent());
    box.add(Box.createVerticalStrut(20));
    box.add(breakoutLabel);
    box.add(breakoutPanel);

    // The order of this array is the order in which each call below reaches the views.
    children = new ResultView[] { contributions, breakout };

  }

  public Component getComponent() {
    return box;
  }

  /**
   * Returns the breakout view's table, not the contributions table.
   */
  public DataTable getTable() {
    return breakout.table;
  }

  public void refresh() {
    for (int i = 0; i < children.length; i++)
      children[i].refresh();
  }

  public void setResult(AnalysisResult bInfo) {
    for (int i = 0; i < children.length; i++)
      children[i].setResult(bInfo);
  }

  public void selectCell(AnalysisCell aDivider) {
    for (int i = 0; i < children.length; i++)
      children[i].selectCell(aDivider);
  }

  public void showCell(AnalysisCell aCell,
      CellDisplay aDisplay) {
    for (int i = 0; i < children.length; i++)
      children[i].showCell(aCell, aDisplay);
  }

}
