/*
 * Lists the edges of a graph level as table rows, one row per edge. Each row shows the from end,
 * the usage label, the to end and a marker for membership in the minimum feedback set. The columns
 * are added and the model set only when setup is true; otherwise the table is left for a subclass
 * to configure.
 */
package com.miretra.widgets.graphview.lists;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.UsageModel;
import com.miretra.foundation.model.Dependency;
import com.miretra.foundation.model.GraphLevel;
import com.miretra.util.base.BaseObject;
import com.miretra.widgets.graphview.GraphColors;
import com.miretra.widgets.graphview.GraphController;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.PlainTextCellRenderer;

import java.util.Collection;

import javax.swing.table.DefaultTableCellRenderer;

public class DependencyListViewer extends ListViewer {
  
  public DependencyListViewer(GraphController controller, boolean setup) {
    super(controller);
    if (setup) {
      // Side 0 makes a From column and side 1 a To column; computeValue passes the side to
      // Edge.getEnd.
      model.addColumnSpec(new FromToColumn((byte)0));
      model.addColumnSpec(new UsageColumn());
      model.addColumnSpec(new FromToColumn((byte)1));
      model.addColumnSpec(new MfsColumn());
      // The model is set only after all columns are added.
      table.setModel(model);
    }      
  }
  
  @Override
  protected Collection collectRows(GraphLevel node) {    
    // Rows are the level's edges, which is why the columns cast each row to Edge or Dependency.
    return node.getGraph().getEdgeList();
  }
  
  public class FromToColumn extends ColumnSpec {
    
    public final byte side;
    
    public FromToColumn(byte side) {
      this.side = side;
      setHeader(side == 0 ? "From" : "To");
      setPreferredWidth(400);
      setCellRenderer(new DefaultTableCellRenderer());
    }
    
    @Override
    public Object computeValue(Object obj) {
      return ((Edge)obj).getEnd(side);
    }
    
  }

  public class UsageColumn extends ColumnSpec {
  	
    public UsageColumn() {
      setHeader("Usage");
      setPreferredWidth(100);
      setMaxWidth(100);
      setCellRenderer(new DefaultTableCellRenderer());
    }
    
    @Override
    public Object computeValue(Object obj) {
    	// Stays "uses" when the source owner is not a HiViewObject.
    	String usage = "uses";
    	Dependency dependency = (Dependency)obj;
    	// Follows end fact 0 through its node and view to the owner of the view's source.
    	BaseObject target = dependency.getEndFact((byte)0).getNode().getView().getSource().owner;
    	if (target instanceof HiViewObject) {
    		UsageModel mdUsage = ((HiViewObject)target).getModel().settings.getUsageModel();
    		// The owner's usage model classifies the dependency and supplies the label for that
    		// class.
    		usage = mdUsage.getLabel(mdUsage.classify(dependency));
    	}
      return usage;
    }
    
  }
  
  public class MfsColumn extends ColumnSpec {
    
    public MfsColumn() {
      setHeader(" ");
      PlainTextCellRenderer ptr = new PlainTextCellRenderer();
      ptr.setText("(mfs)");
      ptr.setForeground(GraphColors.getColor(1,false));
      setCellRenderer(ptr);
      // Fixed at the marker text's preferred width plus 10 pixels of padding.
      setFixedWidth(ptr.getPreferredSize().width+10);
      setTooltipText("Minimum Feedback Set");
      getSorter().setEnabled(false);
    }
    
    @Override
    public Object computeValue(Object obj) {
      // Non-members yield null, so the cell stays empty and getDisplayText also returns null for
      // them.
      return ((Dependency)obj).isInFeedbackSet() ? Boolean.TRUE:null;
    }
    
    @Override
    public String getDisplayText(Object val) {
      return val!=null ? "<html>This dependency is a member of the <i>MFS</i> " +
        "(Minimum Feedback Set)<br>" +
        "If all the dependencies in the MFS were removed, the " +
        "graph would no longer be tangled.<br>" +
        "Note however that there are other sets of dependencies, " +
        "the removal of which would <br>" +
        "achieve the same result"
        
        :null;
    }
    
  }
  
}
