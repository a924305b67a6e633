/*
 * Shows one table row per diagram in a LayeringSet, with the diagram's name and icon plus its
 * violation counts. setDiagrams copies the set's items into a list and passes it to setRows. Each
 * column's computeValue returns the whole RuntimeLayering, so LabelCellRenderer can call decorate
 * on that object. decorate picks the icon, alignment and colour through hooks, then sets the text
 * from textOf. ViolationsColumn and SpecifiedColumn override those hooks and keep NameColumn's
 * decorate. The constructor assigns iconFactory before calling initColumns.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.layering.runtime.LayeringSet;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.widgets.LabelCellRenderer;
import com.miretra.widgets.icons.IconFactory;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** Table model listing diagrams with their names and violation counts. */
public class DiagramTableModel extends com.miretra.widgets.tables.ColumnTableModel {
   /**
    * Read only at render time, by NameColumn.setIconFor, to fetch the lock and diagram icons.
    */
   protected final IconFactory iconFactory;

   public DiagramTableModel(IconFactory iconFactory) {
      super(false);
      this.iconFactory = iconFactory;
      initColumns();
   }

   protected void initColumns() {
      addColumn(new NameColumn("Name"));
      addColumn(new ViolationsColumn());
   }

   /**
    * Always replaces every row with the set's items in index order. A null or empty set gives an
    * empty list, so the table is cleared rather than left as it was.
    */
   public void setDiagrams(LayeringSet model) {
      List theData = new ArrayList();

      // The for loop is the whole body of this if, so a null set is never indexed.
      if (model != null && model.getCount() > 0)

         for (int i = 0; i < model.getCount(); i++)
            theData.add(model.getItem(i));

      setRows(theData);
   }

   /**
    * A column that accepts only Layering objects, displaying an icon and text
    * for them
    */

   public class NameColumn extends ColumnSpec
         implements
            com.miretra.widgets.CellLabelDecorator {

      NameColumn(String title) {
         setHeader(title);
         setPreferredWidth(200);
         setTooltipText("Diagram name");
         // label set renderer so we get icon
         setCellRenderer(new LabelCellRenderer(this));
      }

      /**
       * Returns the row itself so that decorate and textOf receive the full RuntimeLayering and
       * can read its lock state, name and counts.
       */
      @Override
      public Object computeValue(Object row) {
         return row;
      }

      /**
       * A locked diagram gets the lock icon instead of the diagram icon; the numeric subclasses
       * override this hook to show no icon.
       */
      protected void setIconFor(final JLabel label, final RuntimeLayering layering) {
         // lock?
         if (layering.isLocked()) {
            label.setIcon(iconFactory.getIconDef("lock_co.gif").getImageIcon());
         } else {
            label.setIcon(iconFactory.getIconDef("diagram.gif").getImageIcon());
         }
      }

      /**
       * Left-aligns the text; the numeric subclasses override this hook to right-align.
       */
      protected void centreLabel(final JLabel label) {
         label.setHorizontalAlignment(SwingConstants.LEFT);
      }

      /**
       * For a RuntimeLayering, the icon, alignment and forced white-or-black text colour go
       * through the overridable hooks. For any other value, including null, only the icon is
       * cleared. The text always comes from textOf, so subclasses change it by overriding textOf.
       */
      @Override
      public void decorate(JLabel label, Object value, boolean selected) {

         // value
         if (value instanceof RuntimeLayering) {
            RuntimeLayering layering = (RuntimeLayering) value;
            setIconFor(label, layering);

            centreLabel(label);
            // override default text color when selected
            if (selected)
               label.setForeground(Color.WHITE);
            else
               label.setForeground(Color.BLACK);
         }

         else {
            if (value != null) {
               label.setIcon(null);
            }
            // value==null
            else {
               label.setIcon(null);
            }
         }
         label.setText(textOf(value));

      }

      /**
       * Here this is the same as the cell text, but ViolationsColumn overrides it to return a
       * description that ignores the row.
       */
      @Override
      public String getDisplayText(Object row) {
         return textOf(row);
      }

      /**
       * A modified diagram named "core" shows as "core*". Any other non-null row shows its
       * toString, and null gives null.
       */
      @Override
      public String textOf(Object row) {
         String text;
         if (row instanceof RuntimeLayering) {
            RuntimeLayering model = (RuntimeLayering) row;
            text = model.getName();
            if (model.isModified()) {
               text += "*";
            }
            return text;
         }
         // display other text decorated heading
         else if (row != null) {
            return row.toString();
         }
         return null;
      }

   }

