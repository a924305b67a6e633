/*
 * Lists "Fat" containment issues in a three-column table of measure, item name with an icon, and
 * bytecode size. On each refresh, filterIssues resets the counters and may narrow the issues to
 * package-like, class or method types. It then collects the issues and counts new and worsened
 * entries. updateStyledText turns totalCount and lastTotalCount into the summary line, so it only
 * shows the current change after filterIssues has run. The nested column classes read the
 * enclosing scope and icon map.
 */
package com.miretra.widgets.codemap;

import com.miretra.widgets.table.ColumnSpec;
import com.brivimex.api.data.BuildIssue;
import com.brivimex.api.data.BuildIssues;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ContainmentTableWidget extends CouplingTableWidget{
/**
 * Default scope: when scope holds this value, no type narrowing happens and the summary reads as a
 * share of the codebase.
 */
final String allScope = "all";
String scope = allScope;

public ContainmentTableWidget(HashMap<String, Icon> map, CodemapTableListener listener){
	super(map, listener);
}
	
/**
 * filterIssues knows the scopes "package", "class" and "method"; any other value that is not
 * allScope leaves no issues at all.
 */
public ContainmentTableWidget(HashMap<String, Icon> map, CodemapTableListener listener, String scope) {
	super(map, listener);
	this.scope = scope;
}

@Override
protected void addColumns(){
	tablemodel.addColumn( new MeasureColumn());
	tablemodel.addColumn(new ItemColumn("Fat Item"));
	tablemodel.addColumn(new SizeColumn());
	// Starts the table sorted on column 0, the measure column.
	tablemodel.sortBy( true,0);

}

@Override
protected void updateStyledText(BuildIssues issues, boolean firstRefresh) {
	String newblurb = "Total: " + totalCount;
	
	// Pluralises the scope name, e.g. scope "class" with 3 items gives "Total: 3 classes", and
	// scope "method" with 1 item gives "Total: 1 method".
	if(scope != allScope){
		newblurb += " " + scope;
		if(totalCount != 1){
			if(scope.endsWith("s")){
				newblurb += "es";
			}else newblurb += "s";
		}
	}
	// The first refresh has no previous total; afterwards, going from 5 to 7 appends " (+2)" and
	// an equal total appends nothing.
	if(!firstRefresh){
		if (totalCount > lastTotalCount) {
			newblurb += " (+" + (totalCount - lastTotalCount) + ")";
		} else if (totalCount < lastTotalCount) {
			newblurb += " (-" + (lastTotalCount - totalCount) + ")";
		}
	}
	
	// Example for the all scope: "Total: 4 (+1) of the codebase is in a Fat container".
	if(scope == allScope){
		newblurb += " of the codebase is in a Fat container";
	}
	
	message.setText(newblurb);
}

/**
 * The cell value is the BuildIssue itself, so rendering, text and sorting all work from the issue:
 * the display name for text and sort order, and the issue type for the icon.
 */
public class ItemColumn extends ColumnSpec{
	
	protected boolean colorByNewness = false;

	public ItemColumn(String s){
		super();
		setTitle(s);
		setPreferredWidth(700);
        setRenderer(new ItemCellRenderer());
        setToolTip("");
	}
	
	@Override
	public Object getValue(Object	o ) {
		if (o instanceof BuildIssue) {
			return o ;
		} else return null;
	}
	
	@Override
    public String getText(Object aValue) {
		return displayText(aValue);
    }
		
	private class ItemCellRenderer extends DefaultTableCellRenderer{
        /** Returns the table cell renderer component. */
		@Override
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected, boolean hasFocus,
                int row, int column) {

            JLabel label = (JLabel)super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);

            if (value instanceof BuildIssue) {
            	BuildIssue issue = (BuildIssue)value;
            	renderIssue(label, issue);
            	// With colouring on, an issue whose newness is not 2 uses the first palette colour
            	// and newness 2 keeps the table foreground; a selected row always uses the
            	// selection foreground.
            	if(colorByNewness){
            		if (issue.getNewness() != 2){
            			label.setForeground(isSelected ? table.getSelectionForeground() : com.miretra.widgets.WidgetColors.Palette.COLORS[0]);
            		}else{
            			label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            		}
            	}
            } else {
            	// Values that are not issues get plain text, the default colour and no icon, so
            	// this reused renderer carries no icon over from an earlier issue cell.
            	label.setText(value != null ? value.toString() : null);
            	label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            	label.setIcon(null);
            }


            return label;
        }
    }
	
	@Override
	public Comparable getSortValue(Object value) {
		if(value instanceof BuildIssue){
    		return displayText((BuildIssue)value );
    	} else return null;
	}
	
	protected void renderIssue(JLabel label, BuildIssue issue) {
		label.setText(displayText(issue));
        Icon icon = iconFor(issue);
        if (icon != null) {
        	label.setIcon(icon);
        	} else { 
        		label.setIcon(null);
		}
	}

	private String displayText(Object aValue) {
		// Every issue type yields the issue's display name; other values fall back to toString,
		// and null stays null.
		if ( aValue != null && aValue instanceof BuildIssue) {
			BuildIssue issue = (BuildIssue)aValue;
			String dispName = issue.getDisplayname();
			if(issue.getIssueType().equals("Tangle")){
				return dispName;
			}else if (issue.getIssueType().equals("Fat")) {
				return dispName;
			}else if (issue.getIssueType().equals("Illegal")) {
				return dispName;
			}else if (issue.getIssueType().equals("Nd")) {
				return dispName;
			}else if (issue.getIssueType().equals("Rule violation")) {
				return dispName;
			}else if (issue.getIssueType().equals("Spec violation")) {
				return dispName;
			} else {
				return dispName;
			}
			
		} else {
			return aValue != null ? aValue.toString() : null;
		}
	}
	
	/**
	 * The equality checks run before the contains check, so any type containing "package" gets the
	 * package icon, unknown types get HOME_IMAGE, and null or non-issue values get no icon.
	 */
	public Icon iconFor(Object value) {
        if (value != null && value instanceof BuildIssue) {
            BuildIssue issue = (BuildIssue) value;
            if (issue.getType().equals("class")) {
                    return iconHashMap.get("CLASS_IMAGE");
            } else if (issue.getType().equals("method")) {
                    return iconHashMap.get("METHOD_IMAGE");                
            } else if (issue.getType().equals("field")) {
                    return iconHashMap.get("FIELD_IMAGE");
            } else if (issue.getType().equals("jar")) {
                    return iconHashMap.get("PROJECT_IMAGE");
            } else if (issue.getType().contains("package")) {
                    return iconHashMap.get("PACKAGE_IMAGE");
            } else if (issue.getType().equals("folder")) {
                    return iconHashMap.get("DIRECTORY_IMAGE");
            } else {
            	return iconHashMap.get("HOME_IMAGE");
            }

        }
        return null;
	}


}

