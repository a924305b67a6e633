/*
 * Variant of the violations collector that reads the PAD runtime and layering from the view
 * context, writes under "pad-violations" and turns on the isPad-only outputs.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.layering.LayeringSource;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.seaview.pages.ViewContext;

public class PADLayeringViolationsCollector extends LayeringViolationsCollector
{

    @Override
    protected String getElementName()
    {
        return "pad-violations";
    }

    @Override
    protected CellContainer getRuntime(ViewContext ctx)
    {
        return ctx.getPadRuntime(false);
    }

    @Override
    protected LayeringSource getLayering(ViewContext ctx)
    {
        return ctx.getPadLayering(false);
    }

    @Override
    protected boolean isPad()
    {
        return true;
    }

}
