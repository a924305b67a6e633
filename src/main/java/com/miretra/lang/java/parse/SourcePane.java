/*
 * Shows a Java source file as HTML in a read-only editor pane wrapped in a loading pane.
 * displaySource starts a SourceLoadTask, which renders the file with java2html using the shared
 * htmlOptions. This pane listens to that task and, on the Swing event thread, sets the HTML and
 * scrolls to the file's line. Changing tab size, line numbers or style updates htmlOptions and
 * re-renders the last finished load. save and restore keep these three settings under
 * "java-source-pane".
 */
package com.miretra.lang.java.parse;

import com.miretra.brands.Branding;
import com.miretra.lang.java.classfile.ClassPath;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.Persistent;
import com.miretra.util.source.SourceFile;
import com.miretra.util.tasks.Task;
import com.miretra.util.tasks.TaskListener;
import com.miretra.widgets.TaskRunner;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.NamedAction;
import com.miretra.widgets.actions.SelectionListener;
import com.miretra.widgets.actions.ToggleAction;
import com.miretra.widgets.panes.LoadingPane;

import de.java2html.converter.JavaSource2HTMLConverter;
import lombok.SneakyThrows;
import de.java2html.javasource.JavaSource;
import de.java2html.javasource.JavaSourceParser;
import de.java2html.options.JavaSourceConversionOptions;
import de.java2html.options.JavaSourceStyleTable;

import java.awt.Component;
import java.io.StringWriter;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Provides source code display capability. Controls over display style,
 * line numbers and tab sizes are provided here. This class loads source
 * files and renders them in HTML.
 */
public class SourcePane implements TaskListener, Persistent, SelectionListener {
	
	// ui
	private final LoadingPane scrollPane;
	/**
	 * Uses the HTML editor kit so the rendered markup shows formatted, with the anchors that
	 * scrollToLine needs.
	 */
	private final JEditorPane editorPane = new JEditorPane();
	
	// css rendering options
	private final JavaSourceConversionOptions htmlOptions;
	/**
	 * Holds one radio item per predefined java2html style table, with that table as the value;
	 * choosing an item reaches selectStyle through onSelect.
	 */
	private final ActionButtonGroup styleMenu;
	private final ToggleAction lineNumberAction;
	
	// context
	private ClassPath classpathSource;
	
	/**
	 * Holds the most recent load. Task events from any other task are ignored, so an older load
	 * that ends after a newer one started cannot replace the display.
	 */
	private SourceLoadTask loadTask;

	/**
	 * Setup the ui
	 */
	public SourcePane() {
		
		// Normal scroll pane to wrap editor pane
		this.editorPane.setEditable(false);
		this.editorPane.setContentType("text/html; charset=UTF-8");
		this.editorPane.setEditorKit(new HTMLEditorKit());
		this.scrollPane = new LoadingPane();
		this.scrollPane.add(new JScrollPane(this.editorPane), new Integer(0));

		// Default html options
		this.htmlOptions = JavaSourceConversionOptions.getDefault();
		this.htmlOptions.setShowLineNumbers(false);
		this.htmlOptions.setTabSize(4);
		this.htmlOptions.setStyleTable(JavaSourceStyleTable.getDefaultMonochromeStyleTable());
		// Line anchors named by line number let scrollToLine jump with scrollToReference.
		this.htmlOptions.setAddLineAnchors(true);
		
		// Style menu options
		this.styleMenu = new ActionButtonGroup(this);
		// Load set of predefined styles
		JavaSourceStyleTable[] styles = JavaSourceStyleTable.getPredefinedTables();
		for (int i=0;i<styles.length;i++) {
			NamedAction action = new NamedAction(styles[i].getName());
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
			this.styleMenu.add(item, styles[i]);
		}
		this.styleMenu.select(styles[0]);

		// Toggle for line numbers in the display
		lineNumberAction = new LineNumberAction();
		
		// loadTask is still null here, so this renders nothing.
		reload();
		
	}
	
	public void setClasspath(ClassPath classpath) {
		// Remove resource
		this.releaseClasspath(this.classpathSource);
		
		// Set new resource
		this.classpathSource = classpath;
		try {
			// A null classpath, as passed by clear, makes open throw NullPointerException, which
			// this catch swallows after the old classpath has been closed.
			classpath.open();
		} catch (Exception ex) {/* Might had problems, but we're going to show the current stuff */}
	}
	
	
	/** 
	 * Clear the viewer (for when the model is closed etc)
	 */
	public void clear() {
		this.setClasspath(null);
		this.refresh();
		this.scrollPane.setLoading(false);
	}

