/*
 * A windowlet that lists the findings of one seeker at a time in a single-selection table. Seekers
 * are built from child elements of the given XML root whose tag matches, each kind chosen by the
 * attributes it carries. Each seeker becomes a radio menu item in seekerGroup, and picking one
 * runs onSelect, which swaps the current seeker and refreshes the table. A refresh either shows
 * finished results or starts a background seek. That seek runs through the browser model's task
 * runner, then updates the header and rows on the Swing thread. Layering and structure changes
 * reset seekers so they seek again. Table selections are passed through a DelayedRunner, and a
 * left double-click opens the diagram behind the selected row.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.delegates.MetricDelegate;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringListener;
import com.miretra.foundation.layering.runtime.RuntimeEntry;
import com.miretra.foundation.layering.runtime.RuntimeReference;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.exclude.ProjectExcludeAction;
import com.miretra.seaview.browser.common.columns.EntityTableModel;
import com.miretra.seaview.browser.common.notables.GroupNotablesSeeker;
import com.miretra.seaview.browser.common.notables.IntegrityNotablesSeeker;
import com.miretra.seaview.browser.common.notables.MetricNotablesSeeker;
import com.miretra.seaview.browser.common.notables.NotablesSeeker;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.browser.windowlets.SelectionRefresher;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.Selections;
import com.miretra.util.CompareUtils;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.tasks.Task;
import com.miretra.util.xml.errors.DescriptorException;
import com.miretra.widgets.DelayedRunner;
import com.miretra.widgets.SwingTasks;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.actions.SelectionListener;
import com.miretra.widgets.actions.WidgetAction;
import com.miretra.widgets.dialogs.ErrorDialog;
import com.miretra.widgets.headers.WindowletHeader;
import com.miretra.widgets.tables.EmptyRow;
import com.miretra.widgets.tables.TableUpdateAdapter;
import com.miretra.widgets.tables.WidgetTable;
import com.miretra.widgets.toolbar.DefaultToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lombok.SneakyThrows;

import org.jdom2.Element;

/**
 * A windowlet that displays the contents of a NotablesSeeker and responds as
 * appropriate to changes.
 * 
 */
public class PANotablesWindowlet extends AbstractWindowlet implements LayeringListener, SelectionListener, DelayedRunner.Callback, ListSelectionListener {

    private final WidgetTable table = new WidgetTable(false);
    private final ActionButtonGroup seekerGroup;

    private final DelayedRunner delayedSelector;

    /**
     * Set by onSelect, and read by getTitle, refreshTable and the background seek. It must be
     * non-null before getTitle is called.
     */
    private NotablesSeeker seeker;// the currently selected one
    /**
     * The seeker that was showing before a structural change switched to an integrity seeker, so
     * that it can be brought back later.
     */
    private NotablesSeeker previousSeeker;

    /**
     * The last background seek. While it is alive, refreshTable does nothing, so only one seek
     * runs at a time.
     */
    private SeekResultTask seekThread;

    /**
     * Opens the diagram behind the selected row, if any.
     */
    @Override
    public void execute(Object bv) {
        // Any failure in reading the row or opening the diagram is swallowed, so a double-click on
        // an unsuitable row simply does nothing.
        try {

            Object o = getSelectedObject();

            if (o instanceof RuntimeEntry) {

                regionalController.onAction(new DiagramOpenRequest(this, ((RuntimeEntry) o).getLayering()));

            }

            if (o instanceof RuntimeReference) {

                regionalController.onAction(new DiagramOpenRequest(this, ((RuntimeReference) o).getLayering()));

            }

        } catch (Exception ex) {
        }

    }
    
