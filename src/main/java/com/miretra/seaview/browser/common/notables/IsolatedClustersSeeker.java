/*
 * Lists clusters of the clustering graph with more than one member but fewer than cutoff members,
 * and shows each cluster's size. collectMatches computes a ClusterResult, finds its clusters and
 * maps each one to a model node. It stores the size on that node keyed by this seeker, and
 * ClusterSizeColumn reads it back for display.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.ProjectBrowser;
import com.miretra.seaview.browser.common.columns.ItemMetricColumn;
import com.miretra.seaview.browser.common.columns.ItemTableModel;
import com.miretra.widgets.table.NumberRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class IsolatedClustersSeeker extends AbstractSeeker {

	/**
	 * Exclusive upper bound: the default 10 admits clusters of 2 to 9 members. configure takes it
	 * from the cutoff attribute and keeps 10 when that attribute is missing or not an integer.
	 */
	private int cutoff = 10;

	@Override
	public void configure(Element def, ProjectBrowser browser2) {
		super.configure(def, browser2);

		try {
			cutoff = def.getAttribute("cutoff").getIntValue();
		} catch (Exception ignore) {
		}
	}

	@Override
	protected void buildView(ItemTableModel view) {
		view.addColumn(new ClusterSizeColumn());

	}

	@Override
	protected List collectMatches(ModelContext md) {
		List out = new ArrayList();

		com.miretra.seaview.browser.common.clustering.ClusterResult clusterResult = com.miretra.seaview.browser.common.clustering.ClusterResult.compute(
				browser, md);

		if (clusterResult != null) {
			List clusters = com.miretra.foundation.graph.Cluster
					.findClusters(clusterResult
							.getGraph());
			for (Iterator it = clusters.iterator(); it.hasNext();) {
				com.miretra.foundation.graph.Cluster cluster = (com.miretra.foundation.graph.Cluster) it
						.next();

				List members = cluster.getMembers();
				if (members.size() > 1 && members.size() < cutoff) {
					ModelNode n = md.findNode(cluster.getKey((byte)1));
					// Clusters whose key finds no model node are dropped, and a null ClusterResult
					// yields an empty list.
					if (n == null)
						continue;

					n.setProperty(this, new Integer(members.size()));

					out.add(n);
				}
			}
		}

		return out;
	}

	@Override
	public String toString() {
		return "Isolated clusters";
	}

	private class ClusterSizeColumn extends ItemMetricColumn {

		ClusterSizeColumn() {
			setTitle(" ");

			setValueClass(Integer.class);

			setWidth(50);

			setRenderer(new NumberRenderer(NumberFormat.getInstance()));

			getOptions().setEnabled(false);

			setTooltip("Cluster size");
		}

		@Override
		public Object getDisplayValue(ModelNode n) {
			return n.getProperty(IsolatedClustersSeeker.this);
		}

	}

}
