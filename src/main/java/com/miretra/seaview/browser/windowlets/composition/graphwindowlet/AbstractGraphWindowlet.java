/*
 * Builds the shared Swing shell for diagram-based graph views. The constructor puts a
 * MultiViewPanel in the centre of a BorderLayout panel, with zoom controls to the south and east,
 * and prepares menu toggles for stats, overview and thermometer plus a set of mode items. A
 * subclass must then call installView to plug in its controller view, overview component and
 * toolbar. Context updates and refresh re-read the focus and feedback settings, and updateContext
 * then hands the ChangeSet to the subclass's applyChanges. Toggle and mode states are written to
 * Options under fixed keys and read back with defaults.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.diagram.DiagramBuilder;
import com.miretra.foundation.diagram.DiagramEvent;
import com.miretra.foundation.diagram.DiagramInput;
import com.miretra.foundation.diagram.NodeEvent;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.reach.ImpactThermometer;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.SelectionList;
import com.miretra.util.properties.Options;
import com.miretra.widgets.actions.ToggleAction;
import com.miretra.widgets.actions.ToggleHandler;
import com.miretra.widgets.graphview.CollapsibleComponent;
import com.miretra.widgets.graphview.ControllerView;
import com.miretra.widgets.graphview.GraphSelection;
import com.miretra.widgets.graphview.GraphSettings;
import com.miretra.widgets.graphview.ModeToggle;
import com.miretra.widgets.graphview.lists.ModeActions;
import com.miretra.widgets.graphview.lists.StatsPanel;
import com.miretra.widgets.graphview.zoom.ZoomControls;
import com.miretra.widgets.graphview.zoom.ZoomableView;
import com.miretra.widgets.panels.MultiViewPanel;
import com.miretra.widgets.status.BusyIndicator;
import com.miretra.widgets.toolbar.ToolbarFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Base class for the diagram-based graph views.
 */
public abstract class AbstractGraphWindowlet extends GraphWindowletBase {

    /**
     * Registers the receiver of node selections made in the diagram; while it is null,
     * handleDiagramEvent forwards nothing.
     */
    public void setListener(GraphWindowletListener l) {
        this.listener = l;
    }

    /**
     * Receives the controller's view and the side components added in installView.
     */
    protected final MultiViewPanel graphView;
    protected final JPanel panel;
    /**
     * May be null, in which case installView adds no thermometer component and thermometerToggle
     * is also null.
     */
    private final ImpactThermometer statsSource;
    private final StatsPanel statsModel;

    private final ComponentToggle overviewToggle;
    private final ComponentToggle statsToggle;
    private final ComponentToggle thermometerToggle;

    /**
     * The position in this array decides menu placement: element 0 goes in the upper group and
     * elements 1 onward go after the separator.
     */
    private final ModeMenuItem modeItems[];
    private final ModeMenuItem defaultModeItem;


    /**
     * Returned by getNoDiagramMessage when the graph has no scope.
     */
    private String emptyMessage;

    private GraphWindowletListener listener = null;

    /**
     * Subclass and supply the control view to be displayed.
     */
    @Override
    protected abstract ControllerView getControllerView();

    /**
     * Called by updateContext after refreshState; any exception it throws is logged rather than
     * propagated.
     */
    protected abstract void applyChanges(ChangeSet event);

    public abstract int getLimit(boolean forDialog);

    public abstract void setLimit(boolean forDialog, int value);

    /**
     * Shared by the shift-wheel listener and handed to the overview component in installView when
     * that component is a ZoomableView.
     */
    private ZoomControls zoomModel;

