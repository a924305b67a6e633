/*
 * Shows a table of notable items from the model, found by one of several seekers that are built
 * from the `seeker` children of the windowlet's XML and offered as radio menu items. Choosing a
 * seeker calls onSelect, which calls reseek. reseek puts that seeker's table model on the table
 * and, unless the seeker already holds results, starts a SeekRunner that runs a SeekJob through
 * the session's job runner; the job seeks the model and then updates the subtitle and rows on the
 * Swing thread. Model-changing layering edits, project refreshes, frame selection changes and
 * structure changes clear the relevant seeker caches and reseek. The `seekRunner` field is shared
 * state: while its runner is alive, isSeeking blocks new seeks and seeker switches. Table
 * selections are sent back out as browser events and as a Selection.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.hiView.groups.ItemGroup;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringListener;
import com.miretra.foundation.metrics.ScopedMetric;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.exclude.ProjectExcludeAction;
import com.miretra.seaview.browser.common.notables.CellSeeker;
import com.miretra.seaview.browser.common.notables.HelperSeeker;
import com.miretra.seaview.browser.common.notables.MetricGroupSeeker;
import com.miretra.seaview.browser.common.notables.NotablesSeeker;
import com.miretra.seaview.browser.common.notables.ScopeMetricSeeker;
import com.miretra.seaview.browser.common.tables.ObjectTableModel;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.browser.windowlets.SelectionRefresher;
import com.miretra.seaview.selection.ItemSelection;
import com.miretra.seaview.selection.Selection;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.OptionsPersistable;
import com.miretra.util.threads.Task;
import com.miretra.util.xml.config.ConfigurationException;
import com.miretra.widgets.DelayedRunner;
import com.miretra.widgets.SwingTasks;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.actions.SelectionListener;
import com.miretra.widgets.dialogs.ErrorDialog;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.tables.EmptyRow;
import com.miretra.widgets.toolbar.DefaultToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom2.Element;

/**
 * Each interface feeds one path: layering edits reach onChange, project events reach the
 * ModelListener methods, the last seeker is kept by save/restore, seeker choices reach onSelect,
 * delayed selection work reaches execute, and table selection reaches valueChanged.
 */
public class CodemapNotablesWindowlet extends AbstractWindowlet implements LayeringListener, ModelListener, OptionsPersistable, SelectionListener, DelayedRunner.Callback, ListSelectionListener {

   /**
    * Holds the table's scroll pane and is the component getComponent returns.
    */
   private final JPanel panel;

   /**
    * The table's model is replaced with the current seeker's model on every reseek, so row indices
    * only have meaning for the seeker being shown.
    */
   private SelectableTable table;

   /**
    * Pairs each radio menu item with its NotablesSeeker; this windowlet is its listener, so
    * choosing an item reaches onSelect with the paired seeker.
    */
   private final ActionButtonGroup seekerList;

   /**
    * valueChanged and ClearSelectionListener pass selection handling through this runner rather
    * than doing the work at once.
    */
   private final DelayedRunner selectionHandler;

   /**
    * The seeker being shown; null until the first selection, and read from the background seek job
    * as well as from the Swing thread.
    */
   private NotablesSeeker seeker;

   /**
    * The most recent background seek; isSeeking checks whether it is still alive so that only one
    * seek runs at a time.
    */
   private SeekRunner seekRunner;

   public CodemapNotablesWindowlet(RegionalController controller, Element gui) {

      super(controller, gui);
      try {
         // Registers for project events, so a project refresh reaches onProjectRefreshed.
         controller.getBrowser().addModelListener(this);

         //set up the table
         java.util.List listeners = new ArrayList();
         // This windowlet and a SelectionRefresher go to the table as selection listeners.
         listeners.add(this);
         listeners.add(new SelectionRefresher(this, true));

         java.util.List clearListeners = new ArrayList();
         clearListeners.add(new ClearSelectionListener());

         table = new SelectableTable(false,
                                     ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, // multi-selection
                                     listeners,
                                     clearListeners);

         selectionHandler = new DelayedRunner(200);

         //build the panel
         panel = new JPanel(new BorderLayout());
         panel.add(table.getScrollPane(), BorderLayout.CENTER);

         //load the seeker radio button collection
         seekerList = new ActionButtonGroup(this);

         //add the menu items to the menu, and populate seeker list
         JMenu menu = createMenu(gui.getAttribute("name") != null && gui.getAttribute("name").getValue() != null ? gui.getAttribute("name").getValue() : "Notables");
         // Seekers must be added before the emptiness check and the selection of item 0 below.
         addSeekers(gui, menu);

         //add selection listeners
         table.getSelectionModel().addListSelectionListener(new SelectionRefresher(this, true));
         table.addMouseListener(new DoubleClickOpener());

         //select the first seeker
         if (seekerList.getItemCount() < 1) {
            // With no seeker there is nothing to select, so construction fails.
            throw new ConfigurationException("No seekers defined for NotablesWindowlet!?");
         }
         // Selecting the first item goes through onSelect, which sets `seeker` and calls reseek.
         // reseek returns early while the windowlet is inactive or has no model, so the table may
         // stay empty until onHiViewOpened.
         seekerList.select(seekerList.getItem(0));

         //add the toolbar items
         toolbarItems.add(new DefaultToolbar());
         toolbarItems.add(table);
         toolbarItems.add(new ProjectExcludeAction(controller, this));
         getActionHandler().setSupportedActions(63);
      }
      catch (Throwable thrown) {
         //rethrow unchanged, checked exceptions included
         throw sneakyThrow(thrown);
      }
   }

