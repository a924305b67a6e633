/*
 * Builds Java LocalProject instances from three kinds of input: a project settings XML file,
 * command-line arguments, or a parsed configuration map with its ConfigSource. Every path ends by
 * wrapping a JavaProjectSettings, built with the shared language pack, in a new LocalProject. XML
 * files are read through createSafeBuilder. The argument path loads the optional project file
 * first and then lets the arguments overwrite classpath and view options. The map path starts
 * either from a baseline snapshot or from a project file, then applies attribute and PathUtil
 * overrides, replacing "const(THIS_FILE)" with the config source's absolute path.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.brands.Branding;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.ProjectLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.config.ConfigArguments;
import com.miretra.seaview.config.ConfigItem;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.util.NamedStringList;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.io.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * ProjectLoader for Java that also inherits the map-argument helpers (getBaseline, readArgument
 * and the argument keys) from ConfigArguments.
 */
public class JavaProjectFactory extends ConfigArguments implements ProjectLoader {
   /**
    * Passed into every JavaProjectSettings and LocalProject this factory creates.
    */
   private final JLanguagePack languagePack;

   public JavaProjectFactory(JLanguagePack languagePack) {
      this.languagePack = languagePack;
   }

   // settings files are parsed without resolving external entities
   private static SAXBuilder createSafeBuilder() {
      SAXBuilder builder = new SAXBuilder();
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return builder;
   }

   @Override
   public ModelSettings getDefaultSettings() {
      return new JavaProjectSettings(this.languagePack);
   }

   @Override
   @SneakyThrows
   public ModelSettings loadSettings(File settingsFile) {
      // @SneakyThrows lets the parse and I/O exceptions from build leave this method unchecked.
      Document document = createSafeBuilder().build(settingsFile);
      return new JavaProjectSettings(this.languagePack, document.getRootElement(), settingsFile);
   }

   @Override
   @SneakyThrows
   public LocalProject loadProject(File settingsFile) {
      return new LocalProject(this.languagePack, settingsFile, this.loadSettings(settingsFile));
   }

   @Override
   public LocalProject loadProjectFromXml(Element xml) {
      // With a null file the settings take their classpath base only from the XML's relativeto
      // attribute or the options.
      JavaProjectSettings settings = new JavaProjectSettings(this.languagePack, xml, (File)null);
      return new LocalProject(this.languagePack, (File)null, settings);
   }

   @Override
   @SneakyThrows
   public LocalProject createProject(ArgList args) {
      // Language id 0 is passed on; createProjectFromArgs does not read it.
      return this.createProjectFromArgs(0, args);
   }

   @Override
   public boolean acceptsArgs(int language, ArgList args) {
      // Either argument is enough; the language id is not consulted.
      return args.getValue("project") != null || args.getValue("classes") != null;
   }

   @Override
   @SneakyThrows
   public LocalProject createProjectFromArgs(int languageID, ArgList args) {
      File settingsFile = null;
      String settingsFileName = args.getValue("project");
      if (settingsFileName != null) {
         settingsFile = new File(settingsFileName);
      }

      JavaProjectSettings settings = null;
      boolean noSettingsFile = false;
      Document document;
      if (settingsFile != null) {
         // A project file is parsed first so the arguments below can overwrite what it set.
         document = createSafeBuilder().build(settingsFile);
         settings = new JavaProjectSettings(this.languagePack, document.getRootElement(), settingsFile);
      } else {
         settings = new JavaProjectSettings(this.languagePack);
         noSettingsFile = true;
      }

      // The second argument is true only when no project file was given.
      String classpathString = args.getRequiredValue("classes", noSettingsFile);
      if (classpathString != null) {
         // The -classes value replaces any classpath read from the project file and is parsed
         // without a base directory.
         Classpath classpath = Classpath.parse(classpathString, (File)null);
         settings.setClasspath(classpath);
      }

      // Each switch below always writes its option, so the project file's values never survive:
      // without -overview detail mode is on, without -externals externals are hidden, without
      // -needstocompile that flag is off.
      if (args.hasSwitch("overview")) {
         settings.setDetailMode(false);
      } else {
         settings.setDetailMode(true);
      }

      if (args.hasSwitch("externals")) {
         settings.setHideExternals(false);
      } else {
         settings.setHideExternals(true);
      }

      if (args.hasSwitch("needstocompile")) {
         settings.setShowNeedsToCompile(true);
      } else {
         settings.setShowNeedsToCompile(false);
      }

      return new LocalProject(this.languagePack, settingsFile, settings);
   }

