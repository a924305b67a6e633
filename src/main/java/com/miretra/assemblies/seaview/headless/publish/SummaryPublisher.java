/*
 * Builds the project summary as an HTML page, and optionally as an XML file, by loading the
 * project's model into a view context and running it through the conf/report.xml and
 * conf/report.xsl publish configuration. publish first reads its options and the output directory
 * and sets branding values on the transformer. It then builds the x and hView models, the
 * collaboration graph and, if needed, a layerable hierarchy, and stores them as context
 * properties. Diagram and structure-spec layerings come from the repository depot unless a
 * useProjectFile flag selects the project file. Finally the context is processed and written to
 * files named after the model.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.S101HeadlessRuntimeException;
import com.miretra.brands.Branding;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.Layering;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.metrics.XsCalculator;
import com.miretra.foundation.restructuring.model.ActionList;
import com.miretra.foundation.restructuring.model.HiViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Repository;
import com.miretra.seaview.application.SeaviewApplication;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.seaview.pages.PublishConfig;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.util.io.UniqueFileNamer;
import com.miretra.util.xml.XmlSource;

import java.io.File;
import java.io.FileOutputStream;

import lombok.SneakyThrows;

import org.jdom2.Element;

/**
 * <p>
 * Creates the project summary page for the loaded project.
 * </p>
 */
public class SummaryPublisher extends AbstractPublisher {

	public SummaryPublisher(String id) {
		super(id);
	}

