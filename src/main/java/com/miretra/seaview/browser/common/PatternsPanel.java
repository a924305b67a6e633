/*
 * Base for settings pages whose content is a list of patterns held by a PatternListEditor and
 * shown in the inherited rule table. Subclasses supply the default file name and may add help
 * text, import and export, or extra checks; the RuleEditorPanel hooks are answered from those
 * choices. Patterns are loaded and saved through the editor's model, and checkSettings runs check
 * with no project, over active patterns only.
 */
package com.miretra.seaview.browser.common;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ProjectContext;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.widgets.patterns.PatternListEditor;
import com.miretra.widgets.rules.RuleEditorPanel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A settings page editing a list of patterns (such as the excludes of a project) in a rule table:
 * help on the syntax of the patterns, and, where the page allows, import from and export to a
 * text file of one pattern a line.
 */
public abstract class PatternsPanel extends RuleEditorPanel {

	/** The patterns the page edits. */
	protected final PatternListEditor patternEditor;

	/**
	 * @param browseBaseDir the key of the file selector the import and export use
	 * @param embedded true when the page is embedded in a larger frame
	 */
	public PatternsPanel(PatternListEditor patternEditor, String browseBaseDir, boolean embedded) {
		// The rule panel is built around the editor's table, so edits in the table change the
		// editor's model.
		super(patternEditor.getTable(), browseBaseDir, embedded);
		this.patternEditor = patternEditor;
	}

	/** The name a file of these patterns has when none is given. */
	protected abstract String getDefaultFileName();

	/** The syntax of the patterns explained, as HTML; null when the page explains none. */
	protected String getHelpText() {
		return null;
	}

	protected boolean canImport() {
		return false;
	}

	protected boolean canExport() {
		return false;
	}

	@Override
	protected boolean hasExamples2() {
		// The help text drives the examples area: without it hasExamples2 is false, and
		// getExamplesText2 returns null.
		return getHelpText() != null;
	}

	@Override
	protected String getExamplesText2() {
		return getHelpText();
	}

	@Override
	protected boolean hasImportExport() {
		// The import and export controls appear when either is allowed; both default to false, so
		// a subclass turns them on by overriding.
		return canImport() || canExport();
	}

	/**
	 * Shows the patterns of the file (one a line; null: the default file name) in place of those
	 * shown; a file that cannot be read leaves them as they were.
	 */
	public void init(String fileName) {
		// A relative name resolves against the working directory, as java.io.File does.
		File file = new File(fileName != null ? fileName : getDefaultFileName());
		try {
			patternEditor.getModel().load(file);
		} catch (IOException e) {
			// The failure is only logged as a warning; it is not shown to the user or thrown.
			HeadwayLogger.warning("Cannot read the patterns of " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Writes the patterns to the file (one a line; null: the default file name); an existing file
	 * is replaced only when overwrite is set. Returns whether the file was written.
	 */
	public boolean save(String fileName, boolean overwrite) {
		File file = new File(fileName != null ? fileName : getDefaultFileName());
		// An existing file without overwrite returns false before anything is written, so false
		// means either refused or failed.
		if (file.exists() && !overwrite)
			return false;
		try {
			patternEditor.getModel().save(file);
			return true;
		} catch (IOException e) {
			HeadwayLogger.warning("Cannot write the patterns to " + file + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Checks the patterns against the project (see {@link #checkPatterns}), adding a message for
	 * each problem. True when there is none.
	 */
	protected boolean check(ProjectContext project, List messages, boolean all) {
		// check may be overridden to add checks against the project, while checkPatterns is final,
		// so the syntax check itself stays the same.
		return checkPatterns(project, messages, all);
	}

	/**
	 * Adds a message for each pattern that is not valid in the syntax of the page's rule; patterns
	 * switched off are checked too only when all is set. The syntax alone is checked, so no
	 * project is needed. True when every pattern checked is valid.
	 */
	protected final boolean checkPatterns(ProjectContext project, List messages, boolean all) {
		boolean valid = true;
		for (ParsedLine pattern : patternEditor.getModel().getPatterns()) {
			// A null result means the pattern did not parse. Example: with all false, an inactive
			// bad pattern adds no message and leaves valid true.
			if ((all || pattern.isActive()) && pattern.getResult() == null) {
				// The parse error's message is appended when there is one; otherwise the message
				// ends at "is not a valid pattern".
				messages.add("'" + pattern.getExpression() + "' is not a valid pattern"
						+ (pattern.getError() != null ? ": " + pattern.getError().getMessage() : ""));
				valid = false;
			}
		}
		return valid;
	}

	/** The page cannot be left while an active pattern is not valid. */
	@Override
	public String checkSettings() {
		List<String> messages = new ArrayList<String>();
		// Null tells the panel the settings are fine; otherwise the messages are joined with <br>,
		// so two bad patterns give two lines. The project passed is null, so an overriding check
		// must accept null.
		return check(null, messages, false) ? null : String.join("<br>", messages);
	}
}
