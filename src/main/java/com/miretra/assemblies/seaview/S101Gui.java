/*
 * Starts the desktop GUI edition. The constructor reads the display settings and checks the
 * license, exiting when the user can't supply a valid one. It then loads the configuration XML for
 * the current mode and builds the main window through a tabbed host, falling back to a
 * single-window host. Last, it installs a quit handler and queues StartupTask on the event thread.
 * StartupTask shows the window, selects the overview frame and schedules timed follow-up work:
 * help defaults, the command-line project, the trial guide or an update check. Most accessors
 * below read the browser controller that the host creates, so they need the constructor to have
 * built a window.
 */
package com.miretra.assemblies.seaview;

import com.miretra.brands.Branding;
import com.miretra.license.LicenseException;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Project;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.LicenseDialogs;
import com.miretra.seaview.browser.windowlets.TrialGuideHandler;
import com.miretra.seaview.browser.windowlets.UpdateCheckAction;
import com.miretra.util.AppInfo;
import com.miretra.util.Constants;
import com.miretra.util.HostUtils;
import com.miretra.util.Version;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.io.CopyFile;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.OptionsFile;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.app.FilePickerManager;
import com.miretra.widgets.app.GuiApplication;
import com.miretra.widgets.app.MessageBoxFactory;
import com.miretra.widgets.graphview.ColorScheme;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.GuiThreads;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.jdom2.Document;

public class S101Gui extends S101 implements GuiApplication, com.miretra.widgets.app.AppWindow, com.miretra.widgets.support.ActionFactoryProvider {

	/**
	 * Set only through setActionFactory. The constructor builds one from the language pack's
	 * action definitions when it has any; otherwise it stays null.
	 */
	private ActionFactory actionFactory;

	/**
	 * Shared by getToolBarFactory, getComponentFactory and getMenuFactory, so replacing it changes
	 * what all three return.
	 */
	private com.miretra.widgets.actions.ButtonFactory buttonFactory;

	/**
	 * Created lazily by getMessageBoxFactory. Read it through that method, since the field is null
	 * until the first call.
	 */
	private MessageBoxFactory messageBoxFactory;

	/**
	 * Null until setApplicationInfo runs with createGUI true outside headless mode. setOptions and
	 * the message box parent depend on it.
	 */
	private JFrame mainWindow;

	/**
	 * Kept so StartupTask can hand the whole argument list to the project loader when the given
	 * file is not a project file.
	 */
	final ArgList args;

	/**
	 * True when the command line has the "backdoor" flag. The constructor then adds a "Back door"
	 * menu holding a memory statistics dialog.
	 */
	private final boolean backdoorEnabled;

	/**
	 * Set in the constructor from whichever host managed to show the window. It stays null if both
	 * hosts fail, and the accessors that dereference it would then throw.
	 */
	BrowserController browserController;

	@Override
	public void setOptions(Options options) {
		super.setOptions(options);
		// The main window's settings are kept in the new options only when the window already
		// exists and is Optionable; otherwise no registration happens.
		if (options != null && this.mainWindow != null && this.mainWindow instanceof com.miretra.util.properties.Optionable) {
			options.addOptionable((com.miretra.util.properties.Optionable) this.mainWindow);
		}
	}

	@Override
	public void setAppDirectory(File appDirectory, boolean appIsApplet) {
		// A missing or non-directory path shows a critical error, yet the directory is still
		// passed on to the superclass.
		if (!appDirectory.isDirectory() || !appDirectory.exists()) {
			getMessageBoxFactory().showCriticalError("A critical error has occurred during startup - the application program directory could not be located!");
		}
		super.setAppDirectory(appDirectory, appIsApplet);
	}

	@Override
	public void setApplicationInfo(AppInfo appInfo, boolean createGUI) {
		super.setApplicationInfo(appInfo, createGUI);
		// Without createGUI only the superclass is informed: the message box keeps its placeholder
		// title and no window is made.
		if (appInfo != null && createGUI) {
			getMessageBoxFactory().setTitle(appInfo.getTitle());
			String property = System.getProperty("java.awt.headless");
			// The window is skipped only when the headless property is exactly "true"; any other
			// value, or none, creates it. Message boxes then take it as parent.
			if (property == null || !property.equals("true")) {
				setMainWindow(new com.miretra.widgets.app.MainFrame(this));
				getMessageBoxFactory().setParent(getMainWindow());
			}
		}
	}

