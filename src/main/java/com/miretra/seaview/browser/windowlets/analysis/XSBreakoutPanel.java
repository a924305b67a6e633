/*
 * Shows a contributions view above an item table in one vertical panel, and acts as a single
 * AnalysisView for both. Each AnalysisView call is passed to the contributions view first and then
 * to the item panel. The second title label starts empty and is handed to the item panel, which
 * rewrites its text as slices change.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.widgets.tables.WidgetTable;
import com.miretra.seaview.metrics.analysis.ContributionAnalysis;
import com.miretra.seaview.metrics.analysis.Slice;
import com.miretra.seaview.metrics.analysis.SliceCollection;
import com.miretra.seaview.metrics.analysis.XSContext;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class XSBreakoutPanel implements AnalysisView {

  private final Box box;
  private final AnalysisView[] lps;
  private final XSItemsPanel itemPanel;

  String title = null;

  public XSBreakoutPanel(OffendersWindowlet offendersWindowlet) {

    TitleLabel label1 = new TitleLabel("Breakout by metric (and scope)");
    // XSItemsPanel fills this label in its constructor and rewrites it on every reset or slice
    // change.
    TitleLabel label2 = new TitleLabel("");

    ContributionsView contributionsView = new ContributionsView(this, new ContributionAnalysis(), "XS Contributions");
    itemPanel = new XSItemsPanel(offendersWindowlet.getController(), label2);

    JPanel jp = new JPanel(new BorderLayout());
    // Added with no constraint, so the scroll pane goes in the BorderLayout centre and takes all
    // the panel's space.
    jp.add(itemPanel.getView());

    box = Box.createVerticalBox();

    box.add(label1);
    box.add(contributionsView.getComponent());
    box.add(Box.createVerticalStrut(20));
    box.add(label2);
    box.add(jp);

    lps = new AnalysisView[]{contributionsView, itemPanel};

  }

  public Component getComponent() {
    return box;
  }

  public WidgetTable getTable() {
    return itemPanel.table;
  }

  @Override
  public void reset() {
    for (int i = 0; i < lps.length; i++) {
      lps[i].reset();
    }
  }

  @Override
  public void setContext(XSContext xsContext) {
    for (int i = 0; i < lps.length; i++) {
      lps[i].setContext(xsContext);
    }
  }

  @Override
  public void setSlices(SliceCollection sliceCollection) {
    for (int i = 0; i < lps.length; i++) {
      lps[i].setSlices(sliceCollection);
    }
  }

  @Override
  public void setSlice(SliceCollection sliceCollection, Slice slice) {
    for (int i = 0; i < lps.length; i++) {
      lps[i].setSlice(sliceCollection, slice);
    }
  }

  private class TitleLabel extends JLabel {

    TitleLabel(String s) {
      setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 0));
      setOpaque(true);
      setAlignmentX(2.0F);
      setText(s);
    }

    @Override
    public void setText(String s) {
      // A JLabel whose text starts with "<html>" is rendered as HTML, so the titles can wrap;
      // routing through setText keeps XSItemsPanel's later updates in the same form.
      super.setText("<html>" + s);
    }

  }

}
