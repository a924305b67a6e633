package com.miretra.widgets.rules;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;

import java.io.File;
import java.util.List;

/**
 * Base panel of {@link RuleEditorPanel} which loads its settings from a
 * project file.
 * Concrete subclasses must override the
 * {@link #saveRules(LocalProject, List, boolean)} method.
 */
public class RuleFilePanel extends RuleEditorPanel {

  /**
   * Constructor
   *
   * @param ruleTable       The RuleTable holding the rules shown in the panel.
   * @param browseBaseDir   The key passed to
   *                        {@link com.miretra.widgets.files.FileSelectorRegistry#getSelector(String)};
   *                        the selector is used for importing and exporting rules.
   * @param embedded        Passed on to the activate/deactivate controls.
   */
  public RuleFilePanel(
      RuleTable ruleTable, String browseBaseDir, boolean embedded) {
    super(ruleTable, browseBaseDir, embedded);
  }

  /**
   * A null path, a missing path or a path that is not a regular file is ignored. Any failure is
   * only logged, and the panel keeps its current settings.
   */
  public void init(String fileName) {
    try {
      if (fileName != null) {
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
          LocalProject project =
              com.miretra.seaview.AppFactory.getInstance().getProjectManager().openProject(file);
          init(project.getSettings());
        }
      }
    } catch (Exception e) {
      HeadwayLogger.info(e.getMessage(), e);
    }
  }

  /**
   * Returns false for a null, missing or non-file path, and for any exception, including the
   * RuntimeException thrown by the default saveRules. The project is reopened from the file on
   * every call.
   */
  public boolean save(String fileName, boolean simulate) {
    try {

      if (fileName == null) {
        return false;
      } else {

        File file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
          return false;
        } else {

          LocalProject project = AppFactory.getInstance().getProjectManager().openProject(file);
          return saveRules(project, ruleTable.getRuleModel().getRules(), simulate);
        }
      }
    } catch (Exception e) {
      HeadwayLogger.info(e.getMessage(), e);
      return false;
    }
  }

  /**
   * Must be implemented by subclasses, to update the appropriate rule
   * set for this project settings file.
   *
   * @param project  The local project for which we are updating rules
   * @param rules    A List of rule objects
   * @param simulate true if we want to simulate only (update nothing)
   * @return true if anything was (or would be) changed
   */
  protected boolean saveRules(LocalProject project, List rules, boolean simulate) {

    // Reached only when a subclass does not override this; save catches it and returns false.
    throw new RuntimeException("save not implemented yet for " + getClass());
  }

  /**
   * Utility method to be used by subclasses when they want to save the
   * rules to the <code>excludes</code> part of the project we are editing
   *
   * @param project  The project we're editing
   * @param rules    The rules we want to save
   * @param simulate true for simulation only
   * @return true if anything was (or would have been) changed
   */
  protected boolean updateExcludes(
      LocalProject project, List rules, boolean simulate) {

    // Uses List.equals, so the same rules in a different order count as a change. In simulate mode
    // a change is reported but nothing is written.
    if (!project.getSettings().getExcludes().equals(rules)) {
      if (!simulate) {
        // The excludes are set before project.save so that the saved file contains them.
        project.getSettings().setExcludes(rules);
        project.save();
      }
      return true;
    } else
      return false;
  }
}
