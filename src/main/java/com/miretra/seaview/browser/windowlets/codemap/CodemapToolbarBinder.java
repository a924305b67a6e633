/*
 * Builds the codemap windowlet's toolbar and View-menu entries in the constructor, and wires each
 * one to a handler that acts on the windowlet's diagram, restructuring session or model editor. A
 * read-only windowlet gets a smaller toolbar that starts with the add-to-architecture button, and
 * its third auto-group preset is applied at once. An editable one also gets edit, auto-group,
 * composition, child-graph and filter controls. After construction, setActionsEnabled,
 * syncFromPage and refreshGroupOrphansState keep the enabled and selected states in step with the
 * page settings and the edit state. Menu buttons are marked selected without re-running their
 * action by briefly swapping in a no-op handler.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.grouping.GroupingItem;
import com.miretra.foundation.grouping.GroupingOption;
import com.miretra.foundation.hiView.items.HiViewItem;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayeringModelBuilder;
import com.miretra.foundation.layering.ops.AddDiagramOp;
import com.miretra.foundation.layering.ops.InsertItemsOp;
import com.miretra.foundation.layering.runtime.LayeringRuntime;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.levelizing.undo.AutoGroupPresets;
import com.miretra.foundation.levelizing.undo.CompositionPresets;
import com.miretra.foundation.levelizing.undo.UndoMultipleAction;
import com.miretra.foundation.restructuring.session.RestructuringSession;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.ExportActionBase;
import com.miretra.seaview.browser.windowlets.WindowActions;
import com.miretra.seaview.browser.windowlets.diagrams.DiagramWindowlet;
import com.miretra.seaview.pages.PageSettings;
import com.miretra.util.Constants;
import com.miretra.widgets.HeaderPanel;
import com.miretra.widgets.SelectableButton;
import com.miretra.widgets.actions.ActionButton;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.ActionMenuButton;
import com.miretra.widgets.actions.ActionUtils;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.actions.ButtonFactory;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.actions.ToolTipSource;
import com.miretra.widgets.graphview.export.GraphExportListener;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Binds the toolbar and menu items of the codemap windowlets to their associated behaviours.
 */
public class CodemapToolbarBinder implements ToolTipSource {

    /**
     * Source of the diagram, selection actions, restructuring session and model session that every
     * handler below works on.
     */
    private final CodemapDiagramViewerWindowlet windowlet;
    protected final BrowserController browser;
    protected final HeaderPanel toolBar;

    /**
     * View-menu check boxes. The constructor creates all of them even for read-only windowlets and
     * only skips adding some to the menu, so code here can use them without null checks.
     */
    final JCheckBoxMenuItem showTypesItem;
    final JCheckBoxMenuItem showUnconnectedItem;
    final JCheckBoxMenuItem showTreeItem;
    final JCheckBoxMenuItem showLabelsItem;
    final JCheckBoxMenuItem showHiddenItem;

    final AbstractButton autoGroupOrphansButton;
    final AbstractButton showDependenciesButton;
    final AbstractButton viewerSwitchButton;

    /**
     * Split menu buttons. Each one's primary action is set when it is built, and the handlers
     * below select or deselect it and rebind its current action.
     */
    final ActionMenuButton autoGroupMenu;
    final ActionMenuButton compositionMenu;
    final ActionMenuButton dependenciesMenu;

    final ActionButton exportButton;
    final ActionButton createDiagramButton;
    final ActionButton childGraphButton;
    final ActionButton addToSpecButton;
    final ActionButton clearEditsButton;

    /**
     * These hold the actions for auto-group presets 1 and 2; the constructor performs
     * autoGroupAction2 directly for read-only windowlets.
     */
    final ManagedAction autoGroupAction1;
    final ManagedAction autoGroupAction2;

    /**
     * Set if the actions should be enabled or not.
     */
    public void setActionsEnabled(boolean set) {

        // The flag applies as given to these controls; showLabelsItem, showHiddenItem and
        // viewerSwitchButton are not touched here.
        showTypesItem.setEnabled(set);
        showTreeItem.setEnabled(set);
        showUnconnectedItem.setEnabled(set);
        autoGroupOrphansButton.setEnabled(set);
        showDependenciesButton.setEnabled(set);
        dependenciesMenu.setEnabled(set);
        compositionMenu.setEnabled(set);
        autoGroupMenu.setEnabled(set);

        exportButton.setEnabled(set);
        childGraphButton.setEnabled(set);
        // Even with set true, this button stays disabled unless the workspace has an "arch" model
        // and the diagram widget holds a diagram; for example, set true with no "arch" model gives
        // false.
        createDiagramButton.setEnabled(set && browser.getWorkspace().getModel("arch") != null && windowlet.diagram.getDiagram() != null);
        // Needs a "spec" model and the full canAddToSpec test, so it can change with the current
        // item and the edit state.
        addToSpecButton.setEnabled(set && browser.getWorkspace().getModel("spec") != null && canAddToSpec());
        
        // Enabled only while the active edit set's filter can undo or redo.
        clearEditsButton.setEnabled(set && hasUndoableEdits());
    }

