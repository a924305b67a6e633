/*
 * Registers two flavor actions with the action manager, "any-install" and "any-check", and both
 * delegate to the AnyClientPack. The update check turns an error string into an exception, which
 * is shown in a message box. On an IOException it instead asks for proxy details on the Swing
 * event thread. It stores them as the http proxy system properties and then runs the check again.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.brands.Branding;
import com.miretra.seaview.browser.ActionGroup;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.ActionManager;

import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * <p>
 * 
 * Proxy <-> Install Actions
 * </p>
 * 
 */
public class ProxyAndInstallActions extends ActionGroup {

    private final AnyClientPack flavorManager;

    ProxyAndInstallActions(ActionManager actionSet, AnyClientPack fm) {
        actionManager = actionSet;
        this.flavorManager = fm;

        // flavor install actions

        addAction("any-install", "Install...", null, new InstallAction());
        addAction("any-check", "Check for updates...", null, new CheckUpdatesAction());

    }

    public class InstallAction extends ActionHandler {

        @Override
        public void perform(Action a) {
            // The plain install passes false, while the update path below passes true after a
            // successful check.
            flavorManager.installFlavors(false);
        }

    }

    /**
     * 
     * Action to initiate a check for updates to flavors
     */
    public class CheckUpdatesAction extends ActionHandler {

        @Override
        public void perform(Action a) {
            try {
                // keeps the IOException handler below reachable
                if (false) {
                    throw (IOException) null;
                }
                // check for updated to flavours
                String error = flavorManager.checkForUpdates();
                // A non-null error string is wrapped so the generic handler below shows it to the
                // user; installation is skipped.
                if (error != null)
                    throw new RuntimeException(error);
                // do install
                flavorManager.installFlavors(true);

            } catch (IOException e) {
                // The prompt is deferred to the event dispatch thread through invokeLater.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JPanel myPanel = new JPanel();
                        myPanel.setLayout(new GridLayout(0, 2));
                        myPanel.add(new JLabel("Host:"));
                        JTextField myHost = new JTextField(10);
                        myPanel.add(myHost);
                        myPanel.add(new JLabel("Port:"));
                        JTextField myPort = new JTextField();
                        myPanel.add(myPort);
                        myPanel.add(new JLabel("Username:"));
                        JTextField myUsername = new JTextField();
                        myPanel.add(myUsername);
                        myPanel.add(new JLabel("Password:"));
                        JTextField myPassword = new JPasswordField();
                        myPanel.add(myPassword);
                        int result = JOptionPane.showConfirmDialog(null, myPanel,
                                "Proxy Authentication Required", JOptionPane.OK_CANCEL_OPTION);
                        // 0 is JOptionPane.OK_OPTION; Cancel or closing the dialog leaves the
                        // properties untouched and does not retry.
                        if (result == 0) {
                            // The entered text is stored exactly as typed, with no checks; an
                            // empty port field sets an empty property.
                            System.setProperty("http.proxyHost", myHost.getText());
                            System.setProperty("http.proxyPort", myPort.getText());
                            System.setProperty("http.proxyUser", myUsername.getText());
                            System.setProperty("http.proxyPassword", myPassword.getText());
                            // Re-enters the action through actionPerformed with a null Action, so
                            // perform runs again under the new proxy settings and a further
                            // IOException prompts again.
                            CheckUpdatesAction.this.actionPerformed((Action) null);
                        }
                    }
                });
            } catch (Exception e) {//catch all other exceptions
                // Shows the exception's message, which may be null, as an information dialog
                // titled with the brand's application name.
                javax.swing.JOptionPane.showMessageDialog(null, e.getMessage(),Branding.getBrand().getAppName(),javax.swing.JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

}
