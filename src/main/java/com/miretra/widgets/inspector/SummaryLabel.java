/*
 * Keeps a blue label of model counts up to date as workspaces open or change, and clears it when
 * the workspace is cleared. The counts come from statistics on two graphs from the workspace; the
 * label shows short I, D and T figures, and its tooltip spells them out.
 */
package com.miretra.widgets.inspector;

import com.miretra.foundation.graph.analysis.TangleFinder;
import com.miretra.foundation.hgraph.HGStats;
import com.miretra.widgets.workspace.SelectionEvent;
import com.miretra.widgets.workspace.Workspace;
import com.miretra.widgets.workspace.WorkspaceEvent;
import com.miretra.widgets.workspace.WorkspaceListener;
import com.miretra.widgets.workspace.WorkspaceManager;

import java.awt.Color;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class SummaryLabel extends JLabel implements WorkspaceListener {

	public SummaryLabel(WorkspaceManager wm) {
		setForeground(Color.BLUE);
		setBackground(Color.WHITE);

		wm.addListener(this);
	}

	public void workspaceCleared(Workspace ev) {
		setText(null);
		setToolTipText(null);
	}

	public void workspaceOpened(Workspace ev) {
		updateSummary(ev);
	}

	public void selectionChanged(SelectionEvent e) {
	}

	public void eventReceived(WorkspaceEvent evt) {
	}

	public void workspaceChanged(Workspace ev) {
		updateSummary(ev);
	}

	private void updateSummary(Workspace wm) {

		// Item and dependency counts come from the graph fetched with false; tangles, partitions
		// and the second dependency count come from the one fetched with true.
		HGStats stats = new HGStats(wm.getGraph(false));

		HGStats statsP = new HGStats(wm.getGraph(true));

		int i = stats.getItemCount();
		int d = stats.getDependencyCount();
		int t = new TangleFinder(statsP.getGraph().getView()
				.toGraph()).getTangleCount();

		int dp = statsP.getDependencyCount();
		int p = statsP.getPartitionCount();

		final StringBuffer html = new StringBuffer("<html>");
		final StringBuffer html2 = new StringBuffer("<html>");

		// An empty model leaves both strings as a bare "<html>" with no counts in them.
		if (i > 0) {

			appendCount(html, "I", i);
			appendCount(html, "D", d);
			appendCount(html, "T", t);

			html2.append("Model contains ");
			appendTotal(html2, i, " items and ");
			appendTotal(html2, d, " dependencies with ");
			appendTotal(html2, t, " tangles");

			// The partition line appears only when the two graphs report different dependency
			// counts.
			if (dp != d) {
				html2.append("<br>Partitioned view uses ");
				appendTotal(html2, p, " partitions and shows ");
				appendTotal(html2, dp, " dependencies");

			}

		}

		// Text is set through invokeLater, so an update arriving on any thread reaches the label
		// on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setText(html.toString());
				setToolTipText(html2.toString());
			}
		});

	}

	private void appendCount(StringBuffer html, String letter, int count) {
		html.append("<font size=4>").append(letter).append("</font> ")
				.append(count).append(" ");
	}

	private void appendTotal(StringBuffer html, int count, String tagline) {
		String totStr = 
NumberFormat.getInstance().format(count);
		// Totals are locale-formatted and bold, so 12345 reads as 12,345 in an English locale,
		// while appendCount writes raw numbers.
		html.append("<b>").append(totStr).append("</b> ").append(tagline);
	}

}