	private void releaseClasspath(ClassPath classpath) {
		if (classpath!=null) {
			classpath.close();
		}
	}

	public Component getComponent() {
		return this.scrollPane;
	}
	
	public boolean isShowLineNumbers() {
		return this.htmlOptions.isShowLineNumbers();
	}

	public void setShowLineNumbers(boolean show) {
		// This runs only when the value changes, which avoids a second re-render if the toggle's
		// setSelected leads back here.
		if (show!=this.isShowLineNumbers()) {
			this.htmlOptions.setShowLineNumbers(show);
			this.lineNumberAction.setSelected(show);
			reload();
		}
	}

	public int getTabSize() {
		return this.htmlOptions.getTabSize();
	}
	
	public void setTabSize(int tabSize) {
		if (tabSize!=this.getTabSize()) {
			this.htmlOptions.setTabSize(tabSize);
			reload();
		}
	}
	
	public void selectStyle(Object styleTable) {
		if (styleTable!=null && styleTable instanceof JavaSourceStyleTable) {
			// Set the new styles
			if (htmlOptions.getStyleTable()!=styleTable) {
				this.htmlOptions.setStyleTable((JavaSourceStyleTable)styleTable);
				this.styleMenu.select(styleTable);
				reload();
			}
		}
	}
	
	private void reload() {
		
		// Only a finished load is re-rendered; with no load yet, or one still running, the new
		// options apply to the next load.
		if (loadTask!=null && loadTask.isDone()) { // re-render the current source with the new options
			displaySource(loadTask.file, true);
		}
		
	}

	public void refresh() {
		showSource(null);
	}
	
	public void showSource(SourceFile javaFile) {
		displaySource(javaFile, false);
	}
	
	public void displaySource(SourceFile javaFile, boolean reloading) {

		TaskRunner.setBusy(true);

		if (javaFile==null) {
			// Clearing loadTask makes a still-running task's later finish or failure be ignored.
			loadTask = null;
			scrollPane.showMessage("Source file not found. Please check Source Paths defined in Project Settings.");			
			return;
		} else if (javaFile.getSize()>200000) {
			loadTask = null;
			if (Branding.getBrand().externalSourceViewerAvailable()) {
				scrollPane.showMessage("Source file too large to display. Try configuring an External Viewer.");
			} else {
				scrollPane.showMessage("Source file too large to display.");				
			}
			return;
		}
		
		// The loading indicator appears only for a different file, so re-rendering the current
		// file keeps its text visible meanwhile.
		if (isNewSource(javaFile)) {
			scrollPane.showLoading(true, "<html>Loading " + javaFile.toString() + "...");
		}
		
		loadTask = new SourceLoadTask(javaFile);
		loadTask.start();
	
	}

	private boolean isNewSource(SourceFile javaFile) {
		// This is false only when the current load has HTML and either has no file or matches the
		// given one; with no load yet it is true.
		return !(this.loadTask!=null &&
				 this.loadTask.html!=null &&
				(this.loadTask.file==null || this.loadTask.file.matches(javaFile)));
	}
	
	private class SourceLoadTask extends Task {

		final SourceFile file;
		String html;

		SourceLoadTask(SourceFile fileInfo) {
			super(SourcePane.this);
			this.file = fileInfo;
		}
		
		public void execute() {
			if (this.file!=null) {
				if (isNewSource(this.file)) {
					// Renders with the htmlOptions in effect when the task runs, so a change made
					// while it waits is included.
					html = SourcePane.this.render(file);
				} else {
					html = loadTask.html;
				}
				scrollToLine(file.getLine());
			}
		}
		
	}

	public void scrollToLine(int line) {
		// A negative line means there is no position to scroll to.
		if (line>=0) {
			// Give it a moment the HTML get loaded and views set up
			SwingUtilities.invokeLater(new Task() {
				public void execute() {
					editorPane.scrollToReference(String.valueOf(line));
				}
			});
		}
	}

	public void taskStarted(Task task) {
		
	}
	
	public void taskMessage(Task task, String message) {
		
	}

