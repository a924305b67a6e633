/*
 * Builds the application's About dialog and the dialogs shown when licensing fails, assembling
 * their text as HTML from brand settings, the license space, the runtime and local files. An
 * action request queues AboutAction on the Swing event thread; it creates one tab from each panel
 * builder and shows a modal dialog. Every HTML pane comes from createHtmlPane, which registers
 * this object as its hyperlink listener, so all link clicks arrive at hyperlinkUpdate.
 * showLicenseProblem picks a file-based or server-based dialog from the brand. Each of those
 * dialogs either collects a license source or, in forced mode, exits the process on either button.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Folders;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.util.BrowserLauncher;
import com.miretra.util.FilePrinter;
import com.miretra.util.io.FileCopy;
import com.miretra.util.license.License;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.license.MachineId;
import com.miretra.util.tasks.GuardedRunnable;
import com.miretra.widgets.OkCancelDialog;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.app.AppContext;
import com.miretra.util.AppInfo;
import com.miretra.widgets.filechooser.FileChooserConfig;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.filechooser.FileChooserField;
import com.miretra.widgets.app.Installation;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class LicenseAboutBox extends ActionHandler implements HyperlinkListener, ClipboardOwner {

  /**
   * Supplies the frame, app info, app key and the "licenses" lookup used throughout; every dialog
   * built here is parented to its frame.
   */
  private final AppContext context;
  /**
   * Looked up once in the constructor and possibly null; createAboutPanel and publisherStatus
   * check for null and throw, while the license dialogs use the space passed to them instead.
   */
  private final LicenseSpace license;
  private final ClientLanguagePack languagePack;
  /**
   * Computed once per instance; hyperlinkUpdate puts this same string on the clipboard when the
   * machine id link is clicked.
   */
  private final String machineId;
  /**
   * The brand's buy text with machineIdText appended, shown both on the Contact tab and in the
   * file license error dialog.
   */
  private final String buyText;
  private final String machineIdText;
  /**
   * Placeholders: {0} is the support mailto link, {1} is buyText as raw HTML, {2} is the info
   * mailto link, as supplied by createContactPanel.
   */
  private static final MessageFormat supportFormat = new MessageFormat("<html><body><basefont face='Arial'>" +
                                                                       "<h3>Try</h3>" +
                                                                       "<p>Please send support questions to {0} </p>" +
                                                                       "<h3>Buy</h3>" +
                                                                       "<p>{1}</p>" +
                                                                       "<h3>Other</h3>" +
                                                                       "<p>For any other questions, queries, suggestions or even gripes, we look forward to hearing from you at {2}.</p>");

  /**
   * Expects fourteen arguments, indices 0 to 13, in the order of the array in
   * createAcknowledgementsPanel; indices 4 and 5 are each used twice, so reordering that array
   * changes both lists.
   */
  private static final MessageFormat acknowledgementsFormat =
      new MessageFormat("<html><body><basefont face='Arial'><p>This product includes software developed by" +
          "</p> <ul><li>the Apache Software Foundation ({4}), ({5}),<li>the ASM project ({1}), <li>the java2html project ({3}), <li>the JDOM project ({0}), <li>the JFree project ({2}), <li>JGoodies ({6}), <li>Sun Microsystems Inc ({8}), <li>University of Maryland ({10}), ({11}),<li>Werner Randelshofer ({7}), and <li>yWorks GmbH ({9}). </ul>" +
          "<p>By default, this product uses the quaqua Look&Feel ({4}) on Mac and Plastic Look&Feel ({5}) on Linux." +
          "<p><b>ASM</b><br>" +
          "- 2000-2005 INRIA, France Telecom. All rights reserved" +
          "<p><b>Codec / FileUpload / HttpClient / IO Logging</b><br>" +
          "- The Apache Software Foundation" +
          "<p><b>Java2Html</b><br>" +
          "- Markus Gebhard, 2000-2004" +
          "<p><b>Flare</b><br>" +
          "- MadCap Software Inc" +
          "<p><b>JDOM</b><br>" +
          "- 2004 Jason Hunter, Brett McLaughlin. All Rights Reserved" +
          "<p><b>JFreeChart</b> is licenced under the terms of the GNU Lesser General Public Licence (LGPL). A copy of the licence is available from http://www.jfree.org/lgpl.php." +
          "<p>Please note that JFreeChart is distributed WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. Please refer to the license for details." +
          "<p><b>JGoodies</b><br>" +
          "- JGoodies Karsten Lentzsch" +
          "<p><b>Piccolo</b><br>" +
          "- University of Maryland" +
          "<p><b>Quaqua</b><br>" +
          "- Werner Randelshofer" +
          "<p><b>yFiles</b><br>" +
          "- yWorks GmbH" +
          "<p><b>Icons</b><br>" +
          "Some by Yusuke Kamiyamane ({12}), others thanks to Joe McCarthy ({13}).<p>");


  /**
   * Placeholders: {0} the red problem message, {1} the license directory, {2} buyText, {3} the
   * support mailto link, filled by showFileLicenseDialog.
   */
  private static final MessageFormat licenseErrorFormat = new MessageFormat("<html><body><basefont face='Arial'>" +
                                                                             "<b>{0}</b>" +
                                                                             "<p>If you have a valid license file, please copy it to <b>{1}</b>. "+
                                                                             "If you just downloaded, you should shortly receive an email with your license attached.<p>{2}" +
                                                                             "<p>Any problems, please contact {3}.");

  private static String eulaTitle = "End-User License Agreement";
  public final String supportEmail;
  public final String infoEmail;
  public final String plainContentType;
  public final String htmlContentType;


  /**
   * The license space is looked up before the null check, so a null language pack throws
   * IllegalStateException only after that lookup; brand values and the machine id are read once
   * here and kept for the instance's life.
   */
  public LicenseAboutBox(AppContext context, ClientLanguagePack languagePack) {
    this.context = context;
    this.languagePack = languagePack;
    license = (LicenseSpace) context.lookup("licenses");
    if (languagePack == null) {
      throw new IllegalStateException();
    }
    plainContentType = "text/plain";
    htmlContentType = "text/html";
    String brand = Branding.getBrand().getEmailForSupport();
    supportEmail = brand;
    infoEmail = Branding.getBrand().getEmailForInfo();
    machineId = MachineId.forThisMachine().toString();
    String text = Branding.getBrand().getBuyText(true);
    // The https anchor passed as the second argument is what hyperlinkUpdate recognises by its
    // protocol; links built by httpLink and mailtoLink use other protocols and go to the browser
    // instead.
    Object[] arguments = {
        machineId,
        "<a href='https://zzz/zzz'>here</a>"
    };
    machineIdText = Branding.getBrand().getMachineIDText(true, arguments);
    // Concatenated so the buy text is always followed by the machine id sentence wherever buyText
    // is shown.
    buyText = text + machineIdText;
  }


  @Override
  public void perform(Action event) {
    // Deferred with invokeLater so the dialog is built on the event thread whatever thread perform
    // is called from; the modal dialog then blocks only inside that queued task.
    SwingUtilities.invokeLater(new AboutAction());
  }

  /**
   * Sets zero insets and a white background, both as a border and as look-and-feel client
   * properties; under other look-and-feels the client properties are simply stored and not read.
   */
  private JComponent applyTabStyle(JComponent component) {
    component.setBorder(new EmptyBorder(0, 0, 0, 0));
    component.putClientProperty("Quaqua.TabbedPaneChild.contentInsets", new Insets(0, 0, 0, 0));
    component.putClientProperty("Quaqua.TabbedPaneChild.contentBackground", Color.white);
    return component;
  }

  public JComponent createAboutPanel() {
    if (license == null) {
      throw new IllegalStateException("No license space!?");
    }
    License licenseFile = license.getLicense();

    JPanel aboutPanel = new JPanel(new BorderLayout());
    aboutPanel.setBackground(Color.WHITE);
    aboutPanel.setOpaque(true);
    JLabel logoLabel = new JLabel(languagePack.getIconFactory()
        .getIconDef(Branding.getBrand().getLogoPath())
        .getImageIcon(false));
    StringBuffer aboutBuffer = new StringBuffer();

    AppInfo guiPreferences = context.getAppInfo();
    aboutBuffer.append("<html>");
    aboutBuffer.append("<p>" + languagePack.formatAppTitle(Branding.getBrand().getAppName(), guiPreferences.getVersion().getNumber()));
    // The status, when present, is appended in parentheses straight after the title, e.g. "App 4.2
    // (beta)".
    if (languagePack.getStatus() != null) {
      aboutBuffer.append(" (").append(languagePack.getStatus()).append(")");
    }
    aboutBuffer.append("<br>");
    aboutBuffer.append("Build " + guiPreferences.getVersion().getBuild());
    // The qualifier is appended with no separator, so build 1234 with qualifier "b" reads "Build
    // 1234b".
    if (guiPreferences.getVersion().getQualifier() != null) {
      aboutBuffer.append(guiPreferences.getVersion().getQualifier());
    }
    aboutBuffer.append("<br><br>Licensed to: ");
    // With no licensee a dash is shown rather than the text "null".
    if (licenseFile.getLicensee() != null) {
      aboutBuffer.append(licenseFile.getLicensee());
    } else {
      aboutBuffer.append("-");
    }
    if (licenseFile.getExpiry() != null) {
      aboutBuffer.append("<br>Expires: ").append(licenseFile.getExpiryString());
    }

    // Any exception from the publisher check is dropped, so the publisher line is simply left out
    // instead of stopping the whole About tab.
    try {
    if (languagePack.getXBReaderWriter()!=null) {
      String publisherStatus = publisherStatus();
      aboutBuffer.append("<br>").append(publisherStatus);
    }
    } catch (Exception ignore) {
    }

    try {
      aboutBuffer.append("<br><small>License directory: ").append(license.getLicenseDirectory()).append("</small>");
      aboutBuffer.append("<br><small>License File: ").append(license.getLicenseFile()).append("</small>");
    } catch (Exception whatever_happened) {
      // optional details; the rest of the box is shown without them
    }

    aboutBuffer.append("<br><br>JRE version: ").append(System.getProperty("java.version"));
    // Converts the JVM's maximum heap from bytes to MiB with integer division and then adds one;
    // e.g. 536,000,000 bytes gives 511 and is shown as 512 MB.
    long memInstalled = Runtime.getRuntime().maxMemory() / (1024 * 1024) + 1;
    // Formatted with the default locale's number format, so grouping separators follow the user's
    // locale, e.g. "2,048" or "2.048".
    String memString = NumberFormat.getInstance().format(memInstalled);
    aboutBuffer.append("<br>Max memory allocation: ").append(memString).append(" MB");
    aboutBuffer.append("<br><small>JRE name: ").append(System.getProperty("java.vm.name")).append("</small>");
    aboutBuffer.append("<br><small>JRE home: ").append(System.getProperty("java.home") + "</small>");

    // Standard copyright notice.
    aboutBuffer.append("<br><br><small>" + Branding.getBrand().getAboutBoxCopyright());

    // Skipped when the brand supplied no machine id text.
    if (machineIdText != null) {
      aboutBuffer.append("<br><small>" + machineIdText + ".");
    }

    JEditorPane aboutPane = createHtmlPane(aboutBuffer.toString(), htmlContentType);
    aboutPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    // The logo takes the stretchable centre and the text keeps its preferred height at the bottom.
    aboutPanel.add(logoLabel, BorderLayout.CENTER);
    aboutPanel.add(aboutPane, BorderLayout.SOUTH);
    return aboutPanel;
  }

  /**
   * Returns one of three strings: licensed with no expiry, licensed with the expiry from the
   * license space, or unlicensed with the space's problem text for "publisher". The licence check
   * uses the brand's feature name, while the expiry and problem lookups use the plain name
   * "publisher".
   */
  private String publisherStatus() {
    if (license == null) {
      throw new IllegalStateException("No license space!?");
    }

    if (license.isLicensed(Branding.getBrand().getBrandedFeature("publisher"))) {
      String expires = license.getExpiry("publisher");
      if (expires==null) {
        return "Publisher: Yes";
      }
      return "Publisher: Yes (expires "+expires+")";
    } else {
      return "Publisher: No (" + license.getProblem("publisher") + ")";
    }
  }

  /**
   * The result is scrollable because the HTML pane is wrapped in a JScrollPane, which lets long
   * buy text fit inside the fixed-size About dialog.
   */
  public JComponent createContactPanel() {
    Object[] supportBoxContent = {
        mailtoLink(supportEmail),
        buyText,
        mailtoLink(infoEmail)
    };

    JScrollPane contactScrollPane = new JScrollPane(createHtmlPane(supportFormat.format(supportBoxContent), htmlContentType));
    return contactScrollPane;
  }

  /**
   * Each host becomes an http anchor, and array position is the placeholder index in
   * acknowledgementsFormat, so an entry must be added both here and in the template at the same
   * index.
   */
  public JComponent createAcknowledgementsPanel() {
    Object[] acks = {httpLink("www.jdom.org"),
        httpLink("asm.objectweb.org"),
        httpLink("www.jfree.org"),
        httpLink("www.java2html.de"),
        httpLink("www.apache.org"),
        httpLink("commons.apache.org"),
        httpLink("www.jgoodies.com"),
        httpLink("www.randelshofer.ch"),
        httpLink("www.sun.com"),
        httpLink("www.yworks.com"),
        httpLink("www.cs.umd.edu/hcil/jazz"),
        httpLink("www.piccolo2d.org"),
        httpLink("p.yusukekamiyamane.com"),        
        httpLink("www.jmccreative.com")
    };
    JScrollPane acknowledgementsScrollPane = new JScrollPane(createHtmlPane(acknowledgementsFormat.format(acks), htmlContentType));
    return acknowledgementsScrollPane;
  }


  /**
   * Reads eula.txt from the installation directory as UTF-8 into a plain text pane, with a print
   * button at the bottom; if reading fails, a notice replaces the text and the failure is logged
   * and printed to standard error.
   */
  public JComponent createEulaPanel() {
    JPanel eulaPanel = new JPanel(new BorderLayout());
    final JButton printButton = new JButton("Print " + eulaTitle);
    StringBuffer eulaText = new StringBuffer();

    try {
      File eulaFile = new File(Installation.getDirectory(), "eula.txt");
      BufferedReader in =
          new BufferedReader(new InputStreamReader(new FileInputStream(eulaFile), "UTF-8"));

      try {
        String str;
        // readLine drops line endings, so each line is rejoined with a single newline whatever the
        // file's original line endings.
        while ((str = in.readLine()) != null) {
          eulaText.append(str).append("\n");
        }
        // The print listener is attached only after the whole file has been read, so when reading
        // fails the button is still shown but has no listener.
        printButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            FilePrinter.print(eulaFile);
          }
        });


      } finally {

        // Closing in finally releases the file handle even when a read throws midway; the outer
        // catch then swaps in the error notice.
        if (in != null) {
          in.close();
        }
      }
    } catch (Exception e) {
      eulaText.append("Unable to load the EULA resource. Please report this error to support.");
      HeadwayLogger.warning(" "+e.getMessage());
      System.err.println("[INFO] If working in development mode, you can ignore this error. EULA only available via installer.");
    }

    JTextPane eulaPane = createTextPane(eulaText.toString());
    // Neither the pane nor its scroller takes focus, so keyboard focus stays on the print button.
    eulaPane.setFocusable(false);
    JScrollPane eulaScrollPane = new JScrollPane(eulaPane);
    eulaScrollPane.setFocusable(false);
    eulaPanel.add(eulaScrollPane, BorderLayout.CENTER);
    eulaPanel.add(printButton, BorderLayout.SOUTH);
    return eulaPanel;
  }


  /**
   * Chooses by the brand setting alone: file-based brands get a dialog to pick a license file,
   * others get a dialog for the license server host and port.
   */
  public void showLicenseProblem(LicenseSpace licenseSpace, String featureName, boolean forceMode) {
    if (Branding.getBrand().isFileBasedLicense()) {
      showFileLicenseDialog(licenseSpace, featureName, forceMode);
    } else {
      showServerLicenseDialog(licenseSpace, featureName, forceMode);
    }
  }

  /**
   * Shows the license space's problem message for the feature in red, plus where license files
   * belong, the buy text and the support link, inside a 400 by 300 scroller. The forced flag
   * decides whether that text or the file picker is shown.
   */
  public void showFileLicenseDialog(LicenseSpace licenseSpace, String featureName, boolean forceMode) {
    String message = licenseSpace.getProblem(featureName);
    StringBuffer text = new StringBuffer();
    text.append("<font color=red>").append(message).append("</font>");
    Object[] licenseErrors = {
        text,
        licenseSpace.getLicenseDirectory(),
        buyText,
        mailtoLink(supportEmail)
    };
    JEditorPane errorPane = createHtmlPane(licenseErrorFormat.format(licenseErrors), htmlContentType);

    // A throwaway JDialog supplies the platform's dialog background, so the pane blends into the
    // dialog rather than showing the editor's usual white.
    errorPane.setBackground(new JDialog().getContentPane().getBackground());
    errorPane.setPreferredSize(new Dimension(400, 300));
    JScrollPane scroller = new JScrollPane(errorPane);
    scroller.setPreferredSize(new Dimension(400, 300));
    scroller.setBorder(null);
    new LicenseFileDialog(scroller, licenseSpace, forceMode).setVisible(true);
  }

  /**
   * Builds the template on each call, with {0} set to the license space's server message. The
   * featureName parameter is not used in building this text.
   */
  public void showServerLicenseDialog(LicenseSpace licenseSpace, String featureName, boolean forceMode) {
    String message = licenseSpace.getServerMessage();
    MessageFormat form = new MessageFormat(
        "<html><body><font face='Arial'>" +
            "<p><font color = blue>{0}</p>" +
            "<p>The license server appears to be inaccessible.</p>" +
            "<p>Contact your local system administrator for your updated license server information.</p>");

    JEditorPane errorPane = createHtmlPane(form.format(new Object[]{message}), htmlContentType);

    errorPane.setBackground(new JDialog().getContentPane().getBackground());
    errorPane.setPreferredSize(new Dimension(400, 300));
    JScrollPane scroller = new JScrollPane(errorPane);
    scroller.setPreferredSize(new Dimension(400, 300));
    scroller.setBorder(null);
    new LicenseServerDialog(scroller, licenseSpace, forceMode).setVisible(true);
  }

  /**
   * Acts only on ACTIVATED events, so hovering over a link does nothing. Any link using the https
   * protocol is treated as the machine id link and copies machineId to the system clipboard; every
   * other link is opened in the browser.
   */
  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      if ("https".equals(e.getURL().getProtocol())) {
        // Yuk - it's the machine id link.
        StringSelection contents = new StringSelection(machineId);
        // Passing this as owner is why the class implements ClipboardOwner; lostOwnership is
        // called when another program later takes the clipboard.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, this);
      } else {
        BrowserLauncher.open(null, e.getURL().toString());
      }
    }
  }

  public void lostOwnership(Clipboard clipboard, Transferable transferable) {
    // Nothing.
  }


  /**
   * Every pane made here is read-only, which Swing requires for hyperlink events to fire, and
   * registers this object as its hyperlink listener. Moving the caret to zero and clearing the
   * selection makes a pane inside a scroller open at the top rather than where setText left the
   * caret.
   */
  private JEditorPane createHtmlPane(String contents, String type) {
    JEditorPane pane = new JEditorPane();
    pane.setEditable(false);
    pane.setContentType(type);
    pane.setText(contents);
    pane.addHyperlinkListener(this);
    pane.moveCaretPosition(0);
    pane.select(0, 0);
    return pane;
  }

  /**
   * Same read-only setup and top scroll position as createHtmlPane but with no hyperlink listener,
   * since the EULA is plain text.
   */
  private JTextPane createTextPane(String text) {
    JTextPane pane = new JTextPane();
    pane.setEditable(false);
    pane.setText(text);
    pane.moveCaretPosition(0);
    pane.select(0, 0);
    return pane;
  }


  private String httpLink(String text) {
      return "<a href='http://" + text + "'>" + text + "</a>";
  }
  /**
   * Same pattern as httpLink using the mailto scheme, so a click opens the mail client through the
   * browser launcher.
   */
  private String mailtoLink(String text) {
      return "<a href='mailto:" + text + "'>" + text + "</a>";
  }


  /**
   * Runs on the event thread; a GuardedRunnable subclass, with the dialog built in runGuarded.
   */
  private class AboutAction extends GuardedRunnable {

    @Override
    public void runGuarded() {

      // Modal, so setVisible(true) at the end blocks until the dialog is hidden; all tabs are
      // rebuilt on each request, so the EULA and log files are read again every time.
      final JDialog aboutDialog = new JDialog(context.getFrame(), true);
      aboutDialog.setTitle("About " + context.getAppInfo().getName());
      aboutDialog.setResizable(false);
      aboutDialog.setSize(520, 500);
      aboutDialog.setLocationRelativeTo(context.getFrame());
      aboutDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // After dispose-on-close the window listener hides the dialog once more on windowClosed.
      aboutDialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          aboutDialog.setVisible(false);
        }
      });
      ActionListener listener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          aboutDialog.setVisible(false);
        }
      };
      // Meta+W hides the dialog, but only while the root pane itself has focus, because the
      // binding uses WHEN_FOCUSED.
      aboutDialog.getRootPane().
          registerKeyboardAction(listener, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK, false),
              JComponent.WHEN_FOCUSED);

      JTabbedPane tabPane = new JTabbedPane();
      tabPane.putClientProperty("Quaqua.TabbedPane.contentBorderPainted", Boolean.FALSE);
      tabPane.setBackground(Color.white);
      tabPane.setOpaque(true);

      tabPane.add("About", applyTabStyle(createAboutPanel()));
      tabPane.setFocusable(false);
      tabPane.add("Contact Us", applyTabStyle(createContactPanel()));
      // The Licensed Flavors tab appears only when the language pack provides a customised
      // component, so tab positions after it shift by one.
      if (languagePack.getCustomisedAboutBox() != null) {
        tabPane.add("Licensed Flavors", applyTabStyle(new JScrollPane(languagePack.getCustomisedAboutBox())));
      }
      tabPane.add("Acknowledgements", applyTabStyle(createAcknowledgementsPanel()));
      tabPane.add(eulaTitle, applyTabStyle(createEulaPanel()));
      JPanel panel = createErrorLogPanel();
      tabPane.add("Error logs", applyTabStyle(panel));

      aboutDialog.setContentPane(tabPane);
      aboutDialog.setVisible(true);
    }
  }


  /**
   * Asks for a license server host and port and writes them to a file in the license folder. In
   * forced mode it shows only the given message, hides Cancel, and exits the process with status 1
   * from either button.
   */
  private class LicenseServerDialog extends OkCancelDialog {

    private final boolean forceLicensing;

    JTextField serverNameField = new JTextField(20);
    /**
     * Prefilled with 27000, the default port that the dialog text also states.
     */
    JTextField serverPortField = new JTextField("27000",20);

    LicenseServerDialog(
        Component inner, LicenseSpace licenseSpace, boolean forceLicensing) {

      super(context.getFrame(), true);
      this.forceLicensing = forceLicensing;
      // When not forced, the inner component and licenseSpace arguments go unused and the dialog
      // shows its own form.
      if (!forceLicensing) {
        Box parent = Box.createVerticalBox();
        String text = "<html><font size=3><font face=Arial><font color=green><b>Please enter the location of your " +
            Branding.getBrand().getVendor() + " license server:</b></font></html>";
        JEditorPane instructionsPane = createHtmlPane(text, htmlContentType);
        instructionsPane.setBackground(new JDialog().getContentPane().getBackground());
        instructionsPane.setPreferredSize(new Dimension(400, 40));
        SettingsPage.addRow(parent, new Object[]{instructionsPane, null}, 0);

        serverNameField.setPreferredSize(new Dimension(100, 20));
        serverPortField.setPreferredSize(new Dimension(100, 20));
        JLabel nameLabel = new JLabel("License server name:  ");
        nameLabel.setPreferredSize(new Dimension(140, 20));
        JLabel portLabel = new JLabel("License server port:  ");
        portLabel.setPreferredSize(new Dimension(140, 20));

        SettingsPage.addRow(parent, new Object[]{nameLabel, serverNameField, null}, 10);
        SettingsPage.addRow(parent, new Object[]{portLabel, serverPortField, null}, 10);


        String portText = "<html><font size=3><font face=Arial><p>The default server port is 27000.</p></html>";
        JEditorPane portInfoPane = createHtmlPane(portText, htmlContentType);
        portInfoPane.setBackground(new JDialog().getContentPane().getBackground());
        portInfoPane.setPreferredSize(new Dimension(400, 80));
        SettingsPage.addRow(parent, new Object[]{portInfoPane, null}, 0);

        setContent(parent);
        getButton(0).setEnabled(true);
      } else {
        super.setContent(inner);
        getButton(0).setEnabled(true);
      }
      setTitle(context.getAppInfo().getTitle() + " - Build " + context.getAppInfo().getVersion().toString());
      setResizable(false);
      // Button 1 is treated as Cancel, since onCancel is its counterpart; it is hidden in forced
      // mode so only the exiting OK remains.
      getButton(1).setVisible(!forceLicensing);
      pack();

    }

    @Override
    protected void onOk() {
      // In forced mode OK exits at once, so the code below runs only when forceLicensing is false,
      // which is also the value passed to getLicenseFolder.
      if (forceLicensing) System.exit(1);

      // Writes two key=value lines with the platform line separator, e.g. "licenseHost=srv" and
      // "licensePort=27000"; the field text is written as entered, with no check that the port is
      // numeric.
      String licenseFileContents =
          "licenseHost=" + serverNameField.getText()
              + System.getProperty("line.separator")
              + "licensePort=" + serverPortField.getText()
              + System.getProperty("line.separator");

      FileWriter fileWriter = null;
      try {
        File licenseFolder = Folders.getLicenseFolder(context.getAppKey(), forceLicensing, languagePack.getKey());
        // Creates the license folder if needed before FileWriter opens the file.
        licenseFolder.mkdirs();
        File licFile = new File(licenseFolder, "kwlicense-.kws");
        fileWriter = new FileWriter(licFile);
        fileWriter.write(licenseFileContents);
        HeadwayLogger.info(" Lic file written to " + licFile.getAbsolutePath());
      } catch (IOException e) {
        HeadwayLogger.severe(" "+e.getMessage());
        JOptionPane.showMessageDialog(this, e.getMessage() + ". License server file can't be written.", "failed", JOptionPane.OK_OPTION);
        System.exit(1);
      } finally {
        if (fileWriter != null) {
          try {
            fileWriter.close();
          } catch (IOException e) {
            //nothing to be done here.
          }
         fileWriter=null;
        }
      }
      setVisible(false);
    }

    @Override
    protected void onCancel() {
      if (forceLicensing) System.exit(1);
      setVisible(false);
    }
  }

  /**
   * Lets the user pick a license file with the brand's suffix and copies it into the license
   * folder. In forced mode it shows only the given message and exits with status 1 from either
   * button.
   */
  private class LicenseFileDialog extends OkCancelDialog {

    private final boolean forceLicensing;

    /**
     * Stays null in forced mode; onOk checks for null before using it.
     */
    private FileChooserField licenseChooser = null;

    LicenseFileDialog(
        Component inner, LicenseSpace licenseSpace, boolean forceLicensing) {

      super(context.getFrame(), true);
      this.forceLicensing = forceLicensing;
      if (!forceLicensing) {
        FileChooserConfig dialog = FileChooserFactory.getInstance().createConfig();
        dialog.setSelectionMode(JFileChooser.FILES_ONLY);
        dialog.setStartFolder(null);
        dialog.addFilter(Branding.getBrand().getLicenseFileSuffix(), "License files (*" + Branding.getBrand().getLicenseFileSuffix() + ")");
        // Only the brand suffix filter is offered, with no all-files choice.
        dialog.setAllFilesOption(false);
        licenseChooser = new FileChooserField(dialog);

        Box parent = Box.createVerticalBox();

        String text = "<html><font color=red><b>Browse for your license file, which must end in \"" + Branding.getBrand().getLicenseFileSuffix() + "\"</b></font>.</html>";
        JEditorPane text2Pane = createHtmlPane(text, htmlContentType);
        text2Pane.setBackground(new JDialog().getContentPane().getBackground());
        text2Pane.setPreferredSize(new Dimension(400, 40));
        SettingsPage.addRow(parent, new Object[]{text2Pane, null}, 0);
        SettingsPage.addRow(parent, new Object[]{licenseChooser, null}, 3);

        String text3 = "<html><p>If you just downloaded, you should shortly receive an email with your license file attached. The id on this machine is " + MachineId.forThisMachine().toString() + ".</p></html>";
        JEditorPane text3Pane = createHtmlPane(text3, htmlContentType);
        text3Pane.setBackground(new JDialog().getContentPane().getBackground());
        text3Pane.setPreferredSize(new Dimension(400, 80));
        SettingsPage.addRow(parent, new Object[]{text3Pane, null}, 0);

        setContent(parent);
        // OK starts disabled and is turned on by the change listener once a file is selected; it
        // is not disabled again if the selection is later cleared.
        getButton(0).setEnabled(false);

        licenseChooser.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            if (licenseChooser.getSelectedFile() != null) {
              getButton(0).setEnabled(true);
            }
          }
        });
      } else {
        super.setContent(inner);
        getButton(0).setEnabled(true);
      }
      setTitle(context.getAppInfo().getTitle() + " - Build " + context.getAppInfo().getVersion().toString());
      setResizable(false);
      getButton(1).setVisible(!forceLicensing);
      pack();

    }

    @Override
    protected void onOk() {
      if (forceLicensing) System.exit(1);
      // When no file is chosen, or the chosen file no longer exists, nothing is copied and the
      // dialog simply closes.
      if (licenseChooser != null) {
        File selected = licenseChooser.getSelectedFile();
        if (selected != null && selected.exists()) {
          try {
            File licenseFolder = Folders.getLicenseFolder(context.getAppKey(), forceLicensing, languagePack.getKey());

            File target = new File(licenseFolder, selected.getName());
            target.getParentFile().mkdirs();
            boolean bWritingToSelf = false;
            // Paths are compared as absolute strings; if the chosen file already lies at the
            // target path, no copy is made and this case ends in the failure message below.
            if (selected.getAbsolutePath().equals(target.getAbsolutePath())) {
              bWritingToSelf = true;
            } else {
              new FileCopy(selected, target);
            }

            // Failure covers both a copy that left no target file and the self-copy case; either
            // shows the license folder path and exits with status 1.
            if (!target.exists() || bWritingToSelf) {

              String selfString = "";
              if (bWritingToSelf) {
                selfString = " (cannot copy file onto itself) ";
              }
              JOptionPane.showMessageDialog(this, "Problem installing license file to " +
                  licenseFolder.getAbsolutePath()+selfString, "File copy failed", JOptionPane.OK_OPTION);
              System.exit(1);
            }
          } catch (Exception e) {
            HeadwayLogger.severe(" "+e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage() + ". Try installing as admin or copying file manually.", "File copy failed", JOptionPane.OK_OPTION);
            System.exit(1);
          }
        }
      }
      setVisible(false);
    }

    @Override
    protected void onCancel() {
      if (forceLicensing) System.exit(1);
      setVisible(false);
    }
  }

  /**
   * The builder is filled once, while the pane is built, and then kept by the Copy action, so Copy
   * puts on the clipboard the same text the pane shows when the tab is opened.
   */
  private JPanel createErrorLogPanel() {
    final StringBuilder errorLogs = new StringBuilder();
    JEditorPane editorPane = buildErrorLogPane(errorLogs);

    JScrollPane scrollPane = new JScrollPane(editorPane);
    scrollPane.setFocusable(false);
    JPanel logsPanel = new JPanel(new BorderLayout());
    logsPanel.add(scrollPane, BorderLayout.CENTER);

    JPanel bottomPanel = new JPanel(new FlowLayout());
    bottomPanel.setBackground(Color.WHITE);
    Action action = new AbstractAction("Copy") {
      public void actionPerformed(ActionEvent e) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        StringSelection strSel = new StringSelection(errorLogs.toString());
        // StringSelection is its own ClipboardOwner, so this copy does not use the outer class's
        // lostOwnership.
        clipboard.setContents(strSel, strSel);
      }
    };

    JButton buttonCopy = new JButton(action);
    bottomPanel.add(buttonCopy);
    // A one-link HTML pane whose click goes through hyperlinkUpdate like every pane made by
    // createHtmlPane.
    JEditorPane editorPane1 = createHtmlPane(mailtoLink(supportEmail), htmlContentType);
    bottomPanel.add(editorPane1);

    logsPanel.add(bottomPanel, BorderLayout.SOUTH);

    return logsPanel;
  }

  /**
   * Appends the message of each error the language pack reports, then the contents of the pack's
   * log file in the bundles folder, named brand INI prefix, symbolic name and ".log", e.g.
   * "prefix.name.log". Any exception, such as a missing log file, appends its toString after
   * whatever was already gathered, and the text is shown as plain text so no HTML in it is
   * interpreted.
   */
  private JEditorPane buildErrorLogPane(StringBuilder text) {
    try {
      for (Throwable error : (List<Throwable>) languagePack.getErrorLogs()) {
        text.append(error.getMessage());
        HeadwayLogger.info(text);
      }

      File baseBundlesFolder = Folders.getBundlesFolder(context.getAppKey(), false, languagePack.getKey());
      String name = Branding.getBrand().getINIFilePrefix() + "." + languagePack.getSymbolicName() + ".log";
      String errorLogName = baseBundlesFolder.getAbsolutePath() + File.separator + name;
      StringBuilder errorFileContent = readLogFile(errorLogName);
      text.append(errorFileContent);
    } catch (Exception e) {
      text.append(e.toString());
    }
    JEditorPane errorTextPane = createHtmlPane(text.toString(), plainContentType);
    return errorTextPane;
  }

  /**
   * Protected so a subclass can supply the log text differently; it throws if the file cannot be
   * opened and rejoins lines with "\n". The whole content is also sent to the logger at severe
   * level.
   */
  protected StringBuilder readLogFile(String errorLogName) throws FileNotFoundException, IOException {
    BufferedReader bufferedReader = new BufferedReader(new FileReader(errorLogName));
    StringBuilder sb = new StringBuilder();
    String line;
    while ((line = bufferedReader.readLine()) != null) {
      sb.append(line);
      sb.append("\n");
    }
    bufferedReader.close();
    HeadwayLogger.severe(sb.toString());
    return sb;
  }

}
