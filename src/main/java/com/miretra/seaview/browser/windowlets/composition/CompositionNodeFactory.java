/*
 * Builds the Piccolo views for a composition diagram. Layout nodes become plain NodeView objects
 * drawn with the supplied label renderer. Cells become expandable or plain CellView objects whose
 * margins and border style depend on the layer type the lookup reports for each cell. The layer
 * lookup is taken once, from the first view of the browser's project, when the factory is built.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.hiView.LayerLookup;
import com.miretra.foundation.structure.CellNode;
import com.miretra.foundation.structure.LayoutNode;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.LabelRenderer;
import com.miretra.widgets.graphview.nodes.CellBase;
import com.miretra.widgets.graphview.nodes.CellView;
import com.miretra.widgets.graphview.nodes.ExpandableCellView;
import com.miretra.widgets.graphview.nodes.NodeContext;
import com.miretra.widgets.graphview.nodes.NodeFactoryBase;
import com.miretra.widgets.graphview.nodes.NodeView;
import com.miretra.widgets.icons.IconProviders;

import edu.umd.cs.piccolo.PNode;

public class CompositionNodeFactory extends NodeFactoryBase {

	private final BrowserController browser;

	private final LabelRenderer iconSource;
	private final LayerLookup layerLookup;

	public CompositionNodeFactory(BrowserController browser, LabelRenderer iconSource) {

		this.browser = browser;

		// Index 0 means the project must have at least one view when the factory is built, or this
		// throws ArrayIndexOutOfBoundsException.
		layerLookup = browser.getModel().getProject().getViews()[0].getLayerLookup();

		this.iconSource = iconSource;

	}

	@Override
	public PNode createNode(NodeContext context, LayoutNode node) {
		return new NodeView(context.getView(), node, iconSource);
	}

	@Override
	public CellBase createCell(NodeContext context, CellNode node) {

		// Both branches pass the same icon provider, built from the project's icon library, and
		// the inherited render options; only the view class differs, chosen by isExpandable.
		CellView p = node.isExpandable()? new ExpandableCellView(context.getView(), node,
				IconProviders.forLibrary(browser.getModel().getProject().getIconLibrary()), this.renderOptions) : new CellView(context.getView(), node,
				IconProviders.forLibrary(browser.getModel().getProject().getIconLibrary()), this.renderOptions);

		int layer = layerLookup.getLayerType(node);

		// Types 1 and 2 share margins 1,1 and differ only in border style, and type 3 uses margins
		// 0,2 with border style 0; any other type only gets border style 1 and keeps the margins
		// the view was built with.
		if (layer == 1) {
			p.setMargins(1, 1);
			p.setBorderStyle(0);
		} else if (layer == 2) {
			p.setMargins(1, 1);
			p.setBorderStyle(1);
		} else if (layer == 3) {
			p.setMargins(0, 2);
			p.setBorderStyle(0);
		} else {
			p.setBorderStyle(1);
		}

		return p;

	}

}
