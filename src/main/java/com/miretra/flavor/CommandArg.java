package com.miretra.flavor;

import com.miretra.util.template.TemplateString;

import org.jdom2.Element;

/**
 * A command argument of a runner, with its optional removal and condition
 * settings.
 *
 */
public class CommandArg extends TemplateString {

    private boolean removeIfNull = false;
    private String removeArg = null;

    public CommandArg(String s, Element e) {
        super(s);
        // Value of an earlier token to remove along with this arg; null when the attribute is
        // absent.
        removeArg = e.getAttributeValue("remove-arg");
        // parseBoolean yields true only for "true" in any letter case, so an absent attribute
        // means false.
        removeIfNull = Boolean.parseBoolean(e.getAttributeValue("remove-if-null"));

    }

    /**
     * The optional conditional parameter (null if none specified)
     */
    private RunnerOption condition = null;

    public boolean isRemoveIfNull() {
        return removeIfNull;
    }

    public String getRemoveArg() {
        return removeArg;
    }

    public void setCondition(RunnerOption condition) {
        this.condition = condition;
    }

    public RunnerOption getCondition() {
        return condition;
    }
}