	@Override
	protected void logWarning(String message) {
		// Warnings are shown in a dialog instead of only being logged.
		getMessageBoxFactory().showWarning(message);
	}

	@Override
	public ActionFactory getActionFactory() {
		return this.actionFactory;
	}

	public void setActionFactory(ActionFactory actionFactory, boolean setButtonFactoryNow) {
		this.actionFactory = actionFactory;
		// With setButtonFactoryNow false, the caller must call setButtonFactory itself, or
		// getButtonFactory returns null.
		if (actionFactory != null && setButtonFactoryNow) {
			setButtonFactory(new com.miretra.widgets.actions.ButtonFactory());
		}
	}

	@Override
	public com.miretra.widgets.actions.ButtonFactory getButtonFactory() {
		return this.buttonFactory;
	}

	public void setButtonFactory(com.miretra.widgets.actions.ButtonFactory buttonFactory) {
		this.buttonFactory = buttonFactory;
	}

	/** Same as {@link #getButtonFactory()}: it makes the tool bar buttons of the views. */
	public com.miretra.widgets.actions.ButtonFactory getToolBarFactory() {
		return getButtonFactory();
	}

	/** Same as {@link #getButtonFactory()}: it makes the buttons and menu items of the views. */
	public com.miretra.widgets.actions.ButtonFactory getComponentFactory() {
		return getButtonFactory();
	}

	/** Where the resources the user may override (pages, style sheets) are looked up. */
	public com.miretra.util.ResourceOverrides getResources() {
		return resourceOverrides;
	}

	/** The preferences the diagrams of the views are shown with: the application's. */
	public com.miretra.seaview.DisplayPreferences getDiagramPreferences() {
		return com.miretra.seaview.DisplayPreferences.getInstance();
	}

	@Override
	public MessageBoxFactory getMessageBoxFactory() {
		// Because the factory is created lazily, errors raised before the application info
		// supplies a title still get a box titled "<Untitled Application>".
		if (this.messageBoxFactory == null) {
			this.messageBoxFactory = new MessageBoxFactory();
			this.messageBoxFactory.setTitle("<Untitled Application>");
		}
		return this.messageBoxFactory;
	}

	/** The project open in the main window when it is a local project (not a snapshot), else null. */
	@Override
	public com.miretra.seaview.LocalProject getProject() {
		// Gives null before a host has set the controller, and also when the open model is not a
		// LocalProject.
		com.miretra.seaview.ModelLoader open = browserController != null ? browserController.getModelLoader() : null;
		return open instanceof com.miretra.seaview.LocalProject ? (com.miretra.seaview.LocalProject) open : null;
	}

	/** The browser controller of the main window. */
	public BrowserController getController() {
		return browserController;
	}

	/** The actions of the main window by key: those of its browser controller. */
	public com.miretra.seaview.browser.ActionRegistry getActionRegistry() {
		return browserController.getActionRegistry();
	}

	/** The icons of the edition: those of its language pack. */
	public com.miretra.widgets.icons.IconFactory getIconFactory() {
		// The language pack must be a ClientLanguagePack, or the cast throws ClassCastException;
		// getSettings has the same requirement.
		return ((ClientLanguagePack) getLanguagePack()).getIconFactory();
	}

	/** The icons of the program by file name: those of its language pack. */
	public com.miretra.widgets.icons.IconFactory getIconRegistry() {
		return getIconFactory();
	}

	/** Makes the menu items of the program's windows: its button factory. */
	public com.miretra.widgets.actions.ButtonFactory getMenuFactory() {
		return getButtonFactory();
	}

	/**
	 * What the summary report of the main window runs on (the source of its context): the project
	 * open in the window, or null when none is.
	 */
	public Object getReportParams() {
		return browserController != null ? browserController.getModelLoader() : null;
	}

