/*
 * Builds the product's Swing About box and the dialogs shown when a license check fails. perform
 * queues an AboutBoxTask on the event dispatch thread, and that task assembles a modal tabbed
 * dialog from aboutPanel, contactPanel, acknowledgementsPanel, eulaPanel and errorLogPanel, each
 * passed through wrapTab. License failures enter through showLicenseProblem, which uses the brand
 * setting to choose between the file-based ActivationDialog and the server-based
 * LicenseServerDialog. Every HTML pane comes from createEditorPane, which registers this object as
 * its hyperlink listener, so hyperlinkUpdate is the single place where link clicks are routed. The
 * constructor resolves branding strings, the machine id and the folder paths once, and all panels
 * read those fields.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Paths;
import com.miretra.seaview.application.BaseApplication;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.util.AppInfo;
import com.miretra.util.BrowserLauncher;
import com.miretra.util.FilePrinter;
import com.miretra.util.io.CopyFile;
import com.miretra.util.license.License;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.tasks.Task;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.OkCancelDialog;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.app.AppContext;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.filechooser.FileChooserOptions;
import com.miretra.widgets.filechooser.FileField;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * One instance acts as the action handler that opens the About box, the clipboard owner for the
 * copied machine id, and the hyperlink listener for every editor pane it creates.
 */