public class MeasureColumn extends CouplingColumn{
	public MeasureColumn(){
		super("#");
        setFixedWidth(100);
        highlightChanges = false;
        // The tooltip names cyclomatic complexity only when the scope is "method"; otherwise the
        // measure is a count of child dependencies.
        if(scope == "method"){
        	setToolTip("Method Cyclomatic Complexity (+/- change in last list refresh)");
        }else setToolTip("Count of child dependencies (+/- change in last list refresh)");
        getOptions().setEnabled(false);
	}
	
	@Override
	protected void renderLabel(JLabel label, BuildIssue issue) {
  		
		StringBuilder sb = new StringBuilder();
		sb.append(issue.getMeasure());

        // The delta suffix appears only after the first refresh and only when it is non-zero, e.g.
        // measure 12 with delta -3 gives "12 (-3)".
        if(!isFirstRefresh){
        	if (issue.getMeasureDelta() !=null && issue.getMeasureDelta().intValue() != 0){
        		sb.append(" (");
        		if (issue.getMeasureDelta().intValue() >0){
        			sb.append("+").append(Math.abs(issue.getMeasureDelta().intValue()));
        		}else if (issue.getMeasureDelta().intValue() <0){
        			sb.append("-").append(Math.abs(issue.getMeasureDelta().intValue()));
        		}
        		sb.append(")");
        	}
        }
        label.setText(sb.toString());
	}
	@Override
	public Comparable getSortValue(Object value) {
		if(value instanceof BuildIssue){
			return ((BuildIssue)value).getMeasure();
		} else return null;
	}	
}

/**
 * Overrides renderIssue to show the numeric size instead of the name, and sorts by that size
 * rather than by text.
 */
public class SizeColumn extends ItemColumn{

	public SizeColumn(){
		super("Size (bytecode)");
        setPreferredWidth(100);
        setToolTip("Amount of contained byte-code instructions");
        setMinWidth(100);
        setMaxWidth(150);
	}
	@Override
	protected void renderIssue(JLabel label, BuildIssue issue) {
		label.setText(issue.getSize() + "");
	}
	@Override
	public Comparable getSortValue(Object value) {
		if(value instanceof BuildIssue){
			return ((BuildIssue)value).getSize();
		} else return null;
	}
	
}

@Override
protected ArrayList<BuildIssue> filterIssues(BuildIssues issues) {
	
	newCount = 0;
	worseCount = 0;
	// The previous total is saved before totalCount is reset, so that updateStyledText can report
	// the change.
	lastTotalCount = totalCount;
	totalCount = 0;
	
	ArrayList<BuildIssue> filteredIssues = new  ArrayList<BuildIssue>();
	if (issues != null) {
		// Narrowing replaces the list inside the given BuildIssues through setIssues, so the
		// caller's object keeps the narrowed list. The package scope keeps jar and folder items as
		// well as any type containing "package".
		if (scope != allScope){
			List<BuildIssue> fatIssues = issues.getIssues(BuildIssues.FAT_ISSUE_TYPES);
			List<BuildIssue> newFatIssues = new BuildIssues().getIssues();
			
			for (BuildIssue fatIssue : fatIssues){
				if (scope == "package"){
					if (fatIssue.getType().equals("jar") || (fatIssue.getType().contains("package")) || (fatIssue.getType().equals("folder"))){
						newFatIssues.add(fatIssue);
					}			
				}else if (scope == "class"){
					if (fatIssue.getType().equals("class")){
						newFatIssues.add(fatIssue);
					}
				}else if (scope == "method"){
					if (fatIssue.getType().equals("method")){
						newFatIssues.add(fatIssue);
					}
				}
			}
			issues.setIssues(newFatIssues);
		}
		
		// A null or zero delta counts as new, but only after the first refresh; a positive delta
		// counts as worse on every refresh; a negative delta is not counted.
		for (BuildIssue issue : issues.getIssues(BuildIssues.FAT_ISSUE_TYPES)) {
			filteredIssues.add(issue);
			if (issue.getMeasureDelta() == null) {
				if (!isFirstRefresh) newCount++;
			} else if (issue.getMeasureDelta().intValue() == 0) {
					if (!isFirstRefresh) newCount++;
			} else {
				if (issue.getMeasureDelta().intValue() > 0)
					worseCount++;
			}
		}
	}
	
	totalCount = filteredIssues.size();
	
	return filteredIssues;
}

}
