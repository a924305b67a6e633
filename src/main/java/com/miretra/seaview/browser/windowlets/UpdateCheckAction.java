/*
 * Asks an update server about newer releases and shows the answer as HTML in a dialog. perform
 * starts a background task when the brand has an update URL. checkForUpdates builds a request URL
 * from the language id and a build number, parses the XML reply, and turns it into HTML with the
 * bundled updates.xsl. It also records the newest listed build in the preferences. A startup check
 * opens the dialog first and shows a busy state while fetching, while a manual check opens it only
 * when the reply lists a release.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.util.HyperlinkOpener;
import com.miretra.util.Version;
import com.miretra.util.threads.Task;
import com.miretra.util.properties.Options;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.app.AppWindow;
import com.miretra.widgets.progress.BusyPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.transform.JDOMSource;

/**
 * An action for checking if any updates are available for this release.
 *
 */
public class UpdateCheckAction extends ActionHandler implements ClipboardOwner, ActionListener, HyperlinkListener {

    public final AppWindow owner;
    private final ClientLanguagePack languagePack;
    private final boolean onStartup;

    private final BusyPanel centerPanel;

    private final JPanel panel = new JPanel();
    private final JEditorPane htmlPane = new HtmlPane();

    private final JCheckBox checkOnStartupBox = new JCheckBox("Check for updates on startup");
    private final SAXBuilder xmlBuilder = new SAXBuilder();

    /**
     * Filled on first use by getImagesPath; an empty string afterwards means the lookup failed.
     */
    private String imagesPath = null;

