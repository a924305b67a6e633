/*
 * Settings page that edits the two external viewer options read by ExternalViewerAction: the
 * executable path, picked through a files-only chooser, and the argument string. Both fields start
 * from the stored options, with the arguments defaulting to the file and line placeholders.
 * commitTo validates through checkSettings before writing, so options change only when the
 * arguments contain the file placeholder.
 */
package com.miretra.seaview.browser;

import com.miretra.brands.Branding;
import com.miretra.util.properties.Options;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.filechooser.FileChooserField;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ExternalViewerSettingsPanel extends SettingsPage {

  private final FileChooserField viewerPathChooser;
  private final JTextField argumentsField;
  private final Options options;

  public ExternalViewerSettingsPanel(BrowserController controller, Options options) {
    this.options = options;

    // build layout components
    FileChooser fc = FileChooserFactory.getInstance().createFileChooser();
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // A stored path preselects that file and its folder; any exception from this setup is ignored
    // and the chooser keeps its default location.
    String current = options.get(ExternalViewerAction.PATH_KEY);
    if (current != null)
      try {
        File file = new File(current);
        fc.setSelectedFile(file);
        fc.setCurrentDirectory(file.getParentFile());
      } catch (Exception e) {
      }

    this.viewerPathChooser = new FileChooserField(fc);
    this.viewerPathChooser.setDialogTitle("Please select the viewer application");

    current = options.get(ExternalViewerAction.ARGS_KEY);
    // Without a stored argument string the field offers "%FILE% -line %LINE%", which passes
    // checkSettings.
    if (current == null)
      current = ExternalViewerAction.FILE_TOKEN + " -line " + ExternalViewerAction.LINE_TOKEN;

    this.argumentsField = new JTextField(current);

    String hint = "<html>Variables: <br><code>%FILE%</code> - resolves to the file " +
            "to be displayed (required)<br><code>%LINE%</code> - resolves to the " +
            "line to which to navigate (optional)";

    Box panel = Box.createVerticalBox();
    addRow(panel, new Object[]{
      withLabel(viewerPathChooser, "Viewer application:") }, 20);
    addRow(panel, new Object[]{
      withLabel(argumentsField, "Viewer arguments:") }, 10);
    addRow(panel, new Object[]{
      hint}, 0);

    setLayout(new BorderLayout());
    add(panel, BorderLayout.NORTH);
  }

  public String getTitle() {
    return "Configure external source viewer";
  }

  public String getDescription() {
    return "By default, " + Branding.getBrand().getAppName() + " displays source files in an internal viewer. "
            + "However, you can also tell it to use an external viewer of your choice - just specify "
            + "the path to your executable or script plus command line arguments in the text fields below."
            + "<br><br>"
            + "<b>Tip:</b><br>We recommend you use an external viewer (such as JEdit or Notepad++) "
            + "that supports rerouting invocations to an existing instance, tabbed source panes and line number switches.";
  }

  public void init(Object context) {
  }

  /**
   * Returns null when valid, or the message to show; only the presence of %FILE% in the trimmed
   * text is checked, so %LINE% stays optional.
   */
  public String checkSettings() {
    String argumentList = argumentsField.getText().trim();

    if (!argumentList.contains(ExternalViewerAction.FILE_TOKEN))
      return "The arguments string must include %FILE%.";

    return null;
  }

  public boolean commitTo(Object object) {

    // final check
    String s = checkSettings();
    // An invalid argument string is reported and nothing is written.
    if (s != null) {
      JOptionPane.showMessageDialog(this, s, Branding.getBrand().getAppName(), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    // copy new values to option keys
    if (this.viewerPathChooser.getSelectedFile() != null)
      options.set(ExternalViewerAction.PATH_KEY, viewerPathChooser.getSelectedFile().getAbsolutePath());
    // The path is written only when a file is selected, so otherwise the stored path stays; the
    // arguments are always stored trimmed.
    String argumentList = argumentsField.getText().trim();
    options.set(ExternalViewerAction.ARGS_KEY, argumentList);

    return true;
  }

  public void onShow() {
  }

  /** Drops the panel's fields once its dialog is closed. */
  public void release() {
    removeAll();
  }

}