   @Override
   public String[] getOptionNames() {
      // Each element is one line of help text; the brand's application name and first project
      // extension are inserted.
      return new String[]{"Identifies the project settings to be processed. There are a number of ways to do this:", "             ", "Setting either -project OR -classes is MANDATORY. Where both are set, -classes will override", "the classpath settings in the project file:", "a)  -project=<project-file>  must point at an existing " + Branding.getBrand().getAppName() + " project", "                             file (*." + Branding.getBrand().getProjectExtn()[0] + ") created with the client", "b)  -classes=<classpath>     to point directly at the jars (or ", "                             classpath directories); if specified this will override project file setting", "           ", "You may optionally also specify the following additional switch(es):", "    -overview                [OPTIONAL] to reduce memory usage (at the cost of", "                             reduced granularity of the data); if specified this will override project file setting", "    -externals               [OPTIONAL] by default externals are hidden, to show external", "                             specify this parameter; if specified this will override project file setting"};
   }

   @Override
   public String[] getCommandNames() {
      // This loader defines no commands of its own.
      return new String[0];
   }

   /**
    * Copies the baseline snapshot's settings, then applies the CLASSPATH and POM_ROOT_FILES
    * arguments; any exception comes back wrapped in IllegalArgumentException.
    */
   private JavaProjectSettings buildSettingsFromMap(HashMap targetMap, ConfigSource cs) {
      try {
         Snapshot snapshot = this.getBaseline(targetMap, cs);
         // The language pack is taken from the config source's project, not from this factory's
         // field.
         JavaProjectSettings settings = new JavaProjectSettings((JLanguagePack)cs.getProject().getLanguagePack(), (JavaProjectSettings)snapshot.getSettings());
         String classpathString = this.readArgument(targetMap, ConfigArguments.CLASSPATH, true);
         if (classpathString != null) {
            // "const(THIS_FILE)" stands for the absolute path of the config source
            classpathString = classpathString.replace("const(THIS_FILE)", cs.getFile().getAbsolutePath());
            Classpath classpath = Classpath.parse(classpathString, (File)null);
            settings.setClasspath(classpath);
         }

         String pomRootFiles = this.readArgument(targetMap, ConfigArguments.POM_ROOT_FILES, true);
         if (pomRootFiles != null) {
            pomRootFiles = pomRootFiles.replace("const(THIS_FILE)", cs.getFile().getAbsolutePath());
            // A POM root makes the project Maven: the path becomes the root file and is appended
            // to the root-file list, which the copy constructor shares with the snapshot's
            // settings.
            settings.setProjectType(JProjectType.MAVEN.type());
            settings.setRootFile(pomRootFiles);
            settings.loadPhysicalLayering().add(new File(pomRootFiles));
         }

         return settings;
      } catch (Exception e) {
         throw new IllegalArgumentException(e);
      }
   }

