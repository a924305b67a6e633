/*
 * Draws a Swing chart of tangled versus fat percentages as a path of points running from an
 * initial state through each refactoring. Callers fill the shared points list through clearPoints,
 * setInitialPoint and addPoint, then call run, which puts the initial point back at the front if
 * it is missing and repaints. createPanel assembles the labels and the graph into the panel that
 * is shown. GraphPanel reads points each time it paints.
 */
package com.miretra.foundation.restructuring.chart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ChartPanel implements Runnable {

  /**
   * Holds the vertical tangled label on the left, the fat scale label at the bottom and the graph
   * on the right. createPanel nests it under the status label.
   */
  private JPanel mainPanel = new JPanel(new BorderLayout());

  private JLabel tangledLabel = new VerticalLabel("% Tangled", SwingConstants.CENTER);

  private JLabel fatLabel = new ScaleLabel("% Fat", SwingConstants.CENTER);

  private JPanel graphPanel = new GraphPanel();

  private JPanel spacerPanel = new JPanel(new BorderLayout());

  private JPanel legendPanel = new JPanel(
      new BorderLayout(0, 2));

  private Dimension graphSize = new Dimension(200, 200);

  private List<DataPoint> points = new ArrayList<DataPoint>();

  private JLabel statusLabel = new JLabel("", SwingConstants.CENTER);

  private Color textColor = Color.BLACK;

  public ChartPanel() {

    mainPanel.add(tangledLabel, BorderLayout.LINE_START);
    mainPanel.add(fatLabel, BorderLayout.PAGE_END);

    graphPanel.setPreferredSize(graphSize);
    graphPanel.setBorder(BorderFactory.createLineBorder(Color.blue, 0));

    mainPanel.add(graphPanel, BorderLayout.LINE_END);

    // Hovering turns the status label blue, and leaving restores cyan, the colour createPanel
    // sets.
    statusLabel.addMouseListener(new MouseAdapter() {
      boolean clicked = false;

      @Override
      public void mouseClicked(MouseEvent e) {
        clicked = !clicked;
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        statusLabel.setForeground(Color.BLUE);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        statusLabel.setForeground(Color.CYAN);
      }

    });

  }

  public JPanel createPanel() {
    statusLabel.setForeground(Color.CYAN);
    // this method will create the panel
    legendPanel.add(statusLabel, BorderLayout.PAGE_START);
    legendPanel.add(BorderLayout.LINE_START, mainPanel);

    return legendPanel;
  }

  public boolean addPoint(DataPoint p) {
    return points.add(p);
  }

  public List<DataPoint> getPoints() {
    return points;
  }

  public void clearPoints() {
    points.clear();
    setTooltipText((String) null);
  }

  /**
   * The same text goes on the graph and on both axis labels, so hovering anywhere on the chart
   * shows it.
   */
  public void setTooltipText(String value) {
    graphPanel.setToolTipText(value);
    fatLabel.setToolTipText(value);
    tangledLabel.setToolTipText(value);
  }

  /**
   * The initial point is remembered apart from the list, because clearPoints empties the list but
   * keeps this reference for run to restore.
   */
  private DataPoint point = null;

  /**
   * Appends rather than inserts, so the point comes first only when the list is empty, as after
   * clearPoints. An equal point, with the same values and the "Initial" label, is not added twice.
   */
  public void setInitialPoint(double tangled, double fat) {
    point = new DataPoint(tangled, fat, "Initial");
    if (!points.contains(point)) {
      points.add(point);
    }
  }

  /**
   * Unlike clearPoints, also forgets the initial point, so a later run adds nothing back.
   */
  public void reset() {
    point = null;
    points.clear();
  }

  /**
   * After clearPoints, the remembered initial point is reinserted at index 0, so the drawn path
   * starts from it.
   */
  @Override
  public void run() {
    if (point != null && !points.contains(point)) {
      points.add(0, point);
    }

    graphPanel.repaint();

  }

  class VerticalLabel extends JLabel {

    private String text = "";

    public VerticalLabel(String text, int iColVert) {
      this.text = text;
      setText("AA");
    }

    @Override
    public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(textColor);
      // Rotating a quarter turn anticlockwise and translating makes the caption read upwards along
      // the left edge. Each character is drawn separately, 8 pixels apart, followed by the scale
      // digits 1, 0, 0 at the far end.
      g2.rotate(-Math.PI / 2);
      g2.translate(-getHeight(), getWidth());

      for (int i = 0; i < text.toCharArray().length; i++) {
        g2.drawChars(text.toCharArray(), i, 1, (getHeight() / 3) + (i * 8),
            -getWidth() / 3);
      }

      g2.drawString("1", getHeight() - 24, -getWidth() / 3);
      g2.drawString("0", getHeight() - 16, -getWidth() / 3);
      g2.drawString("0", getHeight() - 8, -getWidth() / 3);

    }

  }

  class ScaleLabel extends JLabel {
    private String text = "";

    public ScaleLabel(String text, int orientation) {
      super(text, orientation);
      this.text = text;
    }

    @Override
    protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;

      g2.setPaint(textColor);

      // Draws 0 at the left end, 100 near the right end and the caption from the middle, all on a
      // baseline 12 pixels down.
      g2.drawString("0", 4, 12);
      g2.drawString("100", getWidth() - 24, 12);
      g2.drawString(text, getWidth() / 2, 12);
    }

  }

  class GraphPanel extends JPanel {

    public GraphPanel() {
    }

    @Override
    protected void paintComponent(Graphics g) {

      // getWidth() and getHeight() are ints, so the division truncates before widening: a
      // 250-pixel width gives 2.0, and any width under 100 gives 0.
      double wInterval = getWidth() / 100;
      double hInterval = getHeight() / 100;

      Graphics2D g2 = (Graphics2D) g;

      // Clear the image
      g2.clearRect(0, 0, getWidth(), getHeight());

      // Turn on antialiasing
      RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

      rh.put(RenderingHints.KEY_RENDERING,
          RenderingHints.VALUE_RENDER_QUALITY);
      g2.setRenderingHints(rh);

      // The gradient runs from gradientStart at the bottom left, near "Structured", to gradientEnd
      // at 60% of the width and 40% of the height. Beyond those two points the colour stays
      // constant.
      GradientPaint gradient = new GradientPaint(getX(), getHeight(),
          gradientStart, (int) (getWidth() * 0.6),
          (int) (getHeight() * 0.4), gradientEnd);

      g2.setPaint(gradient);
      g2.fillRect(0, 0, getWidth(), getHeight());

      g2.setPaint(Color.BLACK);
      g2.drawString("Structured", 10, getHeight() - 10);
      JLabel label = new JLabel("Unstructured");
      g2.drawString(label.getText(),
          getWidth() - ((int) label.getPreferredSize().getWidth() + 10), 20);

      // The transform is saved before rotating about the centre and scaling to 91%. It is restored
      // at the end, so later painting with this Graphics is unaffected.
      AffineTransform t = g2.getTransform();
      g2.rotate(-Math.PI / 2, getWidth() / 2, getHeight() / 2);

      g2.setStroke(new BasicStroke((float) 1, BasicStroke.CAP_ROUND,
          BasicStroke.JOIN_ROUND));
      g2.scale(0.91, 0.91);
      // Plot points etc
      for (int i = 0; i < points.size(); i++) {
        DataPoint dp = points.get(i);
        // Each point is a 4-pixel dot centred on its position: for example tangled 50 with an
        // interval of 2 sits at 50*2+4 = 104. From the second point on, a line joins each point to
        // the previous one.
        g2.fillOval((int) dp.tangledPosition(wInterval) - 2,
            (int) dp.fatPosition(hInterval) - 2, 4, 4);
        if (i > 0) {
          DataPoint pre = points.get(i - 1);
          g2.drawLine((int) pre.tangledPosition(wInterval),
              (int) pre.fatPosition(hInterval),
              (int) dp.tangledPosition(wInterval),
              (int) dp.fatPosition(hInterval));
        }
        // Starting point
        if (i == 0) {
          // The first point gets an 8-pixel black dot and the last an 8-pixel blue one. With a
          // single point, only the first case applies.
          g2.fillOval((int) dp.tangledPosition(wInterval) - 4,
              (int) dp.fatPosition(hInterval) - 4, 8, 8);
        }
        // End point
        else if (i == points.size() - 1) {
          g2.setPaint(Color.BLUE);
          g2.fillOval((int) dp.tangledPosition(wInterval) - 4,
              (int) dp.fatPosition(hInterval) - 4, 8, 8);
          g2.setPaint(Color.black);
        }
      }

      g2.setTransform(t);

    }

  }

  /**
   * These are declared after graphPanel's initializer, but paintComponent reads them only when
   * painting, after construction has finished.
   */
  private Color gradientStart = new Color(0, 200, 100, 160);

  private Color gradientEnd = new Color(200, 51, 0, 160);

}
