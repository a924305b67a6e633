/*
 * Holds one LevelizedStructureMap, created on the first getMap call from the controller's language
 * pack and the strict flag; every later call returns that same instance.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.levelizing.LevelizedStructureMap;

/**
 * One levelized map of a browser window (the structure map, or the stricter spec map), made with
 * the layout settings of the edition when it is first needed. Regions refresh it against their
 * main view as they load it.
 */
public class StructureMapModel {

	private final BrowserController controller;
	private final boolean strict;
	private LevelizedStructureMap map;

	public StructureMapModel(BrowserController controller, boolean strict) {
		this.controller = controller;
		this.strict = strict;
	}

	public LevelizedStructureMap getMap() {
		// The controller's context must be available on the first call; later calls never touch
		// the controller.
		if (map == null)
			map = new LevelizedStructureMap(controller.getContext().getLanguagePack(), strict);
		return map;
	}
}
