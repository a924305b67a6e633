/*
 * Shared base for runners built from a runner.xml root element: the constructor checks the element
 * name and turns each params/param child into a Param, in document order, which fixes their option
 * positions. Subclasses build the argument array, and getCommandLine joins it into one string.
 */
package com.miretra.flavor;

import com.miretra.logging.HeadwayLogger;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Base of the runners that are read from a runner.xml descriptor file.
 */
public abstract class BaseRunner implements RunnerDefinition {

    protected final Flavor flavor;

    /** The optional set of parameters */
    private final List<RunnerOption> params = new ArrayList<>();

    /**
     * Constructor.
     */
    public BaseRunner(Flavor r, Element elem) {

        this.flavor = r;

        if (!elem.getName().equals("runner"))
            throw new IllegalArgumentException("Expected an element called 'runner' but got '" + elem.getName() + "'");

        // get optional parameters
        for (Element pe : com.miretra.util.xml.XmlUtils.getChild(elem, "params").getChildren("param")) {
            this.params.add(new Param(pe));
        }
    }


    ///////////////////////////////////////////////////////////////
    // RunnerDefinition interface
    ///////////////////////////////////////////////////////////////

    @Override
    public final Flavor getRoot() {
        return this.flavor;
    }

    @Override
    public final int getOptionCount() {
        return params.size();
    }

    @Override
    public final RunnerOption getOption(int pos) {
        return params.get(pos);
    }

    /**
     * Compares against getKey, which for Param includes the params. prefix, and returns the first
     * match or null.
     */
    public final RunnerOption findParam(String flag) {
        for (int i = 0; i < params.size(); i++) {
            RunnerOption pi = getOption(i);
            if (pi.getKey().equals(flag)) {
                return pi;
            }
        }
        return null;
    }


    @Override
    public String getCommandLine(RunnerContext c) {
        StringBuffer sb = new StringBuffer();
        for (String command : buildCommand(c)) {
            // A part is quoted only when it contains a space, and each part is followed by a
            // space, so [run, my file] gives run "my file" with a trailing space.
            sb.append(quote(command)).append(" ");
        }

        HeadwayLogger.info(getClass().getName() + " command: " + sb.toString());

        return sb.toString();
    }

    private String quote(final String str) {
        return (str.indexOf(' ') == -1) ? str : "\"" + str + "\"";
    }
}
