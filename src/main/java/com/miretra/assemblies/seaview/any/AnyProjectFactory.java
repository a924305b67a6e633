/*
 * Builds projects and their settings for the generic flavor pack from several sources: a file on
 * disk, a JDOM element, a GUI argument list and a command-line argument map. A file whose absolute
 * path ends in xml is treated as a data file, and its product info is matched against the pack's
 * flavor pool. Any other file is parsed as a project document. The argument-map path first loads
 * the flavor directory named by its arguments, then reads the project document.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.flavor.Flavor;
import com.miretra.flavor.ProductInfo;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.Project;
import com.miretra.seaview.ProjectFactory;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.cli.Argument;
import com.miretra.seaview.cli.ArgumentNames;
import com.miretra.seaview.cli.CommandLine;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.io.SystemOverrides;

import java.io.File;
import java.util.HashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class AnyProjectFactory implements ProjectFactory {

    final AnyLanguagePack pack;

    public AnyProjectFactory(AnyLanguagePack pack) {
        this.pack = pack;
    }

    // Parser with external entities and external DTD loading disabled
    private static SAXBuilder createBuilder() {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    @Override
    public ModelSettings createSettings() {
        return new AnyProjectSettings(pack);
    }

    @Override
    public ModelSettings loadSettings(File f) {

        // With no flavor directory set, the pack falls back to a flavors folder under the user's
        // home directory before any flavor lookup.
        if (pack.getFlavorDir() == null) {
            pack.setFlavorDirectory(new File(System.getProperty("user.home") + File.separator + "structure101g" + File.separator + "flavors"));
        }

        // data files are loaded directly
        if (f.getAbsolutePath().endsWith("xml")) {
            ProductInfo summary = ProductInfo.extract(f.getAbsolutePath());
            Flavor flavor = pack.getFlavorPool().find(summary);
            
            // The settings carry the flavor matched from the file's product info, plus the file's
            // absolute path under the datafile property.
            AnyProjectSettings settings = new AnyProjectSettings(pack);
            settings.setFlavor(flavor);
            settings.setProperty("datafile", f.getAbsolutePath());            
            return settings;
        } else {
            Document doc = createBuilder().build(f);
            return new AnyProjectSettings(pack, doc.getRootElement(), f);            
        }
    }

    @Override
    public Project openProject(File f) {
        // A data file gets a null project file, so the Project rests only on its settings; any
        // other file is kept as the project's file.
        return new Project(pack, (f.getAbsolutePath().endsWith("xml") ? null : f), loadSettings(f));
    }

    @Override
    public Project openProjectFromElement(Element projectNode) {
        // An element-based project has no backing file, so null is passed for both the settings
        // source file and the Project's file.
        AnyProjectSettings settings = new AnyProjectSettings(pack, projectNode, null);
        return new Project(pack, null, settings);        
    }

    @Override
    public Project openProjectFromGui(ArgList args) {

        // The first argument names the data file
        HeadwayLogger.info("Project Openedfrom gui " + args.get(0));
        // The first argument's value is used as a path. A missing file or a null summary makes the
        // method return null rather than throw.
        File f = new File(args.get(0).value);
        if (f.exists()) {

            ProductInfo summary = ProductInfo.extract(f.getAbsolutePath());
            // summary may be null; the file is then not loaded
            if (summary != null) {
                Flavor flavor = pack.getFlavorPool().find(summary);
                AnyProjectSettings settings = new AnyProjectSettings(pack);
                settings.setFlavor(flavor);
                settings.setProperty("datafile", f.getAbsolutePath());            
                return new Project(pack, null, settings);
            }
        }

        return null;

    }

    @Override
    public boolean testForProject(int programStep, ArgList args) {
        throw new RuntimeException("testForProject not implemented for AnyProjectFactory");
    }

    @Override
    public Project openProjectFromCLI(int programStep, ArgList args) {
        throw new RuntimeException("openProjectFromCLI not implemented for AnyProjectFactory"); 
    }

    @Override
    public Project openProjectFromArgs(Object clo, HashMap argsMap) {

        CommandLine cl = (CommandLine) clo;
        // Each required value can come from the argument map, but a SystemOverrides entry of the
        // same name takes precedence.
        Argument flavorhome = (Argument) argsMap.get("flavor-home");
        String flavorhomeStr = SystemOverrides.get("flavor-home");
        if (flavorhomeStr != null) {
            flavorhome = new Argument("flavor-home", flavorhomeStr);
        }
        if (flavorhome == null) {
            throw new IllegalArgumentException("Argument \"flavor-home\" must be defined as an argument or system variable");
        }

        File fh;
        // Example: with flavor-home set to const(THIS_FILE)/flavors and a command-line file
        // /work/run.cli, the path becomes /work/run.cli/flavors.
        fh = new File(flavorhome.value.replace("const(THIS_FILE)", cl.getFile().getAbsolutePath()));

        if (!fh.exists() || !fh.isDirectory()) {
            throw new IllegalArgumentException("[ERROR]  Argument \"flavor-home\" must be a valid directory");
        }

        // The command line is prepared before flavors are loaded, and loading uses the
        // application's license space; an empty pool afterwards is treated as an error.
        cl.prepare();
        pack.loadFlavorDirectory(fh, S101.getLicenseSpace());

        if (pack.getFlavorPool().size() == 0) {
            throw new IllegalArgumentException("[ERROR]  Argument \"flavor-home\" contains no flavors");
        }

        Argument flavor = (Argument) argsMap.get("flavor");
        if (flavor != null) {
            HeadwayLogger.info("Attempting to set default flavor to " + flavor.value);
            // The optional flavor argument is logged and handed to setDefaultFlavor.
            pack.setDefaultFlavor(flavor.value);
        }

        Argument projectFile = (Argument) argsMap.get(ArgumentNames.PROJECT);
        String projString = SystemOverrides.get(ArgumentNames.PROJECT);
        if (projString != null) {
            projectFile = new Argument(ArgumentNames.PROJECT, projString);
        }
        if (projectFile == null) {
            throw new IllegalArgumentException("[ERROR] " + ArgumentNames.PROJECT + " must be defined as an argument or system variable");
        }

        File proj = null;
        // A project argument whose value is null is rejected just like a path that does not exist.
        if (projectFile.value != null) {
            proj = new File(projectFile.value.replace("const(THIS_FILE)", cl.getFile().getAbsolutePath()));
        }

        if (    proj == null 
        ||      !proj.exists()) {
            throw new IllegalArgumentException("[ERROR] Invalid project file defined for " + ArgumentNames.PROJECT + ".");
        }

        // Unlike loadSettings, this path always parses the file as a project document and keeps it
        // as the Project's file.
        Document doc = createBuilder().build(proj);
        AnyProjectSettings settings = new AnyProjectSettings(pack, doc.getRootElement(), proj);
        return new Project(pack, proj, settings);
    }

    @Override
    public String[] getUsageDescription() {
        throw new RuntimeException("getUsageDescription not implemented for AnyProjectFactory"); 
    }

    @Override
    public String[] getCLIUsageExamples() {
        throw new RuntimeException("getCLIUsageExamples not implemented for AnyProjectFactory"); 

    }

}
