/*
 * Drives a modal licensing dialog that walks the user through evaluation, purchase and activation,
 * choosing its first screen from the license state for the branded feature key. perform hands off
 * to a task that builds the dialog on the Swing event thread. The Purchase and Activate actions
 * then swap the dialog's content pane in place, and every embedded HTML link routes back to
 * hyperlinkUpdate. Activation happens when the dialog is asked to hide:
 * EvaluationDialog.setVisible(false) reads the shared currentComponent to decide whether to
 * install a chosen license file, register typed details, or only confirm the license is usable.
 * Several failure paths end the process with System.exit(1).
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Paths;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.util.BrowserLauncher;
import com.miretra.util.EmailValidator;
import com.miretra.util.date.DateUtils;
import com.miretra.util.io.CopyFile;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.tasks.Task;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.app.Application;
import com.miretra.widgets.filechooser.FileChooserConfig;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.filechooser.FileChooserPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * <p/>
 * Handles evaluation, activation and expired dialogs.
 */
@SuppressWarnings({"unchecked", "SpellCheckingInspection"})
public class TrialGuideHandler extends ActionHandler implements ClipboardOwner, HyperlinkListener {

    // Both license objects are passed on to LicenseDialogs; only license is reloaded, registered
    // and queried for state here, while secondaryLicense is used only when reporting a problem.
    final Application application;
    final ClientLanguagePack languagePack;
    final LicenseSpace license;
    final LicenseSpace secondaryLicense;

    // Read once from the license at construction. It is shown in the expired and purchase text,
    // substituted into the email link and copied to the clipboard by hyperlinkUpdate.
    private final String machineId;

    // These four come from the brand's trial guide resources array by fixed position and are set
    // in the constructor.
    private final String resourcesUrl;
    private final String helpUrl;
    private final String emailUrl;
    private final String storeUrl;

    // Captured once at construction and never refreshed, so it reflects the state before any
    // activation done through this dialog.
    private final int licenseStatus;

    // Each panel build adds new JButtons, but all of them are bound to these same shared action
    // instances.
    private final PurchaseAction purchaseAction = new PurchaseAction();
    private final ActivateAction activateAction = new ActivateAction();

    // Only Exit ends the process. Cancel differs from Continue and Activate in that it clears
    // currentComponent before hiding, so the hide skips file install and form registration.
    private final ButtonAction continueAction = new ButtonAction("Continue", false);
    private final ButtonAction exitAction = new ButtonAction("Exit", true);
    private final ButtonAction activateButtonAction = new ButtonAction("Activate", false);
    private final ButtonAction cancelAction = new ButtonAction("Cancel", false, true);

    // Used as the target of the purchase panel's copy link; hyperlinkUpdate reacts to its https
    // scheme rather than to the address itself.
    private final String copyToClipboardUrl = "https://www.copytoclipboardflag.com";

    // Shared between the panel builders and EvaluationDialog.setVisible. A FileChooserPanel means
    // install the selected file on hide, a JTextField is the license code field and means register
    // the form, and null or anything else means only check the license. The two activation panels
    // overwrite it, Cancel clears it, and other panels leave it unchanged.
    private JComponent currentComponent = null;

    // Filled only by createActivationFormPanel and read on hide when currentComponent is a
    // JTextField, so they stay null until that panel has been built.
    private JTextField firstNameField;
    private JTextField lastNameField;
    private JTextField emailField;
    private JTextField companyField;

    // Created on each perform call and used by the button actions, which expect it to exist by the
    // time they fire.
    EvaluationDialog dialog;

