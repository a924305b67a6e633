/*
 * Runs one shared TangleDetailCollector on several graphs: the hierarchy graph diced by each of
 * the subclass's dicers, then the undiced graph. Each run appends a "tanglicity" element under a
 * single "tanglicities" root, which is then tagged with its level name.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewDicer;
import com.miretra.foundation.xb.XBDicer;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.pages.ViewContext;

import org.jdom2.Element;

/**
 * Abstract superclass for collectors that collect tanglicities for multiple levels of a
 * hierarchy. 
 *
 */
public abstract class MultiLevelTanglicityCollector extends BaseCollector {
    
    /** Returns the name of the level for this hierarchy. */
    protected abstract String getLevelName();
    
    /** Returns the dicers. */
    protected abstract HiViewDicer[] getDicers();

    @Override
    public final void collect(ViewContext ctx) {
        
        HeadwayLogger.debug("Collecting ... " + getClass().getName());

        HiViewContext hvCtx = ctx.getHiViewContext(true);

        // One instance serves every level; its verbose flag mirrors this collector's.
        TangleDetailCollector tc = new TangleDetailCollector();
        tc.getProperties().put("verbose", isVerbose(false));
        
        CollabGraph g = hvCtx.getGraph(ctx.getModelContext(true).getGranularity(), true);
        
        //root
        Element root = addElement(ctx.getElement(), "tanglicities");
        
        // loop through levels
        HiViewDicer[] dicers = getDicers();
        // Dicer order fixes the element order, and the base graph always comes last under
        // getLevelName.
        for (int i = 0; i < dicers.length; i++)
            collectDicer(tc, ctx, root, g, dicers[i]);

        // base
        collectLevel(tc, ctx, root, g, getLevelName());

        // Child collectors run on ctx's own element, not on the tanglicities root.
        collectChildren(ctx, ctx.getElement());
    }
    
    private void collectDicer(TangleDetailCollector tc, ViewContext ctx, Element root, CollabGraph g, XBDicer dicer) {
        
        //Get the graph at this level
        CollabGraph gLevel = dicer.dice(g);
        
        //Output stats
        collectLevel(tc, ctx, root, gLevel, dicer.getName());
    }
    
    private void collectLevel(TangleDetailCollector tc, ViewContext ctx, Element root, CollabGraph g, String levelName) {
        
        // A context scoped to root with its own graph makes the detail collector write under root
        // and analyse this level.
        ViewContext vc = (ViewContext)ctx.forElement(root);
        vc.setGraph(g);
        
        tc.collect(vc);
        
        // Assumes the detail collector appended exactly one element as root's last child.
        Element eTC = root.getChildren().get(root.getChildren().size() - 1);
        addValue(eTC, "level", levelName);
    }
}