   /**
    * Rendering follows NameColumn.decorate with no icon, right alignment and this class's textOf.
    */
   public class ViolationsColumn extends NameColumn {

      /**
       * Uses the default locale's format, so in an English locale 1234 becomes "1,234".
       */
      final java.text.NumberFormat format = java.text.NumberFormat
            .getInstance();

      ViolationsColumn() {
         this(0);
      }

      /**
       * In textOf, 0 shows weighted and unique counts, 1 shows weighted only, and any other value
       * shows unique only. getDisplayText treats every non-zero value alike.
       */
      final int mode;

      ViolationsColumn(int mode) {
         // NameColumn's constructor has already set a tooltip and a renderer; the calls below
         // replace them. mode is assigned before getDisplayText runs, so the tooltip matches the
         // mode.
         super("#Violations");
         this.mode = mode;

         setPreferredWidth(80);
         // getDisplayText ignores its argument, so the empty string only fills the parameter.
         setTooltipText(getDisplayText(""));
         // label set renderer so we get icon
         setCellRenderer(new LabelCellRenderer(this));
      }

      @Override
      protected void setIconFor(final JLabel label, final RuntimeLayering layering) {
         label.setIcon(null);
      }

      @Override
      protected void centreLabel(final JLabel label) {
         label.setHorizontalAlignment(SwingConstants.RIGHT);
      }

      @Override
      public String getDisplayText(Object row) {
         if (mode == 0) {
            return "Number of weighted violations (number of unique violations)";
         }

         else {
            return "Number of violating dependencies";
         }
      }

      @Override
      public String textOf(Object row) {

         if (row instanceof RuntimeLayering) {
            RuntimeLayering model = (RuntimeLayering) row;
            // Any exception while reading the counts gives null text instead of reaching the
            // renderer.
            try {

               if (mode == 0) {

                  // Weighted 12 and unique 5 give "12 (5)".
                  return format.format(new Integer(model.getWeightedViolations())) + " "
                        + "(" + format.format(new Integer(model.getUniqueViolations())) + ")";
               } else if (mode == 1) {
                  return format.format(new Integer(model.getWeightedViolations()));
               } else {
                  return format.format(new Integer(model.getUniqueViolations()));
               }

            } catch (Exception e) {
               return null;
            }

         }

         else {
            return null;
         }
      }
   }

   /**
    * Shows computeValue's result through a NumberCellRenderer with a percent format instead of a
    * LabelCellRenderer. initColumns does not add this column.
    */
   public class SpecifiedColumn extends NameColumn {
      SpecifiedColumn() {
         super("%Specified");
         setPreferredWidth(75);
         setTooltipText("Percentage of classes covered by spec");
         // A percent format multiplies by 100, so a value of 0.75 displays as "75%".
         setCellRenderer(new NumberCellRenderer(java.text.NumberFormat.getPercentInstance()));
      }

      @Override
      protected void setIconFor(final JLabel label, final RuntimeLayering layering) {
         label.setIcon(null);
      }

      @Override
      protected void centreLabel(final JLabel label) {
         label.setHorizontalAlignment(SwingConstants.RIGHT);
      }

      /**
       * Returns the raw percentage. A non-layering row, or any exception from the model, yields
       * null.
       */
      @Override
      public Object computeValue(Object row) {
         if (row instanceof RuntimeLayering) {
            RuntimeLayering model = (RuntimeLayering) row;
            try {

               return model.getSpecifiedPercentage();
            } catch (Exception e) {
               return null;
            }

         }

         else {
            return null;
         }
      }

   }

}