	/** Whether views show the change against a baseline snapshot: while the main window compares with one. */
	public boolean isSnapshotDiffEnabled() {
		return browserController != null && browserController.getBaseSnapshot() != null;
	}

	/** The actions of the main window by id (its window manager, the WindowActions). */
	public com.miretra.seaview.browser.interaces.WindowManager getActions() {
		// Throws NullPointerException if called before a host has set the browser controller;
		// getActionRegistry behaves the same way.
		return browserController.getClientContext().getNavigator();
	}

	/** The edition's language pack: its terms, menu titles and icons. */
	public ClientLanguagePack getSettings() {
		return (ClientLanguagePack) getLanguagePack();
	}

	/** The application options, where the parts of the window keep their settings. */
	public com.miretra.util.properties.Options getOptionsManager() {
		return getAppOptions();
	}

	/** The user's options; same as {@link #getUserOptions()}. */
	public Options getUserSettings() {
		return getUserOptions();
	}

	/** Where dialogs keep their size between runs (the "dialogs" section of the user's options). */
	public Options getDialogSettings() {
		return getUserOptions().getOptions("dialogs");
	}

	@Override
	public JFrame getMainWindow() {
		return this.mainWindow;
	}

	public void setMainWindow(JFrame window) {
		this.mainWindow = window;
	}