    /**
     * Each matching child becomes one of three kinds. With both metric and scope it is a metric
     * seeker. With metric only it is a group seeker whose delegate children each name a scope.
     * With neither it is a class named by classname. A child that fails is logged and skipped, so
     * the others still load.
     */
    private void addSeekers(Element el, JMenu seekerMenu, String tagname){
    	
    	for (Element cel: el.getChildren(tagname)){
        	
        	String mname = cel.getAttributeValue("metric");
            String scopename = cel.getAttributeValue("scope");
            String colname = cel.getAttributeValue("colname");
            
            if (mname != null && scopename != null) {

                {try {
                    Metric metric = browserController.getBrowserModel().getModel().getMetrics().lookup(mname);
                    Scope scope = browserController.getBrowserModel().getModel().getScopes().lookup(scopename);
                    // colname may be absent and is passed on as null.
                    NotablesSeeker seeker = new MetricNotablesSeeker(
                        scope,
                        metric,
                        colname
                    );
                    addSeeker(seeker, cel, seekerMenu);
                } catch (Exception ex) {
                    HeadwayLogger.info("Failed to instantiate seeker on scope " + scopename + " and metric " + mname);
                    HeadwayLogger.logStackTrace(ex);
                }}
                
            } else {
            	
            	if (mname != null) {
            		
                   
                	{try {
                        Metric metric = browserController.getBrowserModel().getModel().getMetrics().lookup(mname);
                        GroupNotablesSeeker gseeker = new GroupNotablesSeeker(metric);
                        
                        gseeker.configure(cel, browserController);
                        
                        for (Element scel: cel.getChildren("delegate")) {
                        	
                        	// Reusing scopename means a failure message names the scope of the
                        	// delegate being built, not the parent's scope.
                        	scopename = scel.getAttributeValue("scope");
                        	
                        	MetricDelegate rel = new MetricDelegate(
                        		browserController.getBrowserModel().getModel().getScopes().lookup(scopename), 
                        		metric
                        	);
                        	rel.configure(scel);
                        	
                        	gseeker.addDelegate(rel);
                        }
                        	
                        addSeeker(gseeker, cel, seekerMenu);	
                                                
                    } catch (Exception ex) {
                        HeadwayLogger.info("Failed to instantiate seeker on scope " + scopename + " and metric " + mname);
                        HeadwayLogger.logStackTrace(ex);
                    }
                    
               }

            } else {
            	
                // The class needs a public no-argument constructor and must implement
                // NotablesSeeker. A missing classname makes forName fail, and that failure is
                // logged like any other.
                String classname = cel.getAttributeValue("classname");

                try {
                    Class clazz = Class.forName(classname);
                    NotablesSeeker seeker = (NotablesSeeker) clazz.newInstance();
                    addSeeker(seeker, cel, seekerMenu);
                } catch (Exception ex) {
                    HeadwayLogger.info("Failed to instantiate seeker " + classname);
                    HeadwayLogger.logStackTrace(ex);
                }
            }
            
        }
        
        }
    }

    /**
     * Configures the seeker from its element before reading its name and tooltip. It then adds a
     * radio item carrying that action, so the group's entry order follows the XML order.
     */
    private void addSeeker(NotablesSeeker seeker, Element el, JMenu seekerMenu) {
        seeker.configure(el, browserController);
        WidgetAction action = browserController.getApplication().getActionFactory().createAction(seeker.getName(), null, seeker.getTooltip());
        JRadioButtonMenuItem item = browserController.getApplication().getButtonFactory().createRadioMenuItem(seekerMenu, action, -1, null);
        seekerGroup.add(item, seeker);
    }
    
    public PANotablesWindowlet(RegionalController c, Element seekerRoot) {
        this(c, seekerRoot, "seeker");
    }

    @SneakyThrows
    public PANotablesWindowlet(RegionalController c, Element seekerRoot, String tag) {
        super(c, seekerRoot);

        // The instance is not kept. It exists to wrap table updates through TableUpdateAdapter, so
        // this windowlet ignores selection events while the table model changes.
        new TableSelectionGuard();

        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Selection changes are queued here by valueChanged rather than handled at once.
        delayedSelector = new DelayedRunner(200);

        table.getSelectionModel().addListSelectionListener(this);

        table.addMouseListener(new DoubleClickHandler());

        panel = new JPanel(new BorderLayout());
        panel.add(table.createScrollPane(), BorderLayout.CENTER);

        seekerGroup = new ActionButtonGroup(this);

          // The menu title comes from the root's name attribute, and falls back to "Notables" when
          // that is missing.
          JMenu seekerMenu = createMenu(seekerRoot.getAttribute("name")!= null && seekerRoot.getAttribute("name").getValue()!= null ? seekerRoot.getAttribute("name").getValue() : "Notables");

        addSeekers(seekerRoot, seekerMenu, tag);

        table.getSelectionModel().addListSelectionListener(new SelectionRefresher(this, true));

        // Fails construction before the first entry is selected, since every later step expects a
        // current seeker. SneakyThrows lets any checked exception raised here leave the undeclared
        // constructor.
        if (seekerGroup.size() < 1) {
            throw new DescriptorException("No seekers defined for NotablesWindowlet!?");
        }

        seekerGroup.select(seekerGroup.getEntryValue(0));

        // if the menu has one option, then remove the menu
        if (seekerGroup.size()==1) getMenuBar().remove(seekerMenu);

        elements.add(new DefaultToolbar());

        elements.add(table);
        
        getActionSet().enable(62);
        
        elements.add(new ProjectExcludeAction(c, this));

    }

