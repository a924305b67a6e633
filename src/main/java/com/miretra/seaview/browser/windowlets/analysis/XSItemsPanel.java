/*
 * Lists the items of an XS slice collection in a table and keeps a caption label describing their
 * count. setSlices builds the columns for the collection's scope, rebuilding them only when that
 * scope changes, and loads the collection's items; setSlice then swaps in one slice's items and
 * relies on the model setSlices created. The metric and change columns pass the whole item to
 * their renderers, which read the attributes they need. The change column compares two values of
 * one attribute against a base snapshot and is added only when snapshot diffs are enabled and a
 * scope is set.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.foundation.hiView.Attribute;
import com.miretra.foundation.hiView.AttributeKey;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.metrics.Metric;
import com.miretra.foundation.metrics.MetricGroup;
import com.miretra.foundation.metrics.MetricScope;
import com.miretra.seaview.ResourceLocator;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.common.columns.ItemTableModel;
import com.miretra.seaview.browser.common.columns.MetricColumn;
import com.miretra.seaview.browser.common.columns.NameColumn;
import com.miretra.seaview.browser.common.columns.XSLevelColumn;
import com.miretra.seaview.metrics.analysis.Slice;
import com.miretra.seaview.metrics.analysis.SliceCollection;
import com.miretra.seaview.metrics.analysis.XSContext;
import com.miretra.widgets.CellTextProvider;
import com.miretra.widgets.icons.IconFactory;
import com.miretra.widgets.tables.HeaderRenderer;
import com.miretra.widgets.tables.NumberCellRenderer;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.Color;
import java.awt.Component;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class XSItemsPanel implements AnalysisView {

  private final BrowserController controller;
  private final JLabel label;
  private final IconFactory iconFactory;
  /**
   * Package-visible so XSBreakoutPanel can hand this table out through getTable.
   */
  final WidgetTable table;
  private final JScrollPane scrollPane;
  private ItemTableModel model = null;
  /**
   * The scope the current columns were built for, compared by reference in rebuildTable.
   */
  private MetricScope scope = null;

  public XSItemsPanel(BrowserController controller, JLabel label) {

    this.controller = controller;
    this.label = label;
    iconFactory = controller.getBrowser().getApplication().getIconFactory();
    // Sets the plain caption before any data arrives, which fills the label XSBreakoutPanel
    // created empty.
    updateLabel(null, null);

    table = new WidgetTable(true);
    scrollPane = table.createScrollPane();

//    display tooltip text for the table cells under the mouse
    ToolTipManager.sharedInstance().registerComponent(table);

  }

  public Component getView() {
    return scrollPane;
  }

  @Override
  public void reset() {
    updateLabel(null, null);
    if (model != null) {
      model.clear();
    }
  }

  @Override
  public void setContext(XSContext xsContext) {
    // A new context clears the rows and caption; the columns stay until setSlices sees a different
    // scope.
    reset();
  }

  @Override
  public void setSlices(SliceCollection sliceCollection) {
    updateLabel(sliceCollection, null);
    rebuildTable(sliceCollection.getContext());
    model.setItems(sliceCollection.getItems());
  }

  @Override
  public void setSlice(SliceCollection sliceCollection, Slice slice) {
    updateLabel(sliceCollection, slice);
    // A null slice shows every item of the collection.
    List items = slice == null ? sliceCollection.getItems() : slice.getItems();
    model.setItems(items);

  }

  private void rebuildTable(XSContext context) {
    // Compared by reference, so a distinct scope object always rebuilds the columns, while null
    // followed by null keeps them.
    if (model == null || scope != context.getScope()) {
      scope = context.getScope();
      model = new ItemTableModel();

      //    snapshot change column
      if (controller.getBrowser().getApplication().isSnapshotDiffEnabled() && context.getScope() != null) {
        MetricGroup scopeModel = (MetricGroup) context.getScope().getMetric();
        model.addColumn(new ChangeTableModel(scopeModel));
      }

//    name column
      model.addColumn(new NameColumn(new NodeTextRenderer(controller, true, true)));

//    metric columns
      if (context.getScope() != null) {

        MetricGroup scopeModel = (MetricGroup) context.getScope().getMetric();
//    add in just those metrics with different definitions
        Set existing = new HashSet();
        for (int i = 0; i < scopeModel.getMetricCount(); i++) {
          AttributeKey key = scopeModel.getMetric(i).getKey();
          if (!existing.contains(key)) {
            existing.add(key);
            model.addColumn(new MetricTableModel(scopeModel.getMetric(i)));
          }
        }

        model.addColumn(new XSLevelColumn());

        model.addColumn(new MetricColumn(scopeModel, 1));

//    make it the default sort

        model.setSortDescending(true);
        // The last column is the MetricColumn for the scope's metric group, so rows sort by it,
        // largest first.
        model.setSortColumn(model.getColumnCount() - 1);

      }
      else {
        model.addColumn(new XSLevelColumn());
        model.setSortDescending(true);
        // Without a scope there is no change column, so index 0 is the name and index 1 the XS
        // level column.
        model.setSortColumn(1);
      }

      table.setModel(model);

    }
  }

  /**
   * For a slice whose toString is "High" holding 12 of 1234 items, the text is "Items with XS
   * high: 12 of 1,234" under a locale grouping thousands with commas; with no slice it ends in the
   * collection's item count, and with no collection it is just "Items with XS".
   */
  private void updateLabel(SliceCollection sliceCollection, Slice slice) {
    StringBuffer sb = new StringBuffer("Items with XS");
    if (sliceCollection != null) {
      if (slice != null) {
        sb.append(" ");
        sb.append(slice.toString().toLowerCase());
        sb.append(": ");
        sb.append(NumberFormat.getInstance().format(slice.getItemCount()));
        sb.append(" of ");
        sb.append(NumberFormat.getInstance().format(slice.getTotalCount()));
      }
      else {
        sb.append(": ");
        sb.append(NumberFormat.getInstance().format(sliceCollection.getItems().size()));
      }
    }
    label.setText(sb.toString());
  }

  /**
   * Shows a metric value, greyed out where the item's own value is zero or less
   */
  private class MetricTableModel extends MetricColumn {

    final Metric metric;

    MetricTableModel(Metric metric) {
      super(metric.getKey(), 1);
      this.metric = metric;
      // A "number-format" property on the metric replaces the inherited format for both display
      // and formatValue.
      NumberFormat nf = (NumberFormat) metric.getProperty((Object) "number-format");
      if (nf != null) {
        format = nf;
      }
      setRenderer(new MetricCellRenderer());
    }

    @Override
    public Object getValue(HiViewObject hvo) {
      // The whole item is the cell value so the renderer can read two attributes; getSortValue
      // unwraps it back to the metric value so sorting compares numbers.
      return hvo;
    }

    @Override
    public Comparable getSortValue(Object object) {
      if (object instanceof HiViewObject) {
        return super.getSortValue(super.getValue((HiViewObject) object));
      }
      else {
        return super.getSortValue(super.getObjectValue(object));
      }
    }

    private class MetricCellRenderer extends DefaultTableCellRenderer implements CellTextProvider {

      @Override
      public void decorateLabel(JLabel label, Object value, boolean sel) {
      }

      @Override
      public String formatValue(Object value) {
        if (value instanceof HiViewObject) {
          Attribute att = ((HiViewObject) value).getAttribute(metric.getKey());
          if (att != null) {
            return format.format(att.getNumber());
          }
        }

        return null;
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean sel, boolean hasFocus, int row, int col) {

        boolean isExclusive = true;
        if (value instanceof HiViewObject) {
          HiViewObject hvo = (HiViewObject) value;
          Attribute att = hvo.getAttribute(metric.getKey());
          // Cell text comes from the attribute under the metric's key at valueIndex, while the
          // greying test looks the attribute up by the metric object itself.
          value = att == null ? null : att.getValue(valueIndex);

          Attribute att2 = hvo.getAttribute(metric);
          if (att2 != null && att2.getNumber().doubleValue() <= 0) {
            isExclusive = false;
          }
        }

        super.getTableCellRendererComponent(table, value, sel, hasFocus, row, col);
        // The renderer component is reused for every cell, so each branch sets the foreground;
        // greying wins over the selection colour.
        if (!isExclusive) {
          setForeground(Color.LIGHT_GRAY);
        }
        else if (sel) {
          setForeground(Color.WHITE);
        }
        else {
          setForeground(table.getForeground());
        }

        return this;

      }

      @Override
      public void setValue(Object value) {
        if (value != null) {
          try {
            // A formatting failure falls through to the plain value instead of breaking the paint.
            super.setValue(format.format(value));
            super.setHorizontalAlignment(JLabel.RIGHT);
            return;
          } catch (Exception e) {
            ; //  ignore - and let default implementation have a go
          }
        }

        super.setValue(value);

      }

    }

  }

  private class ChangeTableModel extends MetricColumn {

    /**
     * The cell value is the whole item or null, so the renderer, tooltip and sort read the
     * attribute themselves; shown 40 wide under an icon header.
     */
    public ChangeTableModel(AttributeKey key) {
      super(key, 9);
      setRenderer(new ChangeCellRenderer(format));
      setWidth(40);
    }

    @Override
    protected void configure(TableColumn column) {
      super.configure(column);
      column.setHeaderRenderer(new ChangeHeaderRenderer());
    }

    @Override
    public String getHeaderToolTip() {
      if (controller.getBaseSnapshot() == null) {
        return "Click Project/What's new?... to see how XS changed";
      }
      else {
        return "How XS changed";
      }
    }

    @Override
    public Object getValue(HiViewObject hvo) {
      // Without a base snapshot the value is null, leaving the cell blank; getCellToolTip then
      // also returns null.
      if (controller.getBaseSnapshot() != null) {
        return hvo;
      }
      else {
        return null;
      }
    }

    @Override
    public String getCellToolTip(Object object) {
      // Compares oldXS, value index 1, with snapshotXS, value index 8, counting a missing snapshot
      // value as 0. For example 5 against 0 reads "XS introduced" when the base snapshot holds the
      // offenders entry, 3 against 7 reads "XS reduced", and 4 against 4 "XS unchanged". With no
      // oldXS there is no tooltip.
      if (object instanceof HiViewObject && controller.getBaseSnapshot() != null) {
        Attribute att = ((HiViewObject) object).getAttribute(key);
        if (att != null) {
          Number oldXSNum = att.getValue(1);
          Number snapshotXSNum = att.getValue(8);
          if (oldXSNum != null) {
            int oldXS = oldXSNum.intValue();
            int snapshotXS = snapshotXSNum == null ? 0 : snapshotXSNum.intValue();
            int change = oldXS - snapshotXS;
            if (snapshotXS == 0 && oldXS > 0) {
              return hasOffendersSnapshot() ? "XS introduced" : "Snapshot published with old version - XS values were not stored - can't compare";
            }
            else if (oldXS == 0 && snapshotXS > 0) {
              return "XS cleared";
            }
            else if (oldXS > snapshotXS) {
              return "XS increased";
            }
            else if (oldXS < snapshotXS) {
              return "XS reduced";
            }
            else if (oldXS == snapshotXS) {
              return "XS unchanged";
            }
            else if (change != oldXS) {
              return oldXS + "-" + snapshotXS + "=" + change;
            }
          }
        }
      }

      return null;

    }

    @Override
    public Comparable getSortValue(Object object) {

      if (object instanceof HiViewObject) {

        Attribute att = ((HiViewObject) object).getAttribute(key);
        if (att != null) {
          Number oldXSNum = att.getValue(1);
          Number snapshotXSNum = att.getValue(8);
          if (oldXSNum != null) {
            int oldXS = oldXSNum.intValue();
            // Sorts by oldXS minus snapshotXS, e.g. 5 - 2 gives 3, when a base snapshot and a
            // snapshot value both exist; otherwise by oldXS alone, and by the inherited sort value
            // when the attribute or oldXS is missing.
            if (snapshotXSNum != null && controller.getBaseSnapshot() != null) {
              int snapshotXS = snapshotXSNum.intValue();
              int change = oldXS - snapshotXS;
              return new Integer(change);
            }
            else {
              return new Integer(oldXS);
            }
          }
        }

      }

      return super.getSortValue(object);

    }

    /**
     * Probes the base snapshot for the "xs-offenders.hsx" entry by opening and closing it; any
     * exception, not only a missing file, counts as absent.
     */
    private boolean hasOffendersSnapshot() {
      Snapshot s = controller.getBaseSnapshot();
      if (s != null) {
        ResourceLocator rl = s.getEntry("xs-offenders.hsx");
        try {
          rl.open().close();
          return true;
        } catch (FileNotFoundException e) {
          return false;
        } catch (Exception e) {
          return false;// other exception means we have no XS snapshot entry
        }
      }
      return false;
    }

    private class ChangeCellRenderer extends NumberCellRenderer {

      public ChangeCellRenderer(NumberFormat nf) {
        super(nf);
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // super sets colours and number text; text and icon are then cleared because the component
        // is reused and only an icon or "-" is shown.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setHorizontalAlignment(CENTER);
        setText("");
        setIcon(null);

        if (value instanceof HiViewObject && controller.getBaseSnapshot() != null) {
          Attribute att = ((HiViewObject) value).getAttribute(key);
          if (att != null) {
            Number oldXSNum = att.getValue(1);
            Number snapshotXSNum = att.getValue(8);
            if (oldXSNum != null) {
              int oldXS = oldXSNum.intValue();
              int snapshotXS = snapshotXSNum == null ? 0 : snapshotXSNum.intValue();
              // Same cases and order as getCellToolTip: newly introduced XS gets the new icon, or
              // "-" when the base snapshot lacks the offenders entry and XS cannot be compared.
              if (snapshotXS == 0 && oldXS > 0) {
                if (hasOffendersSnapshot()) {
                  setIcon(iconFactory.getIconDef("XSnew.gif").getImageIcon());
                }
                else {
                  setText("-");
                }
              }
              else if (oldXS == 0 && snapshotXS > 0) {
                setIcon(iconFactory.getIconDef("XScleared.gif").getImageIcon());
              }
              else if (oldXS > snapshotXS) {
                setIcon(iconFactory.getIconDef("XSworse.gif").getImageIcon());
              }
              else if (oldXS < snapshotXS) {
                setIcon(iconFactory.getIconDef("XSbetter.gif").getImageIcon());
              }
              else if (oldXS == snapshotXS) {
                setIcon(iconFactory.getIconDef("XSunchanged.gif").getImageIcon());
              }

            }
          }
        }

        return this;
      }

    }

    private class ChangeHeaderRenderer extends HeaderRenderer {

      ChangeHeaderRenderer() {
        super(XSItemsPanel.this.table.getTableHeader());
      }

      @Override
      protected void decorate(JLabel label, Object value, int col) {
        // Only header index 0, the change column, gets the centred icon with no gap; other indices
        // have any icon cleared.
        if (col == 0) {
          label.setHorizontalAlignment(SwingConstants.CENTER);
          label.setIcon(iconFactory.getIconDef("XSchange.gif").getImageIcon());
          label.setIconTextGap(0);
        }
        else {
          label.setIcon(null);
        }
      }

    }

  }

}
