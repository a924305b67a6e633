/*
 * Turns one parsed Maven pom into a module node and builds its sub-module tree by recursing
 * through the constructor. The constructor registers each module in the parser's shared key map
 * and packaging counters, resolves the built artifact file on disk, and then builds child modules
 * with this module as their parent. linkDependencies must run only after the whole tree is
 * registered, because it looks up dependency targets in that same map. The accessors then derive
 * classpath, class-directory and source-directory entries from the pom's build section.
 */
package com.miretra.lang.java.pomparser;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.NamedStringList;
import com.miretra.util.paths.PathList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Profile;
import org.apache.maven.model.locator.DefaultModelLocator;

/**
 * This is a Maven implementation of the pom model interface
 * 
 *
 */
public class MavenModule implements PomModel {

	/**
	 * Child modules in the order the pom, or its chosen profiles, list them.
	 */
	private List<MavenModule> subModules = new ArrayList<MavenModule>();
	private Model model;
	private DefaultModelLocator modelLocator = new DefaultModelLocator();
	private List<File> moduleFiles = new ArrayList<File>();
	/**
	 * Stays null when no artifact can be found on disk, even after sibling matching and property
	 * substitution.
	 */
	private File artifactFile = null;

	private File projectDirectory;

	// ==================
	// dependencies
	// ==================
	private List<PomDependency> dependencies = new ArrayList<PomDependency>();

	@Override
	public List<MavenModule> getSubModules() {
		return subModules;
	}

