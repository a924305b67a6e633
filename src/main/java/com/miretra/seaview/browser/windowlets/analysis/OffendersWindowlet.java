/*
 * Shows the XS Report for the current browser selection as a table of slices. handleBrowserEvent
 * takes the XsReport carried in the event payload and remembers the event in previousSelection.
 * updateReport then combines that report with offender data read from the snapshot's
 * xs-offenders.hsx into a SliceCollection for the table, and sets a title naming the focused item.
 * Row selection drives the focus object and status, a double-click opens the composition view or
 * the source viewer, and a structure change rebuilds the report from the remembered event.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.reports.XsReport;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.ResourceLocator;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.RegionalViewConfig;
import com.miretra.seaview.browser.common.GoToMenuBuilder;
import com.miretra.seaview.browser.common.exclude.ProjectExcludeAction;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.browser.windowlets.SelectionRefresher;
import com.miretra.seaview.metrics.analysis.SliceCollection;
import com.miretra.seaview.metrics.analysis.XSContext;
import com.miretra.seaview.pages.collectors.OffendersReader;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.SelectionList;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.overlay.OverlayPane;
import com.miretra.widgets.toolbar.DefaultToolbar;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom2.Element;

public class OffendersWindowlet extends AbstractWindowlet implements ListSelectionListener {

	private final OverlayPane container;
	final XSBreakoutPanel table;
	/**
	 * Holds the last event that produced a report, or null once the table is reset; each new
	 * event's item and payload are compared with it to skip redundant rebuilds.
	 */
	private BrowserEvent previousSelection = null;

	public OffendersWindowlet(RegionalController controller, Element elSettings) {

		super(controller, elSettings);
		table = new XSBreakoutPanel(this);

		table.getTable().getSelectionModel().addListSelectionListener(this);
		table.getTable().addMouseListener(new DoubleClickListener());

		container = new OverlayPane(true);
		container.getMessageLabel().setText("The XS Report is not available for this hierarchy");

		container.add(table.getComponent(), new Integer(0));

		// A second listener on the same selection model: a SelectionRefresher that clears the
		// focus and refocuses it from getSelection.
		table.getTable().getSelectionModel().addListSelectionListener(new SelectionRefresher(this, true));

		mouseHandler.add(new DefaultToolbar());
		mouseHandler.add(new ProjectExcludeAction(controller, this));
		mouseHandler.add(table.getTable());
	}

	@Override
	public Component getComponent() {
		return container;
	}

	@Override
	public String getTitle() {

		return "XS Report";

	}

	@Override
	protected void onHiViewOpened(HiViewContext hvc) {

		container.updateMessage();

	}

	@Override
	protected void onHiViewRefreshed(HiViewContext hvc) {

		reset();
		container.updateMessage();

	}

	@Override
	protected void onStructureChanged(HiViewContext hvc, ChangeSet cs) {
		// The report is rebuilt from the remembered event after the hierarchy changes; with no
		// remembered event nothing happens.
		if (previousSelection != null) {
			XsReport report = (XsReport)previousSelection.getPayload();

			if (report == null) {
				reset();
			}
			else {
				updateReport(report);
			}
		}

	}

	private void reset() {

		previousSelection = null;
		setTitle(getTitle());
		table.reset();
	}

	@Override
	public String getTooltipText() {
		HiViewObject hvo = getSelectedItem();
		if (hvo == null) {
			return null;
		}
		else {
			if (isComposable(hvo)) {
				return "Doubleclick to view this item in the Composition Perspective";
			}
			else {
				return "Doubleclick to view the source for this item";
			}
		}
	}

	private HiViewObject resolveItem(BrowserEvent be) {
		// The event's focus object, when set, takes precedence over its main object as the item
		// the report is about.
		return be.getFocusObject() != null ? (HiViewObject)be.getFocusObject() : be.getObject();
	}

	@Override
	public void handleBrowserEvent(BrowserEvent be) {

		XsReport report = (XsReport)be.getPayload();

		if (report == null) {
			reset();
		}
		else if (previousSelection == null || resolveItem(be) != resolveItem(previousSelection)
				|| be.getPayload() != previousSelection.getPayload()) {

			// A rebuild happens only when the item or the payload differs by identity from the
			// previous event. For example, reselecting the same item with the same report object
			// leaves the table untouched, while an equal but distinct report object still triggers
			// an update.
			previousSelection = be;

			updateReport(report);

		}

	}

	private void updateReport(XsReport report) {

		setTitle(getTitle());

		Map offenders = null;
		Snapshot snapshot = controller.getSnapshot();

		// With no snapshot, offenders stays null and is passed to SliceCollection as null.
		if (snapshot != null) {
			ResourceLocator offendersLocator = snapshot.getEntry("xs-offenders.hsx");

			try {
				offenders = (new OffendersReader()).readMap(offendersLocator.open(), controller.getBrowser().getModel(),
						controller.getProject().getConfiguration().settings);
			}
			catch (FileNotFoundException fnfe) {
				// A missing offenders file and any other read failure both fall back to an empty
				// map, so the report still shows without offender data.
				offenders = new HashMap();

				HeadwayLogger.info("No offenders file associated with this baseline. XSCompare disabled.");
			}
			catch (Exception e) {
				offenders = new HashMap();

				HeadwayLogger.info("Offenders file cound not be undetermined. XSCompare disabled.");
			}

		}

		// previousSelection must already be set when this runs, which both callers ensure before
		// calling updateReport.
		XSContext xsc = new XSContext(resolveItem(previousSelection), report);
		table.setContext(xsc);

		SliceCollection sc = new SliceCollection(xsc, offenders, getHiView(), true);

		// update title
		StringBuffer sb = new StringBuffer();
		sb.append(getTitle());

		// The root item adds nothing to the title; any other item gives "XS Report: " followed by
		// its name in the user's preferred display style.
		if (!xsc.getFocus().isRoot()) {
			sb.append(": ");
			sb.append(MSModule.formatForDisplay(xsc.getFocus().getName(false),
					AppFactory.getInstance().getPreferences().getDisplayStyle()));
		}

		setTitle(sb.toString());

		table.setSlices(sc);

	}

	@Override
	public Selection getSelection() {

		SelectionList lh = null;

		// Returns null rather than an empty list when no rows are selected; any row whose lookup
		// or cast throws is skipped.
		int rows[] = table.getTable().getSelectedRows();

		if (rows != null && rows.length > 0) {
			lh = new SelectionList();

			for (int i = 0; i < rows.length; i++) {
				try {
					lh.add((HiViewObject)table.getTable().getObjectAtRow(rows[i]));
				}
				catch (Exception e) {

				}

			}
		}

		return lh;
	}

	public HiViewObject getSelectedItem() {

		try {
			// Any failure while looking up or casting the selected row's object yields null.
			return (HiViewObject)table.getTable().getObjectAtRow(table.getTable().getSelectedRow());
		}
		catch (Exception e) {
			return null;
		}

	}

	/** (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {

		if (!e.getValueIsAdjusting()) {
			setFocusObject(getSelectedItem());
			updateStatus();

		}
	}

	private class DoubleClickListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {

			// Only a left-button double-click acts; other clicks just change the selection.
			if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
				Object obj = table.getTable().getObjectAt(e);

				if (obj != null && obj instanceof HiViewObject) {

					HiViewObject hvo = (HiViewObject)obj;

					// Items with children go to the composition perspective. Leaf items run the
					// src_viewer action, which is skipped if it is not registered.
					if (isComposable(hvo)) {

						if (!navigateToComposition(hvo)) {
							HeadwayLogger.warning(" Failed to execute cross-perspective navigation to " + hvo);
						}
					}
					else {
						// view the annotate source if available
						ManagedAction sourceViewAction = controller.getBrowser().getActions().getAction("src_viewer");

						if (sourceViewAction != null) {
							sourceViewAction.execute();
						}
					}
				}

			}

		}

	} // End of class

	private boolean isComposable(HiViewObject hvo) {
		// An item counts as composable when it has at least one child; the same test chooses the
		// tooltip text.
		return hvo.countChildren() > 0;
	}

	private boolean navigateToComposition(HiViewObject hvo) {
		boolean ret = false;
		try {

			RegionalViewConfig composition = (RegionalViewConfig)controller.getBrowser().getView("composition");
			if (composition != null) {

				ManagedAction action = new GoToMenuBuilder(controller).findAction(1, hvo,
						new BrowserEvent(this, hvo));

				if (action != null) {
					action.execute();
				}
				// This is true whenever the composition view exists, even if no GoTo action was
				// found to run; it is false only when the view is absent or an exception is
				// thrown.
				ret = true;
			}

		}
		catch (Exception e) {
			HeadwayLogger.info("viewComposition error (will be false): " + e.getMessage());

		}
		return ret;
	}
}