	public void taskFinished(final Task task) {
		// Only the current load updates the pane.
		if (task==loadTask) {
			SwingUtilities.invokeLater(new Task() {
				public void execute() {
					// Load done successfully here
					if (loadTask!=null && loadTask.html!=null) {
						editorPane.setText(loadTask.html);
						// Moving the caret to the start resets the view before the scroll to the
						// file's line.
						editorPane.moveCaretPosition(0);
						if (loadTask.file!=null) {
							scrollToLine(loadTask.file.getLine());							
						}
						scrollPane.showContent();
					} else {
						try {
							// If loadTask was cleared meanwhile, the NullPointerException is
							// caught and an empty message is shown.
							scrollPane.showMessage("<html>Source not found for " + loadTask.file.toString());
						} catch (Exception ex) {
							scrollPane.showMessage("");
						}
					}
					scrollPane.setLoading(false);
				}
			});
		}
	}

	public void taskFailed(final Task task, Throwable error) {
		if (task==loadTask) {
			SwingUtilities.invokeLater(new Task() {
				public void execute() {
					scrollPane.setLoading(false);
					scrollPane.showMessage("<html>Error loading source for " + loadTask.file.toString());
				}
			});
		}
		// Every failure is logged, including those of superseded loads.
		HeadwayLogger.logStackTrace(error);
	}

	public void taskAborted(Task task) {
		// do nothing ... not interested in aborted loads
	}

	/** 
	 * Renders the Java source file to HTML.
	 */
    @SneakyThrows
    private String render(SourceFile javaFile) {
	 	// Render source java to html
		JavaSource source;
		// Parsing with htmlOptions means the tab size and style in effect apply to this render.
		source = new JavaSourceParser(this.htmlOptions).parse(javaFile.getContent());		
		
		JavaSource2HTMLConverter converter = new JavaSource2HTMLConverter();

        StringWriter writer = new StringWriter();
        // Wraps the converter output in html and body tags, with a base font one size up.
        writer.write("<html><body><basefont size=+1>\n");
        converter.convert(source, this.htmlOptions, writer);
        writer.write("\n</body></html>\n");
        writer.flush();
		return writer.toString();
    }

	public void save(Options options) {
		// Uses the same keys that restore reads back.
		Options viewerOptions = options.getOptions("java-source-pane");
		viewerOptions.putInt("tab-size", this.getTabSize());
		viewerOptions.putBoolean("show-line-numbers", this.isShowLineNumbers());
		viewerOptions.putString("style", this.htmlOptions.getStyleTable().getName());
	}

	/**
	 * (Re)set default options for a new document
	 */
	public void restore(Options options) {
		Options viewerOptions = options.getOptions("java-source-pane");
		// The defaults, 4 and false, match the constructor's settings; each setter re-renders only
		// when the value changes.
		this.setTabSize(viewerOptions.getInt("tab-size", 4));
		this.setShowLineNumbers(viewerOptions.getBoolean("show-line-numbers", false));

		String styleName = viewerOptions.getString("style");
		if (styleName!=null) {
			// Finds the style by name among the menu entries; an unknown name leaves the current
			// style in place.
			for (int i=0;i<this.styleMenu.size();i++) {
				JavaSourceStyleTable style = 
					(JavaSourceStyleTable)this.styleMenu.getEntryValue(i); 
				if (styleName.equals(style.getName())) {
					this.selectStyle(style);
					break;
				}
			}
		}
	}

	public ToggleAction getLineNumberAction() {
		return this.lineNumberAction;
	}

	private class LineNumberAction extends ToggleAction {
		public void toggled(Action action, boolean selected) {
			setShowLineNumbers(selected);
		}
	}

	public class TabSizeAction extends ActionHandler {

		private JSlider slider;

		public void perform(Action anyAction) {
			
			if (slider==null) {
				// Tab sizes run from 2 to 12, start at 4 and snap to whole steps; the slider is
				// kept between openings of the dialog.
				slider = new JSlider(2,12,4);
				slider.setMajorTickSpacing(2);
				slider.setMinorTickSpacing(1);
				slider.setPaintLabels(true);
				slider.setPaintTicks(true);
				slider.setSnapToTicks(true);
				try {
					slider.setValue(getTabSize());
				} catch (Exception ex) {
					// Shouldn't bother
				}
			}
			
			int result = JOptionPane.showOptionDialog(scrollPane, slider, "Tab Size", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
			// Cancelling the dialog leaves the tab size unchanged.
			if (result == JOptionPane.OK_OPTION) {
				TaskRunner.invoke(new Runnable() {
					public void run() {
						setTabSize(slider.getValue());	
					}
				}, true);
			}
		
		}

	}
	
	public int getStyleCount() {
		return this.styleMenu.size();
	}
	
	public AbstractButton getStyleItem(int i) {
		return this.styleMenu.getButton(i);
	}
	
	public void onSelect(Object value) {
		this.selectStyle(value);
	}

}
