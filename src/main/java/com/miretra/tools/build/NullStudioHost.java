/*
 * Supplies a StudioHost that stands for no real host: almost every method returns null, false or
 * 0, and setReadOnly keeps nothing. Only the two factories return objects, a new NullModelProvider
 * and a new DefaultScopeFactory that maps every name to Scope.DEFAULT, each built afresh on every
 * call. OpenProjectAction hands an instance to StartupContext so the wizard pages can start
 * without a loaded studio.
 */
package com.miretra.tools.build;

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
import com.miretra.seaview.Offenders;
import com.miretra.seaview.ProjectFactory;
import com.miretra.seaview.StudioHost;
import com.miretra.util.filters.FilterFactory;
import com.miretra.widgets.filepicker.PanelFactory;

import javax.swing.Icon;

public class NullStudioHost implements StudioHost {

    @Override
    public RollupBuilder getCodemapSlicer() {
	return null;
    }

    @Override
    public RollupBuilder getCollaborationSlicer() {
	return null;
    }

    @Override
    public PatternProvider getPatternProvider() {
	return null;
    }

    @Override
    public ViewBuilder getArchitectureView() {
	return null;
    }

    @Override
    public ViewBuilder getCodemapViewBuilder() {
	return null;
    }

    @Override
    public boolean isViewBuilderSupported(ViewBuilder viewBuilder) {
	// Every view builder is reported unsupported, the same answer supportsViewBuilder gives.
	return false;
    }

    @Override
    public String getDisplayName() {
	return null;
    }

    @Override
    public String translate(String messageName) {
	return null;
    }

    @Override
    public String resolveMessage(String name, String tag) {
	return null;
    }

    @Override
    public String getSymbolicName() {
	return null;
    }

    @Override
    public Icon getIcon(ViewNode node, boolean expanded) {
	return null;
    }

    @Override
    public Icon getSmallIcon(ViewNode node) {
	return null;
    }

    @Override
    public String getVersion() {
	return null;
    }

    @Override
    public String getStatus() {
	return null;
    }

    @Override
    public PanelFactory getPanelFactory() {
	return null;
    }

    @Override
    public ProjectFactory getProjectFactory() {
	return null;
    }

    @Override
    public ViewBuilder[] getViewBuilders() {
	// Null rather than an empty array, so a caller that loops over the result must test for null
	// first.
	return null;
    }

    @Override
    public ViewBuilder findViewBuilder(String viewName) {
	// No name ever finds a builder.
	return null;
    }

    @Override
    public boolean supportsViewBuilder(ViewBuilder vb) {
	return false;
    }

    @Override
    public MetricFactory getMetricFactory() {
	// A new instance on each call, so callers share no metric state through this host.
	return new NullModelProvider();
    }

    @Override
    public ScopeFactory getScopeFactory() {
	// Each call builds a new factory whose getScope returns Scope.DEFAULT for any name, including
	// null.
	return new DefaultScopeFactory();
    }

    @Override
    public Graph getLiteSlice(DefaultKeys key, boolean filtered) throws Exception {
	// Declares Exception but never throws; the result is always null whatever key or filter flag
	// is given.
	return null;
    }

    @Override
    public boolean canPersistOffenders() {
	// False tells callers offenders cannot be stored, consistent with getOffenders returning null.
	return false;
    }

    @Override
    public Offenders getOffenders(
	    DefaultKeys key, MetricsConfiguration config) throws Exception {
	return null;
    }

    @Override
    public Dicer[] getDicers() {
	return null;
    }

    @Override
    public Dicer getDefaultDicer() {
	return null;
    }

    @Override
    public XBReaderWriter getXBReaderWriter() {
	return null;
    }

    @Override
    public double getDefaultZoom() {
	// A zoom of 0 is returned; callers that scale by it get zero.
	return 0;
    }

    @Override
    public Layout createLayout(LayoutSpec spec) {
	return null;
    }

    @Override
    public FilterFactory getExcludesFactory() {
	return null;
    }

    @Override
    public FilterFactory getTransformationsFactory() {
	return null;
    }

    @Override
    public Object newKeyForTypeAndPattern(
	    String type, ViewNode rootNode, String pattern,
	    boolean availableForLocals) {
	return null;
    }

    @Override
    public String flattenToEntityActionName() {
	return null;
    }

    @Override
    public String flattenToLeafFolderActionName() {
	return null;
    }

    @Override
    public boolean isReadOnly() {
	// Always false, since setReadOnly stores nothing.
	return false;
    }

    @Override
    public void setReadOnly(boolean ro) {
	
    }

}
