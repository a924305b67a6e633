package com.miretra.foundation.data;

/**
 * The data a model context holds for its project (ModelContext.getDataModel); no caller asks
 * anything of it yet.
 */
public interface DataModel {
}
