package com.miretra.foundation.restructuring.chart;

/**
 * One chart point on a 0 to 100 scale for each axis.
 */
public class DataPoint {
  private double tangled;

  private double fat;

  private String label;

  public DataPoint(double tangled, double fat, String label) {
    this.tangled = tangled;
    this.fat = fat;
    this.label = label;
  }

  // Calculate for the chart
  // interval is wInterval or hInterval - item from a 100 granularity to the
  // size of the current canvas
  public double tangledPosition(double interval) {
    // Example: tangled 50 with interval 2 gives 104. The 4 keeps a 0 value clear of the edge.
    return (tangled * interval) + 4;
  }

  public double fatPosition(double interval) {
    return (fat * interval) + 4;
  }

  @Override
  public String toString() {
    return label + " " + tangled + " " + fat;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals; every point shares one bucket.
    return 1;
  }

  @Override
  public boolean equals(Object o) {
    // Equal only when both values and the label match, so the same values under another label
    // count as a different point.
    if (o instanceof DataPoint) {
      DataPoint dp = (DataPoint) o;
      if (dp.tangled == this.tangled && dp.fat == this.fat
          && dp.label.equals(this.label)) {
        return true;
      }
    }

    return false;
  }

}
