/*
 * Describes everything a language edition provides: slicers and view builders for building graphs;
 * factories for projects, metrics, scopes, filters, panels and layouts; the model reader and
 * writer; and text and icons for display. The interface holds no state; callers pick a view
 * builder by name or from the array and can ask whether a given builder is supported.
 */
package com.miretra.seaview;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.Dicer;
import com.miretra.foundation.dependency.RollupBuilder;
import com.miretra.foundation.dependency.ScopeFactory;
import com.miretra.foundation.dependency.ViewBuilder;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.dependency.layout.Layout;
import com.miretra.foundation.dependency.layout.LayoutSpec;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.layering.PatternProvider;
import com.miretra.foundation.metrics.MetricFactory;
import com.miretra.foundation.metrics.MetricsConfiguration;
import com.miretra.foundation.xb.XBReaderWriter;
import com.miretra.util.filters.FilterFactory;
import com.miretra.widgets.filepicker.PanelFactory;

import javax.swing.Icon;

/**
 * What a language edition offers the tools built around it: its view builders and slicers, its
 * factories (projects, metrics, scopes, filters, panels, layouts), its model reader and writer,
 * its offenders, names and icons.
 */
public interface StudioHost {

	RollupBuilder getCodemapSlicer();

	RollupBuilder getCollaborationSlicer();

	PatternProvider getPatternProvider();

	ViewBuilder getArchitectureView();

	ViewBuilder getCodemapViewBuilder();

	boolean isViewBuilderSupported(ViewBuilder viewBuilder);

	String getDisplayName();

	String translate(String messageName);

	String resolveMessage(String name, String tag);

	String getSymbolicName();

	Icon getIcon(ViewNode node, boolean expanded);

	Icon getSmallIcon(ViewNode node);

	String getVersion();

	String getStatus();

	PanelFactory getPanelFactory();

	ProjectFactory getProjectFactory();

	ViewBuilder[] getViewBuilders();

	ViewBuilder findViewBuilder(String viewName);

	boolean supportsViewBuilder(ViewBuilder vb);

	MetricFactory getMetricFactory();

	ScopeFactory getScopeFactory();

	/**
	 * Declared to throw Exception, so callers must handle any checked failure of building the
	 * slice.
	 */
	Graph getLiteSlice(DefaultKeys key, boolean filtered) throws Exception;

	boolean canPersistOffenders();

	/**
	 * Also declared to throw Exception; the offenders are built from a key and a metrics
	 * configuration.
	 */
	Offenders getOffenders( DefaultKeys key, MetricsConfiguration config) throws Exception;

	Dicer[] getDicers();

	Dicer getDefaultDicer();

	XBReaderWriter getXBReaderWriter();

	double getDefaultZoom();

	Layout createLayout(LayoutSpec spec);

	FilterFactory getExcludesFactory();

	FilterFactory getTransformationsFactory();

	Object newKeyForTypeAndPattern( String type, ViewNode rootNode, String pattern, boolean availableForLocals);

	String flattenToEntityActionName();

	String flattenToLeafFolderActionName();

	boolean isReadOnly();

	/**
	 * Read-only state is set through setReadOnly and reported by isReadOnly; how it is stored is
	 * left to the edition.
	 */
	void setReadOnly(boolean ro);
}
