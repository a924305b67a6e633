/*
 * Lists layering violations in the current view, one row per collected violation, with a violation
 * count and the item that contains it. It works only through the layered path: seekLayered asks
 * each layer of the LayeringManager to collect violations into a map whose values become the rows,
 * and returns an empty list when no manager is given. configure builds a separate PageSet that the
 * parent column uses for icons, passing the language pack on when it also provides attributes.
 * Both added columns handle ItemViolation, DependencyViolation and NodeStats rows; the count
 * column also handles TableMessage.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.stats.NodeStats;
import com.miretra.foundation.layering.runtime.DependencyViolation;
import com.miretra.foundation.layering.runtime.ItemViolation;
import com.miretra.foundation.layering.runtime.LayeringManager;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.columns.ColumnSet;
import com.miretra.seaview.browser.common.columns.ValueColumn;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.pages.AttributeProvider;
import com.miretra.seaview.pages.PageSet;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.NumberCellRenderer;
import com.miretra.widgets.tables.TableMessage;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdom2.Element;

public class ViolationsSeeker extends BaseNotablesSeeker {

	private String itemsIcon = null;
	
	private PageSet iconProvider = null;
	
    public ViolationsSeeker() {
    }
    
    
    @Override
    public void configure(Element config, BrowserController bc) {
        
        super.configure(config, bc);
        if (config.getAttributeValue("items-icon") != null)
            itemsIcon = config.getAttributeValue("items-icon");
                
        //  have a separate live PageSet instance for this pane
		final ClientLanguagePack cp = controller.getLanguageContext().getLanguagePack();
        iconProvider = new PageSet(cp,controller.getLanguageContext().getLanguagePack().getIconFactory(), true);
        
        //  the language pack may also provide attributes, so pass it on
        if(cp instanceof AttributeProvider) {
        	iconProvider.setAttributeProvider((AttributeProvider)cp);
        }

    }


    @Override
    protected void buildColumns(ColumnSet t) {
        
        // let the first column take up the extra space
        t.setExpandingColumn(t.getColumn(0));

        // Column 0 is the node text column from getColumnSet, so these two become columns 1 and 2.
        t.addColumn(new ViolationCountColumn("#", "Number of violating dependencies"));
        t.addColumn(new ParentColumn("Parent", "Item containing violations"));

        t.setSortOrder(true, 0);
    }
	
    class ViolationCountColumn extends ValueColumn {

        
        public ViolationCountColumn(String header, String tooltip) {
            
            setValueClass(Integer.class);
            setPreferredWidth(50);
            setMaxWidth(200);
            setCellRenderer(new NumberCellRenderer(NumberFormat.getInstance()));
            // Higher violation counts sort first by default.
            getSorter().setAscending(false);
            setHeader(header);

            // itemsIcon is read when the column is built on the first getColumnSet call, so
            // configure must already have set it; the name is looked up in the language pack's
            // icon factory.
            if (ViolationsSeeker.this.itemsIcon != null && !ViolationsSeeker.this.itemsIcon.trim().equals("")) {
                setHeaderIcon(controller.getLanguageContext().getLanguagePack().getIconFactory().getIconDef(ViolationsSeeker.this.itemsIcon).getImageIcon());
            }

            setTooltipText(tooltip);
        }

    
        @Override
        public Object nodeValue(HiViewObject hio) {
            return null;
        }
    
        @Override
        public Object computeValue(Object obj) {
            if (obj instanceof TableMessage) {
                return messageValue((TableMessage) obj);
            } else if (obj instanceof NodeStats) {
                NodeStats sh = (NodeStats) obj;
                return sh.count;
            } else
            if (obj instanceof ItemViolation) {
                ItemViolation v = (ItemViolation) obj;
                return v.count;
            } else
            if (obj instanceof DependencyViolation) {
                DependencyViolation v = (DependencyViolation) obj;
                return v.count;
            }

            // Any other row type is returned as the object itself.
            return obj;    
        }
        
    }


    /*
     * Return a column that will display just the parent label
     */
    public class ParentColumn extends ColumnSpec {
    
        public ParentColumn(String header, String tooltip) {
            
            setHeader(header);
            setPreferredWidth(200);
            setCellRenderer(new ParentCellRenderer());
            setTooltipText(tooltip);
        }
        
        /*  
         * Render the table cell.  Shows icon too.
         */
        private class ParentCellRenderer extends DefaultTableCellRenderer {
        
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                
                // DefaultTableCellRenderer reuses one label for every cell, so the null branch
                // clears the icon to keep the previous row's icon from showing.
                if (value!=null) {
                    decorateLabel(label,value);
                    label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
                } else {
                    label.setText(value!=null ? value.toString(): null);
                    label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
                    label.setIcon(null);
                }

                return label;
            }
            
        }
        
    
        /**
         * The row object passes through unchanged, so the label, icon and sort key all receive the
         * violation or NodeStats itself.
         */
        @Override
        public Object computeValue(Object obj) {
            
        	//  results from a layered search
        	return obj;
        }
        
        @Override
        public String getDisplayText(Object c) {
        	return getLabel(c);
        }

    
        @Override
        public Comparable getSortKey(Object val) {

            // Sorting uses the row's toString, not the text from getLabel, so the sort order can
            // differ from the displayed labels.
            return val != null ? val.toString() : null;
        }
        
        
        protected void decorateLabel(JLabel label, Object value) {
            label.setText(getLabel(value));

            // paint with the icon of the actual node
            Icon icon = getIcon(value);
            // The icon is cleared explicitly when none is found, for the same reason of label
            // reuse.
            if (icon != null) 
                label.setIcon(icon);
            else 
                label.setIcon(null);        
        }
        
        private String getLabel(Object value) {

        	if(value != null && value instanceof ItemViolation) {
        		return ((ItemViolation)value).getLabel();
        	} else if(value != null && value instanceof DependencyViolation) {
        		return ((DependencyViolation)value).getLabel();
        	} else if(value != null && value instanceof NodeStats) {
        		final NodeStats resultFragment = (NodeStats)value;
        		return resultFragment.getNode().getDisplayName(false);
        	} else {
        		return value!=null ? value.toString() : null;
        	}
        }

        /**
         * A violation without an item gets the named "root" icon; a violation whose item is the
         * root falls through to null; other items get the PageSet icon for the current model mode,
         * which may also be null. NodeStats rows take their node's icon from the language pack.
         */
        public Icon getIcon(Object value) {

        	if(value != null && value instanceof ItemViolation) {
        		
        		final ItemViolation bf = (ItemViolation)value;
        		
        		if(bf.getItem() == null) {
	        		return iconProvider.getNamedIcon("root",false);
        		} else {	        		
	        		if(!bf.getItem().isRoot()) {
		        		final int modelMode = controller.getModelState().getModelMode();
		        		
		        		//  this can return null
						return iconProvider.getItemIcon(bf.getItem(),modelMode);
	        		}
        		}
        		
        	} else if(value != null && value instanceof NodeStats) {
        		NodeStats sh = (NodeStats) value;
           		final ClientLanguagePack cap = controller.getLanguageContext().getLanguagePack();
        		return cap.getIcon(sh.getNode());
        	} else 
        	if(value != null && value instanceof DependencyViolation) {
        		
        		final DependencyViolation bf = (DependencyViolation)value;
        		
        		if(bf.getItem() == null) {
	        		return iconProvider.getNamedIcon("root",false);
        		} else {	        		
	        		if(!bf.getItem().isRoot()) {
		        		final int modelMode = controller.getModelState().getModelMode();        		
						return iconProvider.getItemIcon(bf.getItem(),modelMode);
	        		}
        		}
        	}

        	return null;
    	}
                    
    }

    @Override
    protected List seek2(HiViewContext view) {
        // The base refresh passes a null manager to seekLayered, which this class overrides
        // without calling seek2, so refresh yields an empty list rather than reaching this throw.
        throw new RuntimeException("This seek() should never be called with out a LayeringManager");
	}
	
	@Override
	protected List seekLayered(HiViewContext view, LayeringManager layerManager) {
		List items = new ArrayList();
		
		if(layerManager != null) {
			for(int layerIndex=0;layerIndex<layerManager.getLayerCount();layerIndex++) {
			
				// Each layer fills a fresh map, and its values are appended in layer order, so
				// rows from different layers are never merged with one another.
				Map results = new HashMap();
			
				// collectViolations receives null as its second argument.
				layerManager.getLayer(layerIndex).collectViolations(view, null, results);
			
				items.addAll(results.values());
			}
		}
		
		return items;
	}

}