	public S101Gui(ArgList arglist) {
		// The superclass sets up the language pack, options and license space that this
		// constructor reads, so it must run first.
		super(arglist);
		this.args = arglist;
		this.backdoorEnabled = arglist.hasFlag("backdoor");
		{
			// An action factory, and with it a ButtonFactory, exists only when the language pack
			// defines actions.
			if (((ClientLanguagePack) getLanguagePack()).getActionDefinitions() != null)
				setActionFactory(new ActionFactory(((ClientLanguagePack) getLanguagePack()).getActionDefinitions()), true);
		}
		// Dialog styling is configured from the command line before any license dialog below can
		// appear.
		DialogDecorator.configure(arglist);
		DialogDecorator.installDefaults();
		String fontSizeLocal = this.getAppOptions().getValue("fontSize");
		// fontSize is a percentage, so a stored "125" becomes a scale of 1.25f. It applies only
		// when the options hold a value and no scale is set yet; otherwise the default scale is
		// used.
		if (fontSizeLocal != null && DialogDecorator.getFontScale() == null) {
			DialogDecorator.setFontScale(Float.valueOf(Float.parseFloat(fontSizeLocal) / 100f));
		} else {
			DialogDecorator.useDefaultFontScale();
		}
		// Empty deprecated hook here. An override would run at this point, after font setup and
		// before the license check.
		migrateOldSettings(optionsDirectory, getOptionsFilename(), getLogFilename());
		{
			boolean licenseOkay = false;
			// Two license rules, chosen by whether the brand ships trial guide resources. Without
			// them, the primary feature just has to be present. With them, a valid license passes,
			// and so does an expired one when the license space reports no error code.
			if ((Branding.getBrand().getTrialGuideResources() == null)) {
				licenseOkay = licenseSpace.hasFeature(this.getPrimaryLicenseFeature());
			} else {
				licenseOkay = licenseSpace.isOk(this.getPrimaryLicenseFeature())
						|| (licenseSpace.isExpired(getPrimaryLicenseFeature()) && (licenseSpace.getErrorCode() == null));
			}
			// On failure a non-final dialog lets the user act, and checkLicense plus reload pick
			// up the result. If the license still fails, the final dialog (last argument true) is
			// shown and the process exits with status 1.
			if (!licenseOkay) {
				if ((Branding.getBrand().getTrialGuideResources() == null)) {
					new LicenseDialogs(this, (ClientLanguagePack) this.languagePack).showLicenseProblem(licenseSpace, (LicenseSpace) lookup("NALPlicenses"),
							this.getPrimaryLicenseFeature(), false);
					this.checkLicense();
					licenseSpace.reload();
					if (!licenseSpace.hasFeature(this.getPrimaryLicenseFeature())) {
						new LicenseDialogs(this, (ClientLanguagePack) this.languagePack).showLicenseProblem(licenseSpace, (LicenseSpace) lookup("NALPlicenses"),
								this.getPrimaryLicenseFeature(), true);
						System.exit(1);
					}
				} else {
					// A license that needs a code from a license server can't be repaired here, so
					// the final server dialog is shown and the process exits at once.
					if (licenseSpace.requiresLicenseCode()) {
						new LicenseDialogs(this, (ClientLanguagePack) this.languagePack).showServerLicenseProblem(licenseSpace,
								this.getPrimaryLicenseFeature(), true);
						System.exit(1);
					} else {
						new LicenseDialogs(this, (ClientLanguagePack) this.languagePack).showLicenseProblem(licenseSpace, (LicenseSpace) lookup("NALPlicenses"),
								this.getPrimaryLicenseFeature(), false);
						this.checkLicense();
						licenseSpace.reload();
						// user didn't supply a new valid license, so exit now
						if (!(licenseSpace.isOk(this.getPrimaryLicenseFeature())
								|| (licenseSpace.isExpired(getPrimaryLicenseFeature())))) {
							new LicenseDialogs(this, (ClientLanguagePack) this.languagePack).showLicenseProblem(licenseSpace, (LicenseSpace) lookup("NALPlicenses"),
									this.getPrimaryLicenseFeature(), true);
							System.exit(1);
						}
					}
				}
			}
		}
		//-- bring in tabbed pane toolbar ui defaults
		UIManager.getDefaults().put("TabbedPane.contentBorderInsets", new Insets(1, 0, 0, 1));
		UIManager.getDefaults().put("TabbedPane.tabsOverlapBorder", true);
		UIManager.getDefaults().put("TabbedPane.tabAreaInsets", new Insets(4, 0, 0, 4));
		ToolTipManager.sharedInstance().setDismissDelay(10000);
		// File pickers and graph colours take their saved state from their own sections of the
		// application options.
		FilePickerManager.getInstance().setOptions(getAppOptions().getOptions("file-pickers"));
		ColorScheme.load(getAppOptions().getOptions("HGXColors"));
		// bring in data
		Document appConfigData = null;
		try {
			// -- get SeaView default configuration XML
			appConfigData = getXMLConfig(Constants.AppFileNameGivenMode(Constants.getMode()), "application configuration data");
		} catch (Exception ioe) {
			// Only "default" mode reports a load failure in a dialog and carries on. Every other
			// mode rethrows, so the constructor fails and show reports the error.
			if ("default".equals(Constants.getMode())) {
				getMessageBoxFactory().showError("A critical error has occurred loading the application configuration file", ioe);
			} else {
				throw ioe;
			}
		}
		try {

			// The tabbed multi-window host is tried first, and its browser controller becomes this
			// object's.
			MultiWindowHost host = new MultiWindowHost(appConfigData.getRootElement(), this, false);
			host.show((Object) null);
			this.browserController = host.browserController;
		} catch (LicenseException exc) {
			new LicenseDialogs(this, (ClientLanguagePack) this.languagePack).showLicenseProblem(licenseSpace, (LicenseSpace) lookup("NALPlicenses"),
					this.getPrimaryLicenseFeature(), true);
			System.exit(1);
		} catch (Exception e) {
			// A message mentioning "javafx" means the tabbed format can't run. The user is shown
			// the running Java version and the process exits with 1 instead of falling back.
			if (e.getMessage() != null && e.getMessage().contains("javafx")) {
				// the tabbed format needs JavaFX; report its absence and exit
				HeadwayLogger.logStackTrace(e);
				String subMsg = "It looks like your JRE (Java Runtime Environment) does not support JavaFX." +
						"\nPlease ensure you are using at least Java 8 with JavaFX support." +
						"\nCurrently using " + System.getProperty("java.version") + "." +
						"\n\nIf you need assistance please contact support.";
				String msg = subMsg;
				getMessageBoxFactory().showError(msg, e);
				System.exit(1);
			}
			// fall back to the standard format
			HeadwayLogger.info("Failed to load gui in  tabbed format. Trying standard format. " + e.getMessage());
			// Any other failure retries with the single-window host. If that fails too, the error
			// is shown and browserController stays null.
			try {
				SingleWindowHost host = new SingleWindowHost(appConfigData.getRootElement(), this, false);
				host.show((Object) null);
				this.browserController = host.browserController;
			} catch (Exception ee) {
				HeadwayLogger.logStackTrace(ee);
				getMessageBoxFactory().showError("A critical error has occurred reading the application configuration file", ee);
			}
		}

		// manage the quit
		boolean quitHandlerInstalled = installQuitHandler("java.awt.Desktop", "getDesktop", "java.awt.desktop.QuitHandler", "setQuitHandler");
		// The first call fails wherever java.awt.desktop is absent, since that package exists only
		// from Java 9. On macOS the Apple eawt API is then tried with the same method names.
		if (!quitHandlerInstalled && HostUtils.getInstance().isMACosx()) {
			installQuitHandler("com.apple.eawt.Application", "getApplication", "com.apple.eawt.QuitHandler", "setQuitHandler");
		}
		if (backdoorEnabled) {
			JMenu backdoorMenu = new JMenu("Back door");
			// The horizontal glue pushes the back-door menu to the right end of the menu bar.
			this.browserController.getApplication().getMainWindow().getJMenuBar().add(Box.createHorizontalGlue());
			this.browserController.getApplication().getMainWindow().getJMenuBar().add(backdoorMenu);
			backdoorMenu.add(createMenuItem(new MemoryStatsDialog(this.browserController)));
		}
		// StartupTask is queued last, so the window becomes visible only after the quit handler
		// and menus are in place.
		Runnable startupTask = new StartupTask();
		GuiThreads.runOnEventThread(startupTask, true);
	}