    /**
     * Copies each page flag into the selected state of its toggle or check box; enabled states are
     * left as they are.
     */
    public void syncFromPage(PageSettings s) {

        showDependenciesButton.setSelected(s.isShowDependencies());

        showTypesItem.setSelected(s.isShowTypes());
        showTreeItem.setSelected(s.isShowTree());
        showUnconnectedItem.setSelected(s.isShowUnconnected());

        showLabelsItem.setSelected(s.isShowLabels());
        showHiddenItem.setSelected(s.isShowHidden());
    }

    public void refreshGroupOrphansState() {

        // Does nothing until the diagram widget holds a diagram.
        if (windowlet.diagram.getDiagram() != null) {
            boolean isEnabled = autoGroupOrphansButton.isEnabled();
            // The button's enabled value is saved, it is disabled while its selection is set, and
            // the saved value is put back, so a button that was disabled stays disabled.
            autoGroupOrphansButton.setEnabled(false);

            // The diagram's user object must be a LevelizedStructureMap, or the cast throws; the
            // toggle mirrors that map's isActive state.
            autoGroupOrphansButton.setSelected(((LevelizedStructureMap) windowlet.diagram.getDiagram().getUserObject()).isActive());

            autoGroupOrphansButton.setEnabled(isEnabled);
        }
    }

