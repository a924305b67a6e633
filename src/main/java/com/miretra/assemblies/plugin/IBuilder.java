/*
 * Contract for a builder that adds a full lifecycle to the build-data lists. It can load or
 * restore state from a file, run a build with user settings and a refresh monitor, and save state.
 * It also supplies Swing components for the diagrams and for the violations, problems, offenders
 * and actions tables. Callers pass their own mouse and layering listeners into those components,
 * then ask the builder to refresh them or to report the first selected item.
 */
package com.miretra.assemblies.plugin;

import com.miretra.assemblies.plugin.settings.ISettingsPanel;
import com.miretra.assemblies.plugin.settings.IUserSettings;
import com.miretra.assemblies.plugin.settings.UserSettings;
import com.miretra.brands.Branding;
import com.miretra.foundation.graph.vol.IRefreshMonitor;
import com.miretra.widgets.layering.ILWModelListener;
import com.miretra.widgets.layering.ILWStateListener;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

/**
 * Interface to be implemented by specific builders 
 *
 */
public interface IBuilder extends IBuildData {
	
    /**
     * Default state file name, made from the brand's abbreviated name followed by "plugin.state".
     */
    final String BUILDER_STATE_FILENAME = Branding.getBrand().getAbbrevName() + "plugin.state";

    void restoreState(String fileName);

    void loadFromSettings(String fileName);
    
    public void build(UserSettings buildSettings, String msg, String projectName, boolean output, IRefreshMonitor irefreshmonitor);

    void saveState(String fileName);

    boolean isLayeringConfigured();

    int getNumLayeringModels();

    List getViolations();

    ISettingsPanel getSettingsPanel();

    JComponent getDiagramsComponent(ILWStateListener stateListener, ILWModelListener modelListener);
    
    JComponent getViolationsTableComponent(MouseInputListener mouseListener);

    JComponent getProblemsTableComponent(MouseInputListener mouseListener);

    JComponent getOffendersTableComponent(MouseInputListener mouseListener);

    JComponent getActionsTableComponent(MouseInputListener mouseListener);

    void refreshGUIComponents(boolean refreshArchitecturePanel, boolean refreshTables);

    Object getFirstSelectedItem(JComponent currentDisplayedComponent);
    
    IUserSettings getSettingsData();
}