    @Override
    public String getTitle() {
        return seeker.getName();
    }

    @Override
    public Component getComponent() {
        return panel;
    }

    private final JPanel panel;

    private WindowletHeader header;

    public WindowletHeader getHeader() {
        return header;
    }

    public void setHeader(WindowletHeader header) {
        this.header = header;
    }

    @Override
    protected void onHiViewOpened(HiViewContext c) {

        if (browserController.getLayeringManager() != null) {
            browserController.getLayeringManager().getLayering().addLayeringListener(this);
        }

        if (getHeader() != null) {
            getHeader().getTitleLabel().setText(getTitle());
        }

        refreshTable();

    }

    /**
     * Resetting every seeker, not just the current one, makes each of them seek again on the next
     * open. The header is reset with the plain seeker name.
     */
    @Override
    protected void onHiViewClosed(final HiViewContext c) {

        for (int i = 0; i < seekerGroup.size(); i++) {
            NotablesSeeker seeker = (NotablesSeeker) seekerGroup.getEntryValue(i);
            seeker.reset();
        }

        if (getHeader() != null) {
            getHeader().getTitleLabel().setText(getTitle());
        }

        if (browserController.getLayeringManager() != null) {
            browserController.getLayeringManager().getLayering().removeLayeringListener(this);
        }
        
    }

    /**
     * On a structural change every integrity seeker is reset. With no global context and a
     * remembered seeker, the remembered one is selected again. If an integrity seeker is already
     * showing, it is refreshed. Otherwise, with a global context, the current seeker is remembered
     * and the first integrity seeker takes over.
     */
    @Override
    protected void onStructureChanged(final HiViewContext c, final ChangeSet changeSet) {

        getComponent().repaint();

        if (changeSet.isStructural()) {

            NotablesSeeker integretyNotablesWindowlet = null;

            for (int i = 0; i < seekerGroup.size(); i++) {
                NotablesSeeker s = (NotablesSeeker) seekerGroup.getEntryValue(i);

                if (s instanceof IntegrityNotablesSeeker) {
                    s.reset();

                    if (integretyNotablesWindowlet == null) {
                        integretyNotablesWindowlet = s;
                    }
                }

            }

            if (browserController.getGlobalContext() == null && previousSeeker != null) {
                seekerGroup.select(previousSeeker);
            } else {

                if (seeker instanceof IntegrityNotablesSeeker) {

                    refreshTable();

                } else if (browserController.getGlobalContext() != null && integretyNotablesWindowlet != null) {

                    previousSeeker = seeker;

                    seekerGroup.select(integretyNotablesWindowlet);
                }

            }

        }

    }

    /**
     * Only the current seeker is reset. Others keep stale results until they are reset elsewhere.
     */
    @Override
    public void onChange(LayeringEvent ev) {

        // reseek and update table

        if (seeker != null) {
            seeker.reset();
        }
        refreshTable();

    }

    /**
     * Selects the first row equal to the event's target. The event's own source is skipped so that
     * it does not echo. Errors, such as a table model that is not ready, are ignored and leave the
     * selection as it is.
     */
    @Override
    public void onSelectionEvent(BrowserEvent bev) {

        if (bev.getSource() == this) {
            return;
        }

        // select the first row that matches
        try {
            EntityTableModel tm = seeker.getTableModel();

            for (int i = 0; i < tm.getRowCount(); i++) {

                if (CompareUtils.isEqual(tm.getRowObject(i), bev
                    .getTarget())) {

                    table.getSelectionModel().setSelectionInterval(i, i);
                    break;

                }

            }

        } catch (Exception ignore) {
        }

    }

    /**
     * Switching to the seeker already shown does nothing. Otherwise this windowlet's selection
     * listener is off while the model is swapped, so the new rows do not count as a user
     * selection.
     */
    @Override
    public void onSelect(Object bv) {

        NotablesSeeker selectedSeeker = (NotablesSeeker) bv;

        if (seeker != selectedSeeker) {

            seeker = selectedSeeker;

            table.getSelectionModel().removeListSelectionListener(this);

            refreshTable();

            table.getSelectionModel().addListSelectionListener(this);

        }

    }

