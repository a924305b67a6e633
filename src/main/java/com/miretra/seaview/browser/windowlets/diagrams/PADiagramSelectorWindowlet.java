package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.LayeringManager;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdom2.Element;

/**
 * The upper pane of the {@link PAPanelWindowlet}: the diagrams of the architecture, each with its
 * violations. A double-click on a diagram opens it.
 */
public class PADiagramSelectorWindowlet extends AbstractWindowlet {

	private final DiagramTableModel model;
	private final WidgetTable table = new WidgetTable(false);
	private final JScrollPane pane;

	public PADiagramSelectorWindowlet(RegionalController c, Element element) {
		super(c, element);
		model = new DiagramTableModel(controller.getSession().getProduct().getIconFactory());
		table.setModel(model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
					openSelected();
			}
		});
		pane = table.createScrollPane();
	}

	/** A pane of its own height: its header folds it. */
	public boolean isAutoContained() {
		return true;
	}

	private void openSelected() {
		Object o = table.getObjectAtRow(table.getSelectionModel().getLeadSelectionIndex());
		if (o instanceof RuntimeLayering)
			regionalController.onAction(new DiagramOpenRequest(this, (RuntimeLayering) o));
	}

	/** Lists the diagrams of the architecture as last checked; none while no architecture is loaded. */
	private void refresh() {
		List rows = new ArrayList();
		LayeringManager lm = browserController.getLayeringManager();
		if (lm != null)
			for (int i = 0; i < lm.getLayerCount(); i++)
				rows.add(lm.getLayer(i));
		model.setRows(rows);
	}

	@Override
	public String getTitle() {
		return "Diagrams";
	}

	@Override
	public Component getComponent() {
		return pane;
	}

	@Override
	protected void onHiViewOpened(HiViewContext c) {
		refresh();
	}

	@Override
	protected void onStructureChanged(HiViewContext c, ChangeSet cs) {
		refresh();
	}

	@Override
	protected void onHiViewClosed(HiViewContext c) {
		model.setRows(new ArrayList());
	}
}