	/**
	 * Uses reflection so the class loads even on JVMs lacking either API. getApplication is a
	 * static factory on applicationName, setQuitHandler takes the quitHandlerName interface, and a
	 * dynamic proxy implements that interface. Returns true once registration succeeds; any
	 * exception, such as a missing class or method, returns false and is logged only at debug
	 * level.
	 */
	private boolean installQuitHandler(String applicationName,
									   String getApplication, final String quitHandlerName, String setQuitHandler) {
		try {
			Class<?> utilityClass = Class.forName(applicationName);

			// The factory method is static, so the receiver passed to invoke is ignored.
			Object application = utilityClass.getDeclaredMethod(getApplication).invoke(utilityClass);

			Class<?> adapterClass = Class.forName(quitHandlerName);
			Method quitMethod = utilityClass.getDeclaredMethod(setQuitHandler, adapterClass);

			Object proxy = Proxy.newProxyInstance(adapterClass.getClassLoader(),
					new Class<?>[]{adapterClass}, new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) {
							// check the method name and dispatch to your handler
							if (method.getName().equals("handleQuitRequestWith")) {
								// Only handleQuitRequestWith is acted on, by asking the browser
								// controller to quit with false. Every other method called on the
								// proxy does nothing and returns null.
								S101Gui.this.browserController.quit(false);
							}
							return null;
						}
					});
			// register the adapter
			quitMethod.invoke(application, proxy);
			return true;
		} catch (Exception e) {
			HeadwayLogger.debug("Cannot load " + applicationName + ". Suppressing for this OS ... ");
			return false;
		}
	}

	@Override
	protected void afterStartup() {
		// Renames the settings and log files from the legacy names to the current ones, then loads
		// the options file and installs it through setOptions. For brand INI prefix P and language
		// id L, the legacy names are "P_v3.L.ini" and "P_v3.L.xml".
		String configFilename = getOptionsFilename();
		migrateLegacyFile(Branding.getBrand().getINIFilePrefix() + "_v3." + languagePack.getLanguageId() + ".ini", configFilename, optionsDirectory);
		migrateLegacyFile(Branding.getBrand().getINIFilePrefix() + "_v3." + languagePack.getLanguageId() + ".xml", getLogFilename(), optionsDirectory);
		File file = new File(optionsDirectory, configFilename);
		Options options = new OptionsFile(file).load();
		setOptions(options);
	}

	private void migrateLegacyFile(String legacyFilename, String targetFilename, File parentDirForLegacyAndTarget) {
		File legacyFile = new File(parentDirForLegacyAndTarget, legacyFilename);
		File targetFile = new File(parentDirForLegacyAndTarget, targetFilename);
		// Migration happens only when the legacy file exists and the target doesn't, so a current
		// file is never overwritten. A failed copy is logged and the legacy file is kept.
		if (legacyFile.exists() && !targetFile.exists()) {
			try {
				new CopyFile(legacyFile, targetFile);
				legacyFile.delete();
			} catch (Exception e) {
				HeadwayLogger.info("Could not migrate log or ini file to new filename. Skipping.");
			}

		}
	}

	/**
	 * Runs on the event thread. Follow-up work is delayed on java.util.Timer threads, and the
	 * tasks that touch the GUI hop back through GuiThreads.invokeLater.
	 */
	class StartupTask implements Runnable {

		private StartupTask() {
		}

		@Override
		public void run() {
			// -- bring up the first window
			S101Gui.this.getMainWindow().setVisible(true);
			// -- get summary tab
			com.miretra.widgets.frames.FrameElement overviewFrame = S101Gui.this.browserController.getFrameManager().findFrame("overview");
			if (overviewFrame != null)
				S101Gui.this.browserController.getFrameManager().selectFrame(overviewFrame);
			// -- open any chosen project
			if (((ClientLanguagePack) S101Gui.this.languagePack).isHelpEnabled()) {
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						GuiThreads.invokeLater(new Runnable() {
							@Override
							public void run() {
								((ClientLanguagePack) S101Gui.this.languagePack).resetDefaults();
							}
						});

					}
				};
				Timer timer = new Timer();
				timer.schedule(task, 500);
			} else {
				// An existing file is opened after 100 ms. A name ending (lower-cased) in the
				// brand's first project extension or ".hsw" is opened directly. For any other
				// file, the project loader builds a project from the full argument list; if that
				// fails, the error is printed and nothing opens.
				if (S101Gui.this.projectFile != null) {
					if (S101Gui.this.projectFile.exists()) {
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								GuiThreads.invokeLater(new Runnable() {
									@Override
									public void run() {
										if (S101Gui.this.projectFile.getName().toLowerCase().endsWith("." + Branding.getBrand().getProjectExtn()[0])) {
											S101Gui.this.browserController.openProjectFile(S101Gui.this.projectFile);
										} else if (S101Gui.this.projectFile.getName().toLowerCase().endsWith(".hsw")) {
											S101Gui.this.browserController.openProjectFile(S101Gui.this.projectFile);
										} else {
											Project choicesProject = null;
											try {
												choicesProject = S101Gui.this.languagePack.getProjectLoader().createProject(S101Gui.this.args);
											} catch (Exception e) {
												System.out.println("Failed to create project on the fly (may not be supported in this language edition)");
												e.printStackTrace();
											}
											if (choicesProject != null) {
												S101Gui.this.browserController.openProject(choicesProject);
											}
										}
									}
								});
							}
						};
						Timer timer = new Timer();
						timer.schedule(task, 100);
					}
				}
			}
			// Updates are checked only in "default" mode, and not when the trial guide is shown.
			boolean checkForUpdate = Constants.getMode().equals("default");
			// Because && binds tighter than ||, the guide appears when the brand has trial
			// resources and either the feature is missing or it is an evaluation under 45 days.
			// For example, an evaluation with 10 days left shows the guide and skips the update
			// check, while a full license does neither.
			if (Branding.getBrand().getTrialGuideResources() != null
					&& (!S101Gui.licenseSpace.hasFeature(S101Gui.this.getPrimaryLicenseFeature())
					|| S101Gui.licenseSpace.isEvaluation(S101Gui.this.getPrimaryLicenseFeature())
					&& S101Gui.licenseSpace.isEvaluationLessThanXDays(S101Gui.this.getPrimaryLicenseFeature(), 45))) {
				checkForUpdate = false;
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						new TrialGuideHandler(S101Gui.this,
								(ClientLanguagePack) S101Gui.this.languagePack, licenseSpace,
								(LicenseSpace) S101Gui.this.lookup("NALPlicenses")).perform((Action) null);
					}
				};
				Timer timer = new Timer();
				timer.schedule(task, 500);
			}

			// check for update now deferred
			if (checkForUpdate && Branding.getBrand().canCheckForUpdates()) {
				// The "check-on-startup" option in the "check-for-updates" section turns the
				// startup check off; it defaults to true when unset.
				if (S101Gui.this.browserController.getApplication().getAppOptions().getOptions("check-for-updates").getBoolean("check-on-startup", true)) {
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							// Runs on the timer thread after 500 ms, not on the event thread.
							new UpdateCheckAction(S101Gui.this.browserController.getApplication(), S101Gui.this.browserController.getClientContext().getLanguagePack(), false).perform((Action) null);
						}
					};
					Timer timer = new Timer();
					timer.schedule(task, 500);
				}
			}

		}

	}

	@Override
	public String getName() {
		String appName = "";
		// "actions", "rules" and "actions-rules" append the editor kind to the brand's app name.
		// "rules-physical" and "default" use the name as it is, and any other mode throws.
		String cliArg = Constants.getMode();
		if ("actions".equals(cliArg))
			appName = Branding.getBrand().getAppName() + " (actions editor)";
		else if ("rules".equals(cliArg))
			appName = Branding.getBrand().getAppName() + " (multiple diagrams editor)";
		else if ("rules-physical".equals(cliArg))
			appName = Branding.getBrand().getAppName();
		else if ("actions-rules".equals(cliArg))
			appName = Branding.getBrand().getAppName() + " (actions and diagram editor)";
		else if ("default".equals(cliArg))
			appName = Branding.getBrand().getAppName();
		else
			throw new RuntimeException("Cannot determine app name from mode: " + cliArg);
		return appName;
	}

	@Override
	public boolean isHeadless() {

		return false;
	}

	@Override
	protected Version requiredJavaVersion() {
		// Java 8 is the minimum.
		return new Version("1", "8", "0");
	}

	@Override
	public String getPrimaryLicenseFeature() {
		// The brand's client feature mapped to its branded name; every license check in the
		// constructor and in StartupTask uses it.
		return Branding.getBrand().getBrandedFeature(Branding.getBrand().getClientFeature());
	}

	@Override
	public String getLogFilename() {
		// "rules-physical" mode passes ".sse" to the superclass's log name builder; every other
		// mode passes "".
		if ("rules-physical".equals(Constants.getMode()))
			return getLogFilename(".sse");
		return getLogFilename("");
	}

	@Override
	protected boolean allowsTrialLicense() {
		return false;
	}

	@Deprecated
	protected void migrateOldSettings(File optionsDirectory, String optionsFilename, String logFilename) {
	}

	private JMenuItem createMenuItem(JDialog dlg) {
		// HIDE_ON_CLOSE keeps the one dialog instance, so each click shows it again with its state
		// intact.
		dlg.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		DialogDecorator.decorate(dlg);
		JMenuItem item = new JMenuItem(dlg.getTitle() + "...");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(true);
			}
		});
		return item;
	}

	public static void main(String[] args) {
		show(args);
	}

	public static void show(final String[] args) {
		// The Thread is only used as a Runnable run on the Swing event thread and is never
		// started.
		SwingUtilities.invokeLater(new Thread() {
			@Override
			public void run() {
				try {
					ArgList arglist = new ArgList(args);
					DialogDecorator.configure(arglist);
					DialogDecorator.installDefaults();
					// The decorator is set up before construction so that a startup error dialog
					// is already styled; the constructor then reapplies the settings from options.
					DialogDecorator.useDefaultFontScale();
					new S101Gui(arglist);
					HeadwayLogger.debug("S101Gui.done... ");
				} catch (Exception e) {
					System.err.println("S101Gui.exception " + e.getMessage());
					e.printStackTrace();
					// The box uses a fresh factory with a " - Critical Error" title and no parent,
					// since no main window can be relied on here.
					MessageBoxFactory mbf = new MessageBoxFactory(Branding.getBrand().getAppName() + " - Critical Error", null);
					mbf.reportError("Sorry - something major seems to have gone wrong", e);
				}
			}
		});
	}

}
