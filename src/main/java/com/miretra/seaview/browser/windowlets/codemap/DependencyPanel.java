/*
 * Shows runtime cells or runtime edges as rows of a sortable, multi-select table inside a
 * borderless scroll pane. In item mode the table has one column. In tangle mode it has From, To
 * and Weight columns, and each column works out its value, text, icon and sort key from the row
 * object by comparing its own title. Rows are replaced all at once through setItems and are read
 * back as row objects for the selected rows. Mouse listeners added to the panel are attached to
 * the table, and an inner action copies the table to the clipboard.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.dependency.GraphNode;
import com.miretra.foundation.dependency.NodeKeyProvider;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.RuntimeCell;
import com.miretra.foundation.layering.runtime.RuntimeEdge;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;
import com.miretra.seaview.browser.Considerables;
import com.miretra.util.KeySorter;
import com.miretra.widgets.Chain;
import com.miretra.widgets.ColumnLabelRenderer;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.BaseAction;
import com.miretra.widgets.clipboard.TableCopier;
import com.miretra.widgets.graph.EdgeNodeAdapter;
import com.miretra.widgets.icons.IconRegistry;
import com.miretra.widgets.layering.LayeringStyle;
import com.miretra.widgets.table.Bundle;
import com.miretra.widgets.tables.ColumnTableModel;
import com.miretra.widgets.table.ObjectColumn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class DependencyPanel extends JPanel {
   /**
    * These titles also act as selectors: DependencyTableModel and its sort keys compare their
    * title against them, so changing one of these strings changes what a column shows and how it
    * sorts.
    */
   public static String ITEM_COLUMN = "Item";
   public static String FROM_COLUMN = "From";
   public static String TO_COLUMN = "To";
   public static String WEIGHT_COLUMN = "Weight";
   private final JScrollPane scrollPane;
   protected final ColumnTableModel model;
   private final Bundle table;
   private final LayeringStyle layering;
   final ActionFactory iconSource;
   final BrowserView browser;
   /**
    * First column created by buildColumns: From in tangle mode, Item otherwise.
    */
   private DependencyTableModel primaryColumn;

   /**
    * The columns are added to the model before the table receives it. The icon factory is read
    * through browser.getClient().getActions(), so browser, its client and the client's actions
    * must all be non-null at construction.
    */
   public DependencyPanel(BrowserView browser, LayeringStyle layoutHelper, boolean asTangles, Considerables considerables) {
      super(new BorderLayout());
      this.layering = layoutHelper;
      this.iconSource = browser.getClient().getActions().getFactory();
      this.browser = browser;
      this.model = new ColumnTableModel(true);
      this.buildColumns(asTangles);
      this.table = new Bundle(true);
      // Attached to the table directly rather than through this class's addMouseListener; a click
      // gives the table keyboard focus.
      this.table.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            DependencyPanel.this.table.requestFocus();
         }
      });
      this.table.setModel(this.model);
      // Several rows can be selected, for getSelectedItems.
      this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      this.scrollPane = new JScrollPane(this.table);
      this.scrollPane.setBackground(Color.WHITE);
      // The viewport takes the table's background colour, so the empty area below the last row
      // matches the rows.
      this.scrollPane.getViewport().setBackground(this.table.getBackground());
      this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
      this.add(this.scrollPane, "Center");
   }

   /**
    * The Weight column is narrowed to 105 from the default width of 400 that every column gets.
    */
   protected void buildColumns(boolean asTangles) {
      this.primaryColumn = this.createColumn(asTangles ? FROM_COLUMN : ITEM_COLUMN);
      this.model.addColumn(this.primaryColumn);
      if (asTangles) {
         DependencyTableModel secondaryColumn = this.createColumn(TO_COLUMN);
         this.model.addColumn(secondaryColumn);
         DependencyTableModel thirdColumn = this.createColumn(WEIGHT_COLUMN);
         thirdColumn.setWidth(105);
         this.model.addColumn(thirdColumn);
      }

   }

   /**
    * Protected factory, so a subclass can supply its own column type for every title.
    */
   protected DependencyTableModel createColumn(String columnTitle) {
      return new DependencyTableModel(columnTitle);
   }

   public JComponent getComponent() {
      return this;
   }

   public JTable getTable() {
      return this.table;
   }

   /**
    * Asks the table for focus after any visibility change, including hiding.
    */
   @Override
   public void setVisible(boolean visible) {
      super.setVisible(visible);
      this.table.requestFocus();
   }

   public ColumnTableModel getModel() {
      return this.model;
   }

   @Override
   public void addMouseListener(MouseListener l) {
      this.table.addMouseListener(l);
   }

   /**
    * Returns one row object per selected row, in the order getSelectedRows gives; the list is
    * empty when nothing is selected.
    */
   public List getSelectedItems() {
      ArrayList selected = new ArrayList();
      int[] selectedRows = this.table.getSelectedRows();
      if (selectedRows != null) {
         for(int i = 0; i < selectedRows.length; ++i) {
            selected.add(this.table.getRowObject(selectedRows[i]));
         }
      }

      return selected;
   }

   /**
    * Looks only at the row getSelectedRow returns, which is -1 when nothing is selected. That row
    * is returned only if it is an LSRDependency; any other row type gives null.
    */
   public LSRDependency getSelectedDependency() {
      int selectedRow = this.table.getSelectedRow();
      if (selectedRow >= 0 && selectedRow < this.table.getRowCount()) {
         Object selected = this.table.getRowObject(selectedRow);
         return selected instanceof LSRDependency ? (LSRDependency)selected : null;
      } else {
         return null;
      }
   }

   public void setItems(List newItems) {
      this.model.setRows(newItems);
   }

   /**
    * Copies the table's contents through TableCopier and then confirms with a modal message dialog
    * centred on the panel.
    */
   public class CopyToClipboardAction extends BaseAction {
      public CopyToClipboardAction() {
         super(DependencyPanel.this.iconSource.create("Copy items to clipboard...", "copy.gif"));
      }

      @Override
      public void performAction(Action action) {
         new TableCopier(DependencyPanel.this.table, "Copy to clipboard").copy();
         JOptionPane.showMessageDialog(DependencyPanel.this, "Items list copied to clipboard.", "Copied...", JOptionPane.INFORMATION_MESSAGE);
      }
   }

   /**
    * One table column whose title decides what each method takes from a row. Each column gets its
    * own KeySorter with a DependencySortKeys provider, and sorting is enabled on its sort model.
    */
   public class DependencyTableModel extends ObjectColumn implements Chain {
      public DependencyTableModel(String colname) {
         this.setTitle(colname);
         this.setWidth(400);
         this.setRenderer(new ColumnLabelRenderer(this));
         KeySorter.KeyProvider[] keyproviders = new KeySorter.KeyProvider[]{new DependencySortKeys()};
         super.setSorter(new KeySorter(keyproviders));
         this.getSortModel().setEnabled(true);
      }

      @Override
      public Object getValue(Object item) {
         if (item instanceof RuntimeCell) {
            return item;
         }

         if (item instanceof RuntimeEdge) {
            if (this.getTitle().equals(DependencyPanel.FROM_COLUMN)) {
               return ((RuntimeEdge)item).getFrom();
            }

            if (this.getTitle().equals(DependencyPanel.TO_COLUMN)) {
               return ((RuntimeEdge)item).getTo();
            }

            if (this.getTitle().equals(DependencyPanel.WEIGHT_COLUMN)) {
               return item;
            }
         }

         return " " + String.valueOf(item);
      }

      @Override
      public String getText(Object item) {
         return this.toDisplayString(item);
      }

      @Override
      public Comparable getSortKey(Object item) {
         System.out.println("MyNameProvider " + this.toDisplayString(item));
         return this.toDisplayString(item);
      }

      /**
       * Cells get the layering style's icon for the browser's display options. An edge is wrapped
       * as a graph node to get an icon from the style's icon set. For any other item no icon is
       * set here.
       */
      public void renderLabel(JLabel label, Object item, boolean selected) {
         label.setText(this.toDisplayString(item));
         if (item instanceof Cell) {
            Cell cellimage = (Cell)item;
            label.setIcon(DependencyPanel.this.layering.getIcon(cellimage, DependencyPanel.this.browser.getDisplayOptions()));
         } else if (item instanceof RuntimeEdge) {
            EdgeNodeAdapter de = new EdgeNodeAdapter((RuntimeEdge)item);
            GraphNode node = de.toNode();
            label.setIcon(IconRegistry.forIconSet(DependencyPanel.this.layering.getIconSet()).getIcon(node));
         }

      }

      /**
       * Cells show their path name and edges show their weight as text. Every other object shows
       * its toString, so it must be non-null.
       */
      public String toDisplayString(Object node) {
         if (node instanceof RuntimeCell) {
            return this.getPathName((RuntimeCell)node);
         } else {
            return node instanceof RuntimeEdge ? (((RuntimeEdge)node).getWeight()) + "" : node.toString();
         }
      }

      /**
       * When the cell has a source node, the result is the node's short name, or "..." if the node
       * is not shown. Otherwise each element of getPath is inserted at the front, with the profile
       * separator in between, so the order comes out reversed. For example, the path [a, b, c]
       * with separator "." gives "c.b.a". A null or empty path gives an empty string.
       */
      private String getPathName(RuntimeCell cell) {
         StringBuffer pathname = new StringBuffer();
         if (cell.getSource() != null && cell.getSource().getNode() != null) {
            if (cell.getSource().getNode().isShown()) {
               pathname.append(cell.getSource().getNode().getName(false));
            } else {
               pathname.append("...");
            }
         } else {
            // build the path from the cell's ancestors, joined by the browser's separator
            RuntimeCell[] elts = cell.getPath();

            for(int i = 0; elts != null && i < elts.length; ++i) {
               if (i > 0) {
                  pathname.insert(0, DependencyPanel.this.browser.getProfile().getSeparator());
               }

               pathname.insert(0, elts[i].getDisplayName());
            }
         }

         return pathname.toString();
      }

      /**
       * Sort keys for the column's KeySorter. Edges sort by the string of the endpoint or by the
       * weight, depending on the column title. Cells sort by path name, and everything else,
       * including an edge in a column with another title, goes to the base provider.
       */
      private class DependencySortKeys extends NodeKeyProvider {
         @Override
         public Comparable getSortKey(Object item) {
            if (item instanceof RuntimeEdge) {
               if (DependencyTableModel.this.getTitle().equals(DependencyPanel.FROM_COLUMN)) {
                  return ((RuntimeEdge)item).getFrom().toString();
               }

               if (DependencyTableModel.this.getTitle().equals(DependencyPanel.TO_COLUMN)) {
                  return ((RuntimeEdge)item).getTo().toString();
               }

               if (DependencyTableModel.this.getTitle().equals(DependencyPanel.WEIGHT_COLUMN)) {
                  return ((RuntimeEdge)item).getWeight();
               }
            } else if (item instanceof RuntimeCell) {
               return DependencyTableModel.this.getPathName((RuntimeCell)item);
            }

            return super.getSortKey(item);
         }

         @Override
         public Comparable keyForNode(ViewNode node) {
            return node.getName(false);
         }
      }
   }
}
