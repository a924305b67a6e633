/*
 * Writes a "codemap_stats" element describing the chosen transformation set: its name, whether the
 * transformation context is shared, complexity and tanglicity scaled by 0.01, action and
 * class-mapping counts, and an alignment ratio. Measures come from the set when it has them;
 * otherwise they are computed on the hierarchy view. Any exception after the element is added ends
 * collection with an info log, keeping whatever values were already written.
 */
package com.miretra.seaview.pages.collectors;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.measures.TanglicityMeasures;
import com.miretra.foundation.restructuring.actions.Restructurer;
import com.miretra.foundation.restructuring.actions.TransformationContext;
import com.miretra.foundation.restructuring.actions.TransformationSet;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.util.xml.XmlException;
import com.miretra.util.xml.XmlUtil;

import org.jdom2.Element;

public class CodemapStatsCollector extends BaseCollector
{
    @Override
    public void collect(ViewContext ctx) {
        HeadwayLogger.debug("Collecting ... " + getClass().getName());

        Element eStats = addElement(ctx.getElement(), "codemap_stats");
        
        try {
            TransformationContext trCtx;
            try {
                // Without a transformation context, only current_model "none" is written.
                trCtx = ctx.getTransformationContext(true);
            }
            catch (XmlException e) {
                HeadwayLogger.warning("Model data cannot be calculated, restructuring system not defined.");
                XmlUtil.addValue(eStats, "current_model", "none");
                return;
            }
            // A "shared-mode" value whose text parses as true picks the shared set; any other
            // value, or none, picks the active set.
            Object transformationSet = ctx.getProperty("shared-mode");
            
            TransformationSet trSet = null;
            if (transformationSet != null)
                if (Boolean.parseBoolean(String.valueOf(transformationSet)))
                    trSet = trCtx.getSharedSet();
                else  
                    trSet = trCtx.getActiveSet();
            else 
                trSet = trCtx.getActiveSet();
                
            HiViewContext hiCtx = ctx.getHiViewContext(true);

            // rebuild the hierarchy if it belongs to another view root
            ViewRoot vr = ctx.getModelContext(true).getViewRoot();
            // The rebuilt hierarchy is used only for the measures below and is not stored back in
            // ctx.
            if (hiCtx.viewRoot!=vr)
                hiCtx = Restructurer.createHiView(hiCtx.base, vr, ctx.getModelLoader(true).getSettings());
                
            // A missing set or an unnamed one is written as "none".
            XmlUtil.addValue(eStats, "current_model", trSet != null && trSet.getName() != null ? trSet.getName() : "none");
            XmlUtil.addValue(eStats, "shared", trCtx.isShared());
            
            if (trSet != null) {
                if (trSet.getMeasures() != null) {
                    double c = trSet.getMeasures().getComplexity();
                    double t = trSet.getMeasures().getTanglicity();
                    // Both values are scaled by 0.01, so a complexity of 42.0 is written as 0.42.
                    XmlUtil.addValue(eStats, "complexity_percentage", c * 0.01);
                    XmlUtil.addValue(eStats, "tanglicity_percentage", t * 0.01);
                } else {
                    // The set has no stored measures, so they are measured fresh on the possibly
                    // rebuilt hierarchy with the project's language.
                    ModelLoader mDef = ctx.getModelLoader(true);
                    TanglicityMeasures mr = AppFactory.getInstance().getMeasureFactory()
                            .create(false, mDef.getSettings().getLanguage())
                            .measure(hiCtx, null, true);
                    XmlUtil.addValue(eStats, "complexity_percentage", mr.getComplexity() * 0.01);
                    XmlUtil.addValue(eStats, "tanglicity_percentage", mr.getTanglicity() * 0.01);
                }
                XmlUtil.addValue(eStats, "sequential_actions", trSet.getSequentialActions().size());
                XmlUtil.addValue(eStats, "refactoring_actions", trSet.getRefactoringActions().size());
                XmlUtil.addValue(eStats, "class_mappings", trSet.getClassMappingCount());

                // The outer class count comes from the "outer_class" property, or else from the
                // classes-outer attribute of the snapshot's summary.hsx stats; any failure while
                // reading it leaves it null.
                Object o = ctx.getProperty("outer_class");

                if (o == null)
                    try {
                        o = ctx.getSnapshot(true).getResource("summary.hsx")
                                .getDocument().getRootElement().getChild("stats")
                                .getChild("size").getAttribute("classes-outer").getValue();
                    }
                    catch (XmlException e) {
                        o = null;
                    }
                    catch (Exception e) {
                        o = null;
                    }

                // Alignment is (outer classes - class mappings) / outer classes: 200 classes and
                // 50 mappings give 0.75, while a missing or zero count writes 0.
                if (o != null && Integer.parseInt((String) o) != 0) {
                    float fClasses = Float.parseFloat((String) o);
                    XmlUtil.addValue(eStats, "alignment", (fClasses - trSet.getClassMappingCount()) / fClasses);
                } else
                    XmlUtil.addValue(eStats, "alignment", 0L);

            }

        } catch (Exception e) {
            // Also reached for failures after some values were added, so the element may be
            // partial.
            HeadwayLogger.info("Map stats not collected.");
        }
    }

}
