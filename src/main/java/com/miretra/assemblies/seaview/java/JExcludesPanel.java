/*
 * A wizard page for patterns that exclude classes from the model. The PatternsPanel base works
 * with a PatternListEditor built with the Java pattern helper. init loads the editor from
 * JavaProjectSettings and commitTo writes the edited list back. Import and export are both
 * enabled, with exclude.txt as the default file name.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.xbase.JavaPatternHelper;
import com.miretra.seaview.ProjectContext;
import com.miretra.seaview.browser.common.PatternsPanel;
import com.miretra.widgets.patterns.PatternListEditor;

import java.util.List;

public class JExcludesPanel extends PatternsPanel {

   /**
    * Same as passing false for iDoesEndWithStar.
    */
   public JExcludesPanel() {
      this(false);
   }

   /**
    * The same iDoesEndWithStar flag is given to the editor and to the base panel.
    */
   public JExcludesPanel(boolean iDoesEndWithStar) {
      super(new PatternListEditor(JavaPatternHelper.getInstance(),
            iDoesEndWithStar), "excludes", iDoesEndWithStar);
   }

   public String getTitle() {
      return "Excludes";
   }

   public String getDescription() {
      return "Specify the pattern for any classes you wish to exclude from the model, e.g. test or auto-generated classes (remember to include the project/module prefix, e.g. module1.com.x.y.test.*).";
   }

   @Override
   protected String getDefaultFileName() {
      return "exclude.txt";
   }

   /**
    * init and commitTo cast to JavaProjectSettings; any other settings object throws
    * ClassCastException.
    */
   public void init(Object settings) {
      JavaProjectSettings pSettings = (JavaProjectSettings)settings;
      patternEditor.getModel().setPatterns(pSettings.getExcludes());
   }

   public boolean commitTo(Object settings) {
      JavaProjectSettings pSettings = (JavaProjectSettings)settings;
      pSettings.setExcludes(patternEditor.getModel().getPatterns());
      return true;
   }

   public void init(String x) {
      super.init(x);
   }

   public boolean save(String x, boolean a) {
      return super.save(x, a);
   }

   @Override
   protected boolean check(ProjectContext www, List mess, boolean y) {
      return checkPatterns(www, mess, y);
   }

   @Override
   protected boolean canImport() {
      return true;
   }

   @Override
   protected boolean canExport() {
      return true;
   }

   /**
    * Builds an HTML table with a bold header row and then one row per example, each row as
    * expression then meaning through appendRow. The table is closed before the string is returned.
    */
   @Override
   protected String getHelpText() {
      StringBuffer buf = new StringBuffer("<html>");
      buf.append("<table border=0>");
      appendRow(buf, "<b>Expression</b>", "<b>Meaning</b>");
      appendRow(
            buf,
            "mod.*",
            "Exclude all classes under the 'mod' project or module");
      appendRow(
            buf,
            "mod.com.foo.gui.Main",
            "Exclude the class 'com.foo.gui.Main'");
      appendRow(
            buf,
            "mod.com.foo.gui.*",
            "Exclude all classes from the 'com.foo.gui' subsystem");
      appendRow(
            buf,
            "!mod.com.foo.gui.*",
            "Exclude all classes <b>except</b> the 'com.foo.gui' subsystem");
      appendRow(
            buf,
            "mod.com.foo.gui.?",
            "Exclude all classes from the 'com.foo.gui' package");
      appendRow(
            buf,
            "*.Test*",
            "Exclude all classes whose names begin with 'Test'");

      buf.append("</table>");

      return buf.toString();

   }

}
