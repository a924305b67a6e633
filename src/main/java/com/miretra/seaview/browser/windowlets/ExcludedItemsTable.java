/*
 * Two-column table of ParsedLine rows showing each line's text and its active flag, backed by an
 * ItemTableModel that the constructor builds and installs.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.util.pattern.ParsedLine;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ItemTableModel;
import com.miretra.widgets.tables.WidgetTable;

import java.util.List;

public class ExcludedItemsTable extends WidgetTable {
    
    private ItemTableModel model;
    
    public ExcludedItemsTable(boolean ignoreCase) {
        
        super(ignoreCase);
        
        model = new ItemTableModel(ignoreCase);
        // Column order is fixed here: item text first, active flag second.
        model.addColumn(new ItemColumn("Excluded item"));
        model.addColumn(new ActiveColumn("Active"));
        setModel(model);
    }

    public void setItems (List<ParsedLine> items) {

        model.setRows(items);

    }
    
    /**
     * Returns the model's row object only when the base class finds a non-null object at that row,
     * otherwise null. Because getObjectAtRow is overridden to call this method, the check goes
     * through super to avoid calling back into itself.
     */
    public ParsedLine getItemAt(int i) {
        
        ParsedLine item = null;
        
        if (super.getObjectAtRow(i) != null)
            item = (ParsedLine)model.getRowObject(i);
        
        return item;
    }

    @Override
    public Object getObjectAtRow(int i) {
        return getItemAt(i);
    }

    class ActiveColumn extends ColumnSpec {

        public ActiveColumn(String name) {
            
            setHeader(name);
            setPreferredWidth(30);
            setValueClass(Boolean.class);
        }

        @Override
        public Object computeValue(Object targetNode) {

            // Any value that is not a ParsedLine, including null, yields null instead of failing
            // the cast.
            if (targetNode == null || !(targetNode instanceof ParsedLine))
                return null;
            else
                return ((ParsedLine) targetNode).isActive();
        }

    }

    class ItemColumn extends ColumnSpec {

        public ItemColumn(String name) {
    
            setHeader(name);
            setPreferredWidth(300);
            setValueClass(String.class);
        }
    
        @Override
        public Object computeValue(Object targetNode) {
    
            if (targetNode == null || !(targetNode instanceof ParsedLine)) 
                return null;
            else
                return ((ParsedLine)targetNode).getText();
        }
    }


    /** The table in a scroll pane, ready to be shown. */
    public javax.swing.JScrollPane getPanel() {
        return createScrollPane();
    }
}