   /**
    * On a double click, looks up the action with code 32 for the lead selected item and performs
    * it only when one exists and is enabled.
    */
   private class DoubleClickOpener extends MouseAdapter {

      @Override
      public void mouseClicked(MouseEvent e) {

         if (e.getClickCount() > 1) {
            //run the open action for the selected item
            HiViewObject item = getSelectedDiagram();
            if (item != null) {
               ManagedAction a = getActionHandler().getAction(32, item, new BrowserEvent(CodemapNotablesWindowlet.this, item));
               if (a != null && a.isEnabled()) a.perform();
            }
         }
      }
   }

   @Override
   public String getSubtitle() {
      // Returns only the seeker name; the summary that reseek appends is not included. It assumes
      // a seeker has been selected.
      return seeker.getName();
   }

   @Override
   public Component getComponent() {
      return panel;
   }

   //override to set window title
   @Override
   public String getTitle() {
      // A seeker-supplied title takes precedence over the configured window title.
      if (seeker != null && seeker.getTitle() != null) return seeker.getTitle();
      return super.getTitle();
   }

   //Listen to edits that modify the model and re-seek if necessary
   @Override
   public void onChange(LayeringEvent event) {

      // Only edits that change the model count. Every seeker's cache is cleared, because any of
      // them may hold results from the old model. An edit arriving during a seek is logged and
      // dropped, not queued.
      if (event.changesModel()) {
         if (seeker != null) {
            if (!isSeeking()) {
               //clear out seeker caches
               for (int i = 0; i < seekerList.getItemCount(); i++) {
                  ((NotablesSeeker)seekerList.getItem(i)).clearCache();
               }

               reseek();
            }
            else {
               HeadwayLogger.warning("Codemap notable editPerformed-reseek skipped as job already in progress.");
            }
         }
         else {
            HeadwayLogger.warning("Codemap notable editPerformed-reseek skipped as seeker not set.");
         }
      }
   }

   //register for layering edits and reseek
   @Override
   protected void onHiViewOpened(HiViewContext context) {
      // The layering listener is added on open and removed in onHiViewClosed, so edits are only
      // heard while a view is open.
      controller.getLayeringSupport().getEditor().addLayeringListener(this);
      reseek();

   }

   @Override
   protected void onHiViewClosed(HiViewContext context) {

      //clear out seeker caches
      for (int i = 0; i < seekerList.getItemCount(); i++) {
         ((NotablesSeeker)seekerList.getItem(i)).clearCache();
      }

      // Resets the subtitle to the bare seeker name, dropping any summary from the closed view.
      setSubtitle(getSubtitle());

      // The editor may already be gone at close time, hence the null check.
      if (controller.getLayeringSupport().getEditor() != null) {
         controller.getLayeringSupport().getEditor().removeLayeringListener(this);
      }
   }

   //repaint and reseek the seekers affected by the change
   @Override
   protected void onStructureChanged(HiViewContext context, ChangeSet ch) {

      getComponent().repaint();

      // Only the caches of the seeker kind that the change affects are cleared.
      if (ch.cellsChanged()) {
         reseekCellSeekers();
      }

      if (ch.helpersChanged()) {
         reseekHelperSeekers();
      }
   }

