package com.miretra.util;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens web pages and local files in the user's browser. Where the desktop API cannot browse,
 * the platform's opener command is used (open, xdg-open, or the Windows URL handler). Failures are
 * shown to the user relative to the given component (may be null).
 */
public class BrowserLauncher {

	/**
	 * open does all the work, and openUrl and openURL only forward to it. Nothing is returned, and
	 * a failure on either route ends in an error dialog.
	 */
	public static void open(Component parent, String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				// Spaces are escaped because new URI rejects them, e.g. "file:/my docs/a.html"
				// becomes "file:/my%20docs/a.html"; other characters URI rejects still end in the
				// dialog.
				Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
				return;
			}
			HostUtils host = HostUtils.getInstance();
			String[] cmd = host.isWindows() ? new String[] { "rundll32", "url.dll,FileProtocolHandler", url }
					: host.isMACosx() ? new String[] { "open", url } : new String[] { "xdg-open", url };
			// The process is started and not waited for, so a page that then fails inside the
			// opener reports nothing here; this route passes the URL unescaped.
			new ProcessBuilder(cmd).start();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parent, "Could not open " + url + "\n" + e.getMessage(), "Browser",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void openUrl(Component parent, String url) {
		open(parent, url);
	}

	public static void openURL(Component parent, String url) {
		open(parent, url);
	}
}
