package com.miretra.seaview;

import com.miretra.foundation.data.ResultsLoader;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ScopeResolver;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.LayoutSettings;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.xb.XbConfig;
import com.miretra.util.ParameterSet;
import com.miretra.util.pattern.Rule;

import java.util.List;

/**
 * Settings and factories for one loaded model. It also extends LayoutSettings, so layout options
 * are read from the same object.
 */
public interface ModelContext extends LayoutSettings {

    public String getName();



    public String getValue(String rd);


    public abstract String getLabel();

    public abstract String getDescription();

    public abstract String getIdentifier();

    public abstract String getVersion();


    public abstract ParameterSet getParameters();


    public abstract ProjectLoader getProjectLoader();


    public abstract ViewRoot[] getViewRoots();


    public abstract ViewRoot findViewRoot(String name);


    public abstract com.miretra.foundation.data.DataModel getDataModel();


    public abstract ScopeResolver getScopeResolver();

    public abstract com.miretra.foundation.graph.CollabGraph createCollabGraph(HiViewContext owner, boolean dependsOn);


    public abstract boolean isEnabled();


    public abstract ItemPersister createItemPersister(HiViewContext view, ResultsLoader configAndResultsLoader);


    public abstract com.miretra.foundation.hiView.ViewDefinition[] getViewDefinitions();


    public abstract XbConfig getXbConfig();


    /**
     * MemoryErrorHandler returns this value as its ErrorHandler threshold each time it is asked.
     */
    public abstract double getMemoryThreshold();

    public abstract Rule getInputRule();

    public abstract Rule getOutputRule();

    public abstract Object resolveProperty(String propertyName, HiViewObject source, String preference, boolean addToGraph);


    public abstract String getPrimaryText();

    public abstract String getSecondaryText();

    public abstract ClientHelper createClientHelper(String[] ratios);

    public abstract boolean applyLayering(HiViewContext context, List<com.miretra.foundation.layering.runtime.RuntimeLayer> list, String evaluator, String evaluator_params, String l_layout, String k_remain, String k_clone, String k_remove, String layer_size);

    public abstract void transfer(Object target, Object origin);
    
	/**
	 * Both legacy-mode accessors are deprecated. ModelLoader instead takes legacy mode as a
	 * constructor argument and passes it to BaseComponent.
	 */
	@Deprecated
	public boolean isLegacyMode();
	
	@Deprecated
	public void setLegacyMode(boolean isLegacy);

    /**
     * Holds the errors passed to addError; loading code can record failures here rather than stop.
     */
    public List<Throwable> getErrors();

    public void addError(Throwable e);
    
    IDiagram createDiagram(RuntimeLayering runtimeLayering);

}
