/*
 * Lists the hierarchy objects that the first layering diagram leaves unassociated, as found by the
 * default layout algorithm on the hierarchy graph at the model's granularity. Each is written as
 * an "item" with its formatted display name under "unassociated-items", followed by a
 * "unique-items" count.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HiViewObjectSet;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.LayoutAlgorithm;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.modules.MSModule;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.util.xml.XmlException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom2.Element;

public class LayeringUnassociatedCollector extends BaseCollector
{

    @Override
    public void collect(ViewContext ctx)
    {
        HeadwayLogger.debug("Collecting ... " + getClass().getName());

        ModelContext mCtx = ctx.getModelContext(true);
                
        CellContainer rtContainer;
        try {
            // Without a layering runtime, the XmlException is logged at info level and nothing is
            // written.
            rtContainer = ctx.getLayeringRuntime(true);
        }
        catch (XmlException e)
        {
            HeadwayLogger.info("Unassociated item not calculated, define repository and project name.");
            return;
        } 
        CollabGraph g = ctx.getHiViewContext(true).getGraph(mCtx.getGranularity(), true);            

        Element root = addElement(ctx.getElement(), "unassociated-items");

        // Used as a set: an object is stored once however often it comes up, so unique-items
        // counts distinct objects while item elements follow the iteration.
        Map map = new HashMap();
        LayoutAlgorithm laCurrent = new LayoutAlgorithm.Default();                

        // Only diagram 0 is checked; with no diagrams, the element holds just unique-items 0.
        if (rtContainer.getDiagramCount() > 0)
        {               
            RuntimeLayering rl = rtContainer.getDiagram(0);
            HiViewObjectSet s = laCurrent.findUnassociated(g, rl, null);
            if (s.size() > 0)
            {
                Iterator it = s.iterator();
                while (it.hasNext())
                {
                    HiViewObject hvo = (HiViewObject) it.next();                        
                    if (map.get(hvo) == null)
                        map.put(hvo, hvo);

                    Element eItem = addElement(root, "item");
                    addValue(eItem, "name", MSModule.formatForDisplay(hvo.getDisplayName(true), mCtx.getLabeler().getPattern()));
                }
            }
        }

        addValue(root, "unique-items", map.size());
    }

}
