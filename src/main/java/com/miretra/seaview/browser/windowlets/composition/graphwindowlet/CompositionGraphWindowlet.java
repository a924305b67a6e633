/*
 * Shows the composition diagram of the navigated node and lets the user drill into it.
 * resolveTarget builds a CompositionDiagram for the event's node, or nothing when the event
 * carries none. Selecting a node in the diagram broadcasts navigation only for nodes that have
 * children, which drives resolveTarget again.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.collab.GraphProvider;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.composition.CompositionDiagram;

import org.jdom2.Element;

public class CompositionGraphWindowlet extends GraphWindowlet {

    public CompositionGraphWindowlet(RegionalController browser, Element e) {
        super(browser, e, "<html>Graph too big. Try the <b>auto-partition</b> option on the toolbar for a more manageable view, or select <b>Show as Matrix</b>");
        getDescriptor().setId(62);
    }

    @Override
    protected GraphProvider resolveTarget(BrowserEvent event) {
        // An event without a node produces no diagram.
        if (event.getNode() == null)
            return null;

        return new CompositionDiagram(event.getNode());

    }

    @Override
    protected boolean usesModel() {
        return true;
    }

    @Override
    protected boolean hasSideBar() {
        return true;
    }

    @Override
    public void setSelectedNode(HiViewObject node) {
        // Leaf nodes (child count 0) are not broadcast, so selecting them leaves the current
        // diagram in place.
        if (node != null && node.getChildCount() > 0)
            regionalController.broadcastNavigation(new BrowserEvent(this, node));
    }

}
