/*
 * Interface for what a layering command runs against: getView yields the model loader.
 */
package com.brivimex.api.responses;

import com.miretra.seaview.ModelLoader;

/**
 * What a layering command is run against: the loaded project or snapshot the model comes from.
 */
public interface RequestContext {

	ModelLoader getView();
}
