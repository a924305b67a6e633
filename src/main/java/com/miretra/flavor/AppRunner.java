package com.miretra.flavor;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.HostUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Constructs and executes a command. Can be over-ridden to provide
 * special access. <br>
 * The command is either constructed using arguments from the app/* elements
 * in runner.xml or from an explicitly specified command in the app element.
 *
 */
public class AppRunner extends BaseRunner {

    /** The location of a cmd to launch (if present) */
    private final CommandText executable;

    /** The arguments */
    private final List<CommandArg> args = new ArrayList<>();

    /**
     * Constructor.
     */
    public AppRunner(Flavor r, Element elem) {
        super(r, elem);

        Element appElem = com.miretra.util.xml.XmlUtils.getChild(elem, "app");

        // is an explicit command is specified for the OS use it,
        // or try to use specific executable or failing that, the
        // architecture independent executable

        HostUtils h = HostUtils.getInstance();
        // Attribute precedence is mac on macOS, then unixLike on other Unix-like hosts, then win32
        // or win64 on Windows by os.arch, and otherwise exe. The mac test runs first, so it wins
        // on a host that also counts as Unix-like.
        if (h.isMACosx() && appElem.getAttribute("mac") != null) {
            executable = new CommandText(com.miretra.util.xml.XmlUtils.getAttribute(appElem, "mac").getValue());
        } else if (h.isNix() && appElem.getAttribute("unixLike") != null) {
            executable = new CommandText(com.miretra.util.xml.XmlUtils.getAttribute(appElem, "unixLike").getValue());
        } else if (h.isWindows()) {
            String arch = System.getProperty("os.arch");
            HeadwayLogger.info(arch);

            // The "86" test runs before "64", so an arch such as "x86_64" takes win32 when that
            // attribute exists.
            if (arch.contains("86") && appElem.getAttribute("win32") != null) {
                executable = new CommandText(com.miretra.util.xml.XmlUtils.getAttribute(appElem, "win32").getValue());
                HeadwayLogger.info("Win32 found = " + executable);
            } else if (arch.contains("64") && appElem.getAttribute("win64") != null) {
                executable = new CommandText(com.miretra.util.xml.XmlUtils.getAttribute(appElem, "win64").getValue());
                HeadwayLogger.info("Win64 found = " + executable);
            } else {
                executable = new CommandText(com.miretra.util.xml.XmlUtils.getAttribute(appElem, "exe").getValue());
                HeadwayLogger.info("Architecture independent = " + executable);
            }
        } else {
            executable = new CommandText(com.miretra.util.xml.XmlUtils.getAttribute(appElem, "exe").getValue());
        }

        // process args, storing string with embedded flags
        List<Element> children = appElem.getChildren("arg");
        for (Element arg : children) {

            String argval = arg.getTextTrim();

            CommandArg pva = new CommandArg(argval, arg);
            this.args.add(pva);

            // optional conditional, must refer to a boolean parameter
            String cond = arg.getAttributeValue("condition");
            // The condition must name a boolean param (Param type 2) by its full key, e.g.
            // "params.verbose". An unknown or non-boolean name aborts construction.
            if (cond != null) {
                RunnerOption pi = findParam(cond);
                if (pi != null && pi.getType() == 2)
                    pva.setCondition(pi);
                else
                    throw new IllegalArgumentException("Conditional parameter '" + cond + " incorrectly defined!");
            }

        } // next arg
    }


    @Override
    public String[] buildCommand(RunnerContext c) {
        ArrayList<String> ret = new ArrayList<>();
        // The executable is always the first token.
        ret.add(expandArg(executable, c, true));

        // process args, building final value

        for (int i = 0; i < args.size(); i++) {
            CommandArg pva = args.get(i);

            // A remove-if-null arg is dropped when expansion gives back its template text
            // unchanged. Its remove-arg, if any, is taken out of the tokens collected so far, so
            // that token must come earlier. List.remove drops only the first equal token.
            if (pva.isRemoveIfNull() && expandArg(pva, c, true).equals(pva.toString())) {
                if (pva.getRemoveArg() != null) {
                    ret.remove(pva.getRemoveArg());
                }
                continue;
            }
            // not conditional or value is true
            if (pva.getCondition() == null || c.isFlagSet(pva.getCondition())) {
                ret.add(expandArg(pva, c, true));
            }
        } // next arg, i

        // OK at this stage we have all the arguments and it
        // now a matter of constructing the command

        String[] args1 = new String[ret.size()];
        for (int i = 0; i < ret.size(); i++) {
            args1[i] = ret.get(i).toString();
        }

        return args1;
    }

    private String expandArg(com.miretra.util.template.Template arg, RunnerContext c, boolean toHostPlatform) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arg.getPartCount(); i++) {

            if (arg.isVariable(i)) {
                // An unresolved variable keeps its raw part text and logs a warning instead of
                // failing.
                Object val = c.lookup(arg.getVariableName(i));
                if (val != null)
                    sb.append(val.toString());
                else {
                    sb.append(arg.getPartText(i));
                    HeadwayLogger.warning("Unresolved variable " + arg.getVariableName(i));
                }
            } else
                sb.append(arg.getPartText(i));
        }
        return sb.toString();
    }


    /**
     * The command to launch, possibly with embedded variables.
     */
    private class CommandText extends com.miretra.util.template.TemplateString {

        CommandText(String s) {
            super(s);
        }
    }
}
