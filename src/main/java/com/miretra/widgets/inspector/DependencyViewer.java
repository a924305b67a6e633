/*
 * Shows a node's dependencies as table rows, one edge per row, read by four columns: source
 * vertex, a usage summary, target vertex and an MFS flag. The base viewer supplies the rows
 * through itemsFor, and each column's getValue turns a row's edge into its cell value.
 */
package com.miretra.widgets.inspector;

import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.hgraph.HGEdge;
import com.miretra.foundation.hgraph.HGNode;
import com.miretra.foundation.hiView.EdgeSummarizer;
import com.miretra.foundation.hiView.HiViewSource;
import com.miretra.util.source.Source;
import com.miretra.widgets.table.ColumnHeaderLabel;
import com.miretra.widgets.table.DataColumn;
import com.miretra.widgets.WidgetColors.Palette;
import com.miretra.widgets.workspace.WorkspaceManager;

import java.util.Collection;

import javax.swing.table.DefaultTableCellRenderer;

public class DependencyViewer extends TableViewer {

	public DependencyViewer(WorkspaceManager wm, boolean hasColumns) {
		super(wm);

		// Without the flag no columns are added and itemModel is never set on the table.
		if (hasColumns) {
			// Direction 0 reads endpoint 0 and is titled From, and direction 1 is titled To, so
			// the From, Usage, To order reads left to right as a sentence.
			itemModel.addColumn(new DirectionColumn((byte) 0));
			itemModel.addColumn(new UsageColumn());
			itemModel.addColumn(new DirectionColumn((byte) 1));
			itemModel.addColumn(new MfsColumn());
			table.setModel(itemModel);
		}

	}

	@Override
	protected Collection itemsFor(HGNode node) {
		return node.getContents().getDependencies();
	}

	public class UsageColumn extends DataColumn {

		public UsageColumn() {
			setTitle("Usage");
			setPreferredWidth(100);
			setMinWidth(100);

			setCellRenderer(new DefaultTableCellRenderer());
		}

		@Override
		public Object getValue(Object value) {
			String summary = "uses";
			HGEdge e = (HGEdge) value;
			// Endpoint 0 leads, through two owner steps, to the context whose source decides how
			// the edge is described; any other kind of source keeps the plain "uses" text.
			Source target = e.getEndpoint((byte) 0).getOwner().getOwner().getContext().source;
			if (target instanceof HiViewSource) {
				EdgeSummarizer summarizer = ((HiViewSource) target).getProject().settings.getSummarizer();
				summary = summarizer.describe(summarizer.summarize(e));
			}
			return summary;
		}

	}

	public class DirectionColumn extends DataColumn {

		public final byte direction;

		public DirectionColumn(byte direction) {
			this.direction = direction;

			setTitle(direction == 0 ? "From" : "To");
			setPreferredWidth(400);

			setCellRenderer(new DefaultTableCellRenderer());
		}

		@Override
		public Object getValue(Object value) {
			return ((GraphEdge) value).getVertex(direction);
		}

	}

	public class MfsColumn extends DataColumn {

		public MfsColumn() {
			setTitle(" ");
			ColumnHeaderLabel mfs = new ColumnHeaderLabel();
			mfs.setText("(mfs)");
			mfs.setForeground(Palette.getColor(1, false));

			setHeaderRenderer(mfs);
			// The width is fixed to the header label's preferred width plus 10 pixels, so the
			// narrow column just fits its "(mfs)" header.
			setFixedWidth(mfs.getPreferredSize().width + 10);
			setHeaderToolTip("Minimum Feedback Set");
			getOptions().setEditable(false);
		}

		@Override
		public Object getValue(Object value) {
			// Non-members give null rather than FALSE, which leaves the cell empty and also makes
			// getToolTip return no tooltip.
			return ((HGEdge) value).isMfsMember() ? Boolean.TRUE : null;
		}

		@Override
		public String getToolTip(Object value) {
			return value == null ? null
					: "<html>This dependency is a member of the <i>MFS</i> (Minimum Feedback Set)<br>"
							+ "If all the dependencies in the MFS were removed, the graph would no longer be tangled.<br>"
							+ "Note however that there are other sets of dependencies, the removal of which would <br>"
							+ "achieve the same result";
		}

	}

}
