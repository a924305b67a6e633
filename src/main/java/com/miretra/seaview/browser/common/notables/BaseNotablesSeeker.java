package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.runtime.LayeringManager;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.common.columns.ColumnSet;
import com.miretra.seaview.browser.common.columns.TextColumn;
import com.miretra.util.xml.XmlUtil;
import com.miretra.widgets.tables.TableMessage;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom2.Element;

/**  this class invokes the seekLayered() method when needed and caches the results
 */
public abstract class BaseNotablesSeeker implements NotablesSeeker {
	
    protected BrowserController controller;
		
	protected ColumnSet table;
    protected String name;
    protected String description;
    protected String story;
    protected String help;
    protected String tooltip;
    
    protected HiViewContext view;
    		
	/**
	 * Shared one-row list shown whenever a seek returns null. It is unmodifiable because every
	 * instance hands the same list to its table.
	 */
	private static final List unavailableList;
    static {
    	List<TableMessage> al = new ArrayList<TableMessage>(1);
        al.add(new TableMessage(" (not available for this hierarchy)"));
        unavailableList = Collections.unmodifiableList(al);
    }

	protected abstract List<?> seek2(HiViewContext view);

	/** returns the list of items that should be considered by the seeker
	 *  the default is to return the seek2() subclass return value.  Subclasses can override this
	 *  if they would like to return a different set of elements depending upon whether or
	 *  not they consider layer related information.
	 */
	protected List<?> seekLayered(HiViewContext view, LayeringManager layeringManager) {
    	return seek2(view);
    }

    /**
     * set up the columns for our internal table
     */
    protected abstract void buildColumns(ColumnSet t);
    

    @Override
    public void configure(Element config, BrowserController bc) {
        this.controller = bc;
        // Attributes missing from the element leave any earlier value in place instead of clearing
        // it.
        if (config.getAttributeValue("name") != null)
            name = config.getAttributeValue("name");

        if (config.getAttributeValue("tooltip") != null)
            tooltip = config.getAttributeValue("tooltip");

        if (config.getAttributeValue("description") != null)
            description = config.getAttributeValue("description");

        Element etStory = config.getChild("story");
        if (etStory != null)
            story = XmlUtil.getText(etStory);

        if (config.getAttributeValue("help") != null)
            help = config.getAttributeValue("help");
    }


    @Override
    public String toString() {
        return getName();
    }

		
    @Override
    public final String getName() {
        return name != null ? name : "<untitled seeker>";
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final String getHelp() {
        return help;
    }

    @Override
    public final ColumnSet getColumnSet() {
        // The table is built once, on first use. Column 0 is always the node text column, added
        // before the subclass columns, so subclasses can refer to it by index 0.
        if (table == null) {
            table = new ColumnSet();
            table.addColumn(new TextColumn(new NodeTextRenderer(controller,true,true)));
            
            buildColumns(table);
        }
        return table;
    }
  
	/**
	 * populate table with items by running the task of finding the items which
	 * satisfy our seeker's definition.  See seek2 for more details on this task
	 * 
	 * @param iv
	 */
    @Override
    public final void refresh(HiViewContext iv) {
    	//  notables seekers that use this method will not have any layering
		//  constraints applied to the items they find.  To apply this to the
		//  items which are returned from a layering query, use the method
		//  which takes a LayeringManager as a 2nd argument.
		refreshLayered(iv, null);
	}
    
    @Override
    public final void refreshLayered(HiViewContext iv, LayeringManager layeringManager) {
        // Results are cached per view object, compared by identity. Refreshing with the same view
        // does nothing, even with a different layering manager, until clear() resets the view.
        if (view != iv) {
            // The view is recorded before the seek runs.
            view = iv;

            List<?> items = seekLayered(iv,layeringManager);

            // A null result shows the "not available" message row instead of an empty table.
            if (items == null)
                items = unavailableList;

            // set the items into the table
            getColumnSet().setItems(items);
        }
    }

	/**
	 * release items retrieved by the seeker and the current view
	 */
    @Override
    public void release() {
        clear();
    }

	/**
	 * release items retrieved by the seeker and the current view
	 */
    public final void clear() {
        // Clearing the view is what forces the next refresh to seek again.
        view = null;
        if (table != null)
            table.clearItems();
    }
		
    /**
     * @return: a string describing the number of items found during the most recent search of the hierarchy.
     */
    @Override
    public String getCountText() {
        int rowCount = getColumnSet().getItemCount();

        StringBuffer sb = new StringBuffer();
        sb.append('(');
        // The number is formatted for the default locale, so 1234 rows shows as "(1,234)" in an
        // English locale.
        sb.append(NumberFormat.getInstance().format(rowCount));
        sb.append(')');

        return sb.toString();
    }

	/**
	 * determine if items have been retrieved for a view
	 */
    @Override
    public final boolean isLoaded() {
        // This stays true after any refresh until clear(), even when the table only shows a
        // message row.
        return (view != null);
   }		


}
