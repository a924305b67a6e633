/*
 * Computes a project's key structural measures and writes them as one JAXB-marshalled
 * KeyMeasureData file. publish first runs configure, then picks a structure spec and architecture
 * diagrams, from the project file when the flags ask for it and otherwise from the repository
 * depot. collectMeasures loads the baseline model and fills the data object with tangle, fat-item,
 * spec-violation, feedback and diagram-violation figures, then stores it in the shared view
 * context. loadBaselineModel caches the collaboration graph that the spec and diagram checks read
 * back from the same context, so it must run before them.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.assemblies.seaview.headless.S101HeadlessRuntimeException;
import com.miretra.assemblies.seaview.headless.data.KeyMeasureData;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.DependencyDescriber;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.hiView.TangleLevel;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.EdgeViolation;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LayeringRuntime;
import com.miretra.foundation.layering.runtime.SpecLayeringRuntime;
import com.miretra.foundation.restructuring.engine.ModelBuilder;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Repository;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.util.model.ModelItem;
import com.miretra.util.pattern.ParsedLine;
import com.brivimex.api.data.ViolationIssues;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXB;

import org.jdom2.Element;

public class KeyMeasuresPublisher extends AbstractPublisher {

	/**
	 * View context shared by every step. It caches the collab graph, the layering calculator and
	 * the finished KeyMeasureData under string keys.
	 */
	protected com.miretra.seaview.pages.ViewContext	pages;

	/**
	 * Set by configure on each publish. Both may be null, in which case no depot fallback or
	 * baseline import happens.
	 */
	protected Repository							repository;
	protected String								projectName;

	/**
	 * Set from the useProjectFileDiagrams and useProjectFileSpec parameters. When set, the first
	 * diagram of the project file's layering system is required, and a missing one aborts publish.
	 */
	protected boolean								useProjectDiagrams;
	protected boolean								useProjectSpec;
	

	/**
	 * The view context is rooted at an element named after the publisher key and prints to
	 * standard output.
	 */
	public KeyMeasuresPublisher(String key) {
		super(key);
		Element root = new Element(getKey());
		pages = new com.miretra.seaview.pages.ViewContext(root, System.out);
	}

	public String getTitle() {
		return null;
	}

	public void setup() {
		// no op.
	}

	/**
	 * configure must run first because it sets the flags, repository and project name read below.
	 * Spec and diagrams each stay null unless a project-file flag or a found depot supplies them,
	 * and a null spec only skips the spec measures.
	 */
	public void publish(ConfigSource configuration) {
		super.publish(configuration);

		configure(configuration);

		Element spec = null;
		Element diagrams = null;

		// Only the first diagram (index 0) of the project file's architecture is used.
		if (useProjectDiagrams) {
			diagrams = pages.getModelLoader(true).getSettings().getLayeringSystem().getDiagram(0);
			if (diagrams == null) {
				throw new S101HeadlessRuntimeException("No architecture found in project file when useProjectFileDiagrams is true.");
			} 
			HeadwayLogger.info("Architecture in project file being used for project measures");
		} 
		if (useProjectSpec) {
			spec = pages.getModelLoader(true).getSettings().getPhysicalLayeringSystem().getDiagram(0);
			if (spec == null) {
				throw new S101HeadlessRuntimeException("No Structure Spec found in project file when useProjectFileSpec is true.");
			} 
			HeadwayLogger.info("Structure Spec in project file being used for project measures");
		} 

		// The depot fills in whichever of spec and diagrams is still null. Both values are left
		// untouched when the project file already supplied them.
		if ((spec == null || diagrams == null) && repository != null && projectName != null) {
			Depot depot = repository.findDepotByName(projectName);

			if (depot != null) {
				if (spec == null) {
					spec = depot.getSpecAsElement();
					HeadwayLogger.warning("Latest spec in repository being used for project measures");
				}
				if (diagrams == null) {
					diagrams = depot.getDiagramsAsElement();
					HeadwayLogger.warning("Latest architecture in repository being used for project measures");
				}
			} else {
				HeadwayLogger.warning("Invalid project name passed " + projectName);
			}
		}

		// then measure all our metrics and stash them in the presentation context
		collectMeasures(configuration, spec, diagrams);

		// get the data for our key measures
		KeyMeasureData data = (KeyMeasureData) pages.get("KEY_MEASURES");

		//marshall that baby into stream
		writeMeasures(configuration, "output-file", data);
	}

	/**
	 * The project must exist before anything else, since the view context needs it to create its
	 * model loader. The repository is looked up with usesRepository, which reads the two flags, so
	 * the flags are assigned first.
	 */
	protected void configure(ConfigSource configuration) {
		LocalProject project = getProject(configuration);
		if (project == null) {
			throw new IllegalStateException("project-spec needs to be defined when publishing.");
		}

		pages.setLanguagePack(configuration.getAppConfig().getLanguagePack());
		pages.setProject(project);

		// These flags must be set before getRepository below, because usesRepository depends on
		// them.
		useProjectDiagrams = getBooleanParam("useProjectFileDiagrams", false);
		useProjectSpec = getBooleanParam("useProjectFileSpec", false);

		repository = getRepository(configuration, usesRepository(), project);
		pages.setRepository(repository);

		// get project name
		projectName = getProjectName(configuration, project, usesRepository());
	}

	// override if your impl doesn't use repository/depot
	protected boolean usesRepository() {
		// True unless both project-file flags are set. With only the spec flag set, the depot is
		// still needed for the diagrams.
		return !useProjectDiagrams || !useProjectSpec;
	}

	/**
	 * The param argument names the configuration key that holds the output path. A missing key
	 * only logs and writes nothing, and any exception during writing is logged rather than thrown.
	 */
	protected void writeMeasures(ConfigSource configuration, final String param, KeyMeasureData data) {
		try {
			String fname = getParam(param, configuration);
			if (fname != null) {
				File out = new File(fname);
				// A bare file name has no parent, so directory creation is skipped in that case.
				if (out.getParentFile() != null) {
					out.getParentFile().mkdirs();
				}

				FileOutputStream stream = new FileOutputStream(out);
				HeadwayLogger.info("Writing to " + out.getAbsolutePath());
				JAXB.marshal(data, stream);

				stream.close();

			} else {
				HeadwayLogger.info("Missing: " + param + " (no file will be generated)");
			}
		} catch (Exception ex) {
			HeadwayLogger.logStackTrace(ex);
		}
	}

	/**
	 * Builds a fresh KeyMeasureData and stores it under KEY_MEASURES once done. Each section that
	 * needs the model is skipped when the model is null. The spec and diagram sections each catch
	 * their own exceptions, so a failure in one leaves the other sections' values in place.
	 */
	protected void collectMeasures(ConfigSource configuration, Element spec, Element diagrams) {
		KeyMeasureData data = new KeyMeasureData();

		// use latest-good iteration for now	
		HiViewContext modelContext = loadBaselineModel(repository);

		//-- Structural Problem
		//-- Class Structure
		//--- Biggest Class Tangles
		TangleLevel text = configuration.getAppConfig().getLanguagePack().getTangleLevel();
		// Tangle figures need both a tangle level from the language pack and a loaded model.
		// Otherwise the tangle list and count are not set at all.
		if (text != null && modelContext != null) {
			List<NodeKey> nodes = ViolationIssues.computeGraphNodes(text, modelContext);

			List<String> tangleNodesStringList = new ArrayList<String>();
			for (NodeKey iter : nodes) {
				tangleNodesStringList.add(iter.toString());
			}
			data.setBiggestClassTangleList(tangleNodesStringList);
			data.setBiggestClassTangles(nodes.size());
		}
		//-- Wasted work
		//--- Dependency problems
		//---- Fat packages/classes/methods
		if (modelContext != null) {
			// Index 0 of the result feeds the package figures, 1 the class figures and 2 the
			// method figures, so the array must hold at least three lists.
			List[] groupByKind = ViolationIssues.groupByKind(configuration.getAppConfig().getLanguagePack().getItemKinds(), modelContext,
					false, pages.getModelLoader(true).getSettings().getMeasureOptions());

			data.setFatPackage(groupByKind[0].size());
			data.setFatClass(groupByKind[1].size());
			data.setFatMethod(groupByKind[2].size());

			data.setFatPackageList(groupByKind[0]);
			data.setFatClassList(groupByKind[1]);
			data.setFatMethodList(groupByKind[2]);

			//---- Tangled design
			List tangledDesign = ViolationIssues.findNodes(
					configuration.getAppConfig().getLanguagePack().getItemKinds(), modelContext, pages.getModelLoader(true)
							.getSettings().getMeasureOptions());

			// The count is the list size, and each list entry is stored by its qualified name.
			data.setTangledDesign(tangledDesign.size());
			List<String> tangleStringList = new ArrayList<String>();
			Iterator iterator = tangledDesign.iterator();
			while (iterator.hasNext()) {
				HiViewObject hiViewObject = (HiViewObject) iterator.next();
				tangleStringList.add(hiViewObject.getName(true));
			}
			data.setTangles(tangleStringList);
		}

		//  -- Diagram based Spec violations
		data.setSpecItemViolations(0);
		// Zero defaults keep the spec figures defined when there is no spec or its evaluation
		// fails.
		data.setSpecCoverage(0.0);
		data.setSpecViolationDependencies(0);

		LayeringRuntime layer = null;
		if (spec != null) {
			try {
				layer = new SpecLayeringRuntime(configuration.getAppConfig().getLanguagePack());
				layer.load(spec);

				// An empty spec leaves the zero defaults. The runtime evaluates against the collab
				// graph cached by loadBaselineModel.
				if (layer.size() > 0) {
					layer.setGraph((CollabGraph) pages.get("layering-collab-graph"));

					// Item violations, coverage and dependency listing each have their own try, so
					// one failing still lets the others record their values.
					try {
						data.setSpecItemViolations(ViolationIssues.countItems(layer,
								modelContext));
						data.setSpecItemViolationsList(ViolationIssues.listLabels(layer,
								modelContext));
					} catch (Exception e) {
						HeadwayLogger.logStackTrace(e);
					}
					try {
						data.setSpecCoverage(ViolationIssues.computeCoverage(layer));
					} catch (Exception e) {
						HeadwayLogger.logStackTrace(e);
					}
					try {

						data.setSpecViolationDependencies(ViolationIssues.countRemaining(layer));

						HeadwayLogger.info("Dumping violations of total: " + layer.getDependencies().size());
						// Each spec dependency is resolved to model objects at both ends. A pair
						// whose ends are not both found is skipped.
						Iterator it =  layer.getDependencies().iterator();
						while (it.hasNext()) {
							LSRDependency ld = (LSRDependency) it.next();

							Edge dep = ld.getEdge();
							HiViewObject fromItem = modelContext.findObject(dep.getNode((byte) 0));
					        HiViewObject toItem = modelContext.findObject(dep.getNode((byte) 1));
							if (fromItem != null && toItem != null) {
								// Get the collector-pair for the two elements
								com.miretra.foundation.collector.CollectorPair pair = new com.miretra.foundation.collector.CollectorPair(fromItem,toItem); 
								if (pair != null) 
								{
									PairBase pairBase = pair.getPairBase();
									if (pairBase != null)
									{
										List edgeItems = pairBase.getEdges();
										// Every underlying edge of the pair is reset to weight 1
										// and recorded with count 1, so a pair backed by 3 edges
										// adds 3 entries.
										if (edgeItems.size() > 0) {
											for (int i=0;i<edgeItems.size();i++) {
												Edge pEdge = (Edge) edgeItems.get(i);
												pEdge.setWeight(1);
												HiViewObject objFrom = modelContext.findObject(pEdge.from);
												String strObjFrom = "";
												if (objFrom != null) 
													strObjFrom = objFrom.getType(); 
												String fromStr = "";
												String toStr = "";
												// The == test compares identity with the literal
												// "jar". On a match the display names of both ends
												// are used, otherwise the node keys' toString
												// values.
												if (strObjFrom == "jar") {
													fromStr = modelContext.findObject(pEdge.from).getName(true);
													toStr = modelContext.findObject(pEdge.to).getName(true);
												} else {
													fromStr = pEdge.from.toString();
													toStr = pEdge.to.toString();
												}

												data.addSpecViolationDependency(
														fromStr,
														strObjFrom,
														toStr, 1);
											}
										}
									}
								}
							}
						}
						// Sorting happens once, after all entries are added.
						data.sortSpecViolationDependencies();
					} catch (Exception e) {
						HeadwayLogger.logStackTrace(e);
					}
				}
			} catch (Exception ex) {
				HeadwayLogger.logStackTrace(ex);
			}
		} else {
			HeadwayLogger
					.warning("No structure spec to determine spec related measures");
		}

		//-- Aggregated issues
		{
			try {
				int depCount = 0;
				// layer is null when there is no spec. Each returned edge is listed, and its
				// weight is added to the total, e.g. weights 2, 1 and 4 give 7 feedback
				// dependencies.
				Iterator it = ViolationIssues.collectViolatingEdges(layer,modelContext).iterator();
				while (it.hasNext()) {
					Edge undepEdge =  (Edge)it.next();
					data.addFeedbackDependencyList(undepEdge.from.toString(), undepEdge.to.toString(),undepEdge.getWeight());
					depCount += undepEdge.getWeight();			
				}
				data.sortFeedbackDependencyList();
				data.setFeedbackDependencies(depCount);
			} catch (Exception ex) {
				HeadwayLogger.logStackTrace(ex);
			}
		}

		// Sum of the two dependency counts, e.g. 7 feedback plus 3 spec violations gives 10.
		data.setTotalProblemDependencies(data.getFeedbackDependencies() + data.getSpecViolationDependencies());

		// -- Diagram Metrics
		{
			try {
				com.miretra.foundation.layering.LayeringSystem calculator = null;
				// A calculator is built and cached only when diagrams were supplied. Without
				// diagrams, whatever calculator an earlier publish cached in the same context is
				// reused.
				if (diagrams != null) {
					calculator = new com.miretra.foundation.layering.LayeringSystem(com.miretra.assemblies.seaview.headless.JdomBridge.toJdom1(diagrams), true);
					pages.put("layering-system-calculator", calculator);
				}

				// Read back from the context so that a cached calculator also counts.
				// findArchViolations reads it from there as well.
				calculator = (com.miretra.foundation.layering.LayeringSystem) pages.get("layering-system-calculator");
				if (calculator != null) {
					List<ViolationEdge> archViolations = findArchViolations(modelContext);

					Iterator it = archViolations.iterator();
					while (it.hasNext()) {
						ViolationEdge arEdge = (ViolationEdge)it.next();
						
						HiViewObject objFrom = modelContext.findObject(arEdge.getEdge().from);
						String strObjFrom = "";
						if (objFrom != null) 
							strObjFrom = objFrom.getType(); 
						String fromStr = "";
						String toStr = "";
						if (strObjFrom == "jar") {
							fromStr = modelContext.findObject(arEdge.getEdge().from).getName(true);
							toStr = modelContext.findObject(arEdge.getEdge().to).getName(true);
						} else {
							fromStr = arEdge.getEdge().from.toString();
							toStr = arEdge.getEdge().to.toString();
						}

						data.addArchViolation(fromStr, strObjFrom, toStr,
								1, arEdge.getLabel());
					}
					data.sortArchViolations();
				}

				// With no calculator both counts become 0. The violation count is the number of
				// recorded architecture violation entries.
				data.setNumDiagrams(calculator == null ? 0
						: calculator.getDiagramCount());
				data.setNumViolations(data.getArchViolations() == null ? 0
						: data.getArchViolations().size());
			} catch (Exception ex) {
				HeadwayLogger.logStackTrace(ex);
			}			
		}

		// now stash
		pages.put("KEY_MEASURES", data);
	}

    /**
     * Checks every edge of the cached collab graph against each diagram in the cached calculator.
     * An edge that breaks several diagrams is reported once per diagram, expanded into its
     * underlying pair edges at weight 1 and labelled with that diagram's message. With no
     * calculator or no diagrams the list is empty.
     */
    private List<ViolationEdge> findArchViolations(HiViewContext context) {
        if (pages == null) {
            throw new IllegalStateException("Context not set!");
        }

        List<ViolationEdge> violations = new ArrayList<ViolationEdge>();
        List<Edge> cvas = new ArrayList<Edge>();

        com.miretra.foundation.layering.LayeringSystem calc = (com.miretra.foundation.layering.LayeringSystem) pages.get("layering-system-calculator");
        if (calc != null && calc.getDiagramCount() > 0) {

            CollabGraph collab = (CollabGraph) pages.get("layering-collab-graph");
            CollabGraph uncollapsed = (CollabGraph) pages.get("layering-baseline-graph");
            
            

            //		 run through the edges
            CellContainer calcs = new CellContainer(calc, false) {

                @Override
                public boolean isFiltering() {
                    // Filtering follows the publisher's isFilteringEnabled, so subclasses control
                    // it through that method.
                    return KeyMeasuresPublisher.this.isFilteringEnabled();
                }
            };

            // The container must select a diagram index before check runs, which is why the select
            // call sits inside the inner loop.
            EdgeIterator it = collab.edges();
            while (it.hasNext()) {
                Edge usage = it.next();
                for (int di = 0; di < calcs.size(); di++) {
                    calcs.select(di);
                    ViolationEdge violation = new ViolationEdge(usage);

                    String label = null;
                    label = calcs.check(violation, null);
                    // A non-null label marks the edge as violating the selected diagram, and the
                    // label text is carried onto every expanded edge.
                    if (label != null) {
                    	HiViewObject fromItem = context.findObject(usage.getNode((byte) 0));
                        HiViewObject toItem = context.findObject(usage.getNode((byte) 1));
                        if (fromItem != null && toItem != null) {
                            // Get the collector-pair for the two elements
                            com.miretra.foundation.collector.CollectorPair pair = new com.miretra.foundation.collector.CollectorPair(fromItem,toItem); 
                            if (pair != null) 
                            {
                                PairBase pairBase = pair.getPairBase();
                                if (pairBase != null)
                                {
                                    List edgeItems = pairBase.getEdges();
                                    if (edgeItems.size() > 0) {
                                        for (int i=0;i<edgeItems.size();i++) {
                                            Edge pairEdge = (Edge) edgeItems.get(i);
                                            pairEdge.setWeight(1);
                                            ViolationEdge arEdge = new ViolationEdge(pairEdge);

                                            arEdge.setLabel(label);

                                            violation.setLabel(label);
                                            violations.add(arEdge);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return violations;
    }

	/**
	 * Builds the model to measure and caches its collab graph under layering-collab-graph. When a
	 * repository is present and the loader is a LocalProject, the transforms and excludes of the
	 * depot's latest good snapshot are copied into the current loader settings first, so the load
	 * below applies them. The detailed parameter chooses between the detailed and summary graphs.
	 */
	private HiViewContext loadBaselineModel(Repository repository) {
		// load base structure model
		HiViewContext using = null;

		boolean detailed = getBooleanParam("detailed", false);

		if (repository != null) {
			// Baseline import applies only when the view context's loader is a LocalProject.
			if (pages.getModelLoader(true) instanceof LocalProject) {
				Depot depot = repository.findDepotByName(projectName);

				if (depot != null) {
					// load serialised baseline snapshots in order to get transforms and excludes 
					Snapshot lgSnap = depot.getLatestGoodSnapshot();

					if (lgSnap != null) {
						// extract transforms
					    ModelLoader selThread = pages.getModelLoader(true);

					    List<ParsedLine> transforms = lgSnap.getSettings().getTransformations();
					    
						if (transforms != null) {
							for (ParsedLine parsedLine : transforms) {
								if (parsedLine.isActive()) {
									HeadwayLogger.info("Importing baseline transform: " + parsedLine.toString());
								}
							}
						}
						// The snapshot's transform list is handed over as is, including when it is
						// null. Only active entries are logged.
						selThread.getSettings().setTransformations(transforms);
					}

					if (lgSnap != null) {
						ModelLoader selThread = pages.getModelLoader(true);

						// extract excludes
						List<ParsedLine> excludes = lgSnap.getSettings().getExcludes();
						if (excludes != null) {
							for (ParsedLine parsedLine : excludes) {
								if (parsedLine.isActive()) {
									HeadwayLogger.info("Importing baseline exclude: " + parsedLine.toString());
								}
							}
						}
						selThread.getSettings().setExcludes(excludes);
					}
				}
			}
		}

		// The load runs after the baseline settings are in place, so it picks them up.
		ModelLoader loader = pages.getModelLoader(true);

		ModelLoader.LoadingContext lc = loader.new LoadingContext();

		@SuppressWarnings("unchecked")
		XbSettings settings = (XbSettings) lc.load();

		ModelContext modelContext = pages.getModelContext(true);
		
		using = ModelBuilder.build(settings, modelContext.getViewRoot(),
		        loader.getSettings());

		// now cache the baseline structure graph
		CollabGraph collab = null;
		// The graph is built from the summary graph unless detailed is true.
		if (!detailed) {
			collab = using.buildGraph(modelContext.getSummaryGraph(), true);
		} else {

			collab = using.buildGraph(modelContext.getDetailedGraph(), true);
		}
		pages.put("layering-collab-graph", collab);

		return using;
	}

	// override if your context's version of this flag is being set
	public boolean isFilteringEnabled() {
		// Returns false here, so the diagram checks run unfiltered unless a subclass overrides
		// this.
		return false;
	}

	/**
	 * Adapts a model edge to an EdgeViolation that carries a label. Weight, text and description
	 * all come from the wrapped edge.
	 */
	private class ViolationEdge extends EdgeViolation {
		String	label		= "";
		boolean	flagged	= false;

		ViolationEdge(Edge e) {
			super(e);
		}

		public Element toElement() {
			return null;
		}

		public void violates(Object iv1, Object iv2) {
		}

		public int getWeight() {
			return e.getWeight();
		}

		public String toString() {
			return e.toString();
		}

		@Override
		public String getDescription() {

			// Falls back to "uses" when the source is not a HiViewObject or when describing fails.
			return describeEdge(e);
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;

		}
	}
	
	/**
	 * The source node's item must be a HiViewObject for its hierarchy's describer to name the
	 * dependency kind. Any exception keeps the default "uses".
	 */
	public String describeEdge(Edge edge) {
	    String out = "uses";
	    
	    try {
	      ModelItem from = edge.getNode((byte)0).item;
	      if(from instanceof HiViewObject) {	
	        DependencyDescriber describer = ((HiViewObject)from).getHierarchy().context.getDescriber();
	        out = describer.describe(describer.getKind(edge));
	      }
	    } catch(Exception e) {
	      // keep the default description
	    }
	    
	    return out;
	  }
}
