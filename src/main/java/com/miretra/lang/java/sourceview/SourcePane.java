package com.miretra.lang.java.sourceview;

import com.miretra.brands.Branding;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.OptionsPersistent;
import com.miretra.util.source.SourceUnit;
import com.miretra.util.task.Task;
import com.miretra.util.task.TaskListener;
import com.miretra.widgets.SwingThreads;
import com.miretra.widgets.actions.ChoiceGroup;
import com.miretra.widgets.actions.ChoiceListener;
import com.miretra.widgets.actions.NamedAction;
import com.miretra.widgets.actions.OptionsMenu;
import com.miretra.widgets.cards.CardPanel;

import de.java2html.converter.JavaSource2HTMLConverter;
import lombok.SneakyThrows;
import de.java2html.javasource.JavaSource;
import de.java2html.javasource.JavaSourceParser;
import de.java2html.options.JavaSourceConversionOptions;
import de.java2html.options.JavaSourceStyleTable;

import java.awt.Component;
import java.io.StringWriter;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A pane of source code for a selected bytecode object
 */

public class SourcePane

    implements TaskListener, OptionsPersistent, ChoiceListener {

  /** The panel that holds the html pane and the messages */
  final CardPanel container;

  /** The editor pane within the scroll pane */
  final JEditorPane editorPane;

  /**
   * Holds one menu choice per predefined java2html style table, keyed by the table itself.
   */
  final private ChoiceGroup styleMenu;

  /** The options menu */
  final private OptionsMenu optionsMenu;

  /** Options used when converting java to HTML */
  final private JavaSourceConversionOptions conversionOptions;

  /** The entry that we are currently looking at */
  private Classpath loCurrentEntry;

  /** The source loader used while loading */
  SourceLoader loader;

  /** Constructor */
  public SourcePane() {

    // create the html pane
    editorPane = new JEditorPane();

    editorPane.setEditable(false);
    editorPane.setContentType("text/html; charset=UTF-8");
    // The HTML editor kit renders the output of toHtml.
    editorPane.setEditorKit(new HTMLEditorKit());

    // create the containing panel (with cards)
    // and add the html scroll pane in as first card
    container = new CardPanel();
    // The HTML pane is card 0; messages and text replace it through the container.
    container.add(new JScrollPane(editorPane), new Integer(0));

    // the JAVA to HTML convertion settings
    conversionOptions = JavaSourceConversionOptions.getDefault();
    // These starting values match the defaults that restore uses: tab size 4 and no line numbers.
    conversionOptions.setShowLineNumbers(false);
    conversionOptions.setTabSize(4);
    conversionOptions.setStyleTable(JavaSourceStyleTable.getDefaultMonochromeStyleTable());
    // Line anchors are added to the HTML output.
    conversionOptions.setAddLineAnchors(true);

    // initialize the style menu
    styleMenu = new ChoiceGroup(this);
    NamedAction action = null;
    JRadioButtonMenuItem item = null;
    JavaSourceStyleTable[] styles = JavaSourceStyleTable.getPredefinedTables();
    for (int i = 0; i < styles.length; i++) {
      action = new NamedAction(styles[i].getName());
      item = new JRadioButtonMenuItem(action);
      styleMenu.addChoice(item, styles[i]);
    }

    // choose whichever is at top
    styleMenu.select(styles[0]);

    // create an options menu for the source pane
    optionsMenu = new SourceOptionsMenu(this);

    // Has no effect at this point because no loader exists yet.
    refresh();

  }

  /**
   * Set the entry to be shown in this pane. Does not do any loading, just sets
   * up the entry
   */
  public void setEntry(Classpath loEntry) {

    // store away the old
    closeEntry(this.loCurrentEntry);

    // set up member
    this.loCurrentEntry = loEntry;

    // open the new one
    try {
      // A failure to open is ignored, and the entry stays current so the next setEntry still
      // closes it.
      loEntry.open();
    }

    catch (Exception vex) {

      // problem here. ignore
    }

  }

  /** Clear the state of the pane */
  public void clear() {

    // close any open entry
    setEntry((Classpath) null);

    // clear html
    clearSource();

    // turn of the message
    container.setMessageShown(false);

  }

  /**
   * Closes the given entry, if any
   */
  private void closeEntry(Classpath loEntry) {

    // Tolerates null, so the first setEntry call and clear need no special case.
    if (loEntry != null)
      loEntry.close();

  }

  /** Returns the component that shows the source code */
  public Component getComponent() {
    return container;
  }

  public boolean isShowLineNumbers() {
    return conversionOptions.isShowLineNumbers();
  }

  public void setShowLineNumbers(boolean sb) {

    // Only a real change updates the menu and rebuilds the HTML, so repeated calls from restore
    // cost nothing.
    if (sb != isShowLineNumbers()) {

      conversionOptions.setShowLineNumbers(sb);

      // make sure menu is updated
      optionsMenu.setChecked(sb);

      // rebuild pane from unit
      refresh();

    }

  }

  public int getTabSize() {
    return conversionOptions.getTabSize();
  }

  public void setTabSize(int vnTabSize) {

    // Only a real change rebuilds the HTML.
    if (vnTabSize != getTabSize()) {
      conversionOptions.setTabSize(vnTabSize);

      // rebuild pane from unit
      refresh();

    }

  }

  /** Set the style table option */
  public void setStyleTable(Object vStyle) {

    // Ignores null, non-table values and the table already in use, compared by identity; this
    // stops a loop through the style menu's choice callback.
    if (vStyle != null && vStyle instanceof JavaSourceStyleTable && conversionOptions.getStyleTable() != vStyle) {

      conversionOptions.setStyleTable((JavaSourceStyleTable) vStyle);
      // Keeps the menu in step when the style is set from restore rather than from the menu.
      styleMenu.select(vStyle);

      refresh();

    }

  }

  /**
   * Reloads the content of the source pane
   */
  private void refresh() {

    // Re-renders only after a load has finished; before that, the running loader still uses the
    // new options.
    if (loader != null && loader.isLoaded()) {
      showSource(loader.source, true);

    }

  }

  /** Clears the source shown */
  public void clearSource() {
    showSource((SourceUnit) null);
  }

  /**
   * Displays the source presented. If null, deals with it OK.
   */
  public void showSource(SourceUnit source) {
    showSource(source, false);
  }

  /**
   * Displays the source presented. If null, deals with it OK.
   */
  public void showSource(SourceUnit source, boolean shouldForce) {

    // Must run on the event dispatch thread because it changes Swing components.
    SwingThreads.checkEventThread(true);

    // test for null
    if (source == null) {

      // tell that source has not been found
      loader = null; // forget any old loader
      // The loader was cleared just before this, so a late result from the old loader fails the
      // identity check and is ignored.
      container.showText("Source file not found. Please check Source Paths defined in Project Settings.");

      return;
    }

    // test for too large
    if (source.getSize() > 200000L) {

      // Sources above 200000, as reported by getSize, are never converted; clearing the loader
      // also discards older pending results.
      loader = null; // forget any old loader

      // check if external viewer available
      if (Branding.getBrand().externalSourceViewerAvailable()) {

        container.showText("Source file too large to display. Try configuring an External Viewer.");

      } else {

        container.showText("Source file too large to display.");

      }

      return;

    }

    // test for necessity of load
    if (needsLoad(source)) {

      // set load message
      container.showMessage(true, "<html>Loading " + source.toString() + "...");

    }

    // create worker thread to load the data
    loader = new SourceLoader(this, source);
    // The new loader replaces any running one; the identity checks in taskFinished and taskFailed
    // discard results from older loaders.
    loader.start(); // set it going

    // now worker thread will report through the listener methods

  }

  /**
   * Tests if we need to load a new source, or if the one we have will do
   */
  private boolean needsLoad(SourceUnit source) {

    // check if we have no content
    if (loader == null || loader.content == null) {
      // Without loaded content there is nothing to reuse.
      return true;
    }

    // check that we have the source
    if (loader.source == null || loader.source.isSame(source)) {
    } else {
      // Content for a different source can't be reused; a missing source on the loader counts as
      // reusable.
      return true;
    }

    return false;

  }

  /** Scroll the editor pane to the target line */
  public void scrollToLine(int vn) {

    // Negative lines are ignored; the scroll is queued so it runs after pending display updates.
    if (vn >= 0)
      SwingUtilities.invokeLater(new ScrollTask(this, vn));

  }

  /**
   * Called from worker thread when it has finished loading the source. Just
   * moves control to the even dispatch thread.
   */
  public void taskFinished(Task source) {

    // test that this source written into the pane is same as new source

    if (source == loader)
      SwingUtilities.invokeLater(new ShowLoadedTask(this));

  }

  /**
   * Called from worker thread when loading the source has failed
   */
  public void taskFailed(Task source, Throwable error) {

    // Only the current loader may show an error; failures of replaced loaders are only logged.
    if (source == loader)
      SwingUtilities.invokeLater(new ShowErrorTask(this));

    // Every failure is logged, including those of replaced loaders.
    HeadwayLogger.logStackTrace(error);

  }

  /** Not used */
  public void taskStarted(Task source) {
  }

  /** Not used */
  public void taskMessage(Task source, String message) {
  }

  /** Not used */
  public void taskCancelled(Task source) {
  }

  /**
   * Returns the HTML representation of a source file
   */
  @SneakyThrows
  String toHtml(SourceUnit source) {

    JavaSource javaSource = null;

    // turn the source into java source
    // Parsing uses the same options as conversion, so tab size applies to both.
    javaSource = new JavaSourceParser(conversionOptions).parse(source.getContent());

    // convert this source to html
    JavaSource2HTMLConverter converter = new de.java2html.converter.JavaSource2HTMLConverter();
    StringWriter writer = new StringWriter();
    // Wraps the converter output in a page with one size step larger base font.
    writer.write("<html><body><basefont size=+1>\n");
    converter.convert(javaSource, conversionOptions, writer);
    writer.write("\n</body></html>\n");
    writer.flush();

    // return
    return writer.toString();

  }

  // OptionsPersistent implementation

  public void save(Options options) {

    // All settings live in the "java-source-pane" section; the keys must match those read in
    // restore.
    Options o = options.getOptions("java-source-pane");

    o.setInt("tab-size", getTabSize());
    o.setBoolean("show-line-numbers", isShowLineNumbers());
    // The style is saved by name; restore matches it against the predefined tables.
    o.setString("style", conversionOptions.getStyleTable().getName());

  }

  public void restore(Options options) {

    Options o = options.getOptions("java-source-pane");

    // These defaults match the constructor's, so a missing key changes nothing.
    setTabSize(o.getInt("tab-size", 4));
    setShowLineNumbers(o.getBoolean("show-line-numbers", false));
    String styleName = o.getString("style");

    // A missing or unknown style name keeps the current style.
    if (styleName != null) {
      for (int i = 0; i < styleMenu.getChoiceCount(); i++) {
        JavaSourceStyleTable s = (JavaSourceStyleTable) styleMenu.getChoice(i);
        if (styleName.equals(s.getName())) {
          setStyleTable(s);
          break;
        }
      }
    }

  }
  // end OptionsPersistent implementation

  // menu support

  public OptionsMenu getOptionsMenu() {
    return optionsMenu;
  }

  public int getStyleCount() {
    return styleMenu.getChoiceCount();
  }

  public AbstractButton getStyleButton(int i) {
    return styleMenu.getButton(i);
  }

  public void choiceSelected(Object style) {
    setStyleTable(style);
  }
  // end menu support
}