    // license must be non-null, since it is dereferenced before any argument check; languagePack
    // is checked only after the brand and license reads.
    public TrialGuideHandler(Application application, ClientLanguagePack languagePack,
            LicenseSpace license,
            LicenseSpace secondaryLicense) {
        super();

        this.application = application;
        this.languagePack = languagePack;
        this.license = license;
        this.secondaryLicense = secondaryLicense;

        licenseStatus = license.getLicenseStatus(getFeatureKey());

        // The brand must supply exactly four resource URLs in the order resources, help, store,
        // email; a null array or any other length fails construction.
        if (Branding.getBrand().getTrialGuideResources() == null
                || Branding.getBrand().getTrialGuideResources().length != 4) {
            throw new RuntimeException(
                    "[INTERNAL ERROR] TrialGuideHandler expects brand to be fully compliant.");
        }

        resourcesUrl = Branding.getBrand().getTrialGuideResources()[0];
        helpUrl = Branding.getBrand().getTrialGuideResources()[1];
        storeUrl = Branding.getBrand().getTrialGuideResources()[2];
        emailUrl = Branding.getBrand().getTrialGuideResources()[3];

        machineId = license.getMachineID();

        if (languagePack == null) {
            throw new IllegalStateException();
        }

    }


    // Returns at once. The dialog is built later by the task, so callers do not wait for it here.
    @Override
    public void perform(Action action) {
        (new ShowEvaluationThread()).start();

    }


    /**
     * Uses a task thread to invoke the UI running/updating part
     */
    class ShowEvaluationThread extends Task {

