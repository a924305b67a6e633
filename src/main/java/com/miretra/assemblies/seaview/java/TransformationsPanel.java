/*
 * Rule editor page built on the shared TransformationRules, which, by its description, rewrite the
 * fully qualified names of outer classes. It supplies a title, a help description, an export
 * format and an HTML table of examples. getExamplesText2 builds that table through appendExample,
 * appendExampleRow and appendCells; each row holds a scenario cell, a match cell and an output
 * cell. The nested Editor and Transformations classes give other code in the package a way to read
 * the rules that the table holds.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.brands.Branding;
import com.miretra.lang.java.xbase.TransformationRules;
import com.miretra.widgets.rules.RuleEditorPanel;
import com.miretra.widgets.rules.RuleTable;

/**
 * A panel that displays the transformation editor.
 */

public class TransformationsPanel extends RuleEditorPanel {

    /** Creates the transformations panel */
    public TransformationsPanel() {
        // The rule table is built over the single instance returned by
        // TransformationRules.getInstance.
        super(new RuleTable(TransformationRules.getInstance(), false), "transformations", false);
    }

    /**
     * The panel's rule table as the project wizard reads it back: its model gives the
     * transformations entered.
     */
    final Editor editor = new Editor();

    /** The rule table of the panel, seen as the editor of the transformations. */
    final class Editor {

        Transformations getModel() {
            // Makes a new Transformations on each call; it holds no state of its own and reads the
            // table only when asked.
            return new Transformations();
        }
    }

    /** The transformations the rule table holds. */
    final class Transformations {

        /** A copy of the transformations, in the order shown. */
        java.util.List getTransformations() {
            // Reads through the base panel's ruleTable at the time of the call.
            return ruleTable.getRuleModel().getRules();
        }
    }

    /**
     * Returns the title of this panel.
     */
    @Override
	public String getTitle() {
        return "Transformations";
    }

    @Override
	protected String getExportFormat() {
        // Format name handed to the base editor for export.
        return "transform";
    }

    @Override
	public String getDescription() {
        // The application name comes from the active brand, so the text follows whichever brand is
        // set.
        return ("By default, <b>" + Branding.getBrand().getAppName() + "</b> for Java models code-bases using the implicit structural data present in the " +
                "code, notably the package hierarchy defined by the Java classes. Transformations allow you to modify (the view of) this " +
                "implicit structure by manipulating the fully qualified names of (outer) classes. Choose the <b>Examples</b> button for " +
                "some use cases and hints on syntax, or see the <b>Help</b> for more details. You can add or edit transformations at any " +
                "time using &quot;model/transformations&quot; on the main menu. To see a list of <b>transformed items</b>, click the " +
                "link on the status bar.");

    }

    @Override
	protected boolean hasExamples2() {
        // Tells the base panel that a second examples text exists, the one built by
        // getExamplesText2.
        return true;
    }

    @Override
	protected String getExamplesText2() {
        // Example rows follow a single header row. The second example pairs two match expressions
        // with two outputs, so both of its cells list two lines.
        StringBuffer buffer = new StringBuffer("<html><table border=1>");

        buffer.append("<tr><td><b>Scenario</b></td><td><b>Match expression(s)</td><td><b>Output expression(s)</td></tr>");

        appendExample(buffer, "I have lots of Test classes that are distorting the true dependency model in my code-base, and I would " +
                "like to move them all to a parallel package hierarchy.", "*.Test*", "test.*.Test*");

        appendExample(buffer, "We think in terms of <i>components</i>, where the implementation is always split into 2 packages as " +
                "follows:<ul><li>'com.foo.public.x' contains the public API, and <li>'com.foo.private.x' contains the " +
                "implementation</ul>I would like to see the structure where these 2 parallel hierarchies are merged, " +
                "so that I can view the component-level dependencies.", new String[]{"com.foo.public.*", "com.foo.private.*"}, new String[]{"com.foo.components.*",
                "com.foo.components.*"});

        appendExample(buffer, "I want to merge the classes in the package com.foo.x, <b>but not subpackages</b>, " +
                "with com.foo.y", "com.foo.x.?", "com.foo.y.?");

        appendExample(buffer, "All my classes are in com.foo. Everything would be so " +
                "much shorter if you didn't display this all the time", "com.foo.*", "*");

        buffer.append("</table>");

        return buffer.toString();
    }


    protected void appendExample(StringBuffer buffer, String scenario, String match, String output) {
        // A single match and a single output are wrapped in one-element arrays, so every row goes
        // through appendExampleRow.
        appendExampleRow(buffer, scenario, new String[]{match}, new String[]{output});
    }


    /**
     * A scenario with several match and output expressions, the i-th match paired with the i-th
     * output.
     */
    protected void appendExample(StringBuffer buffer, String scenario, String[] matches, String[] outputs) {
        appendExampleRow(buffer, scenario, matches, outputs);
    }


    /**
     * Writes the scenario cell 500 wide, then the match cell and then the output cell.
     */
    protected void appendExampleRow(StringBuffer buffer, String scenario, String[] matches, String[] outputs) {
        buffer.append("<tr><td width=500>").append(scenario).append("</td>");

        appendCells(buffer, matches);
        appendCells(buffer, outputs);

        buffer.append("</tr>");
    }


    private void appendCells(StringBuffer buffer, String[] strings) {
        buffer.append("<td>");

        // Entries are joined with <br>. For example, {"com.foo.public.*", "com.foo.private.*"}
        // gives <td>com.foo.public.*<br>com.foo.private.*</td>, and an empty array gives an empty
        // cell.
        for (int i = 0; i < strings.length; i++) {
            if (i > 0) buffer.append("<br>");
            buffer.append(strings[i]);
        }

        buffer.append("</td>");
    }
}