   private void reseekHelperSeekers() {

      // Runs later on the Swing thread. It clears every HelperSeeker cache, but reseeks only when
      // the shown seeker is a HelperSeeker; other helper seekers refill when next chosen.
      SwingUtilities.invokeLater(new Runnable() {

         @Override
         public void run() {

            for (int i = 0; i < seekerList.getItemCount(); i++) {
               if (seekerList.getItem(i) instanceof HelperSeeker) {
                  ((NotablesSeeker)seekerList.getItem(i)).clearCache();
               }
            }

            if (seeker instanceof HelperSeeker) {
               reseek();
            }
         }
      });
   }

   private void reseekCellSeekers() {

      // Same pattern as reseekHelperSeekers, applied to CellSeeker instances.
      SwingUtilities.invokeLater(new Runnable() {

         @Override
         public void run() {

            for (int i = 0; i < seekerList.getItemCount(); i++) {
               if (seekerList.getItem(i) instanceof CellSeeker) {
                  ((NotablesSeeker)seekerList.getItem(i)).clearCache();
               }
            }

            //seeker itself
            if (seeker instanceof CellSeeker) {
               reseek();
            }
         }
      });
   }

   @Override
   public void onBrowserEvent(BrowserEvent be) {

      // Events fired by this windowlet are ignored, so its own selections do not echo back.
      if (be.getSource() == this) return;
      // Scans the current seeker's rows for the first one whose resolved object is identical (==)
      // to the event item. This windowlet is detached as a listener while the row is selected, so
      // the selection does not travel back out through valueChanged. Any exception, such as a null
      // seeker, is swallowed and leaves the selection unchanged.
      try {
         ObjectTableModel dt = seeker.getTableModel();

         //find row containing the selected item
         for (int i = 0; i < dt.getRowCount(); i++) {
            HiViewObject item = HiViewResolver.resolve(dt.getRowObject(i));
            if (item == be.getItem()) {
               table.getSelectionModel().removeListSelectionListener(this);
               table.getSelectionModel().setSelectionInterval(i, i);
               table.getSelectionModel().addListSelectionListener(this);

               // Scrolls so that the newly selected row is visible.
               Rectangle cellRect = table.getCellRect(i, 0, true);
               table.scrollRectToVisible(cellRect);
               break;
            }
         }
      }
      catch (Exception ex) { }
   }

   @Override
   public void save(Options options) {
      // The seeker is stored by name under "last-seeker" in this windowlet's own options group.
      Options myOptions = options.getOptions("CodemapNotablesWindowlet");
      if (seeker != null) {
         myOptions.setValue("last-seeker", seeker.getName());
      }
   }

   @Override
   public void restore(Options options) {

      final Options myOptions = options.getOptions("CodemapNotablesWindowlet");
      final String lastSeeker = myOptions.getValue("last-seeker");
      // With nothing saved, the first seeker chosen in the constructor stays selected.
      if (lastSeeker == null) return;

      // The first seeker whose name matches is selected later on the Swing thread, which goes
      // through onSelect. An unmatched name changes nothing.
      for (int i = 0; i < seekerList.getItemCount(); i++) {
         if (((NotablesSeeker)seekerList.getItem(i)).getName().equals(lastSeeker)) {
            final Object seekerItem = seekerList.getItem(i);
            SwingUtilities.invokeLater(new Runnable() {

               @Override
               public void run() {
                  seekerList.select(seekerItem);
               }
            });
            return;
         }
      }
   }