	// ==================
	// artifact
	// ===================
	@Override
	public String getArtifactPath() {
		// Returns null when no artifact was resolved, because the exception from the null file is
		// caught.
		try {
			return artifactFile.getAbsolutePath();
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public File getArtifactFile() {
		return artifactFile;
	}

	@Override
	public String getArtifactName() {
		return model.getArtifactId().replace('.', '-');
	}

	@Override
	public String getQualifiedName() {
		if (getGroupName() != null) {
			return getGroupName() + ":" + getArtifactName();
		} else {
			return getArtifactName();
		}
	}

	// ==================
	// identification
	// ==================
	private Packaging packaging = Packaging.DEFAULT;
	/**
	 * Set once from the constructor and passed on unchanged to every child module.
	 */
	private boolean groupPrefixed = false;

	@Override
	public String getGroupName() {
		// Without prefixing there is never a group name. With prefixing, a module that lacks its
		// own groupId inherits its parent's through recursion up the tree.
		if (groupPrefixed) {
			if (model.getGroupId() != null) {
				return model.getGroupId().replace('.', '-');
			} else if (parentModule != null) {
				return parentModule.getGroupName();
			}
		}
		return null;
	}

	/**
	 * There is no separator between group and artifact. Group "com.acme" with artifact "core"
	 * gives "com-acmecore", while without prefixing the key is the artifactId with dots replaced by dashes.
	 */
	private String moduleKey(String groupName, String artifactId) {
		if (groupName != null && groupPrefixed) {
			return (groupName + artifactId).replace('.', '-');
		} else {
			return artifactId.replace('.', '-');
		}
	}

	@Override
	public String getVersionName() {
		return model.getVersion().replace('.', '-');
	}

	@Override
	public String getVersionedName() {
		return model.getArtifactId() + "-" + model.getVersion().replace('.', '-');
	}

	@Override
	public int hashCode() {
		// Equal modules share a groupId, so they share its length and this stays consistent with
		// equals; a null groupId hashes to 0.
		return model.getGroupId() == null ? 0 : model.getGroupId().length();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof MavenModule) {
			MavenModule that = (MavenModule) other;
			if (that.model.getArtifactId().equals(model.getArtifactId())
					&& (that.model.getGroupId() == null ? model.getGroupId() == null
							: that.model.getGroupId().equals(model.getGroupId()))
					&& that.model.getVersion().equals(model.getVersion())) {
				return true;
			}
		}
		return false;
	}

	// ==================
	// constructors
	// ==================
	/**
	 * @param parser
	 * @param model
	 * @param pomDir
	 * @param parent
	 * @param prefixModuleKey whether module keys and group names include the group id
	 */
	public MavenModule(PomParser parser, Model model, File pomDir, MavenModule parent, boolean prefixModuleKey) {

		// The parent must be set before registration, because getGroupName may read it to inherit
		// a group.
		this.parentModule = parent;
		groupPrefixed = prefixModuleKey;

		this.model = model;
		this.projectDirectory = model.getProjectDirectory();

		//fall back to the parent's version when the pom does not set one
		if (model.getVersion() == null) {
			// Assumes a parent element exists whenever the version is absent; this runs before the
			// try block, so any failure here ends the constructor.
			model.setVersion(model.getParent().getVersion());
		}

		if (projectDirectory == null) {
			projectDirectory = model.getPomFile().getParentFile();
		}

		// Registration happens before the children are built, so a parent's entry comes first. A
		// later module with the same key replaces the earlier one in the map.
		parser.modulesByKey.put(moduleKey(getGroupName(), getArtifactName()), this);

		try {
			// ==================
			// packaging
			// ==================
			if (Packaging.isKnown(model.getPackaging())) {
				// An unknown packaging keeps DEFAULT, whose extension is then used to build the
				// artifact name.
				packaging = Packaging.fromName(model.getPackaging());
			} else {
				HeadwayLogger.info("packaging found = " + model.getPackaging() + " cannot be resolved. Assuming extension to be jar");
				HeadwayLogger.warning(model.toString());
			}
			// Counts modules per packaging name; the first occurrence creates the entry instead of
			// incrementing it.
			if (parser.packagingByName.containsKey(model.getPackaging())) {
				parser.packagingByName.get(model.getPackaging()).increment();
			} else {
				parser.packagingByName.put(model.getPackaging(), new PackagingInfo(model.getPackaging(), null));
			}

			// ==================
			// artifact file
			// ==================
			String extension = packaging.getExtension();

			ModelSupport.prepare(model);
			if (model.getBuild() == null) {
				// With no build section the expected artifact is
				// pomDir/target/artifactId-version.extension.
				artifactFile = new File(pomDir + File.separator + "target", model.getArtifactId() + "-" + model.getVersion() + "."
						+ extension);
				}
			//Maven allows the pom to set out the path of the build directory
			else if (model.getBuild().getFinalName() == null) {
				artifactFile = new File(model.getBuild().getDirectory(), model.getArtifactId() + "-" + model.getVersion()
				+ "." + extension);
			} else {
				artifactFile = new File(model.getBuild().getDirectory(), model.getBuild().getFinalName() + "." + extension);
				}

			} catch (Exception ex) {
				HeadwayLogger.info("[POM PARSER] " + "ArtifactID " + model.getArtifactId() + " [EXCEPTION] " + ex.getClass());
				ex.printStackTrace(System.err);
			} finally {
				if (artifactFile != null) {
					HeadwayLogger.info("FILE SEARCHED : " + artifactFile.getAbsolutePath());
					if (!artifactFile.exists()) {
						if (artifactFile.getParentFile() != null && artifactFile.getParentFile().exists()) {
							// Without an exact match, the last file in the folder whose name
							// contains artifactId-version, or starts with the finalName, replaces
							// the guess, since the loop never breaks.
							for (File sibling : artifactFile.getParentFile().listFiles()) {
								if (!sibling.isDirectory()) {
									String fileName = sibling.getName();
									if (fileName.contains(model.getArtifactId() + "-" + model.getVersion())) {
										artifactFile = sibling;
										} else {
											if (model.getBuild() != null) {
												if (model.getBuild().getFinalName() != null) {
													if (fileName.startsWith(model.getBuild().getFinalName())) {
														artifactFile = sibling;
														}
													}
												}
											}
									}
							}
						}
						if (!artifactFile.exists()) {
							//resolve ${...} properties left in the artifact file name
							String platformName = artifactFile.getAbsolutePath();
							// For "app-${project.version}.jar" the split yields "app-" and
							// "project.version}.jar". The first has no '}' and is skipped; the
							// second gives the name project.version.
							for (String name : artifactFile.getName().split("\\$\\{")) {
								if (name.length() == 0)
									continue;
								if (name.indexOf('}') == -1)
									continue;
								String propertyName = name.substring(0, name.indexOf('}'));
								String propertyNameBrackets = "${" + propertyName + "}";
								String propertyValue = null;
								// Properties declared in this pom or any ancestor, via
								// findProperty, take precedence over the built-in project fields.
								if (findProperty(this, propertyName) != null) {
									propertyValue = findProperty(this, propertyName);
								} else if (propertyName.equals("project.name")) {
									propertyValue = model.getName();
								} else if (propertyName.equals("project.version")) {
									propertyValue = model.getVersion();
								} else if (propertyName.equalsIgnoreCase("project.artifactId")) {
									propertyValue = model.getArtifactId();
								} else if (propertyName.equalsIgnoreCase("project.groupId")) {
									propertyValue = model.getGroupId();
								} else if (propertyName.equalsIgnoreCase("project.description")) {
									propertyValue = model.getDescription();
								}
								if (propertyValue != null) {
									HeadwayLogger.info("Property Name Searched = " + propertyName + " Value: " + propertyValue);
									platformName = platformName.replace(propertyNameBrackets, propertyValue);
									HeadwayLogger.info("Modified Name = " + platformName);
								}
							}
							artifactFile = new File(platformName);
							HeadwayLogger.info("FILE STATUS : " + artifactFile.getAbsolutePath() + " Exists: " + artifactFile.exists());
							if (!artifactFile.exists()) {
								// A substituted name that still does not exist leaves the module
								// with no artifact.
								artifactFile = null;
							}
						}
					}
				}
				// ==================
				// submodules
				// ==================
				List<String> modules = new ArrayList<String>();
				// Modules listed directly in the pom override every profile.
				if (model.getModules().size() > 0) {
					modules = model.getModules();
				} else {
					for (Profile profile : model.getProfiles()) {
						// a parse of all profiles takes the modules of each
						if (profile != null && parser.isIncludeProfiles()) {
							for (String m : profile.getModules())
								if (!modules.contains(m))
									modules.add(m);
							// In include-all mode every non-null profile contributes its modules
							// without duplicates, and the activation check below is skipped.
							continue;
						}
						if (profile != null && profile.getActivation() != null) {
							if (profile.getActivation().isActiveByDefault()) {
								// Otherwise the first profile active by default supplies the
								// module list and the search stops.
								modules = profile.getModules();
								break;
							}
						}
					}
				}
				for (String module : modules) {
					try {
						if (module.contains("\\") || module.contains("/")) {
							module = module.replace('\\', File.separatorChar).replace('/', File.separatorChar);
						}
						// The module path is resolved against the pom's own folder and made
						// canonical, so "../x" entries resolve.
						File modPomFile = new File(model.getPomFile().getParent(), module).getCanonicalFile();
						Model modPomModel = PomReader.read(modelLocator.locatePom(modPomFile));
						// Recursion: the child registers itself and builds its own children before
						// it is added here.
						MavenModule s101Module = new MavenModule(parser, modPomModel, modPomFile, this, prefixModuleKey);
						subModules.add(s101Module);
						s101Module.setParentModule(this);
						moduleFiles.add(modPomFile);
					} catch (IOException ex) {
						// A child whose pom cannot be located or read is logged and skipped, and
						// its siblings are still processed.
						HeadwayLogger.logStackTrace(ex);
					}
				}
			}
		}

	/**
	 * Links this module's dependencies to the modules known to the parser.
	 * This should only be called after all the modules have been registered
	 * with the parser.
	 */
	public void linkDependencies(PomParser parser) {
		// Dependencies that match no registered module, such as external libraries, are ignored.
		// For example, with prefixing, group "org.x" and artifact "core" registers as "org-xcore",
		// and a dependency on org.x:core also maps to "org-xcore" and is linked.
		for (Dependency dep : model.getDependencies()) {
			if (parser.modulesByKey.containsKey(moduleKey(dep.getGroupId(), dep.getArtifactId()))) {
				ModuleDependency s101dep = new ModuleDependency(parser.modulesByKey.get(moduleKey(dep.getGroupId(),
						dep.getArtifactId())));
				dependencies.add(s101dep);
			}
		}
	}

	@Override
	public List<PomDependency> getModuleDependencies() {
		return dependencies;
	}

	// ==================
	// produces
	// ==================
	@Override
	public Packaging getPackagingType() {
		return packaging;
	}

	public String getSourceDirectory2() {
		File source;
		if (model.getBuild() == null) {
			// With no build section, or no source directory in it, the default source folder under
			// the pom's folder is used.
			source = new File(model.getPomFile().getParent(), DEFAULT_SOURCE_DIR);
			} else if (model.getBuild().getSourceDirectory() == null) {
				source = new File(model.getPomFile().getParent(), DEFAULT_SOURCE_DIR);
				} else {
					source = new File(model.getPomFile().getParent(), model.getBuild().getSourceDirectory());
					}
		// Returns null when the folder does not exist on disk, so callers add no source path.
		if (source != null && source.exists()) {
			return source.getAbsolutePath();
			} else {
				return null;
				}
		}

	@Override
	public String getClassDirectory() {
		File classDir;
		if (model.getBuild() == null) {
			classDir = new File(model.getPomFile().getParent(), DEFAULT_CLASS_DIR);
			} else if (model.getBuild().getOutputDirectory() == null) {
				// With a build section but no output directory, classes are expected under the
				// build directory.
				classDir = new File(model.getBuild().getDirectory(), "classes");
				} else {
					classDir = new File(model.getBuild().getOutputDirectory());
					}
		if (classDir != null) {
			HeadwayLogger.info(" Class directory : " + classDir.getAbsolutePath() + " Exists: " + classDir.exists());
			}
		if (classDir != null && classDir.exists()) {
			return classDir.getAbsolutePath();
			} else {
				return null;
				}

		}

	@Override
	public String getTestClassDirectory() {
		File classDir;
		if (model.getBuild() == null) {
			classDir = new File(model.getPomFile().getParent(), DEFAULT_TEST_CLASS_DIR);
			} else if (model.getBuild().getTestOutputDirectory() == null) {
				classDir = new File(model.getBuild().getDirectory(), "test-classes");
				} else if (model.getBuild().getTestOutputDirectory() != null
						&& (new File(model.getBuild().getTestOutputDirectory())).exists()) {
					classDir = new File(model.getBuild().getTestOutputDirectory());
					} else {
						// A test output path that does not exist as given is retried relative to
						// the pom's folder, and null follows if that path is also missing.
						classDir = new File(model.getPomFile().getParentFile(), model.getBuild().getTestOutputDirectory());
						}
		if (classDir != null) {
			HeadwayLogger.info(" Test class directory : " + classDir.getAbsolutePath() + " Exists: " + classDir.exists());
			}
		if (classDir != null && classDir.exists()) {
			return classDir.getAbsolutePath();
			} else {
				return null;
				}
		}

	/**
	 * Walks up the parent chain and returns the nearest definition of the property, or null when
	 * none is found.
	 */
	private String findProperty(PomModel mod, String propertyName) {
		if (mod.getModel() != null && mod.getModel().getProperties() != null
				&& mod.getModel().getProperties().getProperty(propertyName) != null) {
			return mod.getModel().getProperties().getProperty(propertyName);
			} else if (mod.getParentModel() != null) {
				return findProperty(mod.getParentModel(), propertyName);
				}
		return null;
		}

	private MavenModule parentModule = null;

	@Override
	public Model getModel() {
		return model;
		}

	@Override
	public PomModel getParentModel() {
		return parentModule;
		}

	protected void setParentModule(MavenModule mod) {
		parentModule = mod;
		}

	@Override
	public List<NamedStringList> getClassPathEntries(boolean isTestInclusive, PathList pathList) {
		List all = new ArrayList();
		// An existing artifact takes precedence: the class directory is used only when no artifact
		// file was found. The source directory is added to the path list only in the artifact
		// case.
		if (getArtifactFile() != null) {
			all.add(new NamedStringList(getQualifiedName(), getArtifactFile().getAbsolutePath()));
			HeadwayLogger.info(" classpath added : " + getArtifactFile().getAbsolutePath());
			if ((getSourceDirectory2() != null)) {
				if (pathList != null) {
					pathList.add(getSourceDirectory2());
					}
				HeadwayLogger.info(" sourcepath added : " + getSourceDirectory2());
				}
			} else if ((getClassDirectory() != null)) {
				all.add(new NamedStringList(getQualifiedName(), getClassDirectory()));
				HeadwayLogger.info("Added class directory to classpath :: " + getArtifactName());
				}
		// Test classes are added independently of the artifact/class-directory choice, but only
		// when requested and present on disk.
		if ((isTestInclusive && getTestClassDirectory() != null)) {
			all.add(new NamedStringList(getQualifiedName(), getTestClassDirectory()));
			HeadwayLogger.info("Added test-class directory to classpath :: " + getTestClassDirectory());
			}
		return all;
		}
	}
