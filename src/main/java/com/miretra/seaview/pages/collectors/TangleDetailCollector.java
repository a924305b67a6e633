/*
 * Writes a "tanglicity" element with node, tangle, tangled-node, biggest-tangle and tanglicity
 * figures from a TangleInfo. In verbose mode, it also writes one "tangle" element per tangle
 * listing its size and nodes.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.tangles.TangleInfo;
import com.miretra.seaview.pages.ViewContext;

import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;

public class TangleDetailCollector extends BaseCollector
{

    @Override
    public void collect(ViewContext ctx)
    {
        TangleInfo ti = (TangleInfo) ctx.getProperty("tangles", false);

        // The TangleInfo is built from the context graph only when none is stored under "tangles",
        // then stored so later runs on that context reuse it.
        if (ti == null)
        {
            ti = new TangleInfo(ctx.getGraph(true));
            ctx.setProperty("tangles", ti);
        }

        Element eTanglicity = addElement(ctx.getElement(), "tanglicity");

        addValue(eTanglicity, "nodes", ti.getGraph().getNodes().size());
        addValue(eTanglicity, "tangles", ti.getTangleCount());
        addValue(eTanglicity, "tangled-nodes", ti.getTangledNodeCount());
        addValue(eTanglicity, "biggest", ti.getBiggestTangle().size());
        addValue(eTanglicity, "tanglicity", ti.getTanglicity());

        if (isVerbose(false))
        {
            for (int i = 0; i < ti.getTangleCount(); i++)
            {
                List t = ti.getTangle(i);

                Element eTangle = addElement(eTanglicity, "tangle");
                addValue(eTangle, "size", t.size());

                // Nodes are written with buildNodeElement, so hierarchy objects appear as hinode
                // elements.
                Iterator tt = t.iterator();
                while (tt.hasNext())
                    buildNodeElement(ctx.getModelContext(true), eTangle, (NodeKey) tt.next());
            }
        }
    }

}
