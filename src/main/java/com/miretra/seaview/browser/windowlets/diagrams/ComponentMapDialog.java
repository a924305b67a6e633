/*
 * A modal dialog that turns the current diagram into a component map on a remote server, using the
 * server, port, user, password and stream typed into its form. The constructor builds a vertical
 * box holding an HTML notice, five labelled text rows and a note row. It then hands that box to
 * the StandardDialog base as its content. When the base calls onOk, the diagram's cells, its name
 * and the form values go to the active Branding, and the dialog closes with confirmed set to true.
 * onCancel closes it with confirmed false.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.brands.Branding;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.StandardDialog;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ComponentMapDialog extends StandardDialog {

    private final JRadioButton[] radioButtons = new JRadioButton[2];

    /**
     * The diagram whose cells and name are sent on OK, fixed when the dialog is built.
     */
    LayeringModel diagram;

    JTextField serverField = new JTextField(20);
    /**
     * Prefilled with the port that the note row names as the default, so a user who only types a
     * server still gets a full host.
     */
    JTextField portField = new JTextField("8080", 20);
    JTextField usernameField = new JTextField(20);
    /**
     * Declared as a plain JTextField but holds a JPasswordField, so the typed password is masked
     * while onOk still reads it through getText.
     */
    JTextField passwordField = new JPasswordField(20);
    JTextField streamField = new JTextField(20);
    /**
     * Passed to both HTML panes so that their markup is rendered rather than shown as raw text.
     */
    String contentType = "text/html";
    Box form;

    /**
     * Read by the caller after the modal dialog returns. It stays false unless onOk finishes the
     * map call and reaches close(true).
     */
    public boolean confirmed = false;

    public ComponentMapDialog(BrowserController bc, Component component, LayeringModel diagram) {
        super(bc.getApplication().getMainWindow(), true);

        this.diagram = diagram;
        setTitle("Component Mapper!");

        form = Box.createVerticalBox();

        JEditorPane welcomePane = createHtmlPane(
            "<html><font size=3><font face=Arial><font color=blue><p>You can " +
            "create a <b>Coverity Connect component map</b> using this " +
            "architecture diagram. Each cell/module in the architecture " +
            "diagram will become a component in the Connect component map, " + 
            "the pattern associated with the cell will be the component " + 
            "file rule in Connect.The name of the map in Connect will be " + 
            "the name of your visible diagram. " +
            "If the visible cells in the current diagram are the components" + 
            " and patterns you want to create, enter the Connect instance " + 
            "information below and press OK.If these cells are not the " + 
            "components you want in the component map, hit Cancel, adjust " + 
            "your diagram and try again.</p><p></p>",
            contentType
        );

        // Takes its color from a throwaway JDialog's content pane, so the read-only text blends
        // with the dialog instead of showing an editor's white field.
        welcomePane.setBackground(new JDialog().getContentPane().getBackground());
        welcomePane.setPreferredSize(new Dimension(600, 170));

        SettingsPage.addRow(form, new Object[] { welcomePane, null}, 0);
        serverField.setPreferredSize(new Dimension(100, 20));
        portField.setPreferredSize(new Dimension(100, 20));
        usernameField.setPreferredSize(new Dimension(100, 20));
        passwordField.setPreferredSize(new Dimension(100, 20));
        streamField.setPreferredSize(new Dimension(100, 20));
        JLabel serverLabel = new JLabel("Connect Server name:  ");
        serverLabel.setPreferredSize(new Dimension(140, 20));
        JLabel portLabel = new JLabel("Connect Server port:  ");
        portLabel.setPreferredSize(new Dimension(140, 20));
        JLabel usernameLabel = new JLabel("Username:  ");
        usernameLabel.setPreferredSize(new Dimension(140, 20));
        JLabel passwordLabel = new JLabel("Password:  ");
        passwordLabel.setPreferredSize(new Dimension(140, 20));
        JLabel streamLabel = new JLabel("Stream Name:  ");
        streamLabel.setPreferredSize(new Dimension(140, 20));
        SettingsPage.addRow(form,
            new Object[] { serverLabel, serverField, null }, 10
        );
        SettingsPage.addRow(form,
            new Object[] { portLabel, portField, null }, 10
        );
        SettingsPage.addRow(form,
            new Object[] { usernameLabel, usernameField, null }, 10
        );
        SettingsPage.addRow(form,
            new Object[] { passwordLabel, passwordField, null }, 10
        );
        SettingsPage.addRow(form,
            new Object[] { streamLabel, streamField, null }, 10
        );
        JEditorPane notePane = createHtmlPane(
            "<html><font size=3><font face=Arial>" +
            "<p>The default host server port is 8080.</p></html>",
            contentType
        );
        notePane.setBackground(new JDialog().getContentPane().getBackground());
        notePane.setPreferredSize(new Dimension(600, 80));
        SettingsPage.addRow(form, new Object[] { notePane, null }, 0);

        // The form is complete only at this point, so setContent and the pack call that follows
        // size the dialog from every row.
        setContent(form);
        super.setLocationRelativeTo(component);
        getButton(0).setEnabled(true);
        setResizable(false);
        getButton(1).setVisible(true);
        pack();
    }

    @Override
    protected void onCancel() {
        close(false);
    }

    @Override
    protected void onOk() {
	    List<Object> cellList = diagram.getCells();
        // Joins the two fields with a colon; server "build01" and port "8080" give "build01:8080".
        // An empty server field still yields ":8080".
        String host = serverField.getText() + ":" + portField.getText();
        String username = usernameField.getText();
        String password = passwordField.getText();
        String mapName = diagram.getName();
        String streamName = streamField.getText();

        // Runs synchronously on the calling thread. If it throws, close(true) is never reached, so
        // the dialog stays open and confirmed stays false.
        Branding.getBrand().makeComponentMap(
            cellList, host, username, password, mapName, streamName
        );
        close(true);
    }

    /**
     * Records the outcome before dispose, so the flag is already set when control returns to the
     * code that showed the modal dialog.
     */
    private void close(boolean confirmed) {
        this.confirmed = confirmed;
        dispose();
    }

    private JEditorPane createHtmlPane(String text, String contentType) {
	  JEditorPane pane = new JEditorPane();
	  pane.setEditable(false);
	  pane.setContentType(contentType);
	  pane.setText(text);
	  // Putting the caret and a zero-length selection at offset 0 keeps the pane scrolled to the
	  // top of its text with nothing highlighted.
	  pane.moveCaretPosition(0);
	  pane.select(0, 0);
	  return pane;
    }
}
