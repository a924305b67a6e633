/*
 * Starts an embedded server on a fixed local port, builds the project given on the command line
 * through a build client, and then shows a Swing window from which a browser viewer can be opened.
 * The constructor runs strictly in order: language pack, server, client, list-colour preferences
 * for the "lsm" view, a start-up build that is polled to completion, and only then the window. The
 * final build status from that poll feeds the HTML welcome text. refreshDiagrams repeats the same
 * build-and-poll sequence for the current projectPath, reusing the client created in the
 * constructor.
 */
package com.miretra.assemblies.seaview.standalone;

import com.miretra.assemblies.client.BuildClient;
import com.miretra.assemblies.client.NameValuePair;
import com.miretra.assemblies.server.jetty.S101Server;
import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ClientHelper;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.LanguagePacks;
import com.miretra.util.ResourceUtil;
import com.miretra.util.commandLine.CommandLineException;
import com.miretra.widgets.icons.IconFactory;
import com.miretra.widgets.icons.DefaultIconFactory;
import com.miretra.widgets.WindowUtil;
import com.brivimex.api.data.BuildResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 *  Control panel screen for the standalone tool
 */
public class ControlPanel extends JFrame
{

	/**
	 * Prepended to projectPath to form the window title in refreshDiagrams.
	 */
	private String titlePrefix;
	/**
	 * Passed as the only argument to createClientHelper for every build; the file chooser replaces
	 * it.
	 */
	private String projectPath = null;
	private IconFactory iconFactory = null;
	private ClientLanguagePack languagePack = null;
	/**
	 * Created once in the constructor against the embedded server and reused by every later
	 * rebuild.
	 */
	private BuildClient buildClient = null;

	private String contentType = "text/html"; // control panel about messages are html
	/**
	 * buildMode and buildOption are passed unchanged to every build call.
	 */
	private String buildMode = "full";
	private boolean buildOption = true;
	
	// fixed port and url definitions
	int port = 57777;
	String baseUrl = "http://localhost:" + port ;
	/**
	 * Field initialisers run in declaration order, so both URLs are fixed from port's value at
	 * construction; assigning port later would not change them.
	 */
	String viewerUrl = "http://localhost:" + port + "/d3-lsm-view" ;	