    /**
     * The ComponentToggle and ModeMenuItem constructors read controller and settings from the
     * superclass, so they must be created after super(...) has run.
     */
    public AbstractGraphWindowlet(GraphViewHost parent, RegionalController browser, GraphSettings resources, String emptyMessage, ImpactThermometer impactModel) {

        super(parent, browser, resources);

        this.emptyMessage = emptyMessage;

        graphView = new MultiViewPanel();
        graphView.setBackground(Color.WHITE);
        graphView.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        // layout for main component
        panel = new JPanel(new BorderLayout());
        panel.add(graphView, BorderLayout.CENTER);

        zoomModel = new ZoomControls();

        panel.add(zoomModel.getSlider(), BorderLayout.SOUTH);
        panel.add(zoomModel.getSidePanel(), BorderLayout.EAST);

        // shift + wheel moves the zoom slider
        panel.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Without shift the event is ignored here; with shift each wheel step moves the
                // slider, e.g. value 10 with rotation -1 becomes 9.
                if (e.isShiftDown())
                    zoomModel.getSlider().setValue(zoomModel.getSlider().getValue() + e.getWheelRotation());
            }

        });

        statsModel = new StatsPanel(resources);
        this.statsSource = impactModel;

        // The mode numbers do not follow array order: the last element carries mode 1, and that
        // element is also defaultModeItem.
        modeItems = new ModeMenuItem[]{new ModeMenuItem(0, "Show edge counts"),
                new ModeMenuItem(2, "Highlight references on selection"),
                new ModeMenuItem(3, "Highlight references on mouse over"),
                new ModeMenuItem(1, "Highlight feedback edges")
        };

        // refreshState enables or disables this one item from the feedback setting.
        defaultModeItem = modeItems[3];

        statsToggle = new ComponentToggle(statsModel, "Show stats");
        overviewToggle = new ComponentToggle(new JLabel("Birds Eye View goes here"), "Show overview for large graphs");
        // The thermometer toggle exists only when an impact model was supplied, so every later use
        // checks it for null.
        this.thermometerToggle = impactModel == null ? null : new ComponentToggle(impactModel, "Show impact thermometer");
    }

    /**
     * Meant to run once the subclass has its controller view. It also retargets overviewToggle
     * from the label built in the constructor to birdsEye, so that toggle affects the real
     * overview only after this call.
     */
    protected final void installView(ControllerView control, ToolbarFactory toolbarFactory, Component birdsEye, BusyIndicator busyIndicator) {

        graphView.setView(control.getView());
        graphView.addComponent(statsModel, 4);
        graphView.addComponent(birdsEye, 1);

        if (statsSource != null)
            graphView.addComponent(statsSource, 2);

        // Loads the animated busy icon from the session's icon set and sets it on the indicator,
        // together with the indicator's delay.
        ImageIcon busyIcon = controller.getBrowser().getSession().getIcons().getIconDef("anim_hourglass.gif").getImageIcon(false);
        busyIndicator.getLabel().setIcon(busyIcon);
        busyIndicator.setDelay(200L);

        toolbar.add(toolbarFactory);

        toolbar.add(new ModeActions(settings));

        // From here on, toggling the overview acts on the supplied component.
        overviewToggle.target = birdsEye;

        // only some overview components take zoom controls
        try {
            ((ZoomableView) birdsEye).setZoomControls(zoomModel);
        } catch (Exception ex) {
        }

    }

    /**
     * Gives the message to display when no diagram is shown.
     */
    protected final String getNoDiagramMessage(DiagramInput source, DiagramBuilder builder) {
        // Expects the input's graph to be a GraphSelection. A non-null scope gives the "too big"
        // text; otherwise the subclass's empty message is shown.
        return (((GraphSelection) source.getGraph()).getScope() != null) ?
                "<html>Graph too big to display as a diagram. Select the <b>Show As Matrix</b> option on the toolbar for a matrix view of the graph or increase the thresholds in your properties file, see help 'Reference/User preferences' for details." : this.emptyMessage;
    }

    protected final void handleDiagramEvent(DiagramEvent event) {

        // Only node events reach the listener, and only when one is set; a user object that
        // resolves to null is dropped.
        if (event instanceof NodeEvent && listener != null) {

            HiViewObject ne = com.miretra.foundation.HiViewResolver.resolve(((NodeEvent) event).getItem().getUserObject());
            if (ne != null)
                listener.setSelectedNode(ne);
        }
    }


    @Override
    public final Component getComponent() {
        return panel;
    }

    @Override
    public final Selection getSelection() {
        // Copies the controller model's selected items into a fresh list. If anything on that
        // chain fails, the items collected so far (possibly none) are returned.
        SelectionList ns = new SelectionList();
        try {
            for (Object o : getControllerView().getModel().getSelectionModel().getSelectedItems())
                ns.add(o);
        } catch (Exception e) {
        }

        return ns;
    }

    @Override
    public final void populateMenu(JMenu menu) {

        // Menu order: overview, stats, mode item 0, the thermometer if present, a separator, then
        // the remaining mode items.
        menu.add(overviewToggle.menuItem);
        menu.add(statsToggle.menuItem);
        menu.add(modeItems[0].menuItem);

        if (thermometerToggle != null)
            menu.add(thermometerToggle.menuItem);

        menu.addSeparator();
        // Starts at 1 because element 0 was already added above the separator.
        for (int i = 1; i < modeItems.length; i++) {
            menu.add(modeItems[i].menuItem);
        }
    }

    /**
     * Does nothing; state is brought up to date by clearContext, updateContext and refresh
     * instead.
     */
    @Override
    public final void setContext(HiViewContext context) {
    }


    @Override
    public void clearContext(HiViewContext context) {
        refreshState();
    }

    @Override
    public final void updateContext(HiViewContext context, ChangeSet event) {

        // State is refreshed before the subclass applies changes, and a failure in either step is
        // logged so the caller continues.
        try {
            refreshState();
            applyChanges(event);
        } catch (Exception e) {
            // catch all errors
            HeadwayLogger.logStackTrace(e);
        }
    }

    private void refreshState() {

        // The view counts as focused whenever the controller reports a non-null focus.
        settings.setFocused(controller.getFocus() != null);

        // The highlight-feedback item is greyed out while the settings disable feedback.
        defaultModeItem.menuItem.setEnabled(!settings.isFeedbackDisabled());
    }

    @Override
    public void refresh() {
        refreshState();
    }

    /**
     * Binds one graph mode to the shared settings and a menu item; its index also picks the option
     * key through MODE_KEYS.
     */
    private class ModeMenuItem extends ModeToggle {

        final int index;
        final JMenuItem menuItem;

        ModeMenuItem(int index, String label) {

            super(AbstractGraphWindowlet.this.settings, index);

            this.index = index;
            menuItem = super.createMenuItem(null, label);
        }

        /**
         * Used as the option key in saveOptions and restoreOptions, so each mode's state is stored
         * under its own key.
         */
        String modeLabel() {
            return GraphSettings.MODE_KEYS[index];
        }
    }

    /**
     * Connects a ToggleAction and its checkbox menu item to a component. The target is not final
     * so installView can retarget the overview toggle.
     */
    private class ComponentToggle extends ToggleHandler {

        Component target;
        final ToggleAction action;
        final JCheckBoxMenuItem menuItem;

        ComponentToggle(Component comp, String label) {

            this.target = comp;

            action = new ToggleAction(label);
            action.addHandler(this);

            menuItem = AbstractGraphWindowlet.this.controller.getUi().getButtonFactory().createCheckBoxMenuItem(null, action);
        }

        @Override
        public void toggled(Action source, boolean selected) {

            // A collapsible component is collapsed when unchecked instead of being hidden; any
            // other component is shown or hidden.
            if (target instanceof CollapsibleComponent)
                ((CollapsibleComponent) target).setCollapsed(!selected);
            else
                target.setVisible(selected);
        }

    }

    /**
     * The overview state is not saved, because restoreOptions always switches it on.
     */
    @Override
    public void saveOptions(Options options) {

        options.setBoolean("show-stats", statsToggle.isSelected());

        if (thermometerToggle != null)
            options.setBoolean("show-thermometer", thermometerToggle.isSelected());

        for (int i = 0; i < modeItems.length; i++)
            options.setBoolean(modeItems[i].modeLabel(), modeItems[i].isSelected());

        toolbar.save(options);
    }

    @Override
    public void restoreOptions(Options options) {
        // Missing keys default to true, so stats, thermometer and every mode start on.
        statsToggle.setSelected(options.getBoolean("show-stats", true));
        if (thermometerToggle != null)
            thermometerToggle.setSelected(options.getBoolean("show-thermometer", true));
        // The overview is switched on each time options are restored, whatever was saved.
        overviewToggle.setSelected(true);
        for (int i = 0; i < modeItems.length; i++)
            modeItems[i].setSelected(options.getBoolean(modeItems[i].modeLabel(), true));
        toolbar.restore(options);
    }
}