    /**
     * Builds the toolbar from left to right, so the order of the toolBar.add calls is the order
     * the user sees. Read-only checks decide which controls are added; the controls are still
     * created in every case.
     */
    public CodemapToolbarBinder(CodemapDiagramViewerWindowlet windowlet, JMenu viewMenu) {
        // browser and toolBar are taken from the windowlet first because every button and action
        // built below goes through them.
        this.browser = windowlet.getBrowser();
        this.toolBar = windowlet.getToolBar();

        this.windowlet = windowlet;

        //buttons       
        AddToArchitectureAction addAction = new AddToArchitectureAction();
        addToSpecButton = browser.getUi().getButtonFactory().createButton(addAction.getAction());
        addToSpecButton.setBorder(new EmptyBorder(toolbarInsets()));
        // This binder is the button's tooltip source, so its text comes from getToolTip and
        // follows canAddToSpec.
        addToSpecButton.setToolTipSource(this);

        ClearEditsAction clearEditsAction = new ClearEditsAction();
        clearEditsButton = browser.getUi().getButtonFactory().createButton(clearEditsAction.getAction());
        clearEditsButton.setBorder(new EmptyBorder(toolbarInsets()));
        
        // Only the read-only toolbar shows the add-to-architecture button, placed first and
        // followed by a separator.
        if (windowlet.isReadOnly()) {
            toolBar.add(addToSpecButton);
            toolBar.addSeparator();
        }
        
        // Undo, redo, delete and paste come right after, and only on editable windowlets, because
        // addEditButtons returns at once for read-only ones.
        addEditButtons();

        //show all dependencies
        showDependenciesButton = browser.getUi().getButtonFactory().createToggle(windowlet.getSelectionActions().feedbackAction.getAction());
        // The dependency-feedback toggle uses the windowlet's shared selection action.
        windowlet.getSelectionActions().feedbackAction.bindComponent(showDependenciesButton);
        showDependenciesButton.setMargin(new Insets(1, 1, 1, 1));
        toolBar.add(showDependenciesButton);

        //show dependencies
        ManagedAction showNoDependenciesAction = browser.getUi().getActionFactory().createAction("Hide dependencies", "dependencies-none.gif", "Don't show any dependencies");
        // The number given to each DependencyModeAction is passed to the diagram UI factory's
        // setMode: 0 for "Hide dependencies", 2 for on-selected, 3 for between-selected and 1 for
        // all. Hide is the menu button's primary action.
        showNoDependenciesAction.setHandler(new DependencyModeAction(showNoDependenciesAction, 0));
        // Each dependency mode gets an Alt key (H, S, B, D) bound on the diagram component.
        showNoDependenciesAction.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        dependenciesMenu = new ActionMenuButton(showNoDependenciesAction, "Show dependencies...");
        dependenciesMenu.setMargin(new Insets(1, 1, 1, 1));
        toolBar.add(dependenciesMenu);

        //dependency filter modes
        ManagedAction showDepsOnSelectedAction = browser.getUi().getActionFactory().createAction("Show dependencies on selected", "on-selected.gif", "Show only dependencies on/by selected items");
        showDepsOnSelectedAction.setHandler(new DependencyModeAction(showDepsOnSelectedAction, 2));
        showDepsOnSelectedAction.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        dependenciesMenu.addItem(showDepsOnSelectedAction);

        ManagedAction showDepsBetweenSelectedAction = browser.getUi().getActionFactory().createAction("Show dependencies between selected", "between-selected.gif", "Show only dependencies between selected items");
        showDepsBetweenSelectedAction.setHandler(new DependencyModeAction(showDepsBetweenSelectedAction, 3));
        showDepsBetweenSelectedAction.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        dependenciesMenu.addItem(showDepsBetweenSelectedAction);

        ManagedAction showAllDepsAction = browser.getUi().getActionFactory().createAction("Show all dependencies", "all-dependencies.gif", "Show all dependencies");
        showAllDepsAction.setHandler(new DependencyModeAction(showAllDepsAction, 1));
        showAllDepsAction.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        dependenciesMenu.addItem(showAllDepsAction);

        toolBar.addSeparator();

        //auto-group
        GroupOrphansAction groupOrphansAction = new GroupOrphansAction();
        // The group-orphans handler builds its own action and key binding; the toggle is created
        // from that action and bound back to the handler.
        autoGroupOrphansButton = browser.getUi().getButtonFactory().createToggle(groupOrphansAction.getAction());
        groupOrphansAction.bindComponent(autoGroupOrphansButton);
        autoGroupOrphansButton.setMargin(new Insets(1, 1, 1, 1));
        // The group-orphans toggle is shown only on editable windowlets but is still created,
        // since setActionsEnabled and refreshGroupOrphansState use it.
        if (!windowlet.isReadOnly())
            toolBar.add(autoGroupOrphansButton);

        //auto-group operations
        AutoGroupPresets.AutoGroupPreset operation = AutoGroupPresets.options[0];
        // Presets are read by fixed index 0 to 5 from AutoGroupPresets.options, so that array must
        // have at least six entries. Preset 0 becomes the menu's primary action with Alt+R.
        ManagedAction autoGroupToSingleItemAction = browser.getUi().getActionFactory().createAction(operation.name, operation.icon, operation.tooltip);
        autoGroupToSingleItemAction.setHandler(new AutoGroupAction(autoGroupToSingleItemAction, operation.item));
        autoGroupToSingleItemAction.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        autoGroupMenu = new ActionMenuButton(autoGroupToSingleItemAction, "Select auto-group...");
        autoGroupMenu.setMargin(new Insets(1, 1, 1, 1));

        operation = AutoGroupPresets.options[1];
        autoGroupAction1 = browser.getUi().getActionFactory().createAction(operation.name, operation.icon, operation.tooltip);
        autoGroupAction1.setHandler(new AutoGroupAction(autoGroupAction1, operation.item));
        autoGroupAction1.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        autoGroupMenu.addItem(autoGroupAction1);

        operation = AutoGroupPresets.options[2];
        autoGroupAction2 = browser.getUi().getActionFactory().createAction(operation.name, operation.icon, operation.tooltip);
        autoGroupAction2.setHandler(new AutoGroupAction(autoGroupAction2, operation.item));
        autoGroupAction2.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        autoGroupMenu.addItem(autoGroupAction2);

        operation = AutoGroupPresets.options[3];
        ManagedAction autoGroupByBarrelOption = browser.getUi().getActionFactory().createAction(operation.name, operation.icon, operation.tooltip);
        autoGroupByBarrelOption.setHandler(new AutoGroupAction(autoGroupByBarrelOption, operation.item));
        autoGroupByBarrelOption.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        autoGroupMenu.addItem(autoGroupByBarrelOption);

        operation = AutoGroupPresets.options[4];
        ManagedAction autoGroupByLevelAction = browser.getUi().getActionFactory().createAction(operation.name, operation.icon, operation.tooltip);
        autoGroupByLevelAction.setHandler(new AutoGroupAction(autoGroupByLevelAction, operation.item));
        autoGroupByLevelAction.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        autoGroupMenu.addItem(autoGroupByLevelAction);

        operation = AutoGroupPresets.options[5];
        // Preset 5 gets no key binding, unlike presets 0 to 4.
        ManagedAction unitWeavingAction = browser.getUi().getActionFactory().createAction(operation.name, operation.icon, operation.tooltip);
        unitWeavingAction.setHandler(new AutoGroupAction(unitWeavingAction, operation.item));
        autoGroupMenu.addItem(unitWeavingAction);

        if (!windowlet.isReadOnly())
            toolBar.add(autoGroupMenu);
        else {
            // In read-only mode the menu is not shown. It is marked selected, and preset 2's
            // handler runs directly so the view opens already grouped by that preset.
            autoGroupMenu.setSelected(true);
            autoGroupAction2.getActionHandler().perform(autoGroupAction2);
        }

        // composition
        String[][] compositionNames = browser.getWorkspace().getProject().getCompositionNames();
        // Each row of compositionNames gives the name, icon and tooltip for the CompositionPresets
        // option with the same index. Row 0 is the primary action on Alt+period.
        ManagedAction topLevelAction = browser.getUi().getActionFactory().createAction(compositionNames[0][0], compositionNames[0][1], compositionNames[0][2]);
        topLevelAction.setHandler(new CompositionAction(topLevelAction, CompositionPresets.options[0]));
        topLevelAction.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        compositionMenu = new ActionMenuButton(topLevelAction, "Select composition...");
        compositionMenu.setMargin(new Insets(1, 1, 1, 1));

        // Row 2 is added before row 1, so the menu lists them in that order, on Alt+slash and
        // Alt+backslash.
        ManagedAction packagesAction = browser.getUi().getActionFactory().createAction(compositionNames[2][0], compositionNames[2][1], compositionNames[2][2]);
        packagesAction.setHandler(new CompositionAction(packagesAction, CompositionPresets.options[2]));
        packagesAction.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        compositionMenu.addItem(packagesAction);

        ManagedAction classesAction = browser.getUi().getActionFactory().createAction(compositionNames[1][0], compositionNames[1][1], compositionNames[1][2]);
        classesAction.setHandler(new CompositionAction(classesAction, CompositionPresets.options[1]));
        classesAction.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SLASH, KeyEvent.ALT_DOWN_MASK), windowlet.diagram);
        compositionMenu.addItem(classesAction);

        // The composition menu and its trailing separator appear only on editable windowlets.
        if (!windowlet.isReadOnly()) {
            toolBar.add(compositionMenu);
            toolBar.addSeparator();
        }

        // create diagram and export
        CreateDiagramAction createDiagramAction = new CreateDiagramAction();
        // The create-diagram button is built here with the same insets; setActionsEnabled sets its
        // enabled state.
        createDiagramButton = browser.getUi().getButtonFactory().createButton(createDiagramAction.getAction());
        createDiagramButton.setBorder(new EmptyBorder(toolbarInsets()));

        // The export handler works on the windowlet's diagram widget; the button is added in both
        // modes.
        ExportAction exportAction = new ExportAction(browser, windowlet.diagram);
        exportButton = browser.getUi().getButtonFactory().createButton(exportAction.getAction());
        exportButton.setBorder(new EmptyBorder(toolbarInsets()));

        toolBar.add(exportButton);

        // The child-graph button reuses the workspace action registered as
        // "codemap-show-child-graph" and appears only on editable windowlets.
        childGraphButton = browser.getUi().getButtonFactory().createButton(browser.getWorkspace().getActions().getAction("codemap-show-child-graph"));
        childGraphButton.setBorder(new EmptyBorder(toolbarInsets()));

        if (!windowlet.isReadOnly())
            toolBar.add(childGraphButton);

        // Switch Centre icon
        viewerSwitchButton = browser.getUi().getButtonFactory().createButton(windowlet.getSelectionActions().centreLsmAction.getAction());
        // The viewer-switch button uses the windowlet's centreLsmAction and is shown in both
        // modes.
        windowlet.getSelectionActions().centreLsmAction.bindComponent(viewerSwitchButton);
        viewerSwitchButton.setMargin(new Insets(1, 1, 1, 1));
        toolBar.add(viewerSwitchButton);

        //menu options
        showTreeItem = new JCheckBoxMenuItem(windowlet.getSelectionActions().showNamesAction.getAction());
        // In read-only mode the tree, exclamation and hidden entries are left out of the View
        // menu. The other entries and the windowlet's overview item are always added. The filter
        // buttons are added last, so they end the toolbar.
        windowlet.getSelectionActions().showNamesAction.bindComponent(showTreeItem);
        if (!windowlet.isReadOnly()) viewMenu.add(showTreeItem);

        showTypesItem = new JCheckBoxMenuItem(windowlet.getSelectionActions().compressHorizontalAction.getAction());
        viewMenu.add(showTypesItem);

        showUnconnectedItem = new JCheckBoxMenuItem(windowlet.getSelectionActions().compressVerticalAction.getAction());
        viewMenu.add(showUnconnectedItem);

        showLabelsItem = new JCheckBoxMenuItem(windowlet.getSelectionActions().dependenciesOnMouseoverAction.getAction());
        viewMenu.add(showLabelsItem);

        viewMenu.add(windowlet.getOverviewMenuItem());
        if (!windowlet.isReadOnly()) viewMenu.add(windowlet.getExclamationMenuItem());

        showHiddenItem = new JCheckBoxMenuItem(windowlet.getSelectionActions().underlineNewItemsAction.getAction());
        if (!windowlet.isReadOnly()) viewMenu.add(showHiddenItem);

        //filtering
        addFilterButtons();
    }

    private Insets toolbarInsets() {
        // Returns a new Insets (1 top and bottom, 2 left and right) on each call; Insets has
        // public mutable fields, so each border gets its own copy.
        return new Insets(1, 2, 1, 2);
    }

    /**
     * The raw list holds both separators and buttons; each entry is cast to JComponent and
     * Component when it is added.
     */
    @SuppressWarnings("unchecked")
    private void addFilterButtons() {
        // Filter buttons appear only on editable windowlets.
        if (windowlet.isReadOnly())
            return;

        ArrayList buttons = new ArrayList();

        ButtonFactory bf = browser.getUi().getButtonFactory();
        WindowActions actions = (WindowActions) browser.getWorkspace().getActions();

        buttons.add(new JToolBar.Separator());

        // Each filter action is looked up by key in the workspace actions and paired with a
        // keystroke using the platform menu-shortcut modifier (Ctrl, or Command on macOS).
        buttons.add(bf.createButton(actions.getAction("filter-in"), KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
        buttons.add(bf.createButton(actions.getAction("filter-out"), KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
        buttons.add(bf.createButton(actions.getAction("filter-in-tagged"), KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
        buttons.add(bf.createButton(actions.getAction("filter-out-tagged"), KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
        buttons.add(bf.createButton(actions.getAction("unfilter-contents"), KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
        buttons.add(bf.createButton(actions.getAction("unfilter-all"), KeyStroke.getKeyStroke(KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
        buttons.add(bf.createButton(actions.getAction("filter-to-previous"), KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
        buttons.add(bf.createButton(actions.getAction("filter-to-next"), KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));

        buttons.add(new JToolBar.Separator());

        // Separators get the same empty border as the buttons, and everything is appended in list
        // order, framed by one separator on each side.
        for (int i = 0; i < buttons.size(); i++) {
            ((JComponent) buttons.get(i)).setBorder(new EmptyBorder(toolbarInsets()));
            toolBar.add((Component) buttons.get(i));
        }
    }
    
    /**
     * Same pattern as addFilterButtons: undo and redo (Z, Y), then delete and paste (X, V), each
     * pair framed by separators and using the menu-shortcut modifier.
     */
    private void addEditButtons() {
        if (windowlet.isReadOnly())
            return;

        ArrayList buttons = new ArrayList();

        ButtonFactory bf = browser.getUi().getButtonFactory();
        WindowActions actions = (WindowActions) browser.getWorkspace().getActions();

        buttons.add(new JToolBar.Separator());

        buttons.add(bf.createButton(actions.getAction("codemap-undo"), KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
        buttons.add(bf.createButton(actions.getAction("codemap-redo"), KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));

        buttons.add(new JToolBar.Separator());

        buttons.add(bf.createButton(actions.getAction("codemap-delete"), KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));
        buttons.add(bf.createButton(actions.getAction("codemap-paste"), KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())));

        buttons.add(new JToolBar.Separator());

        for (int i = 0; i < buttons.size(); i++) {
            ((JComponent) buttons.get(i)).setBorder(new EmptyBorder(toolbarInsets()));
            toolBar.add((Component) buttons.get(i));
        }
    }

    /**
     * Handles dependencies mode selection.
     */
    private class DependencyModeAction extends BoundActionHandler {

        /**
         * The dependency display mode passed to the diagram UI factory; 0 is the one that
         * deselects the menu.
         */
        private final int mode;

        public DependencyModeAction(ManagedAction action, int mode) {
            super(action);
            this.mode = mode;
        }

        @Override
        public void perform(Action a) {

            // The mode takes effect on the diagram at once; the repaint redraws the dependencies
            // with it.
            windowlet.diagram.getUIFactory().setMode(mode);
            windowlet.diagram.repaint();

            // When the menu forwards mouse events, the handler is set to a no-op while the menu is
            // selected and then restored, so selecting it doesn't call perform again.
            if (dependenciesMenu.forwardMouse) {
                getAction().setActionHandler(ActionUtils.none());
                dependenciesMenu.setSelected(true);
                getAction().setHandler(this);
            }

            // Any mode other than 0 makes this action the menu's current one through performAsync.
            // Mode 0 instead deselects the menu, again behind a no-op handler.
            if (mode != 0)
                dependenciesMenu.performAsync(getAction());
            else {
                // none, so turn off menu selection
                getAction().setActionHandler(ActionUtils.none());
                dependenciesMenu.setSelected(false);
                getAction().setHandler(this);
            }
        }

    }

    /**
     * Handles compositions selection.
     */
    private class CompositionAction extends BoundActionHandler {

        /**
         * The CompositionPresets option this handler applies; it is compared by identity with
         * options[0].
         */
        private final HiViewItem composition;

        public CompositionAction(ManagedAction action, HiViewItem composition) {
            super(action);
            this.composition = composition;
        }

        /**
         * getRestructuring() and getEditSet() must be non-null here, as both branches call
         * isActive on the edit set without a check.
         */
        @Override
        public void perform(Action a) {

            // The top-level preset is applied directly, clears the edit filter's level when the
            // edit set is active, and leaves the menu deselected.
            if (composition == CompositionPresets.options[0]) {
                windowlet.applyItemSelection(composition);
                if (windowlet.getRestructuring().getEditSet().isActive())
                    windowlet.getRestructuring().getEditSet().getFilter().setLevel((Integer) null);
                getAction().setActionHandler(ActionUtils.none());
                compositionMenu.setSelected(false);
                getAction().setHandler(this);
            } else {
                // Other presets first become the menu's current action. The item selection is then
                // applied only if the menu ends up selected, and the active edit filter's level is
                // set from CompositionPresets.toLevel, or cleared when the menu is not selected.
                compositionMenu.performAsync(getAction());

                if (compositionMenu.forwardMouse) {
                    getAction().setActionHandler(ActionUtils.none());
                    compositionMenu.setSelected(true);
                    getAction().setHandler(this);
                }

                if (compositionMenu.isSelected())
                    windowlet.applyItemSelection(composition);
                if (windowlet.getRestructuring().getEditSet().isActive())
                    if (compositionMenu.isSelected() )
                        windowlet.getRestructuring().getEditSet().getFilter().setLevel(CompositionPresets.toLevel(composition));
                    else
                        windowlet.getRestructuring().getEditSet().getFilter().setLevel((Integer)null);
            }
        }

        @Override
        public Object getValue() {
            // Exposes the composition option as the action's value.
            return composition;
        }

    }

    /**
     * Handles auto-grouping selection.
     */
    public class AutoGroupAction extends BoundActionHandler {

        /**
         * The preset applied to the diagram; its type decides whether the menu keeps it as a
         * selected mode.
         */
        private final GroupingItem autoGroup;

        public AutoGroupAction(ManagedAction action, GroupingItem autoGroup) {
            super(action);
            this.autoGroup = autoGroup;
        }

        @Override
        public void perform(Action a) {

            // A GroupingOption is applied once and leaves the menu deselected. The existing
            // handler is saved and put back around setSelected so the deselect doesn't trigger it.
            if (autoGroup instanceof GroupingOption) {
                windowlet.applyNodeOperation(autoGroup);

                ManagedAction action = (ManagedAction) a;
                ActionHandler ah = action.getActionHandler();
                action.setActionHandler(ActionUtils.none());
                autoGroupMenu.setSelected(false);
                action.setActionHandler(ah);
            } else {
                // Any other item becomes the menu's current, selected action, and the node
                // operation runs only if the menu is then selected.
                updateAutoGroupSelection(getAction(), true);

                if (autoGroupMenu.isSelected())
                    windowlet.applyNodeOperation(autoGroup);
            }

        }

        @Override
        public Object getValue() {
            return autoGroup;
        }

    }

    /**
     * Sets (or clears) the autogroup setting.
     */
    public void updateAutoGroupSelection(ManagedAction action, boolean enable) {

        // With enable true the action is performed through the menu; with false bindAction only
        // attaches it to the menu without performing it.
        if (enable)
            autoGroupMenu.performAsync(action);
        else
            autoGroupMenu.bindAction(action);

        // keep the menu selected without re-running the action
        if (autoGroupMenu.forwardMouse && !autoGroupMenu.isSelected()) {
            // The action's real handler is restored after selection, so later clicks still run it.
            ActionHandler ah = action.getActionHandler();
            action.setActionHandler(ActionUtils.none());
            autoGroupMenu.setSelected(true);
            action.setActionHandler(ah);
        }
    }

    /**
     * Toggles auto-grouping
     */
    public class GroupOrphansAction extends BoundActionHandler {

        /**
         * Creates its own action and binds Shift+Alt+O on the diagram component.
         */
        public GroupOrphansAction() {
            super(browser.getUi().getActionFactory().createAction("Group orphans and orphan groups", "groupOrphans.gif", "Auto-group orphans and orphan groups (disconnected groups of items)"));
            getAction().bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), windowlet.diagram);
        }

        @Override
        public void perform(Action action) {
            // Needs a loaded diagram whose user object is a LevelizedStructureMap; otherwise this
            // throws.
            LevelizedStructureMap editor = (LevelizedStructureMap) windowlet.diagram.getDiagram().getUserObject();

            // Passes the opposite of the current active state, so each call toggles the collapse
            // state.
            windowlet.applyCollapseState(!editor.isActive());

            // The toggle is then set from the map's state after the change, not from the click, so
            // the two can't disagree; this is skipped when no component is bound.
            if (component != null) {
                ((SelectableButton) component).setSelected(editor.isActive());
            }

        }
    }

    private class ExportAction extends ExportActionBase {

        /**
         * The diagram widget whose current diagram is exported.
         */
        private CodemapGraphWidget graph;

        ExportAction(BrowserController controller, CodemapGraphWidget graph) {
            // Read-only windowlets use the "codemap-export-spec" action and editable ones use
            // "codemap-export-lsm". Two listeners on the base class's panel export the graph and
            // hand the result to the windowlet's model session.
            super(controller, windowlet.isReadOnly() ? controller.getWorkspace().getActions().getAction("codemap-export-spec") : controller.getWorkspace().getActions().getAction("codemap-export-lsm"));
            panel.addListener(new GraphExportListener(graph));
            panel.addListener(new ExportHandler(controller, windowlet.getModelSession()));

            this.graph = graph;
        }

        @Override
        public void perform(Action a) {
            // Export does nothing when there is no widget or no diagram loaded.
            if (graph != null && graph.getDiagram() != null) {
                
                // The title and the description written onto the diagram itself both depend on
                // read-only mode.
                if (windowlet.isReadOnly()) {
                    panel.setTitle("Export Spec");
                    graph.getDiagram().setDescription("Exported from Spec");
                } else {
                    panel.setTitle("Export LSM");
                    graph.getDiagram().setDescription("Exported from LSM");                    
                }
                
                // The diagram's name, when present, is offered as the file name; otherwise the
                // panel keeps its own.
                String fileName = graph.getDiagram().getName();
                if (fileName != null)
                    panel.setFileName(fileName);
                
                super.perform(a);
            }
        }
    }
    
    /**
     * Inserts the codemap's current view into the layering runtime. When the runtime has no
     * diagrams yet, a shared workspace spec is created first.
     */
    private class AddToArchitectureAction extends BoundActionHandler {

        AddToArchitectureAction() {
            super(browser.getUi().getActionFactory().createAction("Add to architecture diagram", "add.png", "Insert into selected cell on architecture diagram"));
        }

        @Override
        public void perform(Action a) {

            // The same test as the button's enabled state is repeated here, so a stale enabled
            // button does nothing.
            if (canAddToSpec()) {
                LayeringRuntime runtime = browser.getLayering().getRuntime();
                try {
                    // The model editor is taken out of suspension before it builds the layering
                    // model.
                    windowlet.getModelSession().getEditor().setSuspended(false);
                    // the runtime has no diagrams yet
                    if (runtime.size() == 0) {
                        createWorkspaceSpec(runtime, "Workspace spec");
                    } else {
                        // The model is titled from the browser window title and the edit filter's
                        // title, built from the current selection, and inserted into
                        // windowlet.currentItem.
                        LayeringModel model = windowlet.getModelSession().getEditor().createLayering(browser.getUi().getTitleInfo().getTitle().toString(),
                                                                                   windowlet.getRestructuring().getEditSet().getFilter().getTitle(),
                                                                                   runtime,
                                                                                   browser.getViewState().getSelection());
                        runtime.execute(new InsertItemsOp(windowlet.currentItem, model));                       
                    }                    
                    // After either branch, the windowlet applies an item operation wrapping its
                    // diagram widget.
                    windowlet.applyItemOperation( new DiagramWindowlet(windowlet.diagram, null, null), false);
                    
                } catch (Exception e) {
                    // Any failure is printed and swallowed, so the windowlet is left in whatever
                    // state the failing step reached.
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Builds a shared model with the given name from the current selection's source, depth 1
         * and auto layout, and adds it to the runtime.
         */
        public void createWorkspaceSpec(LayeringRuntime runtime, String specName) {
            LayeringModelBuilder builder = new LayeringModelBuilder(browser.getWorkspace().getProject());
            builder.setSource(browser.getViewState().getSelection().getSource());
            builder.setDepth(1);
            builder.setAutoLayout(true);

            LayeringModel model = builder.build(runtime);
            model.setName(specName);
            model.setShared(true);
            
            runtime.execute(new AddDiagramOp(runtime, model, false));
        }
    }

    private class ClearEditsAction extends BoundActionHandler {
        
        ClearEditsAction() {
            super(browser.getUi().getActionFactory().createAction("Clear edits", "action-clear.gif", "Clear actions and filters"));
        }
        
        @Override
        public void perform(Action a) {
            // Returns without effect when the edit set has nothing to undo or redo.
            if (!hasUndoableEdits()) {
                return;
            }
            try {
                // All restructuring edits are undone as one action through the model editor.
                windowlet.getModelSession().getEditor().execute(new UndoMultipleAction(windowlet.getRestructuring(), windowlet.getModelSession().getEditor()));
                // Enables every control and then recomputes the conditional buttons, so the clear
                // button becomes disabled once no edits remain.
                setActionsEnabled(true);
            } catch (Exception e) {
                // Exceptions are printed and not rethrown, and the controls are then not
                // re-enabled.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * True only when the restructuring session and edit set exist, the edit set is active, and its
     * filter can undo or redo; a null anywhere in that chain gives false.
     */
    private boolean hasUndoableEdits() {
        if ((windowlet.getRestructuring() != null) && (windowlet.getRestructuring().getEditSet() != null) && windowlet.getRestructuring().getEditSet().isActive() && windowlet.getRestructuring().getEditSet().getFilter().canUndo())
            return true;
        if ((windowlet.getRestructuring() != null) && (windowlet.getRestructuring().getEditSet() != null) && windowlet.getRestructuring().getEditSet().isActive() && windowlet.getRestructuring().getEditSet().getFilter().canRedo())
            return true;
        
        return false;
    }
    
    //tool tip source
    @Override
    public String getToolTip(JComponent component) {
        // Only the add-to-spec button gets computed text; any other component returns its own
        // tooltip.
        if (component == addToSpecButton) {
            // When adding is not possible, the reason is reported in this order: the current item
            // is not in the spec, edits have been applied, or a generic message.
            if (!canAddToSpec()) {
                if (windowlet.currentItem != null) {
                    if (windowlet.currentItem.isNotInSpec())
                        return "Item selected is not included in the spec (first right-click/add to add it to the spec and remove violation)";

                    // This check looks at the edit list being non-empty rather than at undo or
                    // redo.
                    if ((windowlet.getRestructuring() != null) 
                            && (windowlet.getRestructuring().getEditSet() != null) 
                            && windowlet.getRestructuring().getEditSet().isActive()
                            && !windowlet.getRestructuring().getEditSet().getFilter().getEdits().isEmpty())
                        return "You have applied edits. The edits must be cleared before you can add to the spec";
                }
                return "Nothing to add to the spec above";
            }
            
            // An empty runtime means the click will create the default workspace spec; a null
            // runtime falls through to the insert message.
            LayeringRuntime runtime = browser.getLayering().getRuntime();
            if ((runtime != null) && runtime.size() == 0)
                return "Create default workspace spec";
            else
                return "Add the items exposed below into the selected cell in the spec above";
        }
        
        return component.getToolTipText();
    } 
    
    /**
     * Rules, checked in order: no runtime or no model editor gives false; a current item not in
     * the spec gives false; in spec-editor mode, an active edit set with anything to undo or redo
     * gives false. An empty runtime gives true; otherwise the result is true only when a current
     * item exists. Example: a runtime with 2 diagrams and no current item gives false.
     */
    private boolean canAddToSpec() {
        
        LayeringRuntime runtime = browser.getLayering().getRuntime();

        if ((runtime == null) || windowlet.getModelSession().getEditor() == null)
            return false;
        
        if (windowlet.currentItem != null && windowlet.currentItem.isNotInSpec())
            return false;
        
        RestructuringSession s = windowlet.getRestructuring();

       if (Constants.inSpecEditorMode() && s != null && s.getEditSet() != null && s.getEditSet().isActive() && (s.getEditSet().getFilter().canUndo() || s.getEditSet().getFilter().canRedo()))
           return false;
        
        if (runtime.size() == 0)
            return true;
        
        if (windowlet.currentItem != null )
            return true;
        
        return false;
    }

    private class CreateDiagramAction extends BoundActionHandler {

        CreateDiagramAction() {
            super(browser.getUi().getActionFactory().createAction("Create architecture diagram", "diagram-new.gif", "Create a new architecture diagram based on the displayed LSM"));
        }

        @Override
        public void perform(Action a) {

            // Uses the layering-spec runtime, not the layering runtime used by the add action, and
            // returns quietly if it or the model editor is missing.
            LayeringRuntime runtime = browser.getLayeringSpec().getRuntime();
            if ((runtime == null) || windowlet.getModelSession().getEditor() == null)
                return;

            try {
                windowlet.getModelSession().getEditor().setSuspended(false);
                // Like the insert path of the add action, but the built model is added to the
                // runtime as a new diagram instead of being inserted into a cell.
                LayeringModel model = windowlet.getModelSession().getEditor().createLayering(browser.getUi().getTitleInfo().getTitle().toString(),
                                                                           windowlet.getRestructuring().getEditSet().getFilter().getTitle(),
                                                                           runtime,
                                                                           browser.getViewState().getSelection());
                runtime.execute(new AddDiagramOp(runtime, model));
            } catch (Exception e) {
                // Failures are printed and swallowed, with no change to the controls.
                e.printStackTrace();
            }
        }
    }
}
