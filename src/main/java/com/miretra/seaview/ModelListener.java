/*
 * Callback that receives the loader whose model has just finished loading.
 */
package com.miretra.seaview;

/**
 * Told when a model loader has finished loading its model.
 */
public interface ModelListener {

	void modelLoaded(ModelLoader loader);

}