        /**
         * Builds the dialog inside invokeLater so all Swing work runs on the event dispatch
         * thread, whatever thread the task itself runs on.
         */
        @Override
        public void execute() {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    dialog = new EvaluationDialog(application.getMainWindow(), true);
                    dialog.setTitle(Branding.getBrand().getAppName() + ": Evaluation");

                    // The order of checks matters. Expiry is tested before evaluation, so an
                    // expired evaluation gets the expired screen. A license for which isOk holds
                    // goes to activation, and anything else reports the problem and exits.
                    if (license.isExpired(getFeatureKey())) {

                        // license expired
                        dialog.setContentPane(createExpiredPanel());

                        dialog.setTitle(Branding.getBrand().getAppName() + ": Evaluation expired");

                        // check at close for ok activation
                        dialog.addWindowListener(new WindowAdapter() {


                            // windowClosed fires after dispose; if the dialog closes without the
                            // license becoming OK, the process exits with status 1.
                            public void windowClosed(WindowEvent e) {
                                if (!license.isOk(getFeatureKey())) {
                                    System.exit(1);
                                }
                            }

                        });


                    } else if (license.isEvaluation(getFeatureKey())) {

                        // evaluation active
                        dialog.setContentPane(createEvaluationPanel());


                    } else if (license.isOk(getFeatureKey())) {

                        // The license decides the activation style: a license code form when
                        // requiresLicenseCode is true, otherwise a license file picker.
                        if (license.requiresLicenseCode()) {
                            dialog.setContentPane(createActivationFormPanel());
                        } else {
                            dialog.setContentPane(createActivationFilePanel());
                        }
                        dialog.setTitle(Branding.getBrand().getAppName() + ": Activation");

                    } else {

                        // The problem dialog variant follows the same split, and System.exit(1)
                        // follows it before the size and visibility setup below.
                        if (license.requiresLicenseCode()) {
                            (new LicenseDialogs(application, languagePack))
                                    .showServerLicenseProblem(license, getFeatureKey(), true);
                        } else {
                            (new LicenseDialogs(application, languagePack))
                                    .showLicenseProblem(license, secondaryLicense, getFeatureKey(), true);
                        }

                        System.exit(1);

                    }

                    // The size is fixed at 450 by 360 with resizing off, so every panel swapped in
                    // later must fit that area. Because the dialog is modal, setVisible(true)
                    // blocks this runnable until the dialog hides.
                    dialog.setSize(450, 360);
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    dialog.setResizable(false);
                    dialog.setLocationRelativeTo(application.getMainWindow());
                    dialog.setVisible(true);


                }

            });
        }

    }


    // Builds a read-only HTML pane with this handler as its hyperlink listener, so every link in
    // every panel goes through hyperlinkUpdate. The content type and kit are set before the text
    // so the markup is parsed as HTML rather than shown raw.
    private JEditorPane createHtmlPane(String html) {
        JEditorPane e = new JEditorPane();
        e.setEditable(false);
        e.setContentType("text/html");
        e.setEditorKit(new HTMLEditorKit());
        e.setText(html);
        e.addHyperlinkListener(this);
        // Moving the caret to 0 and then selecting the empty range 0 to 0 leaves the caret at the
        // start of the text with nothing selected.
        e.moveCaretPosition(0);
        e.select(0, 0);
        return e;
    }


    // Builds the screen for an active evaluation: guidance text with help and resources links in
    // the centre, the remaining day count on top, and Purchase, Activate and Continue buttons
    // below.
    final JPanel createEvaluationPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JEditorPane htmlEditorPane = createHtmlPane("<html>"
                + "Click <b>Continue</b> to carry on with your evaluation, <b>Purchase</b>"
                + " to go to our web store, or <b>Activate</b>"
                + " if you have already purchased and received your license key."
                + "<br><br>If you need any help with your evaluation <a href=\""
                + helpUrl + "\">just ask</a>!"
                + " And don't forget the <a href=\"" + resourcesUrl
                + "\">resources</a> page for video tutorials, evaluator's guide, and more ..."
        );

        htmlEditorPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        htmlEditorPane.setAlignmentY(Component.TOP_ALIGNMENT);
        htmlEditorPane.setBackground(panel.getBackground());

        panel.add(htmlEditorPane, BorderLayout.CENTER);

        // Days are counted from now to the feature's expiry date by DateUtils.daysBetween.
        int daysLeft = DateUtils.daysBetween(Calendar.getInstance(), license.getExpires(getFeatureKey()));

        // Only exactly 1 takes the singular: 1 gives "You have 1 day remaining.", while 0 or 5
        // give "days".
        JEditorPane daysRemaining = createHtmlPane("<html>You have " + daysLeft + " "
                + (daysLeft == 1 ? "day" : "days") + " remaining.");

        daysRemaining.setAlignmentY(Component.TOP_ALIGNMENT);
        daysRemaining.setBackground(panel.getBackground());
        JPanel daysPanel = new JPanel(new FlowLayout());
        daysPanel.add(daysRemaining);
        panel.add(daysPanel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(new JButton(purchaseAction));
        buttonPanel.add(new JButton(activateAction));
        buttonPanel.add(new JButton(continueAction));

        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;

    }

    // Builds the screen for an expired evaluation. Its buttons are Purchase, Activate and Exit, so
    // Continue is not offered here.
    final JPanel createExpiredPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // Every MACHINE_ID_TO_REPLACE token in the brand's email URL is replaced with the machine
        // id. The last link is an https address, so clicking it copies the machine id through
        // hyperlinkUpdate.
        JEditorPane htmlEditorPane = createHtmlPane("<html>"
                + "Your evaluation period has expired. Thank you for trying <b>"
                + Branding.getBrand().getAppName() + "</b>."
                + "<br><br>If you have already purchased and have received"
                + " your license code by email, click <b>Activate</b>."
                + "<br><br>If you have yet to purchase, we hope you have seen "
                + "enough to <a href=\"" + storeUrl + "\">buy now</a>. "
                + "However, if you have not had enough time to decide, "
                + "please drop us an <a href=\""
                + emailUrl.replace("MACHINE_ID_TO_REPLACE", machineId)
                + "\">email</a> to request an extension."
                + "<br><br>Your machine id is " + machineId
                + ", click <a href=\"https://zzz/zzz\">here</a> to copy to clipboard."
        );

        htmlEditorPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        htmlEditorPane.setAlignmentY(Component.TOP_ALIGNMENT);
        htmlEditorPane.setBackground(panel.getBackground());
        panel.add(htmlEditorPane, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(new JButton(purchaseAction));
        buttonPanel.add(new JButton(activateAction));
        buttonPanel.add(new JButton(exitAction));

        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;

    }


    // Shown after Purchase opens the store. The wording depends on whether activation uses a
    // license code, and only the file-based wording shows the machine id and a copy link.
    private JPanel createPurchasePanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JEditorPane htmlEditorPane;
        if (license.requiresLicenseCode()) {
            htmlEditorPane = createHtmlPane("<html>"
                    + "Your browser should be taking you to <a href=\"" + storeUrl
                    + "\">our store</a>."
                    + "<br><br>Once you receive your license code click <b>Activate</b> "
                    + "to continue."
                    + "<br><br>If you're not sure about anything <a href=\"" + helpUrl
                    + "\">just ask</a>!");
        } else {
            htmlEditorPane = createHtmlPane("<html>"
                    + "Your browser should be taking you to <a href=\"" + storeUrl
                    + "\">our store</a>."
                    + "<br><br>When prompted for your machine id please <b>paste</b> in"
                    + " the following: <b>" + machineId + "</b>."
                    + "<br><br><p align=\"left\">Click <a href=\"" + copyToClipboardUrl
                    + "\">here</a> to copy the \"machine id\" to the clipboard.</p><br>If "
                    + "you're not sure about anything <a href=\"" + helpUrl + "\">just ask</a>!"
            );
        }

        htmlEditorPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        htmlEditorPane.setAlignmentY(Component.TOP_ALIGNMENT);
        htmlEditorPane.setBackground(panel.getBackground());
        panel.add(htmlEditorPane, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(new JButton(activateAction));
        // The second button is Continue while the license is OK and Exit otherwise, so a user
        // without a working license must activate or leave.
        buttonPanel.add(new JButton(license.isOk(getFeatureKey()) ? continueAction : exitAction));

        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }


    // Builds the file-based activation screen. Storing the chooser in currentComponent is what
    // makes hiding the dialog install the chosen file.
    final JPanel createActivationFilePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel topPanel = new JPanel(new BorderLayout());

        JEditorPane htmlEditorPane = createHtmlPane("<html>"
                + "To activate, <b>select</b> the license file that you received by email"
                + " and it will be copied to your license folder "
                + "(which for your installation is <b>" + license.getLocation() + "</b>)."
        );

        htmlEditorPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        htmlEditorPane.setAlignmentY(Component.TOP_ALIGNMENT);
        htmlEditorPane.setBackground(panel.getBackground());

        topPanel.add(htmlEditorPane, BorderLayout.NORTH);

        FileChooserConfig fd = FileChooserFactory.getInstance().createConfig();
        fd.setSelectionMode(JFileChooser.FILES_ONLY);
        // The cast selects the File overload of setStartDirectory for the null value.
        fd.setStartDirectory((File) null);

        // Only files ending in the brand's license suffix are listed, and with accept-all turned
        // off the chooser offers no all-files filter.
        fd.addFilter(Branding.getBrand().getLicenseFileSuffix(),
                "License files (*" + Branding.getBrand().getLicenseFileSuffix() + ")");
        fd.setAcceptAll(false);

        // Replaces any earlier currentComponent, so the last activation panel built decides what
        // happens on hide.
        currentComponent = new FileChooserPanel(fd);
        currentComponent.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        topPanel.add(currentComponent, BorderLayout.CENTER);

        panel.add(topPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        // This Activate button uses activateButtonAction, a ButtonAction that hides the dialog and
        // so triggers the install in EvaluationDialog.setVisible. activateAction, by contrast,
        // only switches screens.
        buttonPanel.add(new JButton(activateButtonAction));

        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }

    // Builds the license code form. Fields are prefilled from license properties under the same
    // keys that registration writes back: licensecode, firstname, lastname, email and company.
    final JPanel createActivationFormPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel activatePanel = new JPanel(new BorderLayout());

        JEditorPane htmlEditorPane = createHtmlPane("<html>" + "To activate, <b>enter</b> your details:");

        htmlEditorPane.setBorder(BorderFactory
                .createEmptyBorder(10, 10, 10, 10));
        htmlEditorPane.setAlignmentY(Component.TOP_ALIGNMENT);
        htmlEditorPane.setBackground(panel.getBackground());

        activatePanel.add(htmlEditorPane, BorderLayout.NORTH);

        String labels[] = {"License code:", "First name:", "Last name:",
                "Email:", "Company:"};

        // Two side-by-side columns with labels.length rows each. Rows line up only because labels
        // and fields are added in the same order, one pair at a time.
        JPanel formsPanel = new JPanel(new GridLayout(1, 2));
        JPanel labelsPanel = new JPanel(new GridLayout(labels.length, 1));
        JPanel fieldsPanel = new JPanel(new GridLayout(labels.length, 1));

        JEditorPane l;

        l = createHtmlPane(labels[0]);
        l.setBackground(panel.getBackground());
        labelsPanel.add(l);
        // The license code field is kept only in currentComponent, which marks this form as the
        // one to register when the dialog hides.
        currentComponent = new JTextField(25);
        ((JTextField) currentComponent).setText(license.getLicenseProperty("licensecode"));
        fieldsPanel.add(currentComponent);

        l = createHtmlPane(labels[1]);
        l.setBackground(panel.getBackground());
        labelsPanel.add(l);
        firstNameField = new JTextField(25);
        firstNameField.setText(license.getLicenseProperty("firstname"));
        fieldsPanel.add(firstNameField);

        l = createHtmlPane(labels[2]);
        l.setBackground(panel.getBackground());
        labelsPanel.add(l);
        lastNameField = new JTextField(25);
        lastNameField.setText(license.getLicenseProperty("lastname"));
        fieldsPanel.add(lastNameField);

        l = createHtmlPane(labels[3]);
        l.setBackground(panel.getBackground());
        labelsPanel.add(l);
        emailField = new JTextField(25);
        emailField.setText(license.getLicenseProperty("email"));
        fieldsPanel.add(emailField);

        l = createHtmlPane(labels[4]);
        l.setBackground(panel.getBackground());
        labelsPanel.add(l);
        companyField = new JTextField(25);
        companyField.setText(license.getLicenseProperty("company"));
        fieldsPanel.add(companyField);

        formsPanel.add(labelsPanel);
        formsPanel.add(fieldsPanel);

        // The right inset of 100 keeps the field column narrower than the dialog.
        formsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 100));

        activatePanel.add(formsPanel, BorderLayout.CENTER);
        panel.add(activatePanel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(new JButton(activateButtonAction));
        // Exit when the license is not OK, otherwise Cancel, which clears currentComponent so
        // closing does not try to register.
        buttonPanel.add(new JButton(!license.isOk(getFeatureKey()) ? exitAction : cancelAction));

        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }


    // Opens the store in the browser first, then swaps to the purchase screen in the same dialog;
    // currentComponent is left as it was.
    private class PurchaseAction extends AbstractAction {

        PurchaseAction() {
            super("Purchase");
        }

        public void actionPerformed(ActionEvent e) {
            BrowserLauncher.open(null, storeUrl);
            dialog.setContentPane(createPurchasePanel());
            dialog.setTitle(Branding.getBrand().getAppName() + ": Purchase");
            // invalidate and repaint refresh the dialog after its content pane is replaced while
            // it is showing.
            dialog.invalidate();
            dialog.repaint();
        }

    }


    // Switches to the activation screen matching the license style, as the startup path does for a
    // licensed start. It does not hide the dialog, so no activation is attempted yet.
    private class ActivateAction extends AbstractAction {
        ActivateAction() {
            super("Activate");
        }

        public void actionPerformed(ActionEvent e) {
            if (license.requiresLicenseCode()) {
                dialog.setContentPane(createActivationFormPanel());
            } else {
                dialog.setContentPane(createActivationFilePanel());
            }
            dialog.setTitle(Branding.getBrand().getAppName() + ": Activation");
            dialog.invalidate();
            dialog.repaint();
        }

    }


    // With exitOnClick the process ends with status 0 before anything else runs. With closeOnClick
    // currentComponent is cleared, so the hide below takes the plain license check path.
    private class ButtonAction extends AbstractAction {

        private final boolean exitOnClick;
        private final boolean closeOnClick;

        ButtonAction(String name, boolean exitOnClick) {
            this(name, exitOnClick, false);
        }

        ButtonAction(String name, boolean exitOnClick, boolean closeOnClick) {
            super(name);
            this.exitOnClick = exitOnClick;
            this.closeOnClick = closeOnClick;
        }

        public void actionPerformed(ActionEvent e) {

            if (exitOnClick) {
                System.exit(0);
            }

            if (closeOnClick) {
                currentComponent = null;
            }

            // setVisible(false) runs the activation logic in EvaluationDialog and may return
            // without hiding, for example when a form field is empty. Only a dialog that actually
            // hid is disposed, so a failed validation leaves it open for another try.
            dialog.setVisible(false);

            if (!dialog.isVisible()) {
                dialog.dispose();
            }

        }

    }


    // A modal dialog whose hide step performs the activation selected by currentComponent;
    // requests to show pass straight through.
    class EvaluationDialog extends JDialog {

        public EvaluationDialog(Frame parent, boolean modal) {
            super(parent, null, modal);
            // The dialog is decorated with cancelAction, the same action the Cancel button uses.
            DialogDecorator.decorate(this, cancelAction);
        }

        public void setVisible(boolean visible) {

            if (!visible) { // hide

                // File install path: a selected file that exists is copied into the license
                // folder, and the license is then reloaded and checked.
                if (currentComponent instanceof FileChooserPanel) {

                    File selectedFile = ((FileChooserPanel) currentComponent)
                            .getSelectedFile();
                    if (selectedFile != null && selectedFile.exists()) {

                        try {
                            // The license folder comes from Paths.getLicensePath using the
                            // application's home, vendor, product name and license options. The
                            // file keeps its own name there, and missing parent folders are
                            // created first.
                            File licensePath = Paths.getLicensePath(
                                    application.getAppHome(), false,
                                    application.getMessageBoxFactory()
                                            .getOwner(), Branding.getBrand()
                                            .getProjectVendor(),
                                    languagePack.getProductName(),
                                    application.getLicenseOptions());
                            File newFile = new File(licensePath, selectedFile.getName());
                            newFile.getParentFile().mkdirs();
                            new CopyFile(selectedFile, newFile);
                            // The copy is judged by whether the target exists afterwards. If it
                            // does not, the user is told the destination and the process exits
                            // with status 1.
                            if (!newFile.exists()) {
                                JOptionPane
                                        .showMessageDialog(
                                                this,
                                                "Problem installing license file" + " to "
                                                        + licensePath.getAbsolutePath(),
                                                "File copy failed",
                                                JOptionPane.ERROR_MESSAGE);
                                System.exit(1);
                            }

                        } catch (Exception ioE) {
                            // Any exception while locating or copying is logged and shown with a
                            // hint to retry as admin or copy manually, and the process exits with
                            // status 1.
                            HeadwayLogger.error(" " + ioE.getMessage());
                            JOptionPane.showMessageDialog(
                                    this,
                                    ioE.getMessage()
                                            + ". Try installing as admin or copying file manually.",
                                    "File copy failed",
                                    JOptionPane.ERROR_MESSAGE);
                            System.exit(1);

                        }

                        // Reloads so the checks below see the newly installed file rather than the
                        // state read at start.
                        license.reload();

                        // If the installed file does not make the license OK, the problem dialog
                        // is shown and the process exits with status 1.
                        if (!license.isOk(getFeatureKey())) {
                            (new LicenseDialogs(application, languagePack)).showLicenseProblem(
                                    license, secondaryLicense,
                                    getFeatureKey(), true);
                            System.exit(1);
                            return;
                        }

                        // Compares the status captured at construction, not the reloaded one; on a
                        // match the method returns before the superclass hide runs.
                        if (licenseStatus == 4) {
                            return; // let them just carry on
                        }

                        if (!license.isEvaluation(getFeatureKey())) {
                        }

                    } else if (license.isExpired(getFeatureKey()) && !license.isOk(getFeatureKey())) {
                        // With no usable file selected, closing is refused only when the
                        // evaluation is expired and no valid license exists. In that case the user
                        // sees the error and the process exits with status 1.
                        JOptionPane.showMessageDialog(this, "You must select a valid license file.", "Activation failed", JOptionPane.ERROR_MESSAGE);
                        System.exit(1);
                        return;
                    }



                } else if (currentComponent instanceof JTextField) {


                    String licenseCode = ((JTextField) currentComponent)
                            .getText();
                    String fName = firstNameField.getText();
                    String lName = lastNameField.getText();
                    String email = emailField.getText();
                    String company = companyField.getText();

                    // Email is checked first and on its own, so a bad email gets its own message
                    // even when other fields are also empty. The method returns without hiding, so
                    // the dialog stays open.
                    boolean goodEmail = (email != null
                            && !email.trim().equals("")
                            && EmailValidator.isValid(email.trim()));

                    if (!goodEmail) {
                        JOptionPane.showMessageDialog(this,
                                "Sorry, you must enter a valid email address!",
                                "Activation failed",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Every field must be non-null and non-blank after trimming; for example, a
                    // company of "  " fails here.
                    boolean goodDetails = (licenseCode != null
                            && !licenseCode.trim().equals("")
                            && fName != null
                            && !fName.trim().equals("")
                            && lName != null
                            && !lName.trim().equals("")
                            && goodEmail
                            && company != null
                            && !company.trim().equals(""));

                    if (!goodDetails) {
                        JOptionPane.showMessageDialog(this,
                                "Sorry, you must complete all fields!",
                                "Activation failed",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Values are stored trimmed under the same keys the form prefills from.
                    Properties details = new Properties();
                    details.setProperty("licensecode", licenseCode.trim());
                    details.setProperty("firstname", fName.trim());
                    details.setProperty("lastname", lName.trim());
                    details.setProperty("email", email.trim());
                    details.setProperty("company", company.trim());

                    // register returns an error text or null. Success needs null errors plus a
                    // license that is OK, not an evaluation and not expired.
                    String errors = license.register(details);

                    if (license.isOk(getFeatureKey())) {

                        if ((errors == null)
                                && (!license
                                .isEvaluation(getFeatureKey()))
                                && !license.isExpired(getFeatureKey())) {

                            // On success the license is published as the application's "licenses"
                            // attribute, and the dialog hides through the superclass, skipping the
                            // shared call at the end.
                            application.putAttribute("licenses", license);
                            super.setVisible(visible);
                            return;
                        }

                    }

                    // Any other outcome shows the license's own error for the feature and keeps
                    // the dialog open.
                    JOptionPane.showMessageDialog(this,
                            "Sorry, you must enter a valid license code and details. \n"
                                    + license.getError(getFeatureKey(), false),
                            "Activation failed",
                            JOptionPane.ERROR_MESSAGE);
                    return;



                } else {

                    // No activation component is present, because Cancel cleared it or no
                    // activation panel was built. Closing is allowed only while the license is OK;
                    // otherwise the matching problem dialog is shown and the process exits with
                    // status 1.
                    if (!license.isOk(getFeatureKey())) {
                        if (license.requiresLicenseCode()) {
                            (new LicenseDialogs(application, languagePack))
                                    .showServerLicenseProblem(license, getFeatureKey(), true);
                        } else {
                            (new LicenseDialogs(application, languagePack))
                                    .showLicenseProblem(license, secondaryLicense, getFeatureKey(), true);
                        }
                        System.exit(1);
                        return;
                    }

                }

            }

            // Reached when showing, on the file path after an install or when no file was chosen,
            // and on the plain check path.
            super.setVisible(visible);

        }


    }


    // Recomputed from the brand on every call rather than cached.
    final String getFeatureKey() {
        return Branding.getBrand()
                .getBrandedFeature(Branding.getBrand().getClientFeature());
    }


    // Only ACTIVATED events act, so hovering a link does nothing. Any link with the https scheme
    // copies the machine id to the system clipboard with this handler as owner, and links with
    // other schemes open in the browser.
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

            if ("https".equals(e.getURL().getProtocol())) {
                StringSelection stringSelection = new StringSelection(machineId);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, this);
            } else {
                // The raw href text from the event description is what gets passed to the browser
                // launcher.
                BrowserLauncher.open(null, e.getDescription().toString());
            }
        }
    }


    // Required by ClipboardOwner; nothing needs doing when another program replaces the clipboard
    // contents.
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

}
