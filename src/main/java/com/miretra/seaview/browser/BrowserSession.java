package com.miretra.seaview.browser;

import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;

/**
 * What a browser works in, reached through one object: the product (the language pack of the
 * edition), the client context, and the open project.
 */
public class BrowserSession {

	private final BrowserController controller;

	BrowserSession(BrowserController controller) {
		this.controller = controller;
	}

	public ClientLanguagePack getProduct() {
		return controller.getClientContext().getLanguagePack();
	}

	public ClientLanguagePack getLanguagePack() {
		return getProduct();
	}

	public ClientContext getContext() {
		return controller.getClientContext();
	}

	/** The open project, or null. */
	public ModelLoader getProject() {
		return controller.getModelLoader();
	}
}
