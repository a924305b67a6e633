/*
 * Shows the class hierarchy graph of the navigated node. resolveTarget builds a ClassHierarchy
 * over the model obtained through getHiView, with a fixed depth of 10. Selecting a node that has
 * children broadcasts navigation to it, which rebuilds the graph. Overview, side bar and
 * partitioning are all switched off.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.collab.GraphProvider;
import com.miretra.foundation.hiView.HiViewModel;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;

import org.jdom2.Element;

public class HierarchyGraphWindowlet extends GraphWindowlet {

    public HierarchyGraphWindowlet(RegionalController browser, Element e) {
        super(browser, e, "<html>Graph too big. Select <b>Show as Matrix</b>");
        getDescriptor().setId(47);
    }

    @Override
    protected GraphProvider resolveTarget(BrowserEvent event) {
        if (event.getNode() == null)
            return null;

        // The depth is fixed at 10 here, whereas the call graph takes its depth from a spinner.
        return new ClassHierarchy((HiViewModel) this::getHiView, event.getNode(), 10);
    }

    @Override
    public String getTitle() {
        return "Class hierarchy graph";
    }

    /**
     * Overrides the base limit; the call graph returns 3 from the same method.
     */
    @Override
    protected int getPartitionLimit() {
        return 2;
    }

    @Override
    protected boolean supportsPartitioning() {
        return false;
    }

    @Override
    protected boolean hasOverview() {
        return false;
    }

    @Override
    protected boolean usesModel() {
        return true;
    }

    @Override
    protected boolean hasSideBar() {
        return false;
    }

    @Override
    public void setSelectedNode(HiViewObject node) {
        // Only nodes with at least one child are broadcast; selecting a leaf changes nothing.
        if (node != null && node.getChildCount() > 0)
            regionalController.broadcastNavigation(new BrowserEvent(this, node));
    }

}