	public ControlPanel(String titlePrefix, String projectPath)
			throws CommandLineException, InterruptedException {
		
		// The current language pack must be a ClientLanguagePack or this cast throws
		// ClassCastException before anything else starts.
		languagePack = (ClientLanguagePack) LanguagePacks.getCurrent();
		
		this.titlePrefix = titlePrefix;
		this.projectPath = projectPath;

		// initialise the server
		String libPath = System.getProperty("java.library.path");
		S101Server server = new S101Server(port, libPath);
		// The client URL uses the port the server reports rather than the port field.
		buildClient = new BuildClient("http://localhost:" +  server.getPort());

		// Entries are consumed as alternating attribute/value pairs, so each "value" must directly
		// follow its "attribute"; each value is an R,G,B triple such as 194,249,144.
		List options = new ArrayList();
		options.add(new NameValuePair("attribute", "COLOR_LIST_SELECTION"));
		options.add(new NameValuePair("value", "255,255,255"));
		options.add(new NameValuePair("attribute", "COLOR_LIST_SELECTION_TEXT"));
		options.add(new NameValuePair("value", "0,0,0"));
		options.add(new NameValuePair("attribute", "COLOR_LIST_BACKGROUND"));
		options.add(new NameValuePair("value", "194,249,144"));
		options.add(new NameValuePair("attribute", "COLOR_LIST_FOREGROUND"));
		options.add(new NameValuePair("value", "0,0,0"));
		
		// list display colours for the "lsm" view
		buildClient.setPreferences("lsm", options, false);

		// initial build from command line 
		String[] args = {projectPath};
		ClientHelper ch = LanguagePacks.getCurrent().createClientHelper(args);
		BuildResult result = buildClient.build(ch, buildMode, buildOption, true);
		// The status is looked up by the build id that build returned.
		BuildResult r = buildClient.getBuildResult(result.getBid());

		// Only the first status is checked for an error here; the polling below runs regardless,
		// and the about text checks the final status again.
		if (r != null && r.getError() != null) {
			String error = r.getError();
			HeadwayLogger.info("Build failed: " + error);
			} 
			
		// Polls every 500 ms on the constructing thread, so the window stays hidden until the
		// build completes; a null status ends the loop at once.
		while (r != null && !r.isComplete()) {
			Thread.sleep(500);
			r = buildClient.getBuildResult(r.getBid());
		}				
		
		// open up the window & set the screen position
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);  
		this.addWindowListener(new WindowAdapter() {
			// Stops the embedded server before exiting; a failed stop is printed and the process
			// still exits.
			public void windowClosing(WindowEvent e) {
				HeadwayLogger.info("Closing down ...");
				
				try {
					server.stop();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				HeadwayLogger.info(" S101 Standalone has stopped.");
				System.exit(0);
			}
		});
		
		getContentPane().setLayout(new BorderLayout());
		
		// Assigned here, so getIconFactory's lazy creation is not taken afterwards.
		iconFactory = new DefaultIconFactory(ResourceUtil.getResource("/images/"));

		setIconImage(iconFactory.getIconDef(
				Branding.getBrand().getSmallLogoPath("java")).getImageIcon(false).getImage());

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		getContentPane().add(splitPane,  BorderLayout.CENTER);
		
		// create button panel
		JPanel buttonPanel = new JPanel(new FlowLayout());
		
		// button for opening viewer
		JButton viewButton = new JButton("Open Viewer", getIconFactory().getIconDef("architecture-open.gif").getImageIcon());
		viewButton.setToolTipText("Open a structure viewer");
		// A mouse listener, not an action listener, so only a mouse click, not keyboard
		// activation, triggers the button.
		viewButton.addMouseListener(new MouseAdapter() {
			
			public void mouseClicked(MouseEvent e) {
				openBrowser(viewerUrl);
			}			
		});
		viewButton.setMargin(new Insets(2, 2, 2, 2));
		buttonPanel.add(viewButton);
		

		
		// button for opening a new project (not added to the panel)
		JButton dbButton = new JButton("Browse Projects", getIconFactory().getIconDef("folder.gif").getImageIcon());
		dbButton.setToolTipText("Select a new data directory");
		dbButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The chooser opens at the current project path and accepts files only; on
				// approval the path is replaced and a rebuild runs.
				JFileChooser jfc = new JFileChooser(ControlPanel.this.projectPath);
				jfc.setDialogTitle("Select project");
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (jfc.showOpenDialog(ControlPanel.this) == JFileChooser.APPROVE_OPTION) {
					ControlPanel.this.projectPath = jfc.getSelectedFile().getAbsolutePath();
					refreshDiagrams();
				}
			}
		});
		dbButton.setMargin(new Insets(2, 2, 2, 2));
		
		// button for refreshing (not added to the panel)
		JButton refreshButton = new JButton("Refresh", getIconFactory().getIconDef("refresh.gif").getImageIcon());
		refreshButton.setToolTipText("Update diagrams");
		refreshButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				refreshDiagrams();
			}
		});
		refreshButton.setMargin(new Insets(2, 2, 2, 2));
		
		// button for closing
		JButton quit = new JButton("Close", getIconFactory().getIconDef("stop.gif").getImageIcon());
		quit.setToolTipText("Close this window");
		quit.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Exits directly, without the server stop done by the window-closing handler.
				System.exit(0);
			}
		});
		quit.setMargin(new Insets(2, 2, 2, 2));
		buttonPanel.add(quit);
		
		// add button panel to bottom of window
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		 
		// create navigation buttons panel
		JPanel navButtonPanel = new JPanel(new BorderLayout());
		navButtonPanel.setBackground(Color.WHITE);
		navButtonPanel.setOpaque(true);
		
		
		HeadwayLogger.info(" logo path is: " + Branding.getBrand().getLogoPath());

		JLabel logoLabel = new JLabel(getIconFactory().getIconDef(Branding.getBrand().getLogoPath()).getImageIcon(false));
		
		StringBuffer msgAbout = new StringBuffer();
		msgAbout.append("<html>");
		msgAbout.append("<p> Welcome to the " + Branding.getBrand().getAppName() + " structure viewer control panel.</p>");
		
		// The viewer address is written out literally here rather than taken from viewerUrl, so a
		// port change must be made in both places.
		msgAbout.append("<p>Open your favorite JS-enabled browser and point to http://localhost:57777/d3-lsm-view or ");
		msgAbout.append(" open your default browser by pressing Open Viewer below. </p>");
		// a start-up build that failed or was refused (no licence) says why
		if (r != null && r.getError() != null)
			msgAbout.append("<p>Build failed: " + r.getError() + "</p>");
		
		msgAbout.append("<br>");
		
		JEditorPane htmlTxt = createHtmlPane(msgAbout.toString(), contentType);
		htmlTxt.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));		
		navButtonPanel.add(htmlTxt, BorderLayout.CENTER);
		
		
		StringBuffer msgJRE = new StringBuffer();
		msgJRE.append("<br><br>JRE version: ").append(System.getProperty("java.version"));
		// Whole mebibytes plus one: a maxMemory of 1,073,741,824 bytes gives 1024 + 1 = 1025,
		// formatted with the default locale's grouping as "1,025".
		long max = (Runtime.getRuntime().maxMemory() / (1024L * 1024L)) + 1;
		String maxFormatted = NumberFormat.getInstance().format(max);
		msgJRE.append("<br>Max memory allocation: ").append(maxFormatted).append(" MB");
		msgJRE.append("<br><small>JRE name: ").append(System.getProperty("java.vm.name")).append("</small>");
		msgJRE.append("<br><small>JRE home: ").append(System.getProperty("java.home") + "</small>");
		msgJRE.append("<br><br><small>" + Branding.getBrand().getAboutBoxCopyright());
		
		
		JEditorPane htmlMsg = createHtmlPane(msgJRE.toString(), contentType);
		htmlMsg.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));		
		
		navButtonPanel.add(logoLabel, BorderLayout.NORTH);
		navButtonPanel.add(htmlMsg, BorderLayout.SOUTH);
		
		// Added without a constraint, so BorderLayout places it in CENTER, the region the split
		// pane was given earlier, and this panel is the one laid out there.
		getContentPane().add(navButtonPanel);

		setSize(950, 400);
		WindowUtil.position(this);
		// Gives the top component of the split pane about two-thirds of any extra space.
		splitPane.setResizeWeight(0.66D);
		setVisible(true);

	}
	
	/**
	 * Starts the control panel on the project file given: the server, its start-up build and the
	 * window.
	 */
	public static void main(String[] args) throws Exception {
		// A project path is required as the first argument; without one, args[0] throws
		// ArrayIndexOutOfBoundsException before any window appears.
		new ControlPanel(Branding.getBrand().getAppName() + " - ", args[0]);
	}

	/**
	 * Uses the platform Desktop browser when supported, otherwise launches firefox at a fixed
	 * path; every failure is printed rather than thrown.
	 */
	private void openBrowser(String url) {
		HeadwayLogger.info(" Opening new browser window.");
		if (Desktop.isDesktopSupported()) {
			HeadwayLogger.info(" Desktop awt available.");
			Desktop desktop = Desktop.getDesktop();
			try {
				desktop.browse(new URI(url));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec("/usr/bin/firefox -new-window " + url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds exactly as the constructor does, blocking the caller (the event thread when run
	 * from a click) until the build completes; any exception is printed and the window stays as it
	 * was.
	 */
	private void refreshDiagrams() {
		setTitle(titlePrefix + projectPath);
		try {
			
			// rebuild the project and wait for the build to complete
			String[] args = {projectPath};
			ClientHelper ch = LanguagePacks.getCurrent().createClientHelper(args);
			BuildResult result = buildClient.build(ch, buildMode, buildOption, true);
			
			BuildResult r = buildClient.getBuildResult(result.getBid());

			if (r != null && r.getError() != null) {
				String error = r.getError();
				HeadwayLogger.info("Build failed: " + error);
			}

			while (r !=null && !r.isComplete()) {
				Thread.sleep(500);
				r = buildClient.getBuildResult(r.getBid());
			}
			
			// Prints the final status to standard output only when a status was returned.
			if (r != null)
				System.out.println(r.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Creates the factory on first use when the constructor has not yet set it.
	 */
	protected IconFactory getIconFactory() {
		if (iconFactory == null)
			iconFactory = new DefaultIconFactory(ResourceUtil.getResource("/images/"));

		return iconFactory;
	}
	
	/**
	 * Builds a read-only pane of the given content type with the caret and selection at the start,
	 * so the text shows from its top.
	 */
	private JEditorPane createHtmlPane(String text, String contentType) {
		JEditorPane htmlPane = new JEditorPane();
		htmlPane.setEditable(false);
		htmlPane.setContentType(contentType);
		htmlPane.setText(text);

		htmlPane.moveCaretPosition(0);
		htmlPane.select(0, 0);
		return htmlPane;
	}

}
