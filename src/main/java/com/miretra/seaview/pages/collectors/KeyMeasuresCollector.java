/*
 * Writes a "key-measures" element with two counts from ViolationIssues: the size of the node
 * collection computed for the model's granularity on the hierarchy view, and the number of nodes
 * found in the depot model for the project's language.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.pages.ViewContext;
import com.brivimex.api.data.ViolationIssues;

import org.jdom2.Element;

public class KeyMeasuresCollector extends BaseCollector
{
    @Override
    public void collect(ViewContext ctx)
    {
        HeadwayLogger.debug("Collecting ... " + getClass().getName());

        Element eMeasures = addElement(ctx.getElement(), "key-measures");

        addValue(eMeasures, "biggest-class-tangle", ViolationIssues.computeGraphNodes(
                ctx.getModelContext(true).getGranularity(), ctx.getHiViewContext(true)).size());
        addValue(eMeasures, "tangled-package", ViolationIssues.findNodes(
                ctx.getModelContext(true).getDepotModel(), ctx.getHiViewContext(true),
                ctx.getModelLoader(true).getSettings().getLanguage()).size());
    }

}
