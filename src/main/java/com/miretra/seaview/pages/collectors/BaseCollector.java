/*
 * Base for XML collectors: process reads the "use-module-icon" property into useModuleIcon, then
 * hands the source, cast to ViewContext, to the subclass's collect. Subclasses call
 * buildNodeElement or buildHiNodeElement to write graph nodes as "node" or "hinode" child
 * elements, each with a display name formatted by a labeler pattern.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.modules.MSModule;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.util.xml.Collector;
import com.miretra.util.xml.XmlSource;

import org.jdom2.Element;

public abstract class BaseCollector extends Collector
{
    /**
     * Use the module icon when rendering hiview objects
     * (from the '<i>use-module-icon</i>' context property, this defaults to false)
     */
    protected boolean useModuleIcon = false;

    /**
     * Final so the icon flag is refreshed from the source before every collect; a missing property
     * leaves it false.
     */
    @Override
    public final void process(XmlSource p_Source)
    {
        Object o = p_Source.getProperty("use-module-icon", false);
        useModuleIcon = o != null ? ((Boolean) o).booleanValue() : false;
        // The source must be a ViewContext, or the cast throws before collect runs.
        collect((ViewContext) p_Source);
    }
    
    public abstract void collect(ViewContext ctx);

    protected Element buildNodeElement(ModelContext m_Ctx, Element root, NodeKey node)
    {
        // Hierarchy objects go to buildHiNodeElement; any other node data becomes a "node" element
        // named by its text under the model labeler's pattern.
        if (node.data instanceof HiViewObject)
        {
            return buildHiNodeElement(root, (HiViewObject) node.data);
        }
        else
        {
            Element eItem = addElement(root, "node");
            addValue(eItem, "name", MSModule.formatForDisplay(node.toString(), m_Ctx.getLabeler()
                    .getPattern()));
            return eItem;
        }
    }
    

    /** Same as {@link #buildHiNodeElement(Element, HiViewObject)}: the item as a child of the element. */
    protected Element addItemElement(Element root, HiViewObject node)
    {
        return buildHiNodeElement(root, node);
    }

    protected Element buildHiNodeElement(Element root, HiViewObject node)
    {
        Element eItem = addElement(root, "hinode");
        addValue(eItem, "name", MSModule.formatForDisplay(node.getDisplayName(true), node.getHiViewContext().viewRoot.getPattern()));
        if (useModuleIcon)
            addValue(eItem, "type", "module_general");
        else
            addValue(eItem, "type", node.getTypeName());
        return eItem;
    }

}
