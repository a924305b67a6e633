/*
 * Holds a Java project's settings on top of AbstractProject: a classpath, POM root files, modules
 * in scope, an optional module model, and boolean view options kept in the inherited options
 * property set. The XML constructor reads the classpath, pom-root-files, modules-in-scope and
 * modules elements, and writeExtras writes the first three back together with the model. Defaults
 * come from createDefaultOptions, which uses the language pack document's java-settings options
 * when present. getBuilder copies everything into a ProjectSettings for the model builder, and for
 * a workspace project type replaces its classpath and model with those of the workspace's own
 * settings file.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.brands.Branding;
import com.miretra.foundation.modules.MSModel;
import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.xb.ModelBuilder;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.lang.java.classpath.ClasspathEntry;
import com.miretra.lang.java.view.ViewOptions;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.lang.java.xbase.ProjectSettings;
import com.miretra.lang.java.xbase.XbaseOptions;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.module.AbstractProject;
import com.miretra.seaview.module.RuleTargeted;
import com.miretra.util.filter.NameFilter;
import com.miretra.util.filter.NamePattern;
import com.miretra.util.paths.PathList;
import com.miretra.util.paths.SourcePathList;
import com.miretra.util.paths.SourcePaths;
import com.miretra.util.io.PathUtil;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.RuleSet;
import com.miretra.util.pattern.TransformationSet;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.PropertySet;
import com.miretra.util.rules.RuleTarget;
import com.miretra.util.xml.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;

public class JavaProjectSettings
   extends AbstractProject
   implements ViewOptions, XbaseOptions {
   /**
    * Module model from the modules element; null when absent or unreadable.
    */
   private MSModel model;
   private Classpath classpath;
   /**
    * POM root files; loadPhysicalLayering hands out this list itself, so callers can add to it.
    */
   private List<File> rootFiles = new ArrayList();
   private List<String> modulesInScope = new ArrayList();

   /**
    * Directory the classpath entries read from XML are resolved against.
    */
   private String classpathBase = null;

   /** The rule target these settings are configured to work with (see {@link RuleTargeted}). */
   private RuleTarget target;

   /** The rules of the name map handed to the builder; the settings read none into it. */
   private final List<ParsedLine> nameMapEntries = new ArrayList<ParsedLine>();

   public JavaProjectSettings(JLanguagePack languagePack) {
      super(languagePack);


   }

   /**
    * The classpath is copied through Classpath's copy constructor, while the model and both lists
    * are shared with toClone, so later changes to either list appear in both.
    */
   public JavaProjectSettings(JLanguagePack languagePack, JavaProjectSettings toClone) {
      super(toClone);
      this.classpath = new Classpath(toClone.getClasspath());
      this.model = toClone.getModel();
      this.modulesInScope = toClone.modulesInScope;
      this.rootFiles = toClone.loadPhysicalLayering();
      this.classpathBase = toClone.classpathBase;

   }

   public JavaProjectSettings(JLanguagePack languagePack, Element xml, File file) {
      super(languagePack, xml, file);
      // If force-classpath is not already on, it is turned on when the root element is named
      // "settings".
      if (!this.isForceClasspath()) {
         this.setForceClasspath("settings".equals(xml.getName()));
      }


      Element clpree = XmlUtil.getRequiredChild(xml, "classpath");
      // The base is relativeTo when set, else the classpath element's relativeto attribute, else
      // the settings file's parent: /p/a.xml with neither gives /p.
      if (this.getRelativeTo() == null) {
         this.classpathBase = clpree.getAttributeValue("relativeto", (String)null);
         if (this.classpathBase == null && file != null && file.getParentFile() != null) {
            this.classpathBase = file.getParentFile().getAbsolutePath();
         }
      } else {
         this.classpathBase = this.getRelativeTo();
      }

      this.classpath = Classpath.empty();
      File lbase = PathUtil.resolveBase(this.classpathBase, file);
      Iterator i = clpree.getChildren("classpathentry").iterator();
      HashMap paths = new HashMap();

      while(i.hasNext()) {
         Element ce = (Element)i.next();
         String kind = XmlUtil.getRequiredAttribute(ce, "kind").getValue();
         String module = ce.getAttributeValue("module");
         // Entries without a module attribute fall back to their base attribute.
         if (module == null) {
            module = ce.getAttributeValue("base");
         }

         // Kinds are matched ignoring case: lib entries go to the classpath, src entries to the
         // source paths, and any other kind is skipped.
         if ("lib".equalsIgnoreCase(kind)) {
            String[] path = new String[]{XmlUtil.getRequiredAttribute(ce, "path").getValue()};
            this.classpath.addEntries(path, lbase, !this.isForceClasspath(), module, paths);
         } else if ("src".equalsIgnoreCase(kind)) {
            this.sourcePaths.add(XmlUtil.getRequiredAttribute(ce, "path").getValue());
         }
      }

      // The paths collected while adding entries are resolved against the base in one pass after
      // the loop.
      this.classpath.resolvePaths(lbase, paths);
      this.classpath.parseArchiveInArchive = this.isParseArchiveInArchive();

      // The pom-root-files element is optional: any exception, including a missing element or
      // path, is logged and the entries added before it are kept.
      try {
         Iterator iter = XmlUtil.getRequiredChild(xml, "pom-root-files").getChildren("pom").iterator();

         while(iter.hasNext()) {
            Element pomRootFiles = (Element)iter.next();
            String path = XmlUtil.getRequiredAttribute(pomRootFiles, "path").getValue();
            if (path != null) {
               if (this.rootFiles == null) {
                  this.rootFiles = new ArrayList();
               }

               // Without relativeTo the path is kept as written; with it, an existing path is used
               // as is, otherwise it is placed under the base resolved from relativeTo and the
               // file, falling back to the raw path.
               if (this.getRelativeTo() == null) {
                  this.rootFiles.add(new File(path));
               } else {
                  File check = new File(path);
                  if (check.exists()) {
                     this.rootFiles.add(check);
                  } else {
                     File getResult = PathUtil.resolveBase(this.getRelativeTo(), file);
                     if (getResult != null) {
                        File toPas = new File(getResult, path);
                        this.rootFiles.add(toPas);
                     } else {
                        this.rootFiles.add(check);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         HeadwayLogger.info("Root file configuration not found. " + e.getMessage());
         if (this.rootFiles == null) {
            this.rootFiles = new ArrayList();
         }

      }

      // modules-in-scope is optional in the same way; each module's name attribute is appended in
      // document order.
      try {
         Iterator iter = XmlUtil.getRequiredChild(xml, "modules-in-scope").getChildren("module").iterator();

         while(iter.hasNext()) {
            Element pomRootFiles = (Element)iter.next();
            String moduleName = XmlUtil.getRequiredAttribute(pomRootFiles, "name").getValue();
            if (this.modulesInScope == null) {
               this.modulesInScope = new ArrayList();
            }

            this.modulesInScope.add(moduleName);
         }
      } catch (Exception e) {
         HeadwayLogger.info("Modules in scope not found. " + e.getMessage());
         if (this.modulesInScope == null) {
            this.modulesInScope = new ArrayList();
         }

      }

      try {
         // The model is reset first so an absent or failing modules element leaves it null.
         this.model = null;
         Element model = xml.getChild("modules");
         if (model != null) {
            this.model = new MSModel(model);
         }
      } catch (Exception e) {
         HeadwayLogger.info("Modules not found. " + e.getMessage());
      }

   }

   @Override
   protected PropertySet createDefaultOptions() {
      PropertySet props = super.createDefaultOptions();
      props.put("project-excluded", null);
      Options docOptions = null;
      if (this.languagePack instanceof JLanguagePack && ((JLanguagePack)this.languagePack).hasDocument()) {
         docOptions = ((JLanguagePack)this.languagePack).getDocument().getOptions();
      }

      if (docOptions != null && docOptions.getOptions("java-settings") != null) {
         Options javaOptions = docOptions.getOptions("java-settings");
         props.put("show-needs-to-compile", javaOptions.getBoolean("show-needs-to-compile", false));
         props.put("hide-externals", javaOptions.getBoolean("hide-externals", true));
         props.put("parse-archive-in-archive", javaOptions.getBoolean("parse-archive-in-archive", false));
         props.put("include-injected-dependency", javaOptions.getBoolean("include-injected-dependency", false));
         props.put("hide-deprecated", javaOptions.getBoolean("hide-deprecated", false));
         props.put("force-classpath", javaOptions.getBoolean("force-classpath", false));
         props.put("detail-mode", javaOptions.getBoolean("detail-mode", true));
         String projectType = javaOptions.getString("project-type");
         if (projectType != null) {
            props.put("project-type", projectType);
         } else {
            props.put("project-type", JProjectType.STATIC_CLASSPATH.type());
         }

         String rootFiles = javaOptions.getString("root-file");
         if (rootFiles != null) {
            props.put("root-file", rootFiles);
         }

         if (javaOptions.get(Branding.getBrand().getNameMapOptionName()) != null) {
            props.put(Branding.getBrand().getNameMapOptionName(), javaOptions.get(Branding.getBrand().getNameMapOptionName()));
         }
      } else {
         props.put("force-classpath", false);
         props.put("show-needs-to-compile", false);
         props.put("hide-externals", true);
         props.put("parse-archive-in-archive", false);
         props.put("include-injected-dependency", false);
         props.put("hide-deprecated", false);
         props.put("detail-mode", true);
         props.put("project-type", JProjectType.STATIC_CLASSPATH.type());
      }

      return props;
   }

   @Override
   protected void writeExtras(Element xml, File dir) {
      // Written in this order: flavor attribute, classpath, pom-root-files, the model when
      // present, then modules-in-scope.
      XmlUtil.setAttribute(xml, "flavor", "j2se");
      this.writeClasspath(XmlUtil.addChild(xml, "classpath"), this.getClasspath(), "lib", dir);
      this.writePomRootFiles(XmlUtil.addChild(xml, "pom-root-files"), dir);
      if (this.model != null) {
         xml.addContent(this.model.toElement());
      }

      this.writeModulesInScope(XmlUtil.addChild(xml, "modules-in-scope"));
   }

   public void writeModulesInScope(Element modulesInScopeRef) {
      Iterator iterator = this.modulesInScope.iterator();

      while(iterator.hasNext()) {
         XmlUtil.setAttribute(XmlUtil.addChild(modulesInScopeRef, "module"), "name", (String)iterator.next());
      }

   }

   public void writePomRootFiles(Element cp, File dir) {
      // Paths are written relative to the resolved base when one exists, otherwise absolute.
      File resolve = PathUtil.resolveBase(this.getRelativeTo(), dir);
      Iterator iterator = this.loadPhysicalLayering().iterator();

      while(iterator.hasNext()) {
         File file = (File)iterator.next();
         String path = resolve != null ? PathUtil.relativize(resolve, file) : file.getAbsolutePath();
         XmlUtil.setAttribute(XmlUtil.addChild(cp, "pom"), "path", PathUtil.normalize(path));
      }

   }

   @Override
   protected void adjustPaths(File location) {
      // A root file given without relativeTo is captured before the first super.adjustPaths and
      // restored after relativeTo is set; setRootFile then stores it through PathUtil.relativize
      // against the new relativeTo, and super.adjustPaths runs a second time.
      String rootFileNonPassedPaths = null;
      if (this.getRelativeTo() == null && this.getRootFile() != null) {
         rootFileNonPassedPaths = this.getRootFile();
      }

      super.adjustPaths(location);
      if (location != null) {
         File relativeCP = PathUtil.resolveBase(this.getRelativeTo(), location);
         if (relativeCP != null) {
            this.setRelativeTo(relativeCP.getAbsolutePath());
         }

         this.setRootFile(rootFileNonPassedPaths != null ? rootFileNonPassedPaths : this.getRootFile());
         super.adjustPaths(location);
      }

      // Both stored paths are normalized last, after all adjustments.
      if (this.getRelativeTo() != null) {
         this.setRelativeTo(PathUtil.normalize(this.getRelativeTo()));
      }

      if (this.getRootFile() != null) {
         this.setRootFile(PathUtil.normalize(this.getRootFile()));
      }

   }

   public List<File> loadPhysicalLayering() {
      return this.rootFiles;
   }

   public void setRootFiles(List<File> rootFiles) {
      this.rootFiles = rootFiles;
   }

   public List<String> loadRestructuring() {
      return this.modulesInScope;
   }

   public void setModulesInScope(List<String> ScopedModules) {
      this.modulesInScope = ScopedModules;
   }

   public void setModel(MSModel model) {
      this.model = model;
   }

   public MSModel getModel() {
      return this.model;
   }

   /** The folders and archives the sources of the project lie in. */
   public SourcePathList getSourcePathList() {
      return this.getSourcePaths();
   }

   /** Null (no source paths found) leaves the project with none. */
   public void setSourcePathList(SourcePathList paths) {
      // The items are copied into a fresh SourcePaths, so later changes to paths do not reach the
      // settings.
      SourcePaths sourcePaths = new SourcePaths();
      if (paths != null)
         sourcePaths.addAll(paths.getItems());
      this.setSourcePaths(sourcePaths);
   }

   /**
    * Writes one classpathentry per entry with the given kind, adding module and display-module
    * attributes only when the entry has a module.
    */
   private void writeClasspath(Element parent, Classpath cp, String kind, File dir) {
      if (dir != null) {
         // With a directory, the classpath's own paths are resolved in place before writing, so
         // the in-memory classpath changes too.
         cp.resolvePaths(PathUtil.resolveBase(this.getRelativeTo(), dir), new HashMap());
      }

      for(int i = 0; i < cp.size(); ++i) {
         ClasspathEntry cpe = cp.getEntry(i);
         Element ce = XmlUtil.addChild(parent, "classpathentry");
         XmlUtil.setAttribute(ce, "kind", kind);
         XmlUtil.setAttribute(ce, "path", PathUtil.normalize(cpe.getPath()));

         if (cpe.getModule() != null) {
            XmlUtil.setAttribute(ce, "module", cpe.getModule());
            XmlUtil.setAttribute(ce, "displaymodule", MSModule.formatForDisplay(cpe.getModule(), this.languagePack.getPreferences().getModuleDisplayStyle()));
         }
      }

   }

   @Override
   public String[] getFilesToArchive() {
      // An existing name-map file is archived as the pair of its path and "namemap.txt"; otherwise
      // the superclass's list is used.
      if (this.getNameMapFile() != null) {
         File f = new File(this.getNameMapFile());
         if (f.exists() && f.isFile()) {
            return new String[]{this.getNameMapFile(),"namemap.txt"};
         }
      }

      return super.getFilesToArchive();
   }

   public Classpath getClasspath() {
      // Never returns null; an unset classpath reads as an empty one.
      return this.classpath == null ? Classpath.empty() : this.classpath;
   }

   public void setClasspath(Classpath cp) {
      this.classpath = cp;
      // The archive-in-archive option is copied onto the new classpath so it takes effect without
      // a separate call.
      this.classpath.parseArchiveInArchive = this.isParseArchiveInArchive();
   }

   public boolean isDetailMode() {
      return this.options.getBoolean("detail-mode", true);
   }

   public void setDetailMode(boolean b) {
      this.options.put("detail-mode", b);
   }

   public void setForceClasspath(boolean b) {
      this.options.put("force-classpath", b);
   }

   public boolean isForceClasspath() {
      return this.options.getBoolean("force-classpath", false);
   }

   public boolean isHideExternals() {
      return this.options.getBoolean("hide-externals", true);
   }

   public boolean isShowTestClasses() {
      return this.options.getBoolean("show-test-classes", false);
   }

   public void setShowTestClasses(boolean b) {
      this.options.put("show-test-classes", b);
   }

   public boolean isShowPoms() {
      // show-poms defaults to true, unlike the other show flags, which default to false.
      return this.options.getBoolean("show-poms", true);
   }

   public void setShowPoms(boolean b) {
      this.options.put("show-poms", b);
   }

   public boolean isShowGroupIds() {
      return this.options.getBoolean("show-groupids", false);
   }

   public void setShowGroupIds(boolean b) {
      this.options.put("show-groupids", b);
   }

   public boolean isShowProfiles() {
      return this.options.getBoolean("show-profiles", false);
   }

   public void setShowProfiles(boolean b) {
      this.options.put("show-profiles", b);
   }

   public boolean isHideDeprecated() {
      return this.options.getBoolean("hide-deprecated", false);
   }

   public void setHideExternals(boolean b) {
      this.options.put("hide-externals", b);
   }

   public boolean isShowNeedsToCompile() {
      return this.options.getBoolean("show-needs-to-compile", false);
   }

   public boolean isIncludeInjectedDependency() {
      return this.options.getBoolean("include-injected-dependency", false);
   }

   public void setIncludeInjectedDependency(boolean b) {
      this.options.put("include-injected-dependency", b);
   }

   public void setShowNeedsToCompile(boolean b) {
      this.options.put("show-needs-to-compile", b);
   }

   public void removeRootFile() {
      this.options.remove("root-file");
   }

   public void setRootFile(String rootFile) {
      // A null root file leaves the option unchanged; with relativeTo set, the path is stored
      // through PathUtil.relativize against it.
      if (this.getRelativeTo() != null && rootFile != null) {
         File getResult = new File(this.getRelativeTo());
         File check = new File(rootFile);
         String finalVal = PathUtil.relativize(getResult, check);
         this.options.put("root-file", finalVal);
      } else if (rootFile != null) {
         this.options.put("root-file", rootFile);
      }

   }

   public String getRootFile() {
      // First an existing path is returned as stored when relativeTo is unset, then the canonical
      // path under relativeTo, then the raw option. A missing option makes new File throw
      // NullPointerException, which is swallowed so the next step runs.
      try {
         if (this.getRelativeTo() == null && (new File(this.options.getString("root-file"))).exists()) {
            return this.options.getString("root-file");
         }
      } catch (Exception e) {
         ;
      }

      try {
         if (this.getRelativeTo() != null) {
            return (new File(this.getRelativeTo(), this.options.getString("root-file"))).getCanonicalPath();
         }
      } catch (Exception e) {
         ;
      }

      return this.options.get("root-file");
   }

   /** @deprecated */
   @Deprecated
   public List<String> getProjectExcluded() {
      // Reading clears the option, so a second call returns null; a comma-separated value becomes
      // a list, and an empty value gives null.
      String excludes = this.options.getString("project-excluded");
      this.options.put("project-excluded", null);
      return excludes != null && excludes.length() != 0 ? Arrays.asList(excludes.split(",")) : null;
   }

   public String getNameMapFile() {
      return this.options.getString(Branding.getBrand().getNameMapOptionName());
   }

   public void setProjectType(String pt) {
      this.options.put("project-type", pt);
   }

   public String getProjectType() {
      return this.options.get("project-type");
   }

   public boolean isParseArchiveInArchive() {
      return this.options.getBoolean("parse-archive-in-archive", false);
   }

   public void setParseArchiveInArchive(boolean b) {
      // The live classpath is updated too so the new value applies without resetting it.
      if (this.classpath != null) {
         this.classpath.parseArchiveInArchive = b;
      }

      this.options.put("parse-archive-in-archive", b);
   }

   @Override
   public void applySettings(MSModel model, Classpath cp, PathList sourceFiles) {
      if (!this.isForceClasspath() && cp != null) {
         this.classpath = cp;
      }

      if (sourceFiles != null) {
         this.sourcePaths = sourceFiles;
      }

      if (model != null) {
         this.model = model;
      }

   }

   @Override
   public ModelBuilder getBuilder() {
      ProjectSettings psettings = new ProjectSettings(this);
      psettings.setProjectType(this.getProjectType());
      psettings.setRootFile(this.getRootFile());
      psettings.setRootFiles(this.loadPhysicalLayering());
      // getProjectExcluded clears its option, so only the first getBuilder call passes the
      // exclusions on.
      psettings.setExcluded(this.getProjectExcluded());
      // The user's exclude patterns leave the classes they match out of the model; an exclusion
      // ("!mod.a.*") keeps the module its name begins with (see GraphPopulator.isModuleExcluded).
      List<NamePattern> excludes = new ArrayList<NamePattern>();
      for (ParsedLine line : this.getExcludes()) {
         if (line.isActive()) {
            excludes.add(new NamePattern(line.getPattern(), ".", "excludes"));
         }
      }
      psettings.setFilter(new NameFilter(excludes));
      // Maven projects get no classpath here unless force-classpath is on, leaving the builder
      // with the root files.
      if (this.isForceClasspath() || !this.getProjectType().equals(JProjectType.MAVEN.type())) {
         psettings.setClasspath(this.getClasspath());
      }

      psettings.setModel(this.getModel());
      psettings.setModulesInScope(this.loadRestructuring());
      psettings.setDetailMode(this.isDetailMode());
      psettings.setShowExternals(!this.isHideExternals());
      psettings.setShowTestClasses(this.isShowTestClasses());
      psettings.setShowPoms(this.isShowPoms());
      psettings.setShowGroupIds(this.isShowGroupIds());
      psettings.setShowProfiles(this.isShowProfiles());
      psettings.setShowDeprecated(!this.isHideDeprecated());
      psettings.setShowNeedsToCompile(this.isShowNeedsToCompile());
      // The rules come from nameMapEntries, which this class never fills.
      psettings.setRules(new RuleSet(this.getNameMapEntries()));
      psettings.setTransformations(new TransformationSet(this.transformations));
      psettings.setNameMapFile(this.getNameMapFile());
      psettings.setIncludeInjectedDependency(this.isIncludeInjectedDependency());
      // The workspace's classpath and model replace the earlier ones on psettings. Failures are
      // logged only when a location is set.
      if (JProjectType.S101_WORKSPACE.type().equals(psettings.getProjectType()) && psettings.getRootFile() != null) {
         try {
            // The workspace file is loaded through the application's project loader and cast to
            // JavaProjectSettings; any failure keeps the values set above.
            JavaProjectSettings innerSetting = (JavaProjectSettings)AppFactory.getInstance().getProjectLoader().loadSettings(new File(psettings.getRootFile()));
            psettings.setClasspath(new Classpath(innerSetting.getClasspath()));
            psettings.setModel(innerSetting.getModel());
         } catch (Exception e) {
            if (this.getLocation() != null) {
               com.miretra.logging.HeadwayLogger.warning("Skipping S101_WORKSPACE open settings due to: " + e.getMessage());
            }
         }
      }

      return psettings;
   }

   /**
    * Whether the other settings describe the same project: the same kind, options and settings,
    * whatever their source paths (see {@link #isSameProject}).
    */
   public boolean isEquivalent(Object other) {
      return this.isSameProject(other);
   }

   @Override
   public void setTarget(RuleTarget t) {
      this.target = t;
   }

   @Override
   public RuleTarget getTarget() {
      return this.target;
   }

   private List<ParsedLine> getNameMapEntries() {
              return this.nameMapEntries;
   }

   @Override
   protected boolean equalsSettings(AbstractProject other) {
      if (other != null && other instanceof JavaProjectSettings) {
         JavaProjectSettings s = (JavaProjectSettings)other;
         return this.isDetailMode() == s.isDetailMode() && this.isHideExternals() == s.isHideExternals() && this.isHideDeprecated() == s.isHideDeprecated() && this.getClasspath().equals(s.getClasspath()) && this.loadRestructuring().equals(s.loadRestructuring()) && this.getExcludes().equals(other.getExcludes());
      }
      return false;
   }

   @Override
   public boolean isEmptyProject() {
      // A static-classpath project with no classpath entries is empty exactly when it has no model
      // or a model with no modules; a model with two modules makes it non-empty. Other projects
      // defer to the superclass.
      return JProjectType.STATIC_CLASSPATH.type().equals(this.getProjectType()) && (this.classpath == null || this.classpath.equals(Classpath.empty())) ? (this.model == null || this.model.getModules().size() <= 0) : super.isEmptyProject();
   }
}
