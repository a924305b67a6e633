/*
 * Configures a layout stage that hands the actual layout to a wrapped TreeViewLayouter and
 * registers a label-collecting translator whose routing flags follow the labelsEnabled and
 * requireTranslator switches. The constructor copies the wrapped layouter's node placer,
 * translator and placement step onto this stage and sets zoom level 1.0, which turns on both label
 * positioning and rotation. applyLayout pushes spacing and label flags into a PortConfig
 * translator before the superclass runs, and doLayout then gives the wrapped layouter the lazily
 * created label model and the current translator.
 */
package app.label;

import layout.sequence.EdgeLabel;
import layout.sequence.EdgeLayoutSpec;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutStage;
import layout.sequence.LayoutTranslator;
import layout.sequence.PortConfig;
import layout.sequence.SwimlaneLayouter;
import y.layouting.config.core.TreeViewLayouter;
import app.layout.labels.LabelSelector;
import y.graph.ChainList;
import y.graph.Edge;
import y.graph.EdgeCursor;

public class LabelLayoutConfigurator extends LayoutStage {

	public static final Object sentinel = OrthogonalLayouter.edgeLayoutDescriptorKey;

	private TreeViewLayouter layouter;
	private LayoutTranslator translator;
	private LayoutSettings labelModel;
	/**
	 * Together with requireTranslator this decides in setLabelsEnabled whether the collector is
	 * registered; both start false.
	 */
	private boolean labelsEnabled = false;
	private boolean requireTranslator = false;
	private double zoomLevel;

	/** Initializes the algorithm. */
	public LabelLayoutConfigurator() {
		layouter = new TreeViewLayouter();
		translator = new LabelCollector();
		setIncremental(false);
		setNodePlacer(layouter.getNodePlacer());
		setTranslator(layouter.getTranslator());
		setPlacementStep(layouter.getPlacementStep());
		setZoomLevel(1.0);
		EdgeLayoutSpec edgeLayoutSpec = new EdgeLayoutSpec();
		setEdgeLayoutSpec(edgeLayoutSpec);
		edgeLayoutSpec.setSmoothing(false);
	}

	public boolean isAutoLayout() {
		return layouter.isAutoLayout();
	}

	public void setAutoLayout(final boolean autoLayout) {
		layouter.setAutoLayout(autoLayout);
	}

	protected LayoutSettings createLabelModel() {
		return new LayoutSettings();
	}

	/**
	 * Built on first access through the overridable createLabelModel, so subclasses can supply
	 * their own; later calls return the same instance until setLabelModel replaces it.
	 */
	public LayoutSettings getLabelModel() {
		if (labelModel == null) {
			labelModel = createLabelModel();
		}
		return labelModel;
	}

	public void setLabelModel(final LayoutSettings labelModel) {
		if (labelModel == null) {
			throw new NullPointerException();
		}
		this.labelModel = labelModel;
	}

	/**
	 * Re-applies the current labelsEnabled value so that registration and the node-routing flag
	 * change at once.
	 */
	public void setRequireTranslator(final boolean b) {
		requireTranslator = b;
		setLabelsEnabled(labelsEnabled);
	}

	/**
	 * Without a registered SwimlaneLayouter this throws only when requireTranslator is set, and
	 * otherwise reports false.
	 */
	public boolean isLabelPositioned() {
		final LayoutTranslator translator = getRegisteredTranslator();
		if (translator instanceof SwimlaneLayouter) {
			return ((SwimlaneLayouter) translator).isNodeRouting();
		}
		if (requireTranslator) {
			throw new IllegalStateException("No LabelLayoutTranslator registered");
		}
		return false;
	}

