package com.miretra.seaview.browser.windowlets;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ControllerAction;
import com.miretra.seaview.browser.interaces.HelpKeyHandler;

import java.awt.Desktop;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Action;

/**
 * Implements an action which opens the help page for a help key in the system browser.
 *
 */
public class HelpAction extends ControllerAction implements HelpKeyHandler {

    // FIELDS
    private HelpResolver helpResolver = null;
    private URI helpUri = null;

    public HelpAction(final BrowserController controller) {
        super(controller );
    }

    @Override
    public void performAction(Action helpAction, final boolean enabled) {

        // The help key comes from the current status message.
        showHelp(controller.getStatusManager().getCurrent().getHelpKey());
    }

    /** Same as {@link #showHelp(String)}: opens the help page of the key. */
    public void show(String helpKey) {
        showHelp(helpKey);
    }

    @Override
    public void showHelp(String helpKey) {

        HeadwayLogger.info("Looking for help key: " + helpKey);

        // check if help exists by looking for Default_CSH.htm
        URI helpDef = null;
        // Default_CSH.htm marks installed help. Without it, no help lookup is made.
        try {
            helpDef = controller.getAppWindow().getResourceURL("help/Default_CSH.htm").toURI();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (helpDef != null) {
            try {
                // The help server is built from the help folder's resource URL and maps the key to
                // a page URI.
                helpUri = HelpServer.getInstance(controller.getAppWindow().getResourceURL("help")).getHelpUri(helpKey);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HeadwayLogger.info("Help key not found");
        }

        if (helpUri != null) {
            // Without a browser to open the page in, its address is shown, as Help topics does.
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                controller.getApplication().getMessageBoxFactory().showMessage("Desktop api not supported, help page at " + helpUri);
                return;
            }
            // The page opens in the system browser, and browse failures are ignored.
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(helpUri);
            } catch (IOException e) {
            }
        }
    }
}