    public UpdateCheckAction(final AppWindow owner, ClientLanguagePack languagePack, boolean onStartup) {

        this.owner = owner;
        this.languagePack = languagePack;
        this.onStartup = onStartup;
        // The language pack is required because it supplies the language id for the URL and the
        // images folder.
        if (languagePack == null) throw new IllegalStateException();

        // the updates XML comes from the network, so external entities must not be resolved
        xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Also stops the parser from fetching an external DTD while reading the reply.
        xmlBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        panel.setLayout(new BorderLayout());
        JPanel southPanel = new JPanel(new BorderLayout());

        southPanel.add(checkOnStartupBox, BorderLayout.EAST);

        panel.add(southPanel, "South");
        htmlPane.setEditable(false);
        htmlPane.setContentType("text/html");
        htmlPane.setEditorKit(new HTMLEditorKit());
        // Must come after setEditorKit, since the rules are added to that kit's style sheet.
        initStyleSheet();
        htmlPane.addHyperlinkListener(this);

        centerPanel = new BusyPanel();
        centerPanel.add(new JScrollPane(htmlPane), new Integer(0));
        panel.add(centerPanel, "Center");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void perform(Action a) {
        // Without an update URL for the brand no check is made and no dialog opens.
        if(Branding.getBrand().getCheckForUpdatesURL() != null)
            new UpdateCheckTask().start();
    }

    private class UpdateCheckTask extends Task {

        @Override
        public void execute() {
            try {
                // On a manual check the server is queried first and the method returns early
                // unless a release is listed; on startup the dialog opens at once and the query
                // follows below.
                if (!onStartup && !checkForUpdates())
                    return;
                // The dialog is modal, so it is shown from the event queue; the task itself does
                // not wait and goes on to run the startup query.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        UpdatesDialog dialog = new UpdatesDialog(owner.getMainWindow(), true);
                        dialog.setTitle("Updates...");
                        dialog.setResizable(false);
                        dialog.setSize(520, 420);
                        dialog.setLocationRelativeTo(owner.getMainWindow());
                        // HIDE_ON_CLOSE keeps the shared panel intact; each run builds a new
                        // dialog and sets that same panel as its content.
                        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
                        dialog.setContentPane(panel);
                        dialog.setVisible(true);
                    }
                });
                if (onStartup) {
                    centerPanel.showBusy(true, "<html>Checking for updates...");
                    checkForUpdates();
                }
            } finally {
                // The busy state is cleared on every exit path, including the early return and
                // exceptions.
                centerPanel.setBusy(false);
            }
        }
    }

    public boolean checkForUpdates() {

        Options options = owner.getPreferences().getOptions("check-for-updates");
        Version version = owner.getProductInfo().getVersion();

        StringBuffer updateServerURL = new StringBuffer(Branding.getBrand().getCheckForUpdatesURL());
        String langID = languagePack.getLanguageId();
        // The id "dotnet" is sent as "net", so the path becomes the base URL plus "/net/xml".
        if (langID.equals("dotnet"))
            langID = "net";
        updateServerURL.append("/").append(langID).append("/xml");

        // A startup check asks for releases since the running build. Otherwise the last recorded
        // build is used if it is at least the running one. For example, running build 120 with 135
        // recorded sends since=135, while 0 or 110 recorded sends since=120.
        if (onStartup)
            updateServerURL.append("?since=").append(version.getBuild());
        else {
            int lastChecked = onStartup ? 0 : options.getInt(Branding.getBrand().getLastBuildCheckedOption(), 0);
            // A build string that is not a number makes parseInt throw here, before the try below.
            if (lastChecked == 0 || lastChecked < Integer.parseInt(version.getBuild()))
                updateServerURL.append("?since=").append(version.getBuild());
            else
                updateServerURL.append("?since=").append(lastChecked);
        }

        try {

            InputStream xmlInputStream = com.mibefen.nalplibrary.c.a(
                    com.mibefen.nalplibrary.d.s,
                    updateServerURL.toString(),
                    false);
            final ByteArrayOutputStream htmlOutputStream = new ByteArrayOutputStream();

            // The stylesheet is loaded from the application's resources. The brand's name, URL and
            // colour are passed as XSLT parameters, and IMAGES is passed only when an images path
            // was found.
            final StreamSource xsltDirectorySource = new StreamSource(owner.getResourceURL("conf/updates.xsl").openStream());
            final Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltDirectorySource);
            transformer.setParameter("APP_NAME", Branding.getBrand().getAppName());
            transformer.setParameter("APP_URL", Branding.getBrand().getAppURL());
            transformer.setParameter("PRIMARY_COLOR", Branding.getBrand().getPrimaryColorAsHexString());
            if (getImagesPath() != null && getImagesPath().length() > 0) transformer.setParameter("IMAGES", getImagesPath());

            // Parsed with the entity-restricted builder; the JDOM document is then transformed to
            // HTML in memory.
            Document doc = xmlBuilder.build(xmlInputStream);
            transformer.transform(new JDOMSource(doc), new StreamResult(htmlOutputStream));

            // The HTML is set on the event thread, then the caret is moved to the start and the
            // selection cleared.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    htmlPane.setText(htmlOutputStream.toString().trim());
                    htmlPane.moveCaretPosition(0);
                    htmlPane.select(0, 0);
                }
            });

            // Only the first release child is read, and its build attribute is stored as the last
            // checked build. A reply with no release counts as no update and returns false.
            Element latestRelease = doc.getRootElement().getChild("release");
            if (latestRelease == null)
                return false;
            else {
                options.setString(Branding.getBrand().getLastBuildCheckedOption(), latestRelease.getAttributeValue("build"));
                return true;
            }

        } catch (Exception e) {

            HeadwayLogger.logStackTrace(e);
            // After any network, parse or transform error, the pane shows the URL tried and the
            // exception message, and the method returns false. This setText runs on the calling
            // thread, not through invokeLater.
            htmlPane.setText("<html>"
                    + "<p>Unable to determine if updates are available.</p>"
                    + "<p>This is because:<ol>"
                    + "<li>The updates server is unreachable or unavailable, or "
                    + "<li>Updates cannot be displayed, or"
                    + "<li>Something else went wrong...</ol></p>"
                    + "<p>Updates server tried was: " + updateServerURL.toString()
                    + "<p>Exception message: <font color=\"red\">" + e.getMessage() + "</font></p>");
        }

        return false;
    }

    private String getImagesPath() {

        // Computed once: finds the bundled missing.gif, cuts the file name off its URL to get the
        // folder, and appends the language pack's images folder. For example,
        // ".../images/missing.gif" becomes ".../images/" plus that folder. Any failure stores an
        // empty string, which the transform treats as no path.
        if (imagesPath == null) {

            try {

                String imageName = "missing.gif";
                String path = this.getClass().getResource("/images/" + imageName).toString();

                path = path.substring(0, path.length() - imageName.length());
                imagesPath = path + languagePack.getImagesFolder();

            } catch (Exception e) {
                imagesPath = "";
            }
        }

        return imagesPath;
    }

    class UpdatesDialog extends JDialog {

        public UpdatesDialog(Frame owner, boolean modal) {

            super(owner, null, modal);
            DialogDecorator.decorate(this);
        }

        @Override
        public void setVisible(boolean visible) {

            Options options = UpdateCheckAction.this.owner.getPreferences().getOptions("check-for-updates");
            if (visible)
                checkOnStartupBox.setSelected(options.getBoolean("check-on-startup", true));
            else
                options.setBoolean("check-on-startup", checkOnStartupBox.isSelected());

            super.setVisible(visible);
        }
    }

    class HtmlPane extends JEditorPane {
        public HtmlPane() {
            super();
        }

        @Override
        public void setText(String text) {
            if ("text/html".equalsIgnoreCase(getContentType()))
                text = stripMetaTags(text);
            super.setText(text);
        }

        /**
         * Removes the first "<META " tag found, matching case-insensitively through an upper-cased
         * copy. The cut runs from one character before the tag through its closing '>', and text
         * without such a tag is returned unchanged.
         */
        private String stripMetaTags(String text) {

            String test = text.toUpperCase();
            int index = test.indexOf("<META ");
            int metaIndex = test.indexOf("<META ");
            int bodyIndex = test.indexOf("<BODY ");
            if (metaIndex == -1 || metaIndex > index && metaIndex < bodyIndex)
                return text;

            int closeTagIndex = test.indexOf(">", metaIndex);
            return text.substring(0, metaIndex - 1) + text.substring(closeTagIndex + 1);
        }
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activation opens a link, not hover. The raw href from getDescription is passed on,
        // which is still available when getURL is null for a relative link.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            HyperlinkOpener.open(null, e.getDescription().toString());
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    private void initStyleSheet() {
        addStyleRules();
    }

    private void addStyleRules() {

        // The rules that use the brand's primary colour take it at construction time. Each rule is
        // added on its own, so a rule the style sheet rejects is logged and the others still
        // apply.
        String primaryColor = Branding.getBrand().getPrimaryColorAsHexString();
        String[] styles = new String[]{
                "body { color: #000066 }",
                "body { font-family: Verdana, Tahoma, Helvetica, Sans-Serif }",
                "body { font-size:\t10 px; margin-bottom: 0; margin-top: 0}",
                "p { font-size:\t10 px; margin-bottom: 0; margin-top: 5}",
                "h1 { color: " + primaryColor + "; font-size: 18 px; FONT-WEIGHT: bold}",
                "h2 { color: " + primaryColor + "; font-size: 14 px; margin-bottom: 0; FONT-WEIGHT: bold }",
                "h3 { font-size: 12 px; FONT-WEIGHT: bold; margin-bottom: 0 }",
                "a { text-decoration:underline; color: " + primaryColor + "; }"
        };

        HTMLEditorKit kit = (HTMLEditorKit) htmlPane.getEditorKit();
        for (int i = 0; i < styles.length; i++) {
            try {
                kit.getStyleSheet().addRule(styles[i]);
            } catch (Exception e) {
                HeadwayLogger.info("Illegal help style: " + styles[i]);
            }
        }
    }
}
