/*
 * Launches a configured external program to show the currently selected source, reading its path
 * and arguments from the "source-viewers" options. The inner ViewerState listens to the source
 * viewer and the model: each source it is shown is remembered and launched at once while visible
 * is set, and perform forces visibility on and launches the last source. Arguments come from
 * splitting the configured string at spaces and replacing %FILE% and %LINE% in each token through
 * replaceAll.
 */
package com.miretra.seaview.browser;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.util.properties.Options;
import com.miretra.util.source.SourceDocument;
import com.miretra.util.tasks.Task;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.dialogs.MessageDialog;
import com.miretra.widgets.views.ViewConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;

/**
 * Action that shows source in an external viewer configured in the options.
 */
public class ExternalViewerAction extends BoundActionHandler {

  /**
   * Option keys under "source-viewers", also written by ExternalViewerSettingsPanel.
   */
  public static String PATH_KEY = "cmdline-path";
  public static String ARGS_KEY = "cmdline-args";

  /**
   * Placeholders replaced in each argument token with the document's file path and line number.
   */
  public static String FILE_TOKEN = "%FILE%";
  public static String LINE_TOKEN = "%LINE%";

  private final BrowserController controller;
  private final ViewerState viewer;

  public ExternalViewerAction(BrowserController controller, SourceViewerListener sourceSelectionModel) {
    super(controller.getApplication().getActionFactory().createAction("Show external viewer"));
    this.controller = controller;

    this.viewer = new ViewerState();
  }

  /**
   * Turns auto-show on, so later source selections also launch the viewer.
   */
  public void perform(Action cmd) {
    viewer.visible = true;
    viewer.launch();
  }

  public void setAutoShow(boolean show) {
    viewer.visible = show;
  }

  /**
   * Show a modal message
   */
  private void showMessage(String msg, String helpTopicId) {
    new MessageDialog(Branding.getBrand().getAppName() + " - External viewer",
            controller.getApplication().getMainWindow()).showHelpMessage(msg, controller
            .getApplication().getOptionsManager(), helpTopicId);
  }

  /**
   * Tracks the selected source and launches the external viewer for it.
   */
  private class ViewerState implements SourceViewerListener, ModelListener {

    /**
     * Fully qualified because the inner class shadows the package-level ViewerState name; null
     * until a source is shown and again after a project is tagged.
     */
    private com.miretra.seaview.browser.ViewerState source = null;
    private boolean visible = false;

    public ViewerState() {
      controller.addModelListener(this);
      controller.getSourceViewer().addSourceViewerListener(this);
    }

    // implementing methods for SourceViewerListener

    public void setVisible(boolean show) {
      this.visible = show;
    }

    public boolean isVisible() {
      return this.visible;
    }

    public void showSource(com.miretra.seaview.browser.ViewerState info) {
      this.source = info;
      launch();
    }

    public void launch() {

      if (!isVisible())
        return;

      if (source == null)
        return;

      Options opts = controller.getApplication().getOptionsManager().getOptions("source-viewers");
      String execPath = opts.get(PATH_KEY);
      String commandLine = opts.get(ARGS_KEY);

      // A missing or blank path or argument string opens the configuration page instead of
      // launching.
      if (execPath == null || execPath.trim().length() == 0 ||
              commandLine == null || commandLine.trim().length() == 0) {
        controller.getBrowserContext().getSettingsDialog().getPage("src_cmdline_config").open();
        return;
      }

      final SourceDocument doc = source.getSourceDocument();

      // A source that failed to resolve shows its message and help topic instead; the document is
      // read before this check.
      if (source.getFailureMessage() != null) {
        showMessage(source.getFailureMessage(), source.getHelpKey());
        return;
      }

      // build command
      final List command = new ArrayList();
      command.add(execPath);
      for (StringTokenizer args = new StringTokenizer(commandLine, " "); args.hasMoreTokens();) {
        String next = replaceAll(replaceAll(args.nextToken(), FILE_TOKEN, doc.getFilePath()), LINE_TOKEN, doc.getLineNumber()
                + "");
        command.add(next);
      }

      // launch
      new Task() {
        protected void doRun() {
          try {
            String[] args = new String[command.size()];
            for (int i = 0; i < command.size(); i++)
              args[i] = command.get(i).toString();

            // The array form hands each token to the process unchanged, with the current
            // environment and working directory.
            Runtime.getRuntime().exec(args, null, null);

          } catch (Exception e) {
            // On failure the error is logged, explained to the user and the configuration page is
            // reopened.
            HeadwayLogger.error(" Error invoking external source viewer: " + e.getMessage());
            showMessage("Invocation of external viewer failed. Please review configuration, and see log for details.",
                    "show_source_invocation_of_external_viewer_failed");
            controller.getBrowserContext().getSettingsDialog().getPage("src_cmdline_config").open();
          }
        }
      }.run();

    }

    // implementing methods for ModelListener

    public void onProjectOpened(ModelLoader project) {
    }

    public void onProjectClosed(ModelLoader project) {
    }

    public void onComparisonChanged(ModelLoader project, Snapshot comparisonProject) {
    }

    public void onProjectSaved(ModelLoader project) {
    }

    public void onProjectModified(ModelLoader selectedProject) {
    }

    public void onProjectRefreshed(ModelLoader project) {
    }

    public void onProjectTagged(ModelLoader project) {
      // Forgets the source, so a later perform does nothing until a new source is shown.
      this.source = null;
    }

    public void onSelectionChanged(com.miretra.widgets.frames.FrameElement selection) {
    }

  }

  /**
   * Replaces every non-overlapping occurrence left to right, resuming after each match:
   * replaceAll("a%FILE%b", "%FILE%", "x") appends a, then x, moves oix to 7, finds no more and
   * appends b, giving axb; input without a match is returned as is.
   */
  public static String replaceAll(String in, String from, String to) {

    // does this need to be replaced at all
    int ix = in.indexOf(from);
    if (ix == -1)
      return in;

    int lf = from.length();

    char[] inChars = in.toCharArray();
    StringBuffer sb = new StringBuffer();
    int oix = 0;
    for (; ix != -1; ix = in.indexOf(from, oix)) {
      sb.append(inChars, oix, ix - oix); // add text up to the match
      sb.append(to);
      oix = ix + lf;
    }

    sb.append(inChars, oix, inChars.length - oix);

    return sb.toString();

  }

}
