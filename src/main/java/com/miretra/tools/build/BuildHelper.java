/*
 * Opens the tool's start window. It is a dialog with a File menu (New, Open Project, Exit), a Help
 * menu, the brand logo and an HTML welcome text built from the brand's app name. main hands
 * construction to the Swing event thread. Each menu item takes its label and behaviour from its
 * own Action object, so the window keeps no state beyond the menu bar and the image library.
 */
package com.miretra.tools.build;

import com.miretra.brands.Branding;
import com.miretra.widgets.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class BuildHelper {

	private JMenuBar menuBar = new JMenuBar();
	/**
	 * Images resolve against the /images/ classpath resource. The logo path is read from the
	 * current brand when the dialog is built.
	 */
	com.miretra.widgets.images.ImageLibrary imageLoader = new com.miretra.widgets.images.ClasspathImageLibrary(com.miretra.util.ResourceUtils.getResource("/images/"));
	
	
	public BuildHelper() {
		
		JDialog main = new JDialog();
		main.setJMenuBar(menuBar);
		
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		fileMenu.add(new JMenuItem(new NewAction()));
		// Open is the only action given the dialog itself; New and Exit are built without it.
		fileMenu.add(new JMenuItem(new OpenProjectAction(main)));
		fileMenu.add(new JMenuItem(new ExitAction()));
		
		// HELP
		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);
		helpMenu.add(new JMenuItem(new HelpAction()));
		
		
		main.setSize(800, 500);
		WindowUtils.centerOnScreen(main);
		main.setTitle("Structure101 Build Setup");
		
		JLabel imageLabel = new JLabel(imageLoader.getImage(Branding.getBrand().getLogoPath()).getIcon(false));
		
		JLabel welcome = new JLabel("<html><font size = 4><p>This app lets you easily create or edit "
				+ Branding.getBrand().getAppName()+ " Build or Build-check operations. </p>" 
				+ "<br><br>"
				+ "<p>If you need a new Build operation setup, user File->New.<br>"  
				+ "If you want to edit an existing Build operation set, use File->Open.</p>"
				+ "<br><br>"
				+ "<font size = 3>The " + Branding.getBrand().getAppName() 
				+ "Build comprises a simple but powerful set of operations, that integrates easily with almost any continuous "
				+ "integration environment."
				+ "<ul>"
				+ "<li>Break the build on violations to the defined architecture</li>"
				+ "<li>Break the build on exceeding user defined structural thresholds</li>"
				+ "<li>Referred to affectionately as the KALOI principle ('Keep A Lid On It') </li>"
				+ "<li>Based on Structure101's powerful but simple ('XS') measurement framework </li> "
				+ "<li>No matter how bad (or good) things are with your codebase, make sure it doesn't degrade over time.</li> "
				+ "<li>Better still actively use the KALOI principle to gradually improve your codebase as you move from one iteration to the next.</li>"
				+ "<li>Automatically create customizable, detailed or summary reports"
				+ " with data on the size, composition, structure, complexity and architectural integrity of each build.</li>"
				+ "</ul>"
				+ "Access the Help for more details on Build operations and workflow!");
		// Pads the text 30 pixels on the left, right and bottom but not on top, so it sits
		// directly under the logo.
		welcome.setBorder(BorderFactory.createEmptyBorder(0, 30, 30, 30));
		// JDialog adds go to its content pane. Its default BorderLayout puts the logo in the
		// centre, where it takes whatever space the text in the south region leaves.
		main.add(imageLabel, BorderLayout.CENTER);
		main.add(welcome, BorderLayout.SOUTH);
		main.setVisible(true);
		main.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
		
	public static void main(String args[]) {
		// Swing components must be created on the event dispatch thread, so construction is queued
		// there instead of running on the main thread.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				new BuildHelper();
			}
		});
	}
}