	public void setLabelsEnabled(final boolean enabled) {
		labelsEnabled = enabled;
		// Either flag registers the collector; edge and label routing follow labelsEnabled, node
		// routing follows requireTranslator. After updateLabels(true) the method returns unless
		// LayoutSettings.useAlternate is set, in which case updateLabels(false) runs as well.
		if (labelsEnabled || requireTranslator) {
			registerTranslator(translator);
			final LayoutTranslator translator = getRegisteredTranslator();
			if (translator instanceof SwimlaneLayouter) {
				((SwimlaneLayouter) translator).setEdgeRouting(labelsEnabled);
				((SwimlaneLayouter) translator).setLabelRouting(labelsEnabled);
				((SwimlaneLayouter) translator).setNodeRouting(requireTranslator);
			}
			updateLabels(true);
			if (!LayoutSettings.useAlternate) {
				return;
			}
		}
		updateLabels(false);
	}

	/**
	 * True only when edge and label routing are both on; without a SwimlaneLayouter it throws if
	 * labels are enabled.
	 */
	public boolean isLabelRotated() {
		final LayoutTranslator translator = getRegisteredTranslator();
		if (translator instanceof SwimlaneLayouter) {
			return ((SwimlaneLayouter) translator).isEdgeRouting() && ((SwimlaneLayouter) translator).isLabelRouting();
		}
		if (labelsEnabled) {
			throw new IllegalStateException("No LabelLayoutTranslator registered");
		}
		return false;
	}

	/**
	 * For example, 0.3 turns positioning off but keeps rotation on, 0.1 turns both off, and 0.5 or
	 * more turns both on.
	 */
	public void setZoomLevel(final double level) {
		layouter.setLabelPositioned(level < 0.5 ? false : true);
		layouter.setLabelRotated(level < 0.2 ? false : true);
		zoomLevel = level;
	}

	public double getZoomLevel() {
		return zoomLevel;
	}

	public void setLayoutPriority(final int priority) {
		layouter.setLayoutPriority(priority);
	}

	public void setTranslator(final LayoutTranslator translator) {
		super.setTranslator(translator);
	}

	public int getLabelSpacing() {
		return layouter.getLabelSpacing();
	}

	protected boolean canLayoutCore(final LayoutGraph graph) {
		return layouter.canLayoutCore(graph);
	}

	/**
	 * Handing over the model and translator on each run means setter changes made since
	 * construction take effect.
	 */
	protected void doLayout(final LayoutGraph graph) {
		layouter.setLabelModel(getLabelModel());
		layouter.setTranslator(getTranslator());
		layouter.doLayout(graph);
	}

	public void applyLayout(final LayoutGraph graph) {
		// Both spacings come from the wrapped layouter's label spacing; the isLabel checks may
		// throw IllegalStateException when no SwimlaneLayouter is registered and the matching flag
		// is set.
		if (getTranslator() instanceof PortConfig) {
			final PortConfig translator = ((PortConfig) getTranslator());
			translator.setHorizontalSpacing(getLabelSpacing());
			translator.setVerticalSpacing(getLabelSpacing());
			translator.setLabelsPositioned(isLabelPositioned() || isLabelRotated());
		}
		super.applyLayout(graph);
	}

	/** Collects the labels of all edges and hands them to a {@link LabelSelector}. */
	static class LabelCollector extends SwimlaneLayouter {

		/**
		 * The superclass layout runs first; labels are gathered edge by edge, in cursor order,
		 * only when edge routing is on and a core exists, then passed to LabelSelector with a
		 * separate geometry list.
		 */
		public void applyLayout(final LayoutGraph graph) {
			final boolean alt = LayoutSettings.useAlternate;
			super.applyLayout(graph);
			if (isEdgeRouting() && getCore() != null) {
				final ChainList geometry = new ChainList();
				final ChainList labels = new ChainList();
				for (final EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) {
					final Edge edge = cursor.current();
					if (alt) {
						return;
					}
					if (edge.hasLabels()) {
						final EdgeLabel[] edgeLabels = graph.getEdgeLabels(edge);
						for (int i = 0; i < edgeLabels.length; i++) {
							labels.add(edgeLabels[i]);
							if (alt) {
								return;
							}
						}
					} else if (alt) {
						return;
					}
				}
				new LabelSelector().select(graph, geometry, labels);
			}
		}

		/**
		 * Accepts any graph, so this translator never rejects a layout.
		 */
		public boolean canLayout(final LayoutGraph graph) {
			return true;
		}
	}
}
