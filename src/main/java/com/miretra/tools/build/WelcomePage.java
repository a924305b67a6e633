/*
 * An info page that greets the user with a branded heading. It shows the brand logo from the
 * wizard's image library in the centre and a read-only HTML description below it.
 */
package com.miretra.tools.build;

import com.miretra.brands.Branding;
import com.miretra.seaview.wizard.PlacementStep;
import com.miretra.widgets.wizard.WizardInfoPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.MessageFormat;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.text.html.HTMLEditorKit;

public class WelcomePage extends WizardInfoPage {

	/**
	 * This is public and static, so other classes can format with it too. Its quotes round Arial
	 * are consumed as MessageFormat quoting, so the output reads face=Arial.
	 */
	public static final MessageFormat WELCOME_FORMAT = new MessageFormat("<html><body><basefont face='Arial'>{0}");
	static final Object[] WELCOME_ARGS = new Object[] { "<center><i><font color=blue>Welcome to the "
			+ Branding.getBrand().getAppName() + " Build Configuration Wizard</i>" };

	public WelcomePage(PlacementStep wizard) {
		super(WELCOME_FORMAT.format(WELCOME_ARGS), "");
		add(new JLabel(wizard.imageLibrary.getImage(Branding.getBrand()
				.getLogoPath()).getIcon(false)), BorderLayout.CENTER);
		JEditorPane ep = createEditorPane(
				"This "
						+ Branding.getBrand().getAppName()
						+ " Build Runner will help you setup a Build configuration file that you can use to perform operations "
						+ "on a "
						+ Branding.getBrand().getAppName()
						+ "project repository."
						+ "<p>These operations can include publishing a snapshot to a repository, checking architectural constraints, "
						+ "generating reports, breaking the build, etc.</p>"
						+ "<p>Using this wizard, you can define the configuration file that the Build will use to perform the operations and generate "
						+ "the checking and reporting outputs.</p>"
						+ "<p>The following dialogs will ask you for an existing project repository location and then help you define the operations and parameters "
						+ "that will be built into a configuration file. The resulting configuration file can be used with the "
						+ Branding.getBrand().getAppName() + " Build "
						+ "product to perform the operations. Press Next to get started!</p>",
				"HTML_TEXT");
		// Fixes the text area's preferred size at 800 by 350 pixels in the south region; the logo
		// takes the rest of the space.
		ep.setPreferredSize(new Dimension(800, 350));
		add(ep, BorderLayout.SOUTH);
	}

	/**
	 * Builds a read-only pane for the given content. The explicit HTMLEditorKit decides how
	 * setText parses the text, so it has to be installed before setText is called. The caret is
	 * then moved to 0 and the selection emptied, so the pane opens at the top with nothing
	 * highlighted.
	 */
	private JEditorPane createEditorPane(String content, String contentType) {
		JEditorPane ep = new JEditorPane();
		ep.setEditable(false);
		ep.setContentType(contentType);
		ep.setEditorKit(new HTMLEditorKit());
		ep.setText(content);
		ep.moveCaretPosition(0);
		ep.select(0, 0);
		return ep;
	}
}
