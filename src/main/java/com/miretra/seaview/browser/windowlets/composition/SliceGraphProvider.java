/*
 * Supplies the graph of one module by asking the given graph source on every getGraph call;
 * getGraph itself caches nothing. It reports itself as always available, at level -1, without a
 * tree. It displays as the module's qualified name in the configured display style. Two providers
 * are equal when they wrap the same module instance, whatever their graph sources.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.GraphSource;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.structure.GraphProvider;
import com.miretra.foundation.structure.Tree;
import com.miretra.seaview.AppFactory;

/**
 * Provides the graph for an object, according to the given graph source type.
 */

public class SliceGraphProvider implements GraphProvider {

    private final HiViewObject module;
    private final com.miretra.foundation.hiView.GraphSource graphSource;

    private com.miretra.foundation.graph.CollabGraph graph;

    /**
     * Creates a provider that gives the graph for the given module from the
     * given graph source
     */
    public SliceGraphProvider(HiViewObject module, GraphSource graphSource) {

        this.module = module;
        this.graphSource = graphSource;

    }

    @Override
    public CollabGraph getGraph() {
        return graphSource.getGraph(module);
    }

    @Override
    public HiViewObject getModule() {
        return module;
    }

    @Override
    public int getLevel() {
        return -1;
    }

    @Override
    public String toString() {
        return MSModule.formatForDisplay(module.getQualifiedName(false), AppFactory.getInstance().getSettings().getDisplayStyle());
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || !(o instanceof SliceGraphProvider))
            return false;
        else
            return module == ((SliceGraphProvider) o).module;

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void clearGraph() {
        graph = null;
    }

    @Override
    public Tree getTree() {
        return null;
    }

    @Override
    public String getUnavailableMessage() {
        return "SliceGraphProvider: graph not available";
    }

}
