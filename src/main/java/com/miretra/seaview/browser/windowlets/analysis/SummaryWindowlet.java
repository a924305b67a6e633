/*
 * Shows an HTML summary report for the open model view, with a welcome page until one is
 * available. SummaryJob runs on its own thread and builds a ViewContext from navigation settings,
 * the model, layer selections and filters, then configures the PublishConfig transformer.
 * ReportRenderer turns the resulting XML document into HTML with the XSL transformer and loads it
 * into WelcomeBrowser, or into the plain editor when the browser could not be built. The last
 * document is kept in `report` and shared by re-rendering, HTML save, open-in-browser and the
 * HTML/XML exporters. Finished refresh or update jobs trigger a new summary, and the two check
 * options are persisted under "overview".
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.LayerPattern;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.LayerSelection;
import com.miretra.foundation.layering.runtime.ActiveLayerSelection;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.LayeringManager.UpdateJob;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.common.ExportMenuBase;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.help.HelpContext;
import com.miretra.seaview.pages.PublishConfig;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.ModelLoader.LoadModelTask;
import com.miretra.util.jobs.JobCancelledException;
import com.miretra.util.jobs.JobListener;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.BrowserLauncher;
import com.miretra.util.tasks.Task;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.Persistable;
import com.miretra.util.xml.XmlSource;
import com.miretra.util.xml.XmlUtil;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.actions.CheckAction;
import com.miretra.widgets.actions.CheckListener;
import com.miretra.widgets.export.ReportExporter;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.frames.ContainerFrame;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.frames.FrameListener;
import com.miretra.widgets.panels.StatusPanel;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.text.html.HTMLEditorKit;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.transform.JDOMSource;

public class SummaryWindowlet extends AbstractWindowlet implements ModelListener, JobListener, Persistable, FrameListener {

	/**
	 * Only displayed when htmlPanel could not be created; it otherwise stays unused.
	 */
	private final JEditorPane editor;

	private final StatusPanel statusPanel;

	/**
	 * Null when either conf resource fails to load, in which case no Options menu or export button
	 * is added and no summary job is ever started.
	 */
	private PublishConfig reportTransformer;

	private final FileChooser fileChooser;

	private final CheckAction showTipsAction, excludeXsAction;

	private final SaveHtmlAction htmlSaveAction;
	private ExportMenuBase exportMenu;
	private final OpenInBrowserAction openInBrowserAction;

	/**
	 * Last report XML, written by the ReportRenderer(XmlSource, XbSettings) constructor and
	 * cleared when the view closes; save, open and export read it, and save and open return early
	 * while it is null.
	 */
	private Document report = null;
	private String reportImages = null;
	/**
	 * Module-icon setting that was in effect for the last summary, compared in onProjectSaved to
	 * decide whether to recompute.
	 */
	private boolean moduleIcons = false;

	private WelcomeBrowser htmlPanel = null;

	public SummaryWindowlet(RegionalController manager, Element state)
	{
		super(manager, state);

		editor = new JEditorPane();
		editor.setEditable(false);
		editor.setContentType("text/html");
		editor.setEditorKit(new HTMLEditorKit());

		initComponents();
		statusPanel = new StatusPanel();

		try
		{
			// The controller is handed to WelcomeBrowser through a static field, which is set
			// before the panel is constructed.
			WelcomeBrowser.controller = controller;
			htmlPanel = new WelcomeBrowser();
			statusPanel.add(htmlPanel.browserView);
		}
		catch (Exception ex)
		{
			HeadwayLogger.logStackTrace(ex);
			// A null htmlPanel marks fallback mode: the summary is shown in the plain editor.
			htmlPanel = null;
			statusPanel.add(new JScrollPane(editor));
		}

		try
		{
			// Any failure here leaves reportTransformer null, which turns the summary features off
			// for the life of this windowlet.
			InputStream configXML = controller.getController().getResourceStream("conf/report.xml");
			URL transformURL = controller.getController().getResourceURL("conf/report.xsl");

			this.reportTransformer = new PublishConfig(configXML, transformURL);
		}
		catch (Exception e)
		{
			HeadwayLogger.logStackTrace(e);
			this.reportTransformer = null;
		}

		showTipsAction = new CheckAction("Show notes and tips");
		showTipsAction.setListener(new CheckListener()
			{
				@Override
				public void onToggle(Action action, boolean value)
				{
					new ReportRenderer().render();
				}
			});

		excludeXsAction = new CheckAction("Exclude XS metrics");
		excludeXsAction.setListener(new CheckListener()
			{
				@Override
				public void onToggle(Action action, boolean value)
				{
					// The checkbox means "exclude", so metrics are enabled when it is cleared; the
					// summary is recomputed on a new thread so the toggle handler returns at once.
					controller.setMetricsEnabled(!value);
					// recalculate the summary if a model is loaded
					if (getModel() != null && reportTransformer != null)
					{
						new Thread(new SummaryJob(controller.getModel().getRootView())).start();
					}
				}
			});

		fileChooser = FileChooserFactory.getInstance().createFileChooser();
		fileChooser.setConfirmOverwrite(true);
		fileChooser.setUseAllFilter(false);

		htmlSaveAction = new SaveHtmlAction();
		exportMenu = new ExportMenu(controller);
		openInBrowserAction = new OpenInBrowserAction();

		// Menu and toolbar entries are only offered when the transformer exists, since every one
		// of them needs it.
		if (reportTransformer != null)
		{
			JMenu optionsMenu = createMenu("Options");
			this.controller.getController().getButtonFactory().addToMenu(optionsMenu, showTipsAction);

			toolbar.add(exportMenu.getToolbarButton()).setBorderPainted(false);
			toolbar.add(new JToolBar.Separator(null));

			optionsMenu.add(openInBrowserAction.getMenuItem());
			optionsMenu.addSeparator();
			this.controller.getController().getButtonFactory().addToMenu(optionsMenu, excludeXsAction);
		}

		setHiView((HiViewContext) null);

		// Registers for job, model and frame events; the job events drive recomputation after
		// refresh and update jobs.
		controller.getCurrentNavigation().getJobs().addListener(this);
		controller.addModelListener(this);
		controller.addFrameListener(this);

		showWelcome();
	}

	/**
	 * Loads the welcome page as a URL into the editor in fallback mode, or as HTML with its meta
	 * tag removed into the browser. The status panel is hidden whether loading succeeds or fails.
	 */
	private void showWelcome()
	{
		try
		{
			if (htmlPanel == null)
			{
				editor.setPage(controller.getController().getResourceURL("conf/welcome.html"));
			}
			else
			{
				final WelcomePageBuilder page = new WelcomePageBuilder(manager.getController());
				final StringBuffer sb = page.removeMetaTag();
				htmlPanel.loadHtml("conf/welcome-jfx.css", sb.toString());
			}
			statusPanel.hide();
		}
		catch (ResourceLoadException ex)
		{
			try
			{
				statusPanel.hide();
			}
			catch (Exception e)
			{
				HeadwayLogger.logStackTrace(ex);
			}
		}
		catch (Exception e)
		{
			statusPanel.hide();
			HeadwayLogger.logStackTrace(e);
		}
	}

	@Override
	public Component getComponent()
	{
		return statusPanel;
	}

	@Override
	public String getTitle()
	{
		return "";
	}

	@Override
	public HelpContext getHelpContext()
	{
		return null;
	}

	@Override
	protected void onHiViewOpened(HiViewContext context)
	{
		// Needs both a model and a transformer; the calculation runs on a separate thread.
		if (manager.getModel() != null && reportTransformer != null)
		{
			new Thread(new SummaryJob(context)).start();
		}
	}

	@Override
	protected void onHiViewClosed(HiViewContext context)
	{
		// Clearing the report makes save and open-in-browser no-ops until the next summary is
		// rendered.
		report = null;
		setActionsEnabled(false);
		statusPanel.showMessage(null);
	}

	@Override
	public void onJobStarted(ProgressJob job)
	{
		if (manager.getModel() == null)
			return;

		if (job instanceof LoadModelTask)
		{
			statusPanel.showMessage("Creating model...");
		}
	}

	@Override
	public void onJobFinished(ProgressJob job, boolean success)
	{
		if (manager.getModel() == null || reportTransformer == null)
		{
			return;
		}

		// After a refresh or update job, another update is started while the manager is not up to
		// date. Because that update also ends here, the summary is only computed once the manager
		// reports up to date.
		if (job instanceof RefreshJob || job instanceof UpdateJob)
		{
			if (!manager.isUpToDate())
			{
				manager.update();
			}
			else
			{
				statusPanel.showMessage("Refreshing...");
				// "Refreshing..." is immediately replaced by "Collecting summary info..." while
				// the panel shows busy until the job clears it.
				new Thread(new SummaryJob(controller.getModel().getRootView())).start();
				statusPanel.setBusy(true);
				statusPanel.showMessage("Collecting summary info...");
			}
		}
		else if (job instanceof LoadModelTask && success)
		{
			statusPanel.showMessage("Collecting summary info...");
		}
		else if (job instanceof LoadModelTask && !success)
		{
			statusPanel.showMessage("Job cancelled");
		}
	}

	@Override
	public void onViewChanged(BrowserEvent event)
	{
	}

	@Override
	public void onProjectTagged(ModelLoader loader)
	{
		showWelcome();
	}

	@Override
	public void onComparisonChanged(ModelLoader loader, Snapshot comparison)
	{
	}

	@Override
	public void onProjectSaved(ModelLoader loader)
	{
		// Recompute only if the module-icon setting differs from the one the last summary used.
		if (moduleIcons != controller.getCurrentNavigation().getSettings().isUseModuleIcon())
		{
			if (getModel() != null)
			{
				onHiViewOpened(controller.getModel().getRootView());
			}
		}
	}

	@Override
	public void onProjectClosed(ModelLoader inst)
	{
	}

	@Override
	public void onProjectOpened(ModelLoader inst)
	{
	}

	@Override
	public void onProjectModified(ModelLoader inst)
	{
	}

	@Override
	public void onProjectRefreshed(ModelLoader inst)
	{
	}

	@Override
	public void onSelectionChanged(FrameElement layout)
	{
	}

	/**
	 * Started as a Runnable on a new thread; run() hands the job to the navigation's job runner,
	 * which is expected to call doInBackground.
	 */
	private class SummaryJob extends ProgressJob implements Runnable
	{

		final HiViewContext context;

		SummaryJob(HiViewContext context)
		{
			super("Calculating summary", false, false);
			this.context = context;
		}

		@Override
		public void run()
		{
			try
			{
				// the job runner can throw JobCancelledException without declaring it
				if (false)
				{
					throw (JobCancelledException) null;
				}
				manager.getController().getCurrentNavigation().getJobs().run(this);
			}
			catch (JobCancelledException e)
			{
				// Cancellation is only logged; any other failure is shown to the user in an error
				// dialog.
				HeadwayLogger.info("Info-job was cancelled!");
			}
			catch (Exception e)
			{
				manager.getController().getController().getMessageBoxFactory().showError("An unexpected error was encountered during the metrics calculation process.", e);
			}
		}

		@Override
		protected Object doInBackground()
		{
			ProgressTask calculateSummaryTask = new ProgressTask(this, "Calculating summary");
			addTask(calculateSummaryTask);

			try
			{
				ViewContext vc = reportTransformer.createContext(controller.getController().getReportParams(), System.out, true);

				// Stored so onProjectSaved can detect a later change of this setting.
				moduleIcons = controller.getCurrentNavigation().getSettings().isUseModuleIcon();
				vc.setOption("use-module-icon", moduleIcons);
				vc.setSettings(controller.getCurrentNavigation().getSettings());

				vc.setModel(controller.getModel());
				vc.setHiView(context.settings);

				// In primary mode the context is passed as the comparison view and the main view
				// is cleared; in secondary mode it becomes the main view and the comparison is
				// cleared. In any other mode only the settings set just above remain.
				if (context.mode == controller.getCurrentNavigation().getSettings().getPrimaryMode())
				{
					vc.setCompareHiView(context);
					vc.setHiView((HiViewContext) null);
				}
				else if (context.mode == controller.getCurrentNavigation().getSettings().getSecondaryMode())
				{
					vc.setHiView(context);
					vc.setCompareHiView((HiViewContext) null);
				}

				// The XS threshold metric stored by XSConfigurationWindowlet is added only while
				// "Exclude XS metrics" is off.
				if (!excludeXsAction.getModel().isSelected())
				{
					copyUserObject(vc, "xs-threshold-metric");
				}

				CellContainer cellContainer = controller.getLoadState().getLayers();
				// With no loaded layers, a fresh container built with the '!' pattern supplies
				// cell 0 instead.
				if (cellContainer == null)
				{
					cellContainer = new CellContainer(new LayerPattern('!'), false);
				}
				vc.setLayerSelection(new LayerSelection(cellContainer.getCell(0), controller.getCurrentNavigation().getSettings()));

				// Active layers come from controller.reset(), with the same fallback when it
				// yields none.
				cellContainer = controller.reset().getLayers();
				if (cellContainer == null)
				{
					cellContainer = new CellContainer(new LayerPattern('!'), false);
				}
				vc.setActiveLayerSelection(new ActiveLayerSelection(cellContainer.getCell(0), controller.getCurrentNavigation().getSettings()));

				vc.setOption("apply-active-set", Boolean.TRUE);
				vc.setFilter(controller.applyPendingState());
				vc.setFilter(controller.applyPendingState().getActiveSet());

				reportTransformer.configure(vc);

				// Busy is cleared before rendering; the renderer hides the status panel once it
				// finishes.
				statusPanel.setBusy(false);

				// Constructing the renderer already records this document and image path as the
				// last report, even if rendering then fails.
				new ReportRenderer(vc, context.settings).run();
			}
			catch (Exception e)
			{
				HeadwayLogger.logStackTrace(e);
				statusPanel.hide();
				statusPanel.setBusy(false);
			}
			finally
			{
				// The progress task is removed on success and on failure alike.
				removeTask(calculateSummaryTask);
			}
			return null;
		}

		/**
		 * A missing user object is only logged; the put still runs with the value looked up again.
		 */
		private void copyUserObject(XmlSource target, String key)
		{
			Object uo = controller.getController().getUserObject(key);
			if (uo == null)
			{
				HeadwayLogger.info("Unexpected state: " + key + " is not set as a user object");
			}

			target.put(key, controller.getController().getUserObject(key));
		}
	}

	/**
	 * Two modes: built from a fresh XmlSource, which replaces the stored report, or with no
	 * arguments, which re-renders the stored report (used by the tips toggle).
	 */
	private class ReportRenderer extends Task
	{

		final Document document;
		final String images;

		ReportRenderer(XmlSource source, XbSettings settings)
		{
			this.document = source.getDocument();
			this.images = controller.getCurrentNavigation().getSettings().getImagesPath(settings);

			// remember the last report for re-rendering, saving and exporting
			report = document;
			reportImages = images;
		}

		ReportRenderer()
		{
			this.document = report;
			this.images = reportImages;
		}

		@Override
		public void render()
		{
			// Nothing to render before the first summary or after the view is closed, for example
			// when tips are toggled early.
			if (document == null)
			{
				return;
			}

			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				reportTransformer.getTransformer().setParameter("APP_NAME", Branding.getBrand().getAppName());
				reportTransformer.getTransformer().setParameter("APP_URL", Branding.getBrand().getAppURL());
				reportTransformer.getTransformer().setParameter("PRIMARY_COLOR", Branding.getBrand().getPrimaryColorAsHexString());

				// INLINE is set back to true on every render because the HTML save and export
				// paths set it to false on this same shared transformer.
				reportTransformer.getTransformer().setParameter("INLINE", "true");
				reportTransformer.getTransformer().setParameter("TIPS", String.valueOf(showTipsAction.getModel().isSelected()));

				// IMAGES is only set for a non-empty path, so an empty path leaves the parameter
				// as it was before.
				if (images != null && images.length() > 0)
				{
					reportTransformer.getTransformer().setParameter("IMAGES", images);
				}

				reportTransformer.getTransformer().transform(new JDOMSource(document), new StreamResult(baos));

				initComponents();

				String reportStr = baos.toString();
				// Cuts the first "<META ...>" tag, from "<META" through the next '>'. For example,
				// "<html><META a='b'><body>" becomes "<html><body>"; replace() drops every
				// identical copy of that tag.
				int startIdx = reportStr.indexOf("<META");
				int endIdx = reportStr.indexOf('>', startIdx);
				reportStr = reportStr.replace(reportStr.substring(startIdx, endIdx + 1), "");
				if (htmlPanel != null)
				{
					htmlPanel.loadHtml("conf/report.css", reportStr.trim());
				}
				else
				{
					editor.setText(reportStr.trim());
					editor.setCaretPosition(0);
				}
				// Save, open and export are enabled only after a report has actually been
				// displayed.
				setActionsEnabled(true);
			}
			catch (Exception e)
			{
				HeadwayLogger.logStackTrace(e);
			}
			finally
			{
				// Runs after success and failure alike, so the status panel never stays busy after
				// a render.
				statusPanel.hide();
				statusPanel.setBusy(false);
			}
		}

	}

	private void initComponents()
	{
		initLayout();
	}

	private void initLayout()
	{
	}

	/**
	 * Enables or disables the tips option and all three report outputs together, keeping them in
	 * step with whether a report is shown.
	 */
	private void setActionsEnabled(boolean b)
	{
		showTipsAction.setEnabled(b);
		htmlSaveAction.setEnabledState(b);
		openInBrowserAction.setEnabledState(b);
		exportMenu.setEnabledState(b);
	}

	/**
	 * Template for saving the report: perform checks that a report exists, asks for a file, then
	 * calls writeTo and reports any error as "Error writing HTML" (or another upper-cased
	 * extension).
	 */
	private abstract class SaveAction extends BoundActionHandler
	{

		private final String extension;

		SaveAction(String extension)
		{

			super(
				controller.getController().getActionFactory().createAction("Save as " + extension.toUpperCase() + "..."));

			this.extension = extension;
		}

		abstract void writeTo(Document document, File file);

		@Override
		public final void perform(Action action)
		{
			if (report == null)
				return;

			File file = chooseFile();
			if (file == null)
				return;

			try
			{
				writeTo(report, file);
			}
			catch (Exception e)
			{
				controller.getController().getMessageBoxFactory().showError("Error writing " + extension.toUpperCase(), e);
			}

		}

		File chooseFile()
		{
			try
			{
				// Suggests "<model version>-summary.html" in the chooser's current directory; if
				// preparing that suggestion fails, the dialog still opens.
				File selectedFile = new File(fileChooser.getDirectory(), controller.getModel().getModelVersion() + "-summary." + extension);
				fileChooser.setSelectedFile(selectedFile);
				fileChooser.clearFilters();
				fileChooser.addFilter(extension, extension.toUpperCase() + " files (*." + extension + ")");
			}
			catch (Exception e)
			{
			}

			// perform treats a null result as no file chosen.
			return fileChooser.showSaveDialog(controller.getController().getMainWindow(), "Save as " + extension.toUpperCase());
		}

	}

	private class SaveHtmlAction extends SaveAction
	{

		SaveHtmlAction()
		{
			super("html");
		}

		@Override
		@SneakyThrows
		void writeTo(Document document, File file)
		{
			// These parameters stay set on the shared transformer after saving; render resets
			// INLINE before its next transform.
			reportTransformer.getTransformer().setParameter("INLINE", "false");
			reportTransformer.getTransformer().setParameter("IMAGES", "none");

			FileOutputStream fileOutputStream = null;
			try
			{
				fileOutputStream = new FileOutputStream(file);
				reportTransformer.getTransformer().transform(new JDOMSource(report), new StreamResult(fileOutputStream));
			}
			finally
			{
				try
				{
					// Errors while closing are swallowed, so only errors from the transform reach
					// perform.
					fileOutputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}

	}

	/**
	 * Offers the report as HTML and as untransformed XML through the shared export menu.
	 */
	private class ExportMenu extends ExportMenuBase
	{
		public ExportMenu(BrowserController controller)
		{
			super(controller);
			exporters.addExporter(new HtmlExporter());
			exporters.addExporter(new XmlExporter());
		}
	}

	private class OpenInBrowserAction extends BoundActionHandler
	{
		OpenInBrowserAction()
		{
			super(new CheckAction("Open in browser"));
		}

		@Override
		public void perform(Action action)
		{
			if (report == null)
				return;

			try
			{
				File tmpFile = File.createTempFile(Branding.getBrand().getAbbrevName(), ".html");
				htmlSaveAction.writeTo(report, tmpFile);

				BrowserLauncher.open(controller.getController().getMainWindow(),
					"file://" + tmpFile.getAbsolutePath());
			}
			catch (Exception e)
			{
				controller.getController().getMessageBoxFactory().showError("Error writing temporary HTML file", e);
			}
		}
	}

	class HtmlExporter extends ReportExporter
	{

		@Override
		public String getName()
		{
			return "Report as HTML";
		}

		@Override
		public String getFileExtension()
		{
			return "html";
		}

		@Override
		@SneakyThrows
		public void writeTo(OutputStream out)
		{
			// Uses the same non-inline, image-free settings as SaveHtmlAction, leaving them set on
			// the shared transformer.
			reportTransformer.getTransformer().setParameter("INLINE", "false");
			reportTransformer.getTransformer().setParameter("IMAGES", "none");

			reportTransformer.getTransformer().transform(new JDOMSource(report), new StreamResult(out));
		}
	}

	class XmlExporter extends ReportExporter
	{

		@Override
		public String getName()
		{
			return "Report as XML";
		}

		@Override
		public String getFileExtension()
		{
			return "xml";
		}

		@Override
		public void writeTo(OutputStream out)
		{
			// Writes the report XML as is, without the XSL transform.
			XmlUtil.outputter.output(report, out);
		}

	}

	@Override
	public void save(Options opts)
	{
		// Both options live under the "overview" node; restore defaults to tips shown and XS
		// metrics included.
		Options p = opts.getOptions("overview");
		p.putBoolean("show-tips", showTipsAction.getModel().isSelected());
		p.putBoolean("disable-metrics", excludeXsAction.getModel().isSelected());
	}

	@Override
	public void restore(Options opts)
	{
		Options p = opts.getOptions("overview");
		showTipsAction.getModel().setSelected(p.getBoolean("show-tips", true));
		excludeXsAction.getModel().setSelected(p.getBoolean("disable-metrics", false));
	}

	@Override
	public void onLayoutChanged(FrameElement was, FrameElement now)
	{
	}

	@Override
	public void onEvent(ContainerFrame cf)
	{
	}

	@Override
	public void dispose()
	{
		// Shuts down the WelcomeBrowser through a static call rather than through this windowlet's
		// own panel.
		WelcomeBrowser.shutdown(true);
	}
}
