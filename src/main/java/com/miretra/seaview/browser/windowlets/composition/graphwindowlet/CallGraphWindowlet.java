/*
 * Shows the call graph of a navigated method node down to a depth the user picks. resolveTarget
 * remembers the node and builds a MethodCallGraphView with the current callDepth. Changing the
 * depth spinner updates callDepth and re-broadcasts the remembered node, so the graph is rebuilt
 * through resolveTarget. A context refresh forgets the node.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.collab.GraphProvider;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewModel;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom2.Element;

public class CallGraphWindowlet extends GraphWindowlet implements ChangeListener {

    /**
     * Starting value for both the spinner and callDepth.
     */
    private static int defaultDepth = 2;

    private JSpinner depthSpinner;
    private SpinnerNumberModel depthModel;
    private int callDepth = defaultDepth;

    /**
     * The node the current graph was built for; stateChanged re-broadcasts it, and
     * onHiViewRefreshed clears it.
     */
    private HiViewObject currentNode = null;

    public CallGraphWindowlet(RegionalController browser, Element e) {
        super(browser, e, "<html>Graph too big. Try reducing the <b>call depth</b>, or select <b>Show as Matrix</b>");
        getDescriptor().setId(55);
    }

    @Override
    protected void onHiViewRefreshed(HiViewContext context) {
        super.onHiViewRefreshed(context);
        // Dropped after a refresh so that a later depth change does not rebuild a graph from the
        // previous view.
        currentNode = null;
    }

    /**
     * Builds the call graph for the node carried by the event.
     */
    @Override
    protected GraphProvider resolveTarget(BrowserEvent event) {

        // nothing to show without a node, or when the granularity is not detailed
        if (controller.getGranularity().isCoarse() || event.getNode() == null)
            return null;

        // Kept so that a later depth change can rebuild the graph for this same node.
        currentNode = event.getNode();
        // The method reference means the model is obtained through getHiView each time it is used,
        // not captured at this moment.
        return new MethodCallGraphView((HiViewModel) this::getHiView, event.getNode(), callDepth);
    }

    @Override
    protected boolean usesModel() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Call graph";
    }

    @Override
    protected int getPartitionLimit() {
        return 3;
    }

    @Override
    protected String getNoSelectionMessage() {
        return "Call Graph only available in Detailed Granularity";
    }

    @Override
    protected boolean hasOverview() {
        return false;
    }

    @Override
    protected boolean hasSideBar() {
        return false;
    }

    @Override
    protected boolean supportsPartitioning() {
        return false;
    }

    @Override
    protected void addExtraButtons(List cmps) {

        // A new model is created on each call, starting at defaultDepth and limited to 1 through
        // 99 in steps of 1; both fields are replaced.
        SpinnerNumberModel model = depthModel = new SpinnerNumberModel(defaultDepth, 1, 99, 1);
        JSpinner sp = depthSpinner = new JSpinner(model);

        // The spinner starts disabled; changes to it reach stateChanged below.
        sp.setEnabled(false);
        sp.addChangeListener(this);

        cmps.add(new JLabel("Call depth "));
        cmps.add(sp);
        cmps.add(new JLabel("  "));
    }

    @Override
    public void setSelectedNode(HiViewObject node) {
        // Unlike the composition and hierarchy views, any non-null node is navigated to, whether
        // or not it has children.
        if (node != null)
            regionalController.broadcastNavigation(new BrowserEvent(this, node));
    }

    @Override
    public void stateChanged(ChangeEvent e) {

        // Reads the new depth, e.g. stepping from 2 to 3 makes the next graph three levels deep.
        callDepth = depthModel.getNumber().intValue();

        // re-fire the current node so the graph is rebuilt with the new depth
        regionalController.broadcastNavigation(new BrowserEvent(this, currentNode));
    }

}