public class LicenseDialogs
extends ActionHandler implements ClipboardOwner, HyperlinkListener {
   /**
    * Support address from the brand, shown as a mailto link in the contact tab, the file-license
    * help text and the error-log tab.
    */
   public final String supportEmail;
   public final String infoEmail;
   /**
    * Used in the contact tab only when infoEmail is the empty string, where it takes the place of
    * the info mailto link.
    */
   public final String productUrl;
   /**
    * Content-type strings passed to createEditorPane; the error-log text uses the plain type and
    * the other panes use the HTML type.
    */
   public final String plainTextType;
   public final String htmlType;
   private final AppContext context;
   private final LicenseSpace licenseSpace;
   private final ClientLanguagePack languagePack;
   /**
    * Read once at construction; this is the value hyperlinkUpdate places on the clipboard.
    */
   private final String machineId;
   /**
    * Purchase text followed by the machine-id text, inserted both into the contact tab and into
    * the file-license help message.
    */
   private final String buyAndMachineIdHtml;
   private final String machineIdText;
   /**
    * Folders and files resolved at construction: aboutPanel shows the file paths, and
    * hyperlinkUpdate opens the folders.
    */
   private final File optionsDir;
   private final File optionsFile;
   private final File logsDir;
   private final File logFile;

   /**
    * Takes the license space from the context attribute "licenses"; that attribute must be
    * present, because getMachineID is called on it further down. A null language pack is rejected
    * before any field that depends on it is computed.
    */
   public LicenseDialogs(AppContext appContext, ClientLanguagePack clientLanguagePack) {
      this.context = appContext;
      this.languagePack = clientLanguagePack;
      this.licenseSpace = (LicenseSpace)appContext.getAttribute("licenses");
      // This check runs before the pack's key is used to build the options and log paths, so a
      // missing pack fails here with IllegalStateException instead of failing later.
      if (this.languagePack == null) {
         throw new IllegalStateException();
      }
      this.plainTextType = "text/plain";
      this.htmlType = "text/html";
      this.supportEmail = Branding.getBrand().getEmailForSupport();
      this.infoEmail = Branding.getBrand().getEmailForInfo();
      this.productUrl = Branding.getBrand().getWebAppProductURL();
      this.machineId = this.licenseSpace.getMachineID();
      String buyText = Branding.getBrand().getBuyText(true);
      // the file link is handled in hyperlinkUpdate and copies the machine id to the clipboard
      Object[] objects = new Object[]{this.machineId, "<a href='file://zzz/zzz'>here</a>"};
      // The two objects fill the brand text's placeholders in order: the raw machine id first,
      // then the anchor whose file protocol makes a click copy that id.
      this.machineIdText = Branding.getBrand().getMachineIDText(true, objects);
      // String.valueOf turns a null purchase text into the literal "null" instead of throwing, so
      // the concatenation always yields a string.
      this.buyAndMachineIdHtml = String.valueOf(buyText) + this.machineIdText;
      // The options and log folders are derived from the same inputs: product id, owner window,
      // vendor and language key. Only the directory part differs, and the file name comes from the
      // context.
      this.optionsDir = Paths.getOptionsPath(appContext.getProductId(), false, appContext.getMessageBoxFactory().getOwner(), Branding.getBrand().getProjectVendor(), clientLanguagePack.getKey());
      this.optionsFile = new File(this.optionsDir, appContext.getOptionsFilename());
      this.logsDir = Paths.getLogsPath(appContext.getProductId(), false, appContext.getMessageBoxFactory().getOwner(), Branding.getBrand().getProjectVendor(), clientLanguagePack.getKey());
      this.logFile = new File(this.logsDir, appContext.getLogFilename());
   }

   /**
    * Used both as the suffix of the print button label and as the title of the EULA tab, so the
    * two always match.
    */
   private static String eulaTitle = "End-User License Agreement";

   /**
    * The action argument is ignored. Posting the task through invokeLater lets this be called from
    * any thread while the dialog is still built on the event dispatch thread.
    */
   @Override
   public void perform(Action action) {
      SwingUtilities.invokeLater(new AboutBoxTask());
   }

   /**
    * Clears the border and sets look-and-feel client properties for zero content insets and a
    * white content background, so each tab's content fills the tab area. Returns the same
    * component so it can be used inline in add calls.
    */
   private JComponent wrapTab(JComponent jComponent) {
      jComponent.setBorder(new EmptyBorder(0, 0, 0, 0));
      jComponent.putClientProperty("Quaqua.TabbedPaneChild.contentInsets", new Insets(0, 0, 0, 0));
      jComponent.putClientProperty("Quaqua.TabbedPaneChild.contentBackground", Color.white);
      return jComponent;
   }

   public JComponent aboutPanel() {
      if (this.licenseSpace == null) {
         throw new IllegalStateException("No license space!?");
      }
      // The primary license is dereferenced below without a null check, so the license space must
      // always supply one.
      License license = this.licenseSpace.getPrimaryLicense();
      JPanel jPanel = new JPanel(new BorderLayout());
      jPanel.setBackground(Color.WHITE);
      jPanel.setOpaque(true);
      JLabel jLabel = new JLabel(this.languagePack.getIconFactory().getIconDef(Branding.getBrand().getLogoPath()).getImageIcon(false));
      StringBuffer stringBuffer = new StringBuffer();
      AppInfo appInfo = this.context.getAppInfo();
      stringBuffer.append("<html>");
      stringBuffer.append("<p>" + this.languagePack.getDisplayName(Branding.getBrand().getAppName()));
      if (this.languagePack.getEdition() != null) {
         stringBuffer.append(" (").append(this.languagePack.getEdition()).append(")");
      }
      stringBuffer.append("<br>");
      stringBuffer.append("Build " + appInfo.getVersion().getBuildNumber());
      if (appInfo.getVersion().getBuildSuffix() != null) {
         stringBuffer.append(appInfo.getVersion().getBuildSuffix());
      }
      if (license.getExpiryDate() != null) {
         stringBuffer.append("<br>Expires: ").append(license.getExpiryText());
      }
      // When license codes are required, the holder block appears only if a licensee is set, and
      // it then shows the email, company and license code properties. Otherwise "Licensed to" is
      // always shown, with "-" when there is no licensee, followed by the publisher line when the
      // pack has a publisher.
      if (this.licenseSpace.requiresLicenseCode()) {
         if (license.getLicensee() != null) {
            stringBuffer.append("<br><br>Licensed to: ");
            stringBuffer.append(license.getLicensee());
            stringBuffer.append("<br>Email: ");
            stringBuffer.append(license.getProperty("email"));
            stringBuffer.append("<br>Company: ");
            stringBuffer.append(license.getProperty("company"));
            stringBuffer.append("<br>License code: ");
            stringBuffer.append(license.getProperty("licensecode"));
         }
      } else {
         stringBuffer.append("<br><br>Licensed to: ");
         if (license.getLicensee() != null) {
            stringBuffer.append(license.getLicensee());
         } else {
            stringBuffer.append("-");
         }
         // Any exception while computing the publisher status is swallowed, so the About tab still
         // opens and only the publisher line is left out.
         try {
            if (this.languagePack.getPublisher() != null) {
               String publisher = this.publisherStatus();
               stringBuffer.append("<br>").append(publisher);
            }
         }
         catch (Exception exception) {
         }
      }
      try {
         // The three small links use the pseudo hosts licensedir, optionsdir and logdir.
         // hyperlinkUpdate matches these prefixes and opens the folders instead of a browser. If
         // getBestFileName throws, the license line is simply omitted.
         stringBuffer.append("<br><small>License file: <a href='http://licensedir'>").append(this.licenseSpace.getBestFileName()).append("</a></small>");
      }
      catch (Exception exception) {
      }
      stringBuffer.append("<br><small>Options file: <a href='http://optionsdir'>").append(this.optionsFile.getAbsolutePath()).append("</a></small>");
      stringBuffer.append("<br><small>Log file: <a href='http://logdir'>").append(this.logFile.getAbsolutePath()).append("</a></small>");
      stringBuffer.append("<br><small>JRE home: ").append(System.getProperty("java.home")).append("</small>");
      stringBuffer.append("<br><br>JRE version: ").append(System.getProperty("java.version"));
      NumberFormat numberFormat = NumberFormat.getInstance();
      // Converts the maximum heap from bytes to megabytes by integer division by 0x100000
      // (1,048,576) plus one. For example, 1,000,000,000 bytes gives 953 + 1 = 954, which is then
      // formatted with the locale's grouping.
      long l = Runtime.getRuntime().maxMemory() / 0x100000L + 1L;
      String maxMemory = numberFormat.format(l);
      stringBuffer.append("<br>Max memory allocation: ").append(maxMemory).append(" MB");
      stringBuffer.append("<br>JRE name: ").append(System.getProperty("java.vm.name"));
      stringBuffer.append("<br><br><small>" + Branding.getBrand().getAboutBoxCopyright());
      // The text goes through createEditorPane, so the folder links in this pane report their
      // clicks to hyperlinkUpdate.
      JEditorPane jEditorPane = this.createEditorPane(stringBuffer.toString(), this.htmlType);
      jEditorPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
      jPanel.add(jLabel, "Center");
      jPanel.add((Component)jEditorPane, "South");
      return jPanel;
   }

   /**
    * Has three outcomes. A licensed, non-evaluation feature gives "Yes", an evaluation feature
    * gives "Yes" with its expiry, and an absent feature gives "No" with the license space's
    * explanation. The feature check uses the brand's feature name, while the expiry and
    * explanation are requested with the plain key "publisher".
    */
   private String publisherStatus() {
      if (this.licenseSpace == null) {
         throw new IllegalStateException("No license space!?");
      }
      // Throws IllegalStateException when there is no license space; aboutPanel calls this inside
      // a try block that swallows the exception.
      String feature = Branding.getBrand().getBrandedFeature("publisher");
      if (this.licenseSpace.hasFeature(feature)) {
         if (!this.licenseSpace.isEvaluation(feature)) {
            return "Publisher: Yes";
         }
         String expires = this.licenseSpace.getExpiresString("publisher");
         return "Publisher: Yes (expires " + expires + ")";
      }
      return "Publisher: No (" + this.licenseSpace.explainProblem("publisher") + ")";
   }

   /**
    * Placeholders: {0} is the support mailto, {1} is the purchase and machine-id HTML, and {2} is
    * the contact for other questions. MessageFormat treats single quotes in a pattern as quoting,
    * so face='Arial' comes out as face=Arial. Quotes inside the arguments, such as link hrefs, are
    * kept.
    */
   private static final MessageFormat supportMessage = new MessageFormat("<html><body><basefont face='Arial'><h3>Try</h3><p>Please send support questions to {0} </p><h3>Buy</h3><p>{1}</p><h3>Other</h3><p>For any other questions, queries, suggestions or even gripes, we look forward to hearing from you at {2}.</p>");

   /**
    * Chooses the third placeholder: an empty info address falls back to a web link to the product
    * URL, and otherwise a mailto link to the info address is used. Either way the pane is wrapped
    * in a scroll pane.
    */
   public JComponent contactPanel() {
      if (this.infoEmail.equals("")) {
         Object[] objectArray = new Object[]{this.mailtoLink(this.supportEmail), this.buyAndMachineIdHtml, this.webLink(this.productUrl)};
         return new JScrollPane(this.createEditorPane(supportMessage.format(objectArray), this.htmlType));
      }
      Object[] objectArray = new Object[]{this.mailtoLink(this.supportEmail), this.buyAndMachineIdHtml, this.mailtoLink(this.infoEmail)};
      return new JScrollPane(this.createEditorPane(supportMessage.format(objectArray), this.htmlType));
   }

   /**
    * Each argument's position in the array built by acknowledgementsPanel is its placeholder
    * number, from {0} to {15}. {4} and {5} each appear twice, so reordering the array changes
    * several links at once.
    */
   private static final MessageFormat acknowledgementsMessage = new MessageFormat("<html><body><basefont face='Arial'><p>This product includes software developed by</p> <ul><li>the Apache Software Foundation ({4}), ({5}),<li>the ASM project ({1}), <li>the java2html project ({3}), <li>the JDOM project ({0}), <li>the JFree project ({2}), <li>JGoodies ({6}), <li>JxBrowser ({15}), <li>Mibefen ({14}), <li>Sun Microsystems Inc ({8}), <li>University of Maryland ({10}), ({11}),<li>Werner Randelshofer ({7}), and <li>yWorks GmbH ({9}). </ul><p>By default, this product uses the quaqua Look&Feel ({4}) on Mac and Plastic Look&Feel ({5}) on Linux.<p><b>ASM</b><br>- 2000-2005 INRIA, France Telecom. All rights reserved<p><b>Codec / FileUpload / HttpClient / IO Logging</b><br>- The Apache Software Foundation<p><b>Java2Html</b><br>- Markus Gebhard, 2000-2004<p><b>Flare</b><br>- MadCap Software Inc<p><b>JDOM</b><br>- 2004 Jason Hunter, Brett McLaughlin. All Rights Reserved<p><b>JFreeChart</b> is licenced under the terms of the GNU Lesser General Public Licence (LGPL). A copy of the licence is available from http://www.jfree.org/lgpl.php.<p>Please note that JFreeChart is distributed WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. Please refer to the license for details.<p><b>JGoodies</b><br>- JGoodies Karsten Lentzsch<p><b>Piccolo</b><br>- University of Maryland<p><b>Quaqua</b><br>- Werner Randelshofer<p><b>yFiles</b><br>- yWorks GmbH<p><b>Icons</b><br>Some by Yusuke Kamiyamane ({12}), others thanks to Joe McCarthy ({13}).<p>");

   public JComponent acknowledgementsPanel() {
      // Sixteen host strings, each turned into an anchor that uses the host as both target and
      // label; clicks fall through to BrowserLauncher in hyperlinkUpdate.
      Object[] objectArray = new Object[]{this.webLink("www.jdom.org"), this.webLink("asm.objectweb.org"), this.webLink("www.jfree.org"), this.webLink("www.java2html.de"), this.webLink("www.apache.org"), this.webLink("commons.apache.org"), this.webLink("www.jgoodies.com"), this.webLink("www.randelshofer.ch"), this.webLink("www.sun.com"), this.webLink("www.yworks.com"), this.webLink("www.cs.umd.edu/hcil/jazz"), this.webLink("www.piccolo2d.org"), this.webLink("p.yusukekamiyamane.com"), this.webLink("www.jmccreative.com"), this.webLink("www.mibefen.com"), this.webLink("www.teamdev.com/jxbrowser")};
      return new JScrollPane(this.createEditorPane(acknowledgementsMessage.format(objectArray), this.htmlType));
   }

   /**
    * Reads eula.txt from the install directory as UTF-8, one line at a time, so every line ends
    * with a single \n in the text shown. The print button is always added, but it gets its
    * listener only after the whole file has been read.
    */
   public JComponent eulaPanel() {
      JPanel jPanel = new JPanel(new BorderLayout());
      JButton jButton = new JButton("Print " + eulaTitle);
      StringBuffer stringBuffer = new StringBuffer();
      try {
         final File eulaFile = new File(BaseApplication.getInstallDir(), "eula.txt");
         BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(eulaFile), "UTF-8"));
         try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
               stringBuffer.append(line).append("\n");
            }
            // Attached only after a complete read, so if the file is missing or fails partway
            // through, the button is shown but clicking it does nothing.
            jButton.addActionListener(new ActionListener(){

               @Override
               public void actionPerformed(ActionEvent actionEvent) {
                  FilePrinter.print(eulaFile);
               }
            });
         }
         finally {
            // The reader is closed in finally whether or not the read loop threw; an exception
            // from close is caught by the outer handler.
            if (bufferedReader != null) {
               bufferedReader.close();
            }
         }
      }
      catch (Exception exception) {
         // The error message is appended after any lines already read, a warning is logged, and a
         // note about development mode goes to standard error.
         stringBuffer.append("Unable to load the EULA resource. Please report this error to support.");
         HeadwayLogger.warning(" " + exception.getMessage());
         System.err.println("If working in development mode, you can ignore this error. EULA only available via installer.");
      }
      // Shown as plain text without hyperlink handling; the pane and its scroll pane are not
      // focusable, so tabbing skips them.
      JTextPane jTextPane = this.createTextPane(stringBuffer.toString());
      jTextPane.setFocusable(false);
      JScrollPane jScrollPane = new JScrollPane(jTextPane);
      jScrollPane.setFocusable(false);
      jPanel.add(jScrollPane, "Center");
      jPanel.add(jButton, "South");
      return jPanel;
   }

   /**
    * Placeholders: {0} is the red problem text, {1} is the license location, {2} is the purchase
    * and machine-id HTML, and {3} is the support mailto. The same quote rule as the other
    * templates applies to face='Arial'.
    */
   private static final MessageFormat licenseHelpMessage = new MessageFormat("<html><body><basefont face='Arial'><b>{0}</b><p>If you have a valid license file, please copy it to <b>{1}</b>. Otherwise please contact support with your machine id for an activation license.<p>{2}<p>Any problems, please contact {3}.");

   /**
    * Uses the brand's file-based flag to pick the dialog; failedSpace is passed on only to the
    * file-based path, where it adds error details.
    */
   public void showLicenseProblem(LicenseSpace licenseSpace, LicenseSpace failedSpace, String feature, boolean mandatory) {
      if (Branding.getBrand().isFileBasedLicense()) {
         this.showFileLicenseProblem(licenseSpace, failedSpace, feature, mandatory);
      } else {
         this.showServerLicenseProblem(licenseSpace, feature, mandatory);
      }
   }

   /**
    * The licenseSpace parameter shadows the field, so the problem text and location come from the
    * space that was passed in. The ActivationDialog still reads the machine id from the field.
    */
   public void showFileLicenseProblem(LicenseSpace licenseSpace, LicenseSpace failedSpace, String feature, boolean mandatory) {
      String problem = licenseSpace.explainProblem(feature);
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append("<font color=red>").append(problem).append("</font>");
      Object[] objectArray = new Object[]{stringBuffer, licenseSpace.getLocation(), this.buyAndMachineIdHtml, this.mailtoLink(this.supportEmail)};
      JEditorPane jEditorPane = this.createEditorPane(licenseHelpMessage.format(objectArray), this.htmlType);
      // A throwaway JDialog supplies the default content-pane colour, so the HTML pane blends into
      // the dialog instead of showing a white box.
      jEditorPane.setBackground(new JDialog().getContentPane().getBackground());
      // The preferred size of 400 by 300 is set on both the pane and its scroll pane; pack in the
      // dialog constructor uses these sizes.
      jEditorPane.setPreferredSize(new Dimension(400, 300));
      JScrollPane jScrollPane = new JScrollPane(jEditorPane);
      jScrollPane.setPreferredSize(new Dimension(400, 300));
      jScrollPane.setBorder(null);
      new ActivationDialog(jScrollPane, licenseSpace, failedSpace, mandatory).setVisible(true);
   }

   public void showServerLicenseProblem(LicenseSpace licenseSpace, String feature, boolean mandatory) {
      // The license space produces the whole HTML body from the log file, so this dialog shows no
      // template, machine id or purchase text.
      JEditorPane jEditorPane = this.createEditorPane(licenseSpace.explainServerProblem(this.logFile), this.htmlType);
      jEditorPane.setBackground(new JDialog().getContentPane().getBackground());
      jEditorPane.setPreferredSize(new Dimension(400, 300));
      JScrollPane jScrollPane = new JScrollPane(jEditorPane);
      jScrollPane.setPreferredSize(new Dimension(400, 300));
      jScrollPane.setBorder(null);
      new LicenseServerDialog(jScrollPane, licenseSpace, mandatory).setVisible(true);
   }

   /**
    * Acts only on ACTIVATED events, not on hover. The file protocol is checked first, then the
    * three pseudo-host prefixes, and anything else, mailto links included, goes to
    * BrowserLauncher.
    */
   @Override
   public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
      if (hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
         if ("file".equals(hyperlinkEvent.getURL().getProtocol())) {
            StringSelection stringSelection = new StringSelection(this.machineId);
            // This object is passed as the owner, so lostOwnership is called on it when another
            // application replaces the clipboard contents.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, this);
         } else if (hyperlinkEvent.getURL().toString().startsWith("http://logdir")) {
            try {
               // Failures here, such as Desktop being unsupported or the folder being missing, are
               // only logged, and the click then has no visible effect.
               Desktop.getDesktop().open(this.logsDir);
            }
            catch (Exception exception) {
               HeadwayLogger.warning(exception.getMessage());
            }
         } else if (hyperlinkEvent.getURL().toString().startsWith("http://optionsdir")) {
            try {
               Desktop.getDesktop().open(this.optionsDir);
            }
            catch (Exception exception) {
               HeadwayLogger.warning(exception.getMessage());
            }
         } else if (hyperlinkEvent.getURL().toString().startsWith("http://licensedir")) {
            try {
               // Opens the parent directory of the best license file name, not the file itself; a
               // null parent shows up as an exception and is logged.
               Desktop.getDesktop().open(new File(this.licenseSpace.getBestFileName()).getParentFile());
            }
            catch (Exception exception) {
               HeadwayLogger.warning(exception.getMessage());
            }
         } else {
            BrowserLauncher.openUrl(null, hyperlinkEvent.getURL().toString());
         }
      }
   }

   /**
    * Does nothing, because no state depends on holding the clipboard.
    */
   @Override
   public void lostOwnership(Clipboard clipboard, Transferable transferable) {
   }

   /**
    * The content type is set before the text so that HTML is parsed instead of shown as source.
    * Registering this object routes every link to hyperlinkUpdate. Moving the caret to 0 makes
    * scroll panes open at the top.
    */
   private JEditorPane createEditorPane(String text, String contentType) {
      JEditorPane jEditorPane = new JEditorPane();
      jEditorPane.setEditable(false);
      jEditorPane.setContentType(contentType);
      jEditorPane.setText(text);
      jEditorPane.addHyperlinkListener(this);
      jEditorPane.moveCaretPosition(0);
      jEditorPane.select(0, 0);
      return jEditorPane;
   }

   /**
    * Same as createEditorPane but for plain text: no content type is set and no hyperlink listener
    * is added.
    */
   private JTextPane createTextPane(String text) {
      JTextPane jTextPane = new JTextPane();
      jTextPane.setEditable(false);
      jTextPane.setText(text);
      jTextPane.moveCaretPosition(0);
      jTextPane.select(0, 0);
      return jTextPane;
   }

   private String webLink(String host) {
      return "<a href='http://" + host + "'>" + host + "</a>";
   }

   /**
    * Builds a mailto anchor in the same way, with the address as both the target and the visible
    * text.
    */
   private String mailtoLink(String address) {
      return "<a href='mailto:" + address + "'>" + address + "</a>";
   }

   /**
    * The same builder is filled by logText and read by the Copy action. The tab shows at most the
    * last 10000 characters, while Copy takes the full text in the builder.
    */
   private JPanel errorLogPanel() {
      StringBuilder stringBuilder = new StringBuilder();
      JEditorPane jEditorPane = this.logText(stringBuilder);
      JScrollPane jScrollPane = new JScrollPane(jEditorPane);
      jScrollPane.setFocusable(false);
      JPanel jPanel = new JPanel(new BorderLayout());
      jPanel.add(jScrollPane, "Center");
      JPanel buttonPanel = new JPanel(new FlowLayout());
      buttonPanel.setBackground(Color.WHITE);
      buttonPanel.add(new JButton(new AbstractAction("Copy"){

         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            StringSelection stringSelection = new StringSelection(stringBuilder.toString());
            // The StringSelection is passed as its own clipboard owner, so this copy does not
            // involve lostOwnership on the outer object.
            clipboard.setContents(stringSelection, stringSelection);
         }
      }));
      // The support mailto is a small HTML pane placed next to the Copy button, so clicking it
      // goes through hyperlinkUpdate to the browser launcher.
      buttonPanel.add(this.createEditorPane(this.mailtoLink(this.supportEmail), this.htmlType));
      jPanel.add((Component)buttonPanel, "South");
      return jPanel;
   }

   /**
    * First appends each startup error message with no separator, then appends the log file's
    * content. Any exception, such as a missing log file, replaces the view with the exception
    * text, but whatever was already appended stays in the builder.
    */
   private JEditorPane logText(StringBuilder stringBuilder) {
      try {
         for (Throwable throwable : this.languagePack.getStartupErrors()) {
            stringBuilder.append(throwable.getMessage());
            HeadwayLogger.info(stringBuilder);
         }
         // The folder is recomputed here with the same inputs as logsDir, but the file name is
         // built from the INI prefix instead of the context's log file name.
         File file = Paths.getLogsPath(this.context.getProductId(), false, this.context.getMessageBoxFactory().getOwner(), Branding.getBrand().getProjectVendor(), this.languagePack.getKey());
         String prefix = Branding.getBrand().getINIFilePrefix();
         String languagePart = "." + this.languagePack.getKey();
         String extension = ".log";
         // For example, prefix p and language key en give p.en.log.
         String logName = prefix + languagePart + extension;
         stringBuilder.append(this.readFile(file.getAbsolutePath() + File.separator + logName));
         String text = stringBuilder.toString();
         // only the last 10000 characters are shown
         if (text.length() > 10000) {
            // For example, 12,500 characters become substring(2500, 12500), which keeps the newest
            // tail of the log.
            text = text.substring(text.length() - 10000, text.length());
         }
         return this.createEditorPane(text, this.plainTextType);
      }
      catch (Exception exception) {
         return this.createEditorPane(exception.toString(), this.plainTextType);
      }
   }

   /**
    * Reads with FileReader, so the platform default charset applies, and each line ends with \n in
    * the result. Being protected, it can be overridden in a subclass.
    */
   protected StringBuilder readFile(String path) throws IOException {
      BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
      StringBuilder stringBuilder = new StringBuilder();
      String line = null;
      while ((line = bufferedReader.readLine()) != null) {
         stringBuilder.append(line);
         stringBuilder.append("\n");
      }
      bufferedReader.close();
      return stringBuilder;
   }

   /**
    * Asks for a license server host and port. When the problem is mandatory, it only shows the
    * given explanation, and every button leads to exit.
    */
   private class LicenseServerDialog
   extends OkCancelDialog {
      private final boolean mandatory;
      JTextField serverNameField = new JTextField(20);
      /**
       * Prefilled with 27000, the same value the hint pane below gives as the default.
       */
      JTextField serverPortField = new JTextField("27000", 20);

      LicenseServerDialog(Component component, LicenseSpace licenseSpace, boolean mandatory) {
         super(LicenseDialogs.this.context.getMainWindow(), true);
         this.mandatory = mandatory;
         // The non-mandatory layout stacks a heading, name and port rows, and a hint with
         // SettingsPage.addRow; the third argument of each row differs between 0 and 10.
         if (!mandatory) {
            Box box = Box.createVerticalBox();
            JEditorPane jEditorPane = LicenseDialogs.this.createEditorPane("<html><font size=3><font face=Arial><font color=green><b>Please enter the location of your " + Branding.getBrand().getVendor() + " license server:</b></font></html>", LicenseDialogs.this.htmlType);
            jEditorPane.setBackground(new JDialog().getContentPane().getBackground());
            jEditorPane.setPreferredSize(new Dimension(400, 40));
            SettingsPage.addRow(box, new Object[]{jEditorPane, null}, 0);
            this.serverNameField.setPreferredSize(new Dimension(100, 20));
            this.serverPortField.setPreferredSize(new Dimension(100, 20));
            JLabel nameLabel = new JLabel("License server name:  ");
            nameLabel.setPreferredSize(new Dimension(140, 20));
            JLabel portLabel = new JLabel("License server port:  ");
            portLabel.setPreferredSize(new Dimension(140, 20));
            SettingsPage.addRow(box, new Object[]{nameLabel, this.serverNameField, null}, 10);
            SettingsPage.addRow(box, new Object[]{portLabel, this.serverPortField, null}, 10);
            JEditorPane portHintPane = LicenseDialogs.this.createEditorPane("<html><font size=3><font face=Arial><p>The default server port is 27000.</p></html>", LicenseDialogs.this.htmlType);
            portHintPane.setBackground(new JDialog().getContentPane().getBackground());
            portHintPane.setPreferredSize(new Dimension(400, 80));
            SettingsPage.addRow(box, new Object[]{portHintPane, null}, 0);
            this.setContent(box);
            this.getButton(0).setEnabled(true);
         } else {
            super.setContent(component);
            this.getButton(0).setEnabled(true);
         }
         this.setTitle(LicenseDialogs.this.context.getAppInfo().getProductName() + " - Build " + LicenseDialogs.this.context.getAppInfo().getVersion().toString());
         this.setResizable(false);
         // Button 1 is hidden when mandatory, leaving only button 0, whose handler exits.
         this.getButton(1).setVisible(!mandatory);
         this.pack();
      }

      /**
       * In the mandatory case the method exits with status 1 before anything else. Otherwise it
       * writes two key=value lines, separated by the platform line separator, into the license
       * folder, for example licenseHost=srv followed by licensePort=27000.
       */
      @Override
      protected void onOk() {
         if (this.mandatory) {
            System.exit(1);
         }
         String content = "licenseHost=" + this.serverNameField.getText() + System.getProperty("line.separator") + "licensePort=" + this.serverPortField.getText() + System.getProperty("line.separator");
         FileWriter fileWriter = null;
         try {
            // mandatory is always false when this line is reached, because the true case has
            // already exited.
            File licensePath = Paths.getLicensePath(LicenseDialogs.this.context.getProductId(), this.mandatory, LicenseDialogs.this.context.getMessageBoxFactory().getOwner(), Branding.getBrand().getProjectVendor(), LicenseDialogs.this.languagePack.getKey(), LicenseDialogs.this.context.getLicenseHome());
            // Creates any missing parent folders before the writer opens the file; a failure then
            // shows as an IOException from FileWriter.
            licensePath.mkdirs();
            File licenseFile = new File(licensePath, "kwlicense-.kws");
            fileWriter = new FileWriter(licenseFile);
            fileWriter.write(content);
            HeadwayLogger.info(" Lic file written to " + licenseFile.getAbsolutePath());
         }
         catch (IOException iOException) {
            HeadwayLogger.error(" " + iOException.getMessage());
            // A write failure is logged, shown with message type 0, and ends the process with
            // status 1, so the dialog is never simply hidden after a failed write.
            JOptionPane.showMessageDialog(this, String.valueOf(iOException.getMessage()) + ". License server file can't be written.", "failed", 0);
            System.exit(1);
         }
         finally {
            if (fileWriter != null) {
               try {
                  fileWriter.close();
               }
               catch (IOException iOException) {}
            }
            // Close errors are ignored, so a failure at this point does not stop the dialog from
            // hiding.
            fileWriter = null;
         }
         this.setVisible(false);
      }

      @Override
      protected void onCancel() {
         if (this.mandatory) {
            System.exit(1);
         }
         this.setVisible(false);
      }
   }

   /**
    * Lets the user pick a license file and copies it into the license folder. The mandatory
    * variant only shows the explanation and exits.
    */
   private class ActivationDialog
   extends OkCancelDialog {
      private final boolean mandatory;
      private FileField fileChooser = null;

      /**
       * In the non-mandatory case it builds a single-selection chooser filtered to the brand's
       * license suffix, a prefilled support email, and explanatory HTML. Button 0 starts disabled
       * and is enabled once the chooser reports a file.
       */
      ActivationDialog(Component component, LicenseSpace licenseSpace, LicenseSpace failedSpace, boolean mandatory) {
         super(LicenseDialogs.this.context.getMainWindow(), true);
         this.mandatory = mandatory;
         if (!mandatory) {
            FileChooserOptions options = FileChooserFactory.getInstance().createOptions();
            options.setSelectionMode(0);
            options.setDirectory((File)null);
            options.addFileFilter(Branding.getBrand().getLicenseFileSuffix(), "License files (*" + Branding.getBrand().getLicenseFileSuffix() + ")");
            options.setMultiSelectionEnabled(false);
            this.fileChooser = new FileField(options);
            // URL-encoded carriage return and line feed, used to separate lines of the mail body
            // inside the mailto target.
            String newline = "%0D%0A";
            // "&amp;" is the HTML-escaped form of the & that separates the subject and body
            // parameters once the href is parsed.
            String mailto = "mailto:" + Branding.getBrand().getEmailForSupport() + "?subject=Please help with my evaluation of " + LicenseDialogs.this.context.getAppInfo().getProductName() + "&amp;body=Hi " + LicenseDialogs.this.context.getAppInfo().getShortName() + ", " + newline + "I would like to request an offline activation for machine id: " + LicenseDialogs.this.licenseSpace.getMachineID().toString() + ". " + newline;
            // When the failed space carries an error code, the code and description are added to
            // both the mail body and the visible text.
            if (failedSpace != null && failedSpace.getErrorCode() != null) {
               mailto = String.valueOf(mailto) + "License error code: " + failedSpace.getErrorCode() + ", description: " + failedSpace.getErrorDescription() + ". " + newline;
            }
            String fullMailto = String.valueOf(mailto) + "Please forward me a license key at your earliest convenience. " + newline + "Best regards, " + newline + "Firstname Lastname, Companyname.";
            Box box = Box.createVerticalBox();
            // The href is unquoted, so every space is turned into %20; otherwise the first space
            // would end the attribute value.
            String html = "<html>Failed to validate cloud-based license, reverting to local license checking. The id on this machine is " + LicenseDialogs.this.licenseSpace.getMachineID().toString() + ". <br><br>If you have a valid trial or permanent .lic file for this machine, browse to and select it by clicking the \"...\" button. <br><br>Otherwise <a href=" + fullMailto.replace(" ", "%20") + ">email support</a> for assistance quoting your machine id. ";
            if (failedSpace != null && failedSpace.getErrorCode() != null) {
               html = String.valueOf(html) + "<br><br>License error code: " + failedSpace.getErrorCode() + ", description: " + failedSpace.getErrorDescription();
            }
            // The assignment inside the argument closes the html string with </html> in the same
            // expression that creates the pane.
            JEditorPane jEditorPane = LicenseDialogs.this.createEditorPane(html = String.valueOf(html) + "</html>", LicenseDialogs.this.htmlType);
            jEditorPane.setBackground(new JDialog().getContentPane().getBackground());
            jEditorPane.setPreferredSize(new Dimension(400, 140));
            SettingsPage.addRow(box, new Object[]{jEditorPane, null}, 0);
            SettingsPage.addRow(box, new Object[]{this.fileChooser, null}, 3);
            this.setContent(box);
            this.getButton(0).setEnabled(false);
            this.fileChooser.addChangeListener(new ChangeListener(){

               @Override
               public void stateChanged(ChangeEvent changeEvent) {
                  // This listener never disables the button again, so once any file has been
                  // chosen, button 0 stays enabled.
                  if (ActivationDialog.this.fileChooser.getFile() != null) {
                     ActivationDialog.this.getButton(0).setEnabled(true);
                  }
               }
            });
         } else {
            super.setContent(component);
            this.getButton(0).setEnabled(true);
         }
         this.setTitle(LicenseDialogs.this.context.getAppInfo().getProductName() + " - Build " + LicenseDialogs.this.context.getAppInfo().getVersion().toString());
         this.setResizable(false);
         this.getButton(1).setVisible(!mandatory);
         this.pack();
      }

      /**
       * In the mandatory case the method exits first. Otherwise, if no file exists, the dialog is
       * just hidden. An existing file is copied under its own name into the license folder, and
       * any failure shows an error and ends the process with status 1.
       */
      @Override
      protected void onOk() {
         if (this.mandatory) {
            System.exit(1);
         }
         File file;
         if (this.fileChooser != null && (file = this.fileChooser.getFile()) != null && file.exists()) {
            try {
               File licensePath = Paths.getLicensePath(LicenseDialogs.this.context.getProductId(), this.mandatory, LicenseDialogs.this.context.getMessageBoxFactory().getOwner(), Branding.getBrand().getProjectVendor(), LicenseDialogs.this.languagePack.getKey(), LicenseDialogs.this.context.getLicenseHome());
               File target = new File(licensePath, file.getName());
               target.getParentFile().mkdirs();
               boolean sameFile = false;
               // Choosing the file that already sits in the target folder is treated as a failure
               // with a note, even though the file is already in place.
               if (file.getAbsolutePath().equals(target.getAbsolutePath())) {
                  sameFile = true;
               } else {
                  // Constructing CopyFile is the only copy step here; success is judged afterwards
                  // only by whether the target exists.
                  new CopyFile(file, target);
               }
               if (!target.exists() || sameFile) {
                  StringBuilder stringBuilder = new StringBuilder();
                  stringBuilder.append("");
                  if (sameFile) {
                     stringBuilder.append(" (cannot copy file onto itself) ");
                  }
                  JOptionPane.showMessageDialog(this, "Problem installing license file to " + licensePath.getAbsolutePath() + stringBuilder.toString(), "File copy failed", 0);
                  System.exit(1);
               }
            }
            catch (Exception exception) {
               HeadwayLogger.error(" " + exception.getMessage());
               // Any exception while resolving the folder or copying is logged, shown with a hint
               // to retry as admin, and ends the process with status 1.
               JOptionPane.showMessageDialog(this, String.valueOf(exception.getMessage()) + ". Try installing as admin or copying file manually.", "File copy failed", 0);
               System.exit(1);
            }
         }
         this.setVisible(false);
      }

      @Override
      protected void onCancel() {
         if (this.mandatory) {
            System.exit(1);
         }
         this.setVisible(false);
      }
   }

   /**
    * The Task that perform passes to invokeLater; all its work is done in buildDialog.
    */
   private class AboutBoxTask
   extends Task {
      private AboutBoxTask() {
      }

      /**
       * Builds a modal 520 by 500 dialog centred on the main window. The tabs are About, Contact
       * Us, Licensed Flavors only when the pack supplies an info panel, Acknowledgements, EULA and
       * Error logs. Each panel is created fresh every time, so the EULA and log files are read
       * again each time the dialog opens.
       */
      @Override
      public void buildDialog() {
         final JDialog jDialog = new JDialog(LicenseDialogs.this.context.getMainWindow(), true);
         jDialog.setTitle("About " + LicenseDialogs.this.context.getAppInfo().getShortName());
         jDialog.setResizable(false);
         jDialog.setSize(520, 500);
         jDialog.setLocationRelativeTo(LicenseDialogs.this.context.getMainWindow());
         // The value 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the
         // dialog instead of only hiding it.
         jDialog.setDefaultCloseOperation(2);
         jDialog.addWindowListener(new WindowAdapter(){

            @Override
            public void windowClosed(WindowEvent windowEvent) {
               jDialog.setVisible(false);
            }
         });
         DialogDecorator.decorate(jDialog);
         JTabbedPane jTabbedPane = new JTabbedPane();
         jTabbedPane.putClientProperty("Quaqua.TabbedPane.contentBorderPainted", Boolean.FALSE);
         jTabbedPane.setBackground(Color.white);
         jTabbedPane.setOpaque(true);
         jTabbedPane.add("About", LicenseDialogs.this.wrapTab(LicenseDialogs.this.aboutPanel()));
         jTabbedPane.setFocusable(false);
         jTabbedPane.add("Contact Us", LicenseDialogs.this.wrapTab(LicenseDialogs.this.contactPanel()));
         if (LicenseDialogs.this.languagePack.getInfoPanel() != null) {
            jTabbedPane.add("Licensed Flavors", LicenseDialogs.this.wrapTab(new JScrollPane(LicenseDialogs.this.languagePack.getInfoPanel())));
         }
         jTabbedPane.add("Acknowledgements", LicenseDialogs.this.wrapTab(LicenseDialogs.this.acknowledgementsPanel()));
         jTabbedPane.add(eulaTitle, LicenseDialogs.this.wrapTab(LicenseDialogs.this.eulaPanel()));
         jTabbedPane.add("Error logs", LicenseDialogs.this.wrapTab(LicenseDialogs.this.errorLogPanel()));
         jDialog.setContentPane(jTabbedPane);
         // On a modal JDialog this call blocks until the dialog closes, so it must stay the last
         // step after all tabs are added.
         jDialog.setVisible(true);
      }
   }

}
