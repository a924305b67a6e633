/*
 * Settings page for name transformations, backed by a settings model built on the stats collector
 * passed in; AnyClientPack.createTransformationsPage creates it with the pack's collector. It
 * supplies a fixed title, the short name transform and an HTML description that names the current
 * brand's application, and it reports itself as not optional.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.brands.Branding;
import com.miretra.util.stats.StatsCollector;
import com.miretra.widgets.settings.SettingsPage;

public class TransformationsPanel extends SettingsPage {

    public TransformationsPanel(StatsCollector statsCollector) {

        // The model wraps the given stats collector, and the page is registered with SettingsPage
        // under the key transformations.
        super(new com.miretra.widgets.settings.SettingsModel(statsCollector), "transformations");
    }

    @Override
    public String getTitle() {
        return "Transformations";
    }

    @Override
    protected String getShortName() {
        return "transform";
    }

    @Override
    public String getDescription() {

        return "By default, <b>" + Branding.getBrand().getAppName() +
                "</b> constructs the hierarchy based on the <i>fully qualified</i> names of the <i>module-level</i> items in the domain model.<br>" +
                "<b>Transformations</b> allow you to modify this behavior by manipulating the fully qualified names <i>before</i> the hierarchy is built. See the <b>Help</b> for more details. " +
                "To see a list of <b>transformed items</b>, click the link on the status bar.";
    }

    @Override
    protected boolean isOptional() {
        return false;
    }

}
