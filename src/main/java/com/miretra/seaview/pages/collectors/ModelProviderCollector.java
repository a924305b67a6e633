/*
 * Writes a "model" element with the loader's model version, a local project's location, the active
 * set name when requested, and the project settings, then runs the child collectors beneath it.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.restructuring.actions.ActionSetHolder;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.pages.ViewContext;

import java.io.File;

import org.jdom2.Element;

public class ModelProviderCollector extends BaseCollector
{

    @Override
    public void collect(ViewContext ctx)
    {
        HeadwayLogger.debug("Collecting ... " + getClass().getName());

        ModelLoader mDef = ctx.getModelLoader(true);
        Element eModel = addElement(ctx.getElement(), "model");
        // With no loader, the project is loaded from the required "location" file and stored in
        // ctx for later collectors.
        if (mDef == null)
        {
            File f = (File) ctx.getProperty("location", true);
            mDef = ctx.getModelContext(true).getProjectLoader().loadProject(f);
            ctx.setModelLoader(mDef);
        }
        addValue(eModel, "local-name", mDef.getModelVersion());
        if (mDef instanceof LocalProject)
        {
            LocalProject lp = (LocalProject) mDef;
            if (lp.getLocation() != null)
                addValue(eModel, "location", lp.getLocation().getAbsolutePath());
        }

        // The set name is written only when "apply-active-set" is true and a holder, its context
        // and an active set are all present.
        Boolean applyActiveSet = (Boolean) ctx.getProperty("apply-active-set");
        if (applyActiveSet != null && applyActiveSet)
        {
            ActionSetHolder ash = ctx.getActionSetHolder(false);

            if (ash != null && ash.getContext() != null && ash.getContext().getActiveSet() != null)
            {
                addValue(eModel, "actionSet", ash.getContext().getActiveSet().getName());
            }
        }

        Element eSettings = addElement(eModel, "settings");
        addValue(eSettings, "lite", mDef.supportsIncremental());
        // The settings' project element is appended after the lite flag.
        eSettings.getChildren().add(
                mDef.getSettings().toProjectElement(null, true));

        collectChildren(ctx, eModel);
    }

}