   @Override
   public void onSelect(Object item) {

      NotablesSeeker newSeeker = (NotablesSeeker)item;

      // Null and re-selection of the current seeker are ignored. While a seek runs, the choice is
      // logged and not applied.
      if (seeker != newSeeker && newSeeker != null) {
         if (!this.isSeeking()) {
            seeker = newSeeker;
            // This windowlet is detached while reseek swaps the table model, so clearing the old
            // rows does not trigger selection handling.
            table.getSelectionModel().removeListSelectionListener(this);
            reseek();
            table.getSelectionModel().addListSelectionListener(this);
         }
         else {
            HeadwayLogger.warning("Codemap notable itemSelected-reseek skipped as job already in progress.");
         }
      }
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {
      // Intermediate drag events are skipped; only the final selection is scheduled.
      if (!e.getValueIsAdjusting()) {
         selectionHandler.schedule(e, this, true);
      }
   }

   private class ClearSelectionListener extends MouseAdapter {

      @Override
      public void mouseClicked(MouseEvent e) {
         if (SwingUtilities.isLeftMouseButton(e)) {
            // A left click schedules the same callback with a null input.
            selectionHandler.schedule(null, CodemapNotablesWindowlet.this, true);
         }
      }
   }

   @Override
   public void execute(Object userInput) {

      try {
         // The user input is ignored: the lead selected item is read from the table and broadcast
         // as a browser event, and onBrowserEvent ignores it when it comes back.
         HiViewObject container = getSelectedDiagram();
         if (container != null) {
            browserContext.fireEvent(new BrowserEvent(this, container));
         }
      }
      catch (Exception ex) { }
   }

   public HiViewObject getSelectedDiagram() {

      try {
         // Uses the lead selection index; any failure of the lookup yields null.
         return HiViewResolver.resolve(table.getRowObject(table.getSelectionModel().getLeadSelectionIndex()));
      }
      catch (Exception ex) {
         return null;
      }
   }

   @Override
   public Selection getSelection() {

      try {

         Object selObj = null;
         // One selected row gives its row object; several give the row objects of all selected
         // rows. A List result becomes an ItemSelection, an ItemGroup contributes its items, and
         // anything else falls back to the lead item. Any exception yields null.
         if (table.getSelectedRowCount() == 1) {
            selObj = table.getRowObject(table.getSelectionModel().getLeadSelectionIndex());
         }
         else {
            int[] rows = table.getSelectedRows();
            selObj = table.getRowObjects(rows);
         }

         if (selObj instanceof List) {
            return new ItemSelection((List)selObj);
         }
         else if (selObj instanceof ItemGroup) {
            return new ItemSelection(((ItemGroup)selObj).items);
         }
         else {
            return ItemSelection.of(getSelectedDiagram());
         }
      }
      catch (Exception ex) {
         return null;
      }
   }

   private void reseek() {

      // Does nothing while inactive or without a model; the next open, edit or refresh retries.
      if (!isActive()) return;
      if (browserContext.getModel() == null) return;

      if (seeker == null || isSeeking()) {
         HeadwayLogger.warning("Codemap notable reseek skipped as job already in progressm, or seeker null.");
         return;
      }

      //set the table model
      ObjectTableModel dt = seeker.getTableModel();
      // The model is set before seeking, so the table shows this seeker's model while the job
      // fills it.
      table.setModel(dt);

      //seek, or just set the title if the seeker already has results
      if (!seeker.hasResults()) {
         setSubtitle(seeker.getName());
         SeekJob seekJob = new SeekJob();
         seekRunner = new SeekRunner(seekJob);
         seekRunner.start();
      }
      else {
         setSubtitle(seeker.getName() + " " + seeker.getSummary());
      }
   }

   private boolean isSeeking() {
      // A runner that has finished counts as not seeking.
      return (seekRunner != null && seekRunner.isAlive());
   }

   private class SeekJob extends ProgressJob {

      SeekJob() {
         super("Seeking...", false, false);
      }

      @Override
      protected synchronized Object doWork() {

         if (browserContext.getModel() != null) {
            final ProgressTask task = new ProgressTask(this, "Looking for " + seeker.getName().toLowerCase());
            beginTask(task);

            //seek in the current model
            seeker.seek(browserContext.getModel());

            SwingTasks.runLater(new Task() {

               @Override
               protected void perform() {

                  CodemapNotablesWindowlet.this.setSubtitle(seeker.getName() + " " + seeker.getSummary());
                  final ObjectTableModel dt = seeker.getTableModel();

                  //show a placeholder row when nothing was found
                  if (dt.getRowCount() == 0) {
                     java.util.List items = new ArrayList(1);
                     items.add(EmptyRow.instance());
                     dt.setRows(items);
                  }

                  endTask(task);
               }
            });
         }
         return null;
      }
   }

   private class SeekRunner extends Task {

      final ProgressJob job;

      SeekRunner(ProgressJob job) {
         this.job = job;
      }

      @Override
      protected void perform() {
         try {
            // Any exception from the job runner is shown in an error dialog, posted to the Swing
            // thread.
            controller.getSession().getJobRunner().run(job);
         }
         catch (final Exception ex) {
            SwingTasks.runLater(new Task() {

               @Override
               protected void perform() {
                  new ErrorDialog("Notables error", controller.getBrowser().getMainWindow()).show("An error occurred during processing", ex);
               }
            });
         }
      }
   }

   //unused ModelListener methods
   @Override
   public void onProjectOpened(ModelLoader loader) {
   }

   @Override
   public void onProjectClosed(ModelLoader loader) {
   }

   @Override
   public void onComparisonChanged(ModelLoader loader, Snapshot snapshot) {
   }

   @Override
   public void onProjectSaved(ModelLoader loader) {
   }

   @Override
   public void onProjectModified(ModelLoader loader) {
   }

   //reseek when the project is refreshed
   @Override
   public void onProjectRefreshed(ModelLoader loader) {

      // Same handling as onChange: all caches are cleared and one reseek runs, or the refresh is
      // logged and dropped.
      if (seeker != null) {
         if (!isSeeking()) {
            //clear out seeker caches
            for (int i = 0; i < seekerList.getItemCount(); i++) {
               ((NotablesSeeker)seekerList.getItem(i)).clearCache();
            }

            reseek();
         }
         else {
            HeadwayLogger.warning("Codemap notable editPerformed-reseek skipped as job already in progress.");
         }
      }
      else {
         HeadwayLogger.warning("Codemap notable editPerformed-reseek skipped as seeker not set.");
      }
   }

   @Override
   public void onProjectTagged(ModelLoader loader) {
   }

   @Override
   public void onSelectionChanged(FrameElement c) {
      // Reseeks with the current seeker; cached results are reused when present.
      reseek();
   }

   private void addSeekers(Element gui, JMenu menu) {

      // A seeker element with both metric and scope builds a ScopeMetricSeeker. One with only a
      // metric builds a MetricGroupSeeker with one ScopedMetric per `delegate` child. Any other
      // element, including one with a scope but no metric, is loaded by its "classname" through a
      // no-argument constructor. A failure is logged and skips only that element.
      for (Element currentSeeker : gui.getChildren("seeker")) {

         String metricName = currentSeeker.getAttributeValue("metric");
         String scopeName = currentSeeker.getAttributeValue("scope");
         String colName = currentSeeker.getAttributeValue("colname");

         if (metricName != null && scopeName != null) {
            try {
               //seeker for one metric on one scope
               Metric satisfyingMetric = controller.getSession().getDefinitions().getMetrics().find(metricName);
               Scope satisfyingScope = controller.getSession().getDefinitions().getScopes().find(scopeName);
               addSeeker(new ScopeMetricSeeker(satisfyingScope, satisfyingMetric, colName), currentSeeker, menu);
            }
            catch (Exception ex) {
               HeadwayLogger.info("Failed to instantiate seeker on scope " + scopeName + " and metric " + metricName);
               HeadwayLogger.logStackTrace(ex);
            }
         }
         else if (metricName != null) {
            try {
               //configure the seeker, then add a delegate per scope
               Metric satisfyingMetric = controller.getSession().getDefinitions().getMetrics().find(metricName);
               MetricGroupSeeker gr = new MetricGroupSeeker(satisfyingMetric);
               gr.configure(currentSeeker, controller);
               for (Element e : currentSeeker.getChildren("delegate")) {
                  // scopeName is reassigned here, so a failure message names the last delegate
                  // scope tried.
                  scopeName = e.getAttributeValue("scope");
                  Scope scope = controller.getSession().getDefinitions().getScopes().find(scopeName);
                  ScopedMetric dl = new ScopedMetric(scope, satisfyingMetric);
                  dl.configure(e);
                  gr.addDelegate(dl);
               }

               addSeeker(gr, currentSeeker, menu);
            }
            catch (Exception ex) {
               HeadwayLogger.info("Failed to instantiate seeker on scope " + scopeName + " and metric " + metricName);
               HeadwayLogger.logStackTrace(ex);
            }
         }
         else {
            //seeker class named in the configuration
            String className = currentSeeker.getAttributeValue("classname");
            try {
               Class c = Class.forName(className);
               NotablesSeeker seeker = (NotablesSeeker)c.newInstance();
               addSeeker(seeker, currentSeeker, menu);
            }
            catch (Exception ex) {
               HeadwayLogger.info("Failed to instantiate seeker " + className);
               HeadwayLogger.logStackTrace(ex);
            }
         }
      }
   }

   private void addSeeker(NotablesSeeker seeker, Element seekerE, JMenu menu) {

      // Configured first, because the action reads the seeker's name and description.
      seeker.configure(seekerE, controller);
      ManagedAction action = controller.getBrowser().getActionFactory().createAction(seeker.getName(), null, seeker.getDescription());
      JRadioButtonMenuItem button = controller.getBrowser().getButtonFactory().createRadioMenuItem(menu, action, -1, null);
      // The button is paired with the seeker, so selecting it gives onSelect the seeker itself.
      seekerList.add(button, seeker);
   }

   /**
    * The unchecked cast to T is erased, so the original throwable, checked or not, is thrown
    * without being declared or wrapped. The RuntimeException return type only lets callers write
    * `throw sneakyThrow(...)`.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