    /**
     * Stops listening to table selections while the table is being updated.
     */
    private class TableSelectionGuard extends TableUpdateAdapter {

        private Object savedSelection = null;

        TableSelectionGuard() {
            super(table);
        }

        @Override
        protected void beforeUpdate(JTable source) {

            // The saved row object is only logged after the update, then cleared. It is not
            // selected again.
            savedSelection = getSelectedObject();
            source.getSelectionModel().removeListSelectionListener(PANotablesWindowlet.this);

        }

        @Override
        protected void afterUpdate(JTable source) {

            if (savedSelection != null) {
                HeadwayLogger.info("Ought to reselect " + savedSelection);
                savedSelection = null;
            }

            source.getSelectionModel().addListSelectionListener(PANotablesWindowlet.this);

        }

    }

    /**
     * Only settled selections are queued, and each one replaces any still pending.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

        if (!e.getValueIsAdjusting()) {

            delayedSelector.schedule(e, this, true);

        }

    }

    private class DoubleClickHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {

            if (e.getClickCount() != 2) {
                return;
            }
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            execute(null);

        }

    }

    /**
     * Uses the lead selection index. Any exception in the lookup, for example with nothing
     * selected, gives null.
     */
    public Object getSelectedObject() {
        try {
            return table.getObjectAtRow(table.getSelectionModel().getLeadSelectionIndex());
        } catch (Exception ignore) {
        }

        return null;

    }

    @Override
    public Selection getSelection() {

        return Selections.of(getSelectedObject());

    }

    /**
     * Installs the seeker's table model first, so the columns match even while results are
     * pending. An incomplete seeker gets a background seek with its plain name as title. A
     * complete one adds its status to the title. If a seek is already running, the whole refresh
     * is skipped.
     */
    private void refreshTable() {

        if (seeker != null) {

            if (isSeeking()) {
                return;
            }

            // table header will now match the seeker
            EntityTableModel tm = seeker.getTableModel();
            table.setModel(tm);

            if (!seeker.isComplete()) {

                setTitle(seeker.getName());

                // seek in the background
                SeekTask seekTask = new SeekTask();
                seekThread = new SeekResultTask(seekTask);
                seekThread.start();

            } else {
                setTitle(seeker.getName() + " " + seeker.getStatus());

            }

        }

    }

    private boolean isSeeking() {
        if (seekThread != null && seekThread.isAlive()) {
            return true;
        }
        return false;
    }

    private class SeekTask extends ProgressJob {
        SeekTask() {
            super("Seeking...", false, false);
        }

        @Override
        protected Object compute() {

            if (regionalController.getHiView() == null) {
                return null;
            }

            ProgressTask task = new ProgressTask(this, "Looking for " + seeker.getName().toLowerCase());
            startTask(task);

            seeker.seek(regionalController.getHiView(), regionalController.getController().getLayeringManager().getLayering());

            // a finished seek means that the table may need updating
            SwingTasks.runLater(new Task() {
                @Override
                protected void perform() {

                    if (getHeader() != null) {
                        getHeader().getTitleLabel().setText(seeker.getName() + " " + seeker.getStatus());
                    }

                    EntityTableModel tm = seeker.getTableModel();

                    // An empty result gets one placeholder row, so the table shows an entry
                    // instead of staying blank.
                    if (tm.getRowCount() == 0) {
                        List l = new ArrayList(1);
                        l.add(EmptyRow.create());
                        tm.setRows(l);

                    }

                    SeekTask.this.endTask(task);

                }
            });

            return null;

        }

    }

    private class SeekResultTask extends Task {

        final ProgressJob seekTask;

        SeekResultTask(ProgressJob seekTask) {
            this.seekTask = seekTask;
        }

        /**
         * Runs the seek through the browser model's task runner. A failure is shown in an error
         * dialog, which is opened on the Swing thread.
         */
        @Override
        protected void perform() {

            try {
                browserController.getBrowserModel().getTaskRunner().run(seekTask);
            } catch (final Exception ex) {

                SwingTasks.runLater(new Task() {

                    @Override
                    protected void perform() {

                        new ErrorDialog("Notables error", browserController.getApplication().getMainWindow()).showError("An error occurred during processing", ex);

                    }
                });

            }

        }

    }

}
