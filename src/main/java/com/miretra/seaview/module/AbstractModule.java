package com.miretra.seaview.module;

import com.miretra.foundation.dependency.layout.Layout;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.View;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.runtime.LayeringNode;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.xb.BuildSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ItemPersister;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.application.SeaviewApplication;
import com.miretra.util.progress.TaskMonitor;
import com.miretra.util.pattern.Rule;
import com.miretra.util.properties.Listener;
import com.miretra.util.properties.Options;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class AbstractModule implements ModelContext, Listener {
	
	/**
	 * Called when this module is attached to the given application context.
	 */
	@Override
	public void onChange(Object source, Object changed) {
		// A null argument clears the application. Preferences registration is skipped when there
		// is no application or no preferences, but onAttached runs in every case.
		application = (SeaviewApplication)changed;
		if (application != null && application.getPreferences() != null)		 
			application.getPreferences().addOptionable(this);
		
		onAttached();
	}
	
	/**
	 * Called by onChange().
	 */
	abstract protected void onAttached();
	
	public final boolean isApplicationSet() { return application != null; }
	
	/**
	 * Throws IllegalStateException until onChange has supplied an application. Check
	 * isApplicationSet first when attachment is uncertain.
	 */
	public final SeaviewApplication getApplication() {		
		if (application == null) {
			throw new IllegalStateException("Application not set yet!");
		} 
		return application;		
	}
	
	/** 
	 * {@inheritDoc}
	 * 
	 * Default implementation.
	 */
	@Override
	public String getFlattenToEntityLabel() { return "Flatten to entity"; }
	
	/***
	 * {@inheritDoc}
	 * Default implementation.
	 */
	@Override
	public String getFlattenToLeafFolderLabel() { return "Flatten to leaf folder"; }
	
	/** 
	 * {@inheritDoc}
	 * 
	 * Default implementation.
	 */
	@Override
	public View getView(boolean getDefault) { return defaultView(); }
	
	/** 
	 * Default implementation.
	 */
	public String getEmptyText() {
		return "<html>Nothing to display.";
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * Default implementation.
	 */
	@Override
	public BuildSettings getBuildSettings() { return null; }
	
	/***
	 * {@inheritDoc}
	 * 
	 * Default implementation.
	 */
	@Override
	public Rule getTarget() { return null; }
	
	/** 
	 * {@inheritDoc}
	 * 
	 * Default implementation.
	 */
	@Override
	public Rule getTransformationRule() { return null; }
	
	/***
	 * {@inheritDoc}
	 * 
	 * Default implementation.
	 */
	@Override
	public HiViewObject[] getHiViewObjects() {	return new HiViewObject[0]; }

	/***
	 * {@inheritDoc}
	 * 
	 * Default implementation. Subclasses with LayeringSystems should override this.
	 */
	@Override
	public Labeler getLayeringSource() { return null; }
	
	/***
	 * {@inheritDoc}
	 * 
	 * Default implementation.
	 */
	@Override
	public View getPrimaryView() { return defaultView(); }	
	
	/***
	 * {@inheritDoc}
	 * 
	 * Default implementation. Simply adds model's name to passed in String. Subclasses should override
	 * if module has own problem reporting.
	 */
	@Override
	public String resolvePath(String path) { return path + " for " + getModelName(); }
	
	/***
	 * {@inheritDoc}
	 * 
	 * Default implementation. Returns null. Subclasses should override with accurate info.
	 */
	@Override
	public String getSourceName() { return null; }
	
	protected SeaviewApplication application;
	
	/***
	 * {@inheritDoc}
	 * 
	 * Delegates to application, so will be set when {@link #isApplicationSet()} returns true.
	 */
	@Override
	public TaskMonitor getTaskMonitor() {
		// Goes through getApplication, so it throws IllegalStateException before attachment.
		return getApplication().getTaskMonitor();
	}
	
	/***
	 * {@inheritDoc}
	 * 
	 * Delegates to 0'th builder. 
	 */
	@Override
	public ViewRoot getDefaultBuilder() { return getBuilders()[0]; }

	/**
	 * Resolves to getBuilders()[0], so an empty builder array throws
	 * ArrayIndexOutOfBoundsException here and in getDefaultBuilder.
	 */
	@Override
	public ViewRoot getBuilder() { return getDefaultBuilder(); }
	
	/***
	 * {@inheritDoc}
	 * 
	 * Default implementation loops through builders to do name comparison.
	 */
	@Override
	public ViewRoot findView(String dviewName) {
		ViewRoot[] builders = getBuilders();
		for (int i = 0; i < builders.length; i++) {
			// Names match ignoring case, and the first matching builder wins. A null name never
			// matches and ends in the exception below.
			if (builders[i].getName().equalsIgnoreCase(dviewName)) return builders[i];
		}
		// Throws rather than returning null, so callers probing for an optional view must catch
		// NoSuchElementException.
		throw new NoSuchElementException("No view builder called " + dviewName);
	}

	@Override
	public boolean isBuilderOf(ViewRoot builder) {
		// Compares exact runtime classes. A subclass of the current builder's class does not
		// count, and neither does an equal name.
		return builder.getClass() == getBuilder().getClass();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * Default implementation.
	 */
	@Override
	public CollabGraph createGraph(HiViewContext contex, boolean withEvents) {
		return contex.buildGraph(defaultView(), withEvents);
		
	}	

	/**
	 * {@inheritDoc}
	 * 
	 * Default implementation, returns false.
	 */
	@Override
	public boolean isModelReady() { return false; }

	/**
	 * {@inheritDoc}
	 * 
	 * Default implementation, returns null.
	 */
	@Override
	public ItemPersister createLayout(HiViewContext context, Layout template) { return null; }
	
	/**
	 * {@inheritDoc}
	 * 
	 * Default implementation, returns 0.65 (65%).
	 */
	@Override
	public double getMemoryLimit() {
		// A fraction, not a percentage or a byte count.
		return 0.65;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * Default implementation, throws UnsupportedOperationException.
	 */
	@Override
	public Object loadResource(String name, ViewNode v, String path, boolean dummyMode) {
		throw new UnsupportedOperationException();
	}

	/** 
	 * Implements {@link ModelContext}. 
	 * 
	 * Default implementation
	 */
	@Override
	public String getDiagramName() {				
		return getProjectName();
	}
	
	/**
	 * Grows with every reported error and is never cleared in this class.
	 */
	private List<Throwable> errors = new ArrayList<Throwable>();

	private final com.miretra.seaview.SystemModel systemModel = new com.miretra.seaview.SystemModel();

	@Override
	public com.miretra.seaview.SystemModel getSystemModel() {
		return systemModel;
	}
		
	/**
	 * Records reported errors. 
	 */
	@Override
	public void reportError(Throwable x) {
		errors.add(x);
	}
	
	@Override
	public List<Throwable> getErrors() {
		// Returns the live list, so callers' changes affect later reports.
		return errors;
	}
	
	/** Implements {@link ModelContext}. 
	 * 
	 * Default implementation, returns false.
	 * 
	 */
	@Override
	public boolean applyRestructuring(HiViewContext context, List<LayeringNode> vertices, String source, String target,
			String outgoingLabel, String incomingLabel, String singleOutgoingLabel, String singleIncomingLabel,
			String kind) {
		return false;
	}

	/** Implements {@link ModelContext}. 
	 * 
	 * Default impl, returns project name.
	 */		
	@Override
	public String getBaselineLabel() { return getProjectName(); }

	/**
	 * Default implementation, logs a warning and returns null.
	 */
	@Override
	@Deprecated
	public IDiagram newDiagram(RuntimeLayering galaxy) {
		HeadwayLogger.warning(getClass().getName() + ".newDiagramDataAndImage not implemented");
		return null;
	}
	
	/** Default legacy mode is false. */
	@Deprecated
	protected boolean showModuleIcon = false;

	/**
	 * Implement ModelContext.
	 */
	@Override
	@Deprecated
	public boolean isLegacyMode() { return showModuleIcon; }

	/**
	 * Implement ModelContext.
	 */	
	@Override
	@Deprecated
	public void setLegacyMode(boolean value) {
		this.showModuleIcon = value;	
	}
	
	/** Saves the legacy mode option. */
	@Override
	@Deprecated
	public void save(Options options) {				
		// The legacy flag is persisted under "show.module.icon".
		options.setBoolean("show.module.icon", showModuleIcon);
	}
	
	/** Reads legacy mode. */
	@Override
	@Deprecated
	public void restore(Options options) {
		// A missing key restores false.
		showModuleIcon = options.getBoolean("show.module.icon", false);
	}
}
