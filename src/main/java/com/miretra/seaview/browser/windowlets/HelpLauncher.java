/*
 * Opens the application's help in the system browser. It first requires that the static
 * help/Default.htm resource resolves to a URI, then starts or reuses the local HelpServer over the
 * help folder and browses the server's URI, using the static file URI only when the server gives
 * none. Without desktop browse support it just reports the server address in a message box.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.logging.HeadwayLogger;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.app.Application;

import java.awt.Desktop;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class HelpLauncher extends ActionHandler {
	private final Application app;

	public HelpLauncher(Application app) {
		this.app = app;
	}

	@Override
	public void perform(Action action) {

		Desktop desktop = null;
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		}

		URI uri = null;
		// A failure to resolve the static file ends the action silently at the null check below;
		// only unexpected exception types are printed.
		try {
			uri = app.getResourceURL("help/Default.htm").toURI();
		}
		catch (FileNotFoundException e) {
		}
		catch (MalformedURLException e) {
		}
		catch (URISyntaxException e) {
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (uri == null) {
			return;
		}

		try {
			final URI helpUri = HelpServer.getInstance(app.getResourceURL("help")).getUri();

			if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
				// The notice is posted with invokeLater, so it is shown on the Swing event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						HeadwayLogger.info("Desktop api not supported, help server running at " + helpUri);
						app.getMessageBoxFactory().showMessage("Desktop api not supported, help server running at " + helpUri);
					}
				});
				return;
			}
			if (helpUri != null) {
				desktop.browse(helpUri);
			}
			else { // Fall back to the static help file
				desktop.browse(uri);
			}
		}
		catch (IOException e) {
		}
		catch (Exception e) {
		}
	}
}