	@Override
	public void reset() {

	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	@SneakyThrows
	public void publish(ConfigSource appContext) {
		super.publish(appContext);

		final LocalProject project = getProject(appContext);

		if (project == null) {
			throw new IllegalStateException("project-spec needs to be defined when publishing.");
		}

		// overwrite and xml default to true; the other three flags default to false.
		final boolean overwrite = getBooleanParameter("overwrite", true);
		final boolean xml = getBooleanParameter("xml", true);
		final boolean notips = getBooleanParameter("notips", false);
		final boolean useProjectFileDiagrams = getBooleanParameter("useProjectFileDiagrams", false);
		final boolean useProjectFileSpec = getBooleanParameter("useProjectFileSpec", false);

		final String projectName = getParameter("name", appContext);
		if (projectName != null) {
			project.setLabel(projectName);
		}

		// The home directory is preferred over the working directory, and the output directory
		// parameter overrides both.
		File outputDir = getOutputDir(appContext.getApplication());

		// allow output directory to be overridden
		if (getParameter(OUTPUT_DIR, appContext) != null) {
			outputDir = toDirectory(getParameter(OUTPUT_DIR, appContext), true);
		}

		// get the metrics config from the application			
		final MetricList metrics = appContext.getApplication().getMetricsConfig();
		if (metrics == null) {
			throw new IllegalStateException("Metrics configuration not available!");
		}

		final PublishConfig conf = new PublishConfig(appContext.getApplication().getResourceStream("conf/report.xml"), appContext.getApplication()
				.getResourceURL("conf/report.xsl"));
		conf.getTransformer().setParameter("APP_NAME", Branding.getBrand().getAppName());
		conf.getTransformer().setParameter("APP_URL", Branding.getBrand().getAppURL());
		conf.getTransformer().setParameter("PRIMARY_COLOR", Branding.getBrand().getPrimaryColorAsHexString());
		conf.getTransformer().setParameter("INLINE", "true");

		if (notips) {
			// TIPS is set only when tips are disabled, and then always to false; otherwise the
			// stylesheet's own default applies.
			conf.getTransformer().setParameter("TIPS", String.valueOf(!notips));
		}

		final ViewContext context = conf.createContext(appContext.getApplication().getPublishSource(), System.out, true);
		// The summary always computes XS with the first metrics configuration.
		context.setXsCalculator(new XsCalculator(metrics.getConfig(0).getXsMetric(), 0));
		context.setLanguagePack(appContext.getApplication().getLanguagePack());
		context.setProperty("location", project.getLocation());
		context.setProject(project);

		final ModelLoader loader = context.getModelLoader(true);

		// build 'x' & 'hView' models	
		XbSettings xb = (XbSettings) loader.new XbLoader().load();
		HiViewContext hv = HiViewFactory.create(xb, appContext.getApplication().getLanguagePack().getViewRoot(), loader.getSettings());
		// This collaboration graph is stored as layering-collab-graph and handed to every
		// RuntimeLayering built below.
		CollabGraph collabGraph = hv.buildCollabGraph(appContext.getApplication().getLanguagePack().getCollabSettings(), true);
		context.setProperty("xb", xb);
		context.setProperty("hv", hv);
		context.setProperty("origin", hv.getOrigin());
		context.setProperty("layering-collab-graph", collabGraph);

		// ensure "layerable" hView catrie also exist
		ViewRoot layerableRoot = context.getRoots(true).getLayerableRoot();
		// A separate hierarchy is built only when the layerable root is a different object from
		// the main root; identity is compared, not equality.
		if (layerableRoot != context.getRoots(true).getRoot()) {
			HiViewContext contractedRoot = HiViewFactory.create(xb, layerableRoot, loader.getSettings());
			context.setLayerableHiView(contractedRoot);
		}

		context.setProperty("shared-mode", Boolean.valueOf(true));

		// override with repo data where definied
		final Repository r = getRepository(appContext);
		if (r != null) {
			final Depot d = r.findDepotByName(getParameter("project", appContext));
			if (d != null) {
				// Depot diagrams are used only when the project file is not selected for diagrams,
				// while depot actions are taken whenever present.
				if (!useProjectFileDiagrams) {
					Element diagdoc = d.getDiagramsAsElement();
					if (diagdoc != null) {
						// Each layering receives the collaboration graph before initialize, and
						// the same object is set as both the layering and the runtime.
						final RuntimeLayering greaver = new RuntimeLayering(diagdoc, appContext.getApplication().getLanguagePack());
						greaver.setCollabGraph(collabGraph);
						greaver.initialize();
						context.setDiagramLayering((Layering) greaver);
						context.setDiagramRuntime(greaver);
					}
				}

				Element act = d.getActionsAsElement();
				if (act != null) {
					context.setActions(new ActionList(act));
				}

				// Structure Spec
				if (!useProjectFileSpec) {
					Element element = d.getSpecAsElement();
					if (element != null) {

						RuntimeLayering greaver = new RuntimeLayering(element, appContext.getApplication().getLanguagePack());
						greaver.setCollabGraph(collabGraph);
						greaver.initialize();
						context.setSpecLayering((Layering) greaver);
						context.setSpecRuntime(greaver);

					}
				}
			}
		}

		//we might want to create diagram layers from the prj file

		if (useProjectFileDiagrams) {

			// The first entry of the project's layering system is used, and since depot diagrams
			// were skipped above, a null entry fails the run instead of falling back.
			Element element = context.getModelLoader(true).getSettings().getLayeringSystem().getElement(0);

			if (element == null) {
				throw new S101HeadlessRuntimeException("No architecture found in project file when useProjectFileDiagrams is true.");
			}

			HeadwayLogger.info("Architecture in project file being used for project summary");

			RuntimeLayering greaver = new RuntimeLayering(element, appContext.getApplication().getLanguagePack());
			greaver.setCollabGraph(collabGraph);
			greaver.initialize();
			context.setDiagramLayering((Layering) greaver);
			context.setDiagramRuntime(greaver);
		}

		//we might want to create structure spec layers from the prj file

		if (useProjectFileSpec) {

			// Same rule as for diagrams, using the first entry of the physical layering system.
			Element element = context.getModelLoader(true).getSettings().getPhysicalLayeringSystem().getElement(0);

			if (element == null) {
				throw new S101HeadlessRuntimeException("No Structure Spec found in project file when useProjectFileSpec is true.");
			}

			HeadwayLogger.info("Structure Spec in project file being used for project summary");

			RuntimeLayering greaver = new RuntimeLayering(element, appContext.getApplication().getLanguagePack());
			greaver.setCollabGraph(collabGraph);
			greaver.initialize();
			context.setSpecLayering((Layering) greaver);
			context.setSpecRuntime(greaver);

		}

		// The model name is read from the context's XML only after processing.
		conf.process(context);
		String modelName = getModelName(context);

		// get target file
		File f = new File(outputDir, modelName + "-summary.html");
		// When the file exists and overwrite is false, a new unique file with prefix
		// model-summary- and suffix .html is created instead.
		if (f.exists() && !overwrite) {
			f = new UniqueFileNamer(modelName + "-summary-", ".html").createFile(outputDir);
		}

		context.out.println("Writing " + f);
		conf.write(context, new FileOutputStream(f));
		if (xml) {
			final String s = f.getAbsolutePath();
			// Drops the five characters of .html, so /out/app-summary.html becomes
			// /out/app-summary.xml.
			final String n = s.substring(0, s.length() - 5) + ".xml";
			context.out.println("Writing " + n);
			context.writeXml(new FileOutputStream(n));
		}

		context.out.println("Finished. Bye bye");
	}

	private String getModelName(XmlSource docsource) {
		// myproject is returned whenever the model child or its local-name attribute is missing,
		// because any exception in the lookup is swallowed.
		String modelName = "myproject";
		try {
			modelName = docsource.getRootElement().getChild("model").getAttribute("local-name").getValue();
		} catch (Exception exc) {
		}

		return modelName;
	}

	/**
	 * <p>
	 * Determine the folder for the output. Try to default to <code>USER.HOME</code> if
	 * possible.
	 * </p>
	 */
	private File getOutputDir(SeaviewApplication app) {
		File outputdir = app.getWorkingDirectory();

		try {
			// user.home is used only if it names an existing directory; otherwise the
			// application's working directory is kept.
			File home = new File(System.getProperty("user.home"));
			if (home.exists() && home.isDirectory()) {
				outputdir = home;
			}
		} catch (Exception exc) {}

		return outputdir;
	}

}
