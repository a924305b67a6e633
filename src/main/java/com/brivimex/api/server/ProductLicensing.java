/*
 * A lazily created, process-wide singleton that hands out the view model manager's workspace as
 * the licensed product.
 */
package com.brivimex.api.server;

import com.brivimex.api.build.ViewModelManager;
import com.miretra.seaview.application.S101;
import com.miretra.util.commandLine.CommandLineException;

/**
 * The licensed product of the command server: the application whose primary licence feature it
 * checks.
 */
public final class ProductLicensing {

	private static ProductLicensing instance;

	private final ViewModelManager models;

	private ProductLicensing(ViewModelManager models) {
		this.models = models;
	}

	public static synchronized ProductLicensing getInstance() throws CommandLineException {
		// Because getInstance is synchronized, only the first caller builds the instance; if
		// ViewModelManager.getInstance throws CommandLineException, instance stays null and a
		// later call tries again.
		if (instance == null)
			instance = new ProductLicensing(ViewModelManager.getInstance());
		return instance;
	}

	public S101 getProduct() {
		// The manager is asked on every call rather than once at creation.
		return models.getWorkspace();
	}
}