   @Override
   @SneakyThrows
   public LocalProject createProjectFromMap(Object targetConfigSourceObject, HashMap targetMap) {
      ConfigSource cs = (ConfigSource)targetConfigSourceObject;
      File projectFile = null;
      JavaProjectSettings settings = null;
      ConfigItem pci = (ConfigItem)targetMap.get(ConfigArguments.LOCAL_PROJECT);
      // A PathUtil override for LOCAL_PROJECT takes precedence over the map's item.
      String embeddedProjectFile = PathUtil.getOverride(ConfigArguments.LOCAL_PROJECT);
      if (embeddedProjectFile != null) {
         pci = new ConfigItem(ConfigArguments.LOCAL_PROJECT, embeddedProjectFile);
      }

      if (pci == null) {
         JavaProjectSettings snapshot = this.buildSettingsFromMap(targetMap, cs);
         return new LocalProject(this.languagePack, projectFile, snapshot);
      } else {
         boolean producedFromBaselineSnapshot = false;
         if (pci.value != null) {
            projectFile = new File(pci.value.replace("const(THIS_FILE)", cs.getFile().getAbsolutePath()));
         }

         Document document;
         if (projectFile != null) {
            document = createSafeBuilder().build(projectFile);
            settings = new JavaProjectSettings(this.languagePack, document.getRootElement(), projectFile);
         } else {
            settings = new JavaProjectSettings(this.languagePack);
            producedFromBaselineSnapshot = true;
         }

         // externalFlag holds the POM root attribute here and is then reused for the SHOW_POMS
         // attribute.
         String externalFlag = pci.getAttribute(ConfigArguments.POM_ROOT_FILES);
         String classpathString;
         String classpathOvverideValue;
         if (externalFlag != null) {
            classpathString = externalFlag.replace("const(THIS_FILE)", cs.getFile().getAbsolutePath());
            settings.setRootFile(classpathString);
            settings.loadPhysicalLayering().add(new File(classpathString));
            settings.setProjectType(JProjectType.MAVEN.type());
            producedFromBaselineSnapshot = false;
         }

         externalFlag = pci.getAttribute(ConfigArguments.SHOW_POMS);
         if (externalFlag != null) {
            // Boolean.parseBoolean gives true only for "true" in any case; every other value gives
            // false.
            settings.setShowPoms(Boolean.parseBoolean(pci.getAttribute(ConfigArguments.SHOW_POMS)));
         }

         classpathString = pci.getAttribute("classpath");
         // A PathUtil classpath override wins over the item's classpath attribute.
         classpathOvverideValue = PathUtil.getOverride("classpath");
         if (classpathOvverideValue != null) {
            classpathString = classpathOvverideValue;
         }

         Classpath classpath = null;
         if (classpathString != null) {
            classpathString = classpathString.replace("const(THIS_FILE)", cs.getFile().getAbsolutePath());
            classpath = Classpath.parse(classpathString, (File)null);
         } else {
            // Without a classpath string, the item's classpath element is read: each
            // classpathentry contributes its module and its path with the placeholder replaced. No
            // entries leaves classpath null.
            List cpEntries = new ArrayList();
            Element cpElement = pci.getElements().get("classpath");
            if (cpElement != null) {
               Iterator cit = cpElement.getChildren("classpathentry").iterator();

               while(cit.hasNext()) {
                  Element cpNameMapEntry = (Element)cit.next();
                  String targetPath = cpNameMapEntry.getAttributeValue("path");
                  targetPath = targetPath.replace("const(THIS_FILE)", cs.getFile().getAbsolutePath());
                  cpEntries.add(new NamedStringList(cpNameMapEntry.getAttributeValue("module"), targetPath));
               }
            }

            if (cpEntries.size() > 0) {
               classpath = new Classpath(cpEntries, null, true);
            }
         }

         String overviewValue;
         if (classpath != null) {
            HeadwayLogger.info("classpath override: " + classpath);
            settings.setClasspath(classpath);
            // With an explicit classpath, a non-Maven project drops its root file; the log calls
            // this disabling re-scan.
            if (!JProjectType.MAVEN.type().equals(settings.getProjectType()) && settings.getRootFile() != null) {
               HeadwayLogger.info("disabling re-scan (via root-file): " + settings.getRootFile());
               settings.removeRootFile();
            }
         } else if (producedFromBaselineSnapshot) {
            throw new IllegalArgumentException("[ERROR] classpath must be defined as an override when no value passed for " + ConfigArguments.LOCAL_PROJECT + ".");
         }

         overviewValue = pci.getAttribute("overview");
         // Each optional attribute below leaves the loaded value when absent, sets it for "true"
         // in any case, and otherwise sets the opposite: overview="TRUE" turns detail mode off,
         // overview="no" turns it on.
         if (overviewValue != null && overviewValue.toLowerCase().equals("true")) {
            settings.setDetailMode(false);
         } else if (overviewValue != null) {
            settings.setDetailMode(true);
         }

         String showGroupIdsValue = pci.getAttribute("show-groupids");
         if (showGroupIdsValue != null && showGroupIdsValue.toLowerCase().equals("true")) {
            settings.setShowGroupIds(true);
         } else if (showGroupIdsValue != null) {
            settings.setShowGroupIds(false);
         }

         String showPoms = pci.getAttribute("show-poms");
         if (showPoms != null && showPoms.toLowerCase().equals("true")) {
            settings.setShowPoms(true);
         } else if (showPoms != null) {
            settings.setShowPoms(false);
         }

         String showTestClasses = pci.getAttribute("show-test-classes");
         if (showTestClasses != null && showTestClasses.toLowerCase().equals("true")) {
            settings.setShowTestClasses(true);
         } else if (showTestClasses != null) {
            settings.setShowTestClasses(false);
         }

         String showProfiles = pci.getAttribute("show-profiles");
         if (showProfiles != null && showProfiles.toLowerCase().equals("true")) {
            settings.setShowProfiles(true);
         } else if (showProfiles != null) {
            settings.setShowProfiles(false);
         }

         String externals = pci.getAttribute("externals");
         if (externals != null && externals.toLowerCase().equals("true")) {
            // The attribute says whether to show externals, so it is stored inverted as
            // hide-externals.
            settings.setHideExternals(false);
         } else if (externals != null) {
            settings.setHideExternals(true);
         }

         String needstocompile = pci.getAttribute("needstocompile");
         if (needstocompile != null && needstocompile.toLowerCase().equals("true")) {
            settings.setShowNeedsToCompile(true);
         } else if (needstocompile != null) {
            settings.setShowNeedsToCompile(false);
         }

         // Unlike the attributes above, an absent include-injected-dependency sets the option to
         // false instead of keeping the loaded value.
         settings.setIncludeInjectedDependency(pci.getAttribute("include-injected-dependency") == null ? false : Boolean.parseBoolean(pci.getAttribute("include-injected-dependency")));
         return new LocalProject(this.languagePack, projectFile, settings);
      }
   }
}
