package com.miretra.assemblies.plugin;

/**
 * Listener for a builder to be notified when a runtime is refreshed. 
 *
 */
public interface IBuilderListener {

	/**
	 * hasLayers tells the listener whether the refreshed runtime has layers.
	 */
	public void runtimeRefreshed(IBuilder builder, boolean hasLayers) ;
	
}
