/*
 * Makes sure the view context holds model settings, a hierarchy view and an Xs hierarchy view,
 * creating and storing any that are missing so later collectors reuse them. It then writes a
 * "hiview" element and runs the child collectors beneath it.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.actions.Restructurer;
import com.miretra.foundation.restructuring.actions.TransformationContext;
import com.miretra.foundation.restructuring.actions.TransformationSet;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.pages.ViewContext;

import org.jdom2.Element;

public class HiViewCollector extends BaseCollector
{

    @Override
    public void collect(ViewContext ctx) {
        HeadwayLogger.debug("Collecting ... " + getClass().getName());

        ModelLoader mDef = ctx.getModelLoader(true);
        XbSettings xbs = ctx.getXbSettings(false);

        // Settings are loaded by running the loader's LoadJob only when none are cached.
        if (xbs == null)
        {
            HeadwayLogger.debug("    Collecting ... LoadJob");
            xbs = (XbSettings) mDef.new LoadJob().execute();
            ctx.setXbSettings(xbs);
        }

        HiViewContext hiCtx = ctx.getHiViewContext(false);
        if (hiCtx == null)
        {
            TransformationContext trCtx = null;
            TransformationSet trSet = null;

            // Only an "apply-active-set" value of Boolean true applies the active transformation
            // set; otherwise the hierarchy is built with no set.
            Boolean applyActiveSet = (Boolean) ctx.getProperty("apply-active-set");
            if (applyActiveSet != null && applyActiveSet)
            {
                trCtx = ctx.getTransformationContext(false);
                if (trCtx != null)
                    trSet = trCtx.getActiveSet();
            }           

            HeadwayLogger.debug("    Collecting ... " + "setHiView");
            // The hierarchy uses the model context's current view root and the loader's settings;
            // trSet may be null.
            hiCtx = Restructurer.buildHiView(
                    xbs, 
                    ctx.getModelContext(true).getViewRoot(), 
                    trSet, 
                    mDef.getSettings()
                    );
            ctx.setHiViewContext(hiCtx);
        }

        // Handled after the main hierarchy because, when the Xs view root is the same object as
        // the main one, the already built hiCtx is shared rather than built again.
        if (ctx.getXsHiViewContext(false) == null)
        {
            TransformationContext trCtx = null;
            TransformationSet trSet = null;

            Boolean applyActiveSet = (Boolean) ctx.getProperty("apply-active-set");
            if (applyActiveSet != null && applyActiveSet)
            {
                trCtx = ctx.getTransformationContext(false);
                if (trCtx != null)
                    trSet = trCtx.getActiveSet();
            }    

            HeadwayLogger.debug("    Collecting ... " + "setXSHiView");
            
            ViewRoot vr = ctx.getModelContext(true).getXsViewRoot();
            if (vr!=ctx.getModelContext(true).getViewRoot())
                ctx.setXsHiViewContext(
                    Restructurer.buildHiView(
                        xbs, 
                        vr,
                        trSet, 
                        mDef.getSettings()
                        ));
            else
                ctx.setXsHiViewContext(hiCtx);
        }

        Element eHiview = addElement(ctx.getElement(), "hiview");
        addValue(eHiview, "hierarchy", hiCtx.viewRoot.getName());
        addValue(eHiview, "filtered", ctx.getModelLoader(true).isModified());
        // Children are collected into the hiview element once all the contexts above are in place.
        collectChildren(ctx, eHiview);
    }
}
