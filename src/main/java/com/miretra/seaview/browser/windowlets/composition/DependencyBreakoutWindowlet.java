/*
 * Base for a windowlet that shows the dependency breakout between the two ends of a pair, as trees
 * or a list inside a tree panel. A selection event yields a Breakout, either directly or through
 * the subclass's resolveBreakout. A non-empty breakout is loaded through the task runner. The task
 * callbacks then hand the loaded pair, or null on failure, to a BreakoutThread, which applies it
 * to the split view and updates the title. Toolbar toggles switch the view mode and module-scope
 * flattening, and both settings are saved and restored under the windowlet's persistence key.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.breakout.Breakout;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.modules.MSModule;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.exclude.ProjectExcludeAction;
import com.miretra.seaview.browser.common.relations.BreakoutContext;
import com.miretra.seaview.browser.common.relations.SplitViewPanel;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.SelectionList;
import com.miretra.util.StreamUtil;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.Persistable;
import com.miretra.util.tasks.Task;
import com.miretra.util.tasks.TaskListener;
import com.miretra.util.tasks.TaskRunner;
import com.miretra.widgets.ClickTarget;
import com.miretra.widgets.IconButton;
import com.miretra.widgets.SwingThreads;
import com.miretra.widgets.actions.ToggleAction;
import com.miretra.widgets.actions.ToggleOption;
import com.miretra.widgets.panels.ToggleGroup;
import com.miretra.widgets.panels.TreePanel;
import com.miretra.widgets.toolbar.DefaultToolbar;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.jdom2.Element;

public abstract class DependencyBreakoutWindowlet extends AbstractWindowlet
        implements TaskListener, Persistable {

    private final SplitViewPanel breakoutModel;
    protected final BreakoutContext breakoutContext;

    private final TreePanel treePanel;
    private final ToggleGroup viewToggle;
    private final Scope moduleType;

    private final ToggleAction flattenAction;
    private final ToggleOption flattenOption;

    /**
     * Read once from getTreeTitle in the constructor and put back as the heading by restoreTitle;
     * onClear blanks the heading without changing this value.
     */
    private java.lang.String treeTitle = null;

    private final TaskRunner taskRunner;

    /**
     * Creates a new dependency breakout windowlet.
     */
    public DependencyBreakoutWindowlet(RegionalController c, Element element) {

        super(c, element, true);

        taskRunner = new TaskRunner();

        breakoutModel = new SplitViewPanel(controller);
        breakoutContext = breakoutModel.getContext();

        // Pressing the mouse on either end header or on the tree view component activates this
        // windowlet. Ends are addressed as byte 0 and byte 1, the same indices describe uses for
        // the caption.
        ClickTarget ct = new ClickTarget() {
            @Override
            public void mousePressed(MouseEvent e) {
                DependencyBreakoutWindowlet.this.activate();
            }
        };
        ct.attach(breakoutContext.getHeader((byte) 0));
        ct.attach(breakoutContext.getHeader((byte) 1));
        ct.attach(breakoutModel.getTreeView().getComponent());

        treePanel = new TreePanel(supportsTrees());
        treePanel.add(breakoutModel.getComponent());

        treeTitle = getTreeTitle();

        IconButton treeButton = createViewButton("tree.gif",
                "Show trees");

        IconButton listButton = createViewButton("list.gif",
                "Show list");

        viewToggle = new ViewModeToggle(treeButton, listButton);

        moduleType = controller.getCurrentNavigation().getProject().getScopes().getScope("module");

        // The flatten icon comes from the project's image folder when the resource
        // "images/<folder>/flatten.png" can be verified; any exception while locating or verifying
        // it falls back to "flatten.gif".
        String iconPath = controller.getCurrentNavigation().getProject().getImageFolder() + "/flatten.png";
        try {
            StreamUtil.verify(controller.getController().getResourceLoader().getResource("images/" + iconPath));
        } catch (Exception ex) {
            iconPath = "flatten.gif";
        }

        flattenAction = controller.getController().getActionFactory()
                .createToggleAction("Flatten", iconPath, "Flatten trees");

        // Linking the option to the toggle action makes toggling call
        // FlattenAction.onFlattenToggled, and save and restore read and write this same option.
        flattenOption = new FlattenAction();
        flattenAction.setOption(flattenOption);

        controlPanel.add(treeButton);
        controlPanel.add(listButton);

        controlPanel.add(Box.createHorizontalStrut(5));

        controlPanel.add(controller.getController().getButtonFactory().createButton(flattenAction));

        // Starts in the cleared state: no pair, the plain name as title, an empty heading and a
        // reset context.
        onClear(null);

        breakoutModel.addTreeMouseListener(new TreeClickHandler());

        toolbar.addItem(new DefaultToolbar());
        toolbar.addItem(breakoutModel.getTreeView().getTree());
        toolbar.addItem(breakoutModel.getContext().getHeader((byte) 0));
        toolbar.addItem(breakoutModel.getContext().getHeader((byte) 1));
        toolbar.addItem(new ProjectExcludeAction(c, this));

        // Binds each option entry of the breakout context to the toolbar.
        breakoutContext.new ToolbarBinding(toolbar).bind(breakoutContext.getOptions().getEntries());

    }

    private IconButton createViewButton(String ic, String tooltip) {
        IconButton ib = new IconButton(
                controller.getCurrentNavigation().getProject().getIconLibrary().getIconDef(ic)
                        .getImageIcon());
        ib.setToolTipText(tooltip);
        return ib;
    }

    /**
     * Return a title describing the trees that are shown in this breakout
     * surface.
     */
    protected abstract java.lang.String getTreeTitle();

    protected abstract boolean supportsTrees();

    protected abstract boolean isFlattenByDefault();

    protected abstract Breakout resolveBreakout(BrowserEvent evt);

    /**
     * Maps the toggle group's selection to the split view's mode: selection 1 gives mode 0,
     * selection 2 gives mode 1, and anything else gives mode 2, including the default 3 used by
     * restore. Flattening is enabled for every selection except 2.
     */
    private class ViewModeToggle extends ToggleGroup {

        ViewModeToggle(IconButton treeButton, IconButton listButton) {
            super(treeButton, listButton);
        }

        @Override
        protected void onToggle() {
            breakoutModel.setViewMode(currentViewIndex());

            flattenAction.setEnabled(getSelection() != 2);

        }

        private int currentViewIndex() {
            switch (getSelection()) {
                case 1:
                    return 0;
                case 2:
                    return 1;
                default:
                    return 2;
            }
        }

    }

    // - CONTROL -----------------------------------------------

    @Override
    public Component getComponent() {
        return treePanel;
    }

    @Override
    public String getName() {
        return "Dependency breakout";
    }

    @Override
    protected void restoreTitle(HiViewContext t) {

        treePanel.setHeading(treeTitle);

    }

    @Override
    protected void onActivate(HiViewContext t) {
        onClear(t);
    }

    @Override
    protected void onClear(HiViewContext t) {

        // The explicit PairBase cast picks the setPair overload for pairs when passing null; the
        // context argument is not used, so the constructor can call this with null.
        breakoutModel.setPair((PairBase) null);

        setTitle(getName());

        treePanel.setHeading("");

        breakoutModel.getContext().reset();

    }

    @Override
    protected void onBreakoutChanged(HiViewContext t, ChangeSet c) {

        // Structural changes rebuild the context and all others only refresh it. The tree UI is
        // updated afterwards either way, and a failure there is only logged, so the change
        // handling still completes.
        if (c.isStructural())
            breakoutModel.getContext().rebuild();
        else
            breakoutModel.getContext().refresh();

        try {
            breakoutModel.getTreeView().getTree().updateUI();
        } catch (Exception ex) {
            HeadwayLogger.info("UI update failed in Dependency breakout.");
        }

    }

    @Override
    public void onSelect(BrowserEvent t) {

        // A subject that is itself a Breakout is used as it is; otherwise the subclass resolves
        // one. Only a non-empty breakout is loaded in the background. When the breakout is empty
        // or missing, the subject is shown directly if it is a PairBase, and the empty panel is
        // shown otherwise.
        Breakout breakout = null;

        if (t.getSubject() instanceof Breakout) {

            breakout = (Breakout) t.getSubject();

        } else {

            breakout = resolveBreakout(t);

        }

        if (breakout != null && !breakout.isEmpty())
            startLoad(breakout);
        else {

            PairBase sp = null;
            if (t.getSubject() instanceof PairBase)
                sp = (PairBase) t.getSubject();

            new BreakoutThread(sp);

        }

    }

    /**
     * This is intended to return the list of selected trees in the current
     * breakout view
     */
    @Override
    public Selection getSelectedItems() {

        // With no tree selection, the result falls back to the tree view's root alone.
        List l = breakoutModel.getTreeView().getSelectedNodes();

        if (l == null || l.isEmpty())
            return SelectionList.of(breakoutModel.getTreeView().getRoot());
        else {

            SelectionList items = new SelectionList();
            items.addAll(l);

            return items;

        }

    }

    protected void startLoad(Breakout breakout) {
        // Each call submits a new task. The task is built with this windowlet, which implements
        // TaskListener, and the callbacks below cast the finished task back to BreakoutLoadTask.
        taskRunner.submit(new BreakoutLoadTask(breakout));
    }

    private class BreakoutLoadTask extends Task {

        final Breakout breakout;
        PairBase loadedGraph;

        BreakoutLoadTask(Breakout breakout) {
            super(DependencyBreakoutWindowlet.this);
            this.breakout = breakout;
        }

        @Override
        public void loadGraph() {
            // The result is kept on the task so onSuccess can read it after the runner finishes.
            loadedGraph = breakout.load();
        }

    }

    @Override
    public void onPrepare(Task t) {
    }

    @Override
    public void onSuccess(Task t) {

        // The cast holds because startLoad is the only place that submits tasks to this
        // windowlet's private runner, and it submits only BreakoutLoadTask instances.
        BreakoutLoadTask bt = (BreakoutLoadTask) t;

        new BreakoutThread(bt.loadedGraph);

    }

    @Override
    public void onFailure(Task t, Throwable x) {

        // A failed load logs the stack trace and then shows the empty state through a null pair.
        HeadwayLogger.logStackTrace(x);

        new BreakoutThread(null);

    }

    @Override
    public void onMessage(Task t, String message) {
    }

    @Override
    public void onStart(Task t) {
    }

    // - THREADS
    // -----------------------------------------------------

    protected class BreakoutThread extends Thread {

        final PairBase pair;

        /**
         * The constructor does not start a thread. It queues this object with
         * SwingThreads.invokeLater, so creating a BreakoutThread is what schedules run, and
         * callers keep no reference to it.
         */
        public BreakoutThread(PairBase pair) {

            this.pair = pair;
            this.setPriority(Thread.NORM_PRIORITY);

            SwingThreads.invokeLater(this);

        }

        @Override
        public void run() {

            // The pair is applied before the branch, so a null pair also clears the split view.
            breakoutModel.setPair(pair);

            if (pair == null) {

                treePanel.showEmpty();

                setTitle(DependencyBreakoutWindowlet.this.getName());

            } else {

                treePanel.showContent();

                // Builds a caption of the form "<name>: A uses B [1,234]". The count is formatted
                // with the default locale's NumberFormat, so the grouping separator varies by
                // locale.
                StringBuffer caption = new StringBuffer();
                caption.append(DependencyBreakoutWindowlet.this.getName());
                caption.append(": ");
                caption.append(describe(pair, (byte) 0));
                caption.append(" uses ");
                caption.append(describe(pair, (byte) 1));
                caption.append(" [");
                caption.append(NumberFormat.getInstance().format(pair.getCount()));
                caption.append("]");

                setTitle(caption.toString());

            }

        }

    }

    /**
     * A label set on that end wins. Otherwise an end with no objects gives "<any>", one object
     * gives its qualified name in the configured display style, and three objects, for example,
     * give "Group (of 3)".
     */
    private String describe(PairBase pair, byte end) {

        if (pair.getLabel(end) != null)
            return pair.getLabel(end);

        HiViewObject[] objs = pair.getObjects(end);
        if (objs == null || objs.length == 0)
            return "<any>";

        if (objs.length == 1)
            return MSModule.formatForDisplay(objs[0].getQualifiedName(false),
                    AppFactory.getInstance().getSettings().getDisplayStyle());
        else
            return "Group (of " + objs.length + ")";

    }

    // - LISTENERS
    // --------------------------------------------------------------------

    /**
     * Handles action-click events from one of the tree panels in the breakout
     * view
     */
    private class TreeClickHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {

            // Any exception while locating the clicked value leaves o null, so the click is
            // ignored; for example, a click below the last table row makes rowAtPoint return -1.
            Object o = null;

            try {

                if (e.getSource() instanceof JTree) {

                    TreePath tp = ((JTree) e.getSource()).getPathForLocation(e.getX(), e.getY());
                    if (tp != null)
                        o = tp.getLastPathComponent();

                } else if (e.getSource() instanceof JTable) {

                    JTable table = (JTable) e.getSource();

                    Point p = e.getPoint();
                    int r = table.rowAtPoint(p);

                    o = table.getValueAt(r, table.columnAtPoint(p));

                }

            } catch (Exception ex) {
            }

            if (o != null) {

                // Only a clicked value that resolves to a HiViewObject reaches handleClick,
                // together with the mouse button that was used.
                HiViewObject obj = HiViewResolver.resolve(o);
                if (obj != null) {
                    handleClick(obj, e.getButton());
                }

            }

        }

    }

    private class FlattenAction extends ToggleOption {

        @Override
        public void onFlattenToggled(Action action, boolean isOn) {

            // Turning flattening on flattens by the project's "module" scope, and turning it off
            // passes null. A pair already shown is applied again so the view reflects the new
            // setting.
            Scope flatSpec = isOn ? moduleType : null;

            breakoutContext.setFlattening(flatSpec, false);

            if (breakoutContext.getPair() != null)
                new BreakoutThread(breakoutContext.getPair());

        }

    }

    @Override
    public void save(Options p) {

        // Settings live in a sub-options node keyed by getPersistenceKey, which is the windowlet
        // id unless a subclass overrides it.
        Options pp = p.getOptions(getPersistenceKey());

        pp.put("view", viewToggle.getSelection());
        pp.put("flatten", flattenOption.isSelected());

    }

    @Override
    public void restore(Options p) {

        Options pp = p.getOptions(getPersistenceKey());

        // With nothing saved, the view selection defaults to 3, which currentViewIndex maps to
        // mode 2, and flattening defaults to the subclass's isFlattenByDefault.
        viewToggle.setSelection(pp.get("view", 3));
        flattenOption.setSelected(pp.get("flatten", isFlattenByDefault()));

    }

    protected String getPersistenceKey() {
        return getId();
    }

}
