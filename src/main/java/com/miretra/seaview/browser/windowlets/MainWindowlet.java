/*
 * Builds the browser's main frame and keeps its title and a few controls in step with the open
 * project. The constructor installs a menu bar and a header tool bar (both only in "default"
 * mode), a tab pane holding every windowlet view, and a status bar. It then registers itself with
 * the controller as a model and state listener. Menu items and tool-bar buttons are bound to
 * actions looked up by string id in the project's WindowActions; some entries depend on whether
 * the project has a repository or a transformer and on the brand's codemap setting. The tag
 * drop-down and source-viewer toggle start disabled and follow project open and close events,
 * while every model or state event rebuilds the window title.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ModuleIconCommandHandler;
import com.miretra.seaview.browser.ModuleIconMenuSync;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.browser.windowlets.codemap.ActionListWindowlet;
import com.miretra.seaview.ModelFactory;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.util.Constants;
import com.miretra.util.HostUtils;
import com.miretra.util.events.StateEvent;
import com.miretra.util.events.StateListener;
import com.miretra.widgets.actions.ButtonFactory;
import com.miretra.widgets.actions.DropDownButton;
import com.miretra.widgets.actions.ToggleAction;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.HeaderPanel;
import com.miretra.widgets.RecentMenu;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Acting as both ModelListener and StateListener lets one object react to project and state
 * events; almost every callback ends in updateTitle.
 */
public class MainWindowlet implements ModelListener, StateListener {

	/**
	 * Public and final; filled once in the constructor with one tab per TabbedWindowlet entry, in
	 * entry order.
	 */
	public final JTabbedPane tabs;

	private final BrowserController controller;

	private final JFrame frame;

	/**
	 * Source of every menu and tool-bar action, looked up by id; the cast throws
	 * ClassCastException during construction if the project's actions are not a WindowActions.
	 */
	private final WindowActions project;

	/**
	 * True when the project config has a repository; it is fixed at construction and picks "open"
	 * over "open_local" and adds the repository-only menu and tool-bar entries.
	 */
	private final boolean connected;

	/**
	 * True when the config has a transformer; it controls the Transformations item in the Project
	 * menu.
	 */
	private final boolean hasTransforms;

	/**
	 * Stays null unless createToolBar ran without codemap branding, so the project callbacks
	 * null-check it before changing its enabled state.
	 */
	private DropDownButton tagAction = null;

	/**
	 * Shared by the Source menu check box and the tool-bar toggle: whichever builder runs first
	 * creates it, the other reuses it, so both controls drive the same viewer toggle.
	 */
	private ToggleAction sourceViewerAction;

	public MainWindowlet(BrowserController controller, 
			TabbedWindowlet tabbed) {

		// Fields are assigned before any building because createMenuBar and createToolBar read
		// controller, project, connected and hasTransforms.
		this.controller = controller;
		this.project = (WindowActions)controller.getProject().getActions();
		this.frame = controller.getApplication().getMainWindow();
		this.connected = (controller.getProject().getConfig().getRepository() != null);
		this.hasTransforms = (controller.getProject().getConfig().getTransformer() != null);

		// The platform close request is not acted on directly; windowClosing routes it to the
		// "exit" action, so closing the window takes the same path as File > Exit.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				project.getAction("exit").perform();
			}
		});

		//menu
		if("default".equals(Constants.getMode())){
			// In any other mode no menu bar is set here, and the File-menu recent items at the end
			// of the constructor are skipped by the same check.
			frame.setJMenuBar(createMenuBar());
		}

		//icons
		String img = controller.getApplication().getAppInfo().getIconName();
		// The icon is only replaced when the app info names one; the name is resolved through the
		// config's icon source.
		if (img != null) {
			frame.setIconImage(controller.getProject().getConfig().getIconSource().getIconDef(img).getImageIcon(
					false).getImage());
		}

		//toolbar header
		HeaderPanel toolBar = "default".equals(Constants.getMode())? createToolBar(): null;
		// Layout of the content pane: tool bar NORTH (default mode only), tabs CENTER, status bar
		// SOUTH.
		JPanel p = new JPanel(new BorderLayout());
		if (toolBar != null) {
			toolBar.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
			p.add(toolBar, BorderLayout.NORTH);
		}

		//tabs
		int placement;
		// Placement is always TOP; the variable is just passed to the JTabbedPane constructor.
		placement = JTabbedPane.TOP;
		tabs = new JTabbedPane(placement);
		// These client properties are keyed for the Quaqua look and feel and trim tab and content
		// insets; a look and feel that does not read them leaves them as stored values with no
		// effect.
		tabs.putClientProperty("Quaqua.TabbedPane.tabInsets", new Insets(0, 1, 1, 1));
		tabs.putClientProperty("Quaqua.TabbedPane.tabAreaInsets", new Insets(0, 1, 1, 1));
		tabs.putClientProperty("Quaqua.TabbedPane.selectedTabPadInsets", new Insets(0, 1, 1, 1));
		tabs.putClientProperty("Quaqua.TabbedPane.contentBorderInsets", new Insets(0, 1, 1, 1));
		tabs.putClientProperty("Quaqua.TabbedPane.contentBorderInsets", new Insets(0, 1, 1, 1));
		tabs.putClientProperty("Quaqua.Component.visualMargin",new Insets(0,-3,0,-3));
		// Keeps the tab strip itself out of keyboard focus traversal.
		tabs.setFocusable(false);
		p.add(tabs, BorderLayout.CENTER);
		tabs.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		//status bar
		p.add(new StatusBar(controller), BorderLayout.SOUTH);

		// Replaces the frame's content pane with the assembled panel.
		frame.setContentPane(p);

		List tabsList = new ArrayList();
		for (int i = 0; i < tabbed.entries.size(); i++) {
			tabsList.add(tabbed.entries.get(i));
		}
		if (tabsList.size() != tabbed.entries.size())
			tabbed.entries = tabsList;

		// For each tab, the view is added either wrapped with its own tool bar or directly, then
		// bound to the controller and its selector registered.
		for (int i = 0; i < tabbed.entries.size(); i++) {
			TabbedWindowlet.Tab tab = (TabbedWindowlet.Tab) tabbed.entries.get(i);

			// A view tool bar is shown only when the windowlet has more than one view and asks for
			// one. For example, a windowlet with one view goes straight into the tab, and its view
			// receives the inset properties instead of a wrapper panel.
			if (tab.windowlet.getViewCount() > 1 && tab.windowlet.isToolBarShown()) {
				JPanel panel = new JPanel(new BorderLayout());

				panel.putClientProperty("Quaqua.TabbedPaneChild.contentInsets",new Insets(0,0,0,0));
				panel.putClientProperty("TabbedPaneChild.contentBorderInsets", new Insets(0, 0, 0, 0));
				panel.add(tab.windowlet.getView(), BorderLayout.CENTER);
				// The view's tool bar sits at the BorderLayout constraint the windowlet supplies,
				// beside the view in CENTER.
				panel.add(tab.windowlet.getView().getToolBar(), tab.windowlet.getToolBarPlacement());

				// A non-opaque tool bar lets the wrapper panel's background show through behind
				// it.
				tab.windowlet.getView().getToolBar().setOpaque(false);

				tabs.addTab(tab.title, null, panel, tab.tip);

			}else{
				tabs.addTab(tab.title, null,
						tab.windowlet.getView(), tab.tip);
				tab.windowlet.getView().putClientProperty("Quaqua.TabbedPaneChild.contentInsets",new Insets(0,0,0,0));
				tab.windowlet.getView().putClientProperty("TabbedPaneChild.contentBorderInsets", new Insets(0, 0, 0, 0));

			}

			// Each view is bound to the controller before its selector is registered with a null
			// key; its current selection is then pushed so the controller starts from each view's
			// state, the last tab being the last one pushed.
			tab.windowlet.getView().setController(controller);

			com.miretra.widgets.frames.ViewSelector selector = tab.windowlet.getView().getSelector();
			controller.addSelector(null, selector);

			//force initial selection update
			controller.setSelection(selector.getSelection());
		}

		//listeners
		controller.addModelListener(this);
		// Both registrations lead to updateTitle; the constructor itself never calls it, so the
		// title is first rebuilt on the first event.
		controller.addStateListener(this);

		// The returned instance is not stored here.
		new com.miretra.widgets.window.WindowStateKeeper(frame);

		// Hands the frame to the project's importer.
		controller.getProject().getImporter().attach(frame);


		//recent items menu
		if("default".equals(Constants.getMode())){
			// Index 0 is the File menu because createMenuBar adds File before anything else,
			// including the config's own menus.
			JMenu fileMenu = frame.getJMenuBar().getMenu(0);
			// Builds the recent entries into the File menu from the controller's history, passing
			// 5 as the count.
			RecentItemsMenu recentItemsMenu = new RecentItemsMenu(fileMenu, 5);
		}

	}

	/**
	 * Opens a recent entry through the controller; entries come from the history's recent items.
	 */
	private class RecentItemsMenu extends RecentMenu {

		RecentItemsMenu(JMenu parent, int count) {
			super(MainWindowlet.this.controller.getHistory().getRecentItems(), parent, count);
		}

		@Override
		public void itemSelected(Object data) {
			// The current model must close first; a false return leaves it open and skips the
			// open. The selected data must be a ModelFactory or the cast throws.
			if (controller.closeModel((ModelLoader)null)) {
				controller.openModel((ModelFactory)data);
			}
		}

	}

	/**
     * Creates main menu bar
     * @return jMenuBar
     */
    private JMenuBar createMenuBar() {
        // Menus are added in this order: File, menus from the config, Project, Source (if a
        // "src_viewer" action exists), Navigate (without codemap), Tag, Tools and Help.
        // Accelerators built with getMenuShortcutKeyMask use the platform's menu shortcut key.
        JMenuBar jMenuBar = new JMenuBar();
        ButtonFactory buttonFactory = controller.getApplication().getButtonFactory();
        String id;
        // File
        JMenu fileMenu = buttonFactory.addMenu(jMenuBar, "File", 'F');
        id = "new";
        buttonFactory.addMenuItem(fileMenu, project.getAction(id), KeyEvent.VK_N, KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        // Both branches bind the same shortcut key, O, so exactly one open action has it.
        if (connected) {
            id = "open";
            buttonFactory.addMenuItem(fileMenu, project.getAction(id), KeyEvent.VK_O, KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        } else {
            id = "open_local";
            buttonFactory.addMenuItem(fileMenu, project.getAction(id), KeyEvent.VK_O, KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        id = "save";
        buttonFactory.addMenuItem(fileMenu, project.getAction(id), KeyEvent.VK_S, KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        id = "save_as";
        // Save As gets a mnemonic only, with no accelerator.
        buttonFactory.addMenuItem(fileMenu, project.getAction(id), KeyEvent.VK_A);
        id = "close";
        buttonFactory.addMenuItem(fileMenu, project.getAction(id), KeyEvent.VK_W, KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        fileMenu.addSeparator();

        //no exit accelerator on osx
        if (HostUtils.getInstance().isMACosx()) {
            // Both branches add the same "exit" action and differ only in whether an accelerator
            // is attached.
            id = "exit";
            buttonFactory.addMenuItem(fileMenu, project.getAction(id), KeyEvent.VK_Q);
        } else {
            id = "exit";
            buttonFactory.addMenuItem(fileMenu, project.getAction(id), KeyEvent.VK_Q, KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }


        // Config-supplied menus land between File and Project because of where this call sits.
        controller.getProject().getConfig().addMenus(jMenuBar, buttonFactory,
                controller.getApplication().getActionFactory());

        // Project
        JMenu projectMenu = buttonFactory.addMenu(jMenuBar, "Project", 'P');
        id = "props";
        // Properties uses plain F4, while Transformations, when present, uses the menu shortcut
        // key plus F4, so the two never clash.
        buttonFactory.addMenuItem(projectMenu, project.getAction(id), KeyEvent.VK_P, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        if (hasTransforms) {
            id = "transformations";
            buttonFactory.addMenuItem(projectMenu, project.getAction(id), KeyEvent.VK_T, KeyStroke.getKeyStroke(KeyEvent.VK_F4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }

        id = "refresh";
        buttonFactory.addMenuItem(projectMenu, project.getAction(id), KeyEvent.VK_R, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));

        // Associate, Compare, Clear Compare and Publish appear only with a repository; a null
        // keystroke leaves them with no accelerator.
        if (connected) {
            projectMenu.addSeparator();

            id = "associate";
            buttonFactory.addMenuItem(projectMenu, project.getAction(id), KeyEvent.VK_A, null);

            projectMenu.addSeparator();

            id = "compare";
            buttonFactory.addMenuItem(projectMenu, project.getAction(id), KeyEvent.VK_C, null);
            id = "clear-compare";
            buttonFactory.addMenuItem(projectMenu, project.getAction(id), KeyEvent.VK_L,
                    null);

            projectMenu.addSeparator();

            id = "publish";
            buttonFactory.addMenuItem(projectMenu, project.getAction(id), KeyEvent.VK_B,
                    null);
        }


        //Source
        if (project.getAction("src_viewer", false) != null) {
            // The two-argument getAction with false is used where an action may be absent, and its
            // result is null-checked before the menu is made.
            JMenu sourceViewerMenu = buttonFactory.addMenu(jMenuBar, "Source",
                    'S');

            // Created disabled; onProjectOpened enables it and onProjectClosed disables it again.
            if (sourceViewerAction == null) {
                sourceViewerAction = controller.getApplication().getActionFactory().createToggleAction(
                        "Show source viewer...", controller.getProject().getConfig().getSourceViewerIcon());
                sourceViewerAction.bindTo(controller.getSourceViewerManager().getViewerToggle());
                sourceViewerAction.setEnabled(false);
            }

            JCheckBoxMenuItem menuItem = buttonFactory.addCheckBoxMenuItem(sourceViewerMenu,
                    sourceViewerAction);
            // Adding the check box to the viewer toggle keeps it in step with the tool-bar toggle
            // registered in createToolBar.
            controller.getSourceViewerManager().getViewerToggle().addButton(menuItem);

            ActionButtonGroup buttonGroup = controller.getSourceViewerManager().getViewerChoices();

            // The separator and radio items for viewer choices are added only when the choice
            // group has at least one entry.
            if (buttonGroup.size() > 0) {

                sourceViewerMenu.addSeparator();
                addViewerItems(sourceViewerMenu, buttonFactory, buttonGroup,
                        "");
            }

            // The command-line config item needs both the action to exist and the brand to allow
            // an external source viewer.
            if (project.getAction("src_cmdline_config", false) != null
                    && Branding.getBrand().externalSourceViewerAvailable()) {
                sourceViewerMenu.addSeparator();

                id = "src_cmdline_config";
                buttonFactory.addMenuItem(sourceViewerMenu, project.getAction(id));
            }
        }


        // Navigate
        if(!Branding.getBrand().isCodemapEnabled()){
            // Navigate (up, back, forward with Alt+Shift+arrow) exists only when codemap branding
            // is off, matching the tool-bar buttons.
            JMenu navigateMenu = buttonFactory.addMenu(jMenuBar, "Navigate", 'N');
            id = "up";
            buttonFactory.addMenuItem(navigateMenu, project.getAction(id), KeyEvent.VK_P, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK));
            id = "back";
            buttonFactory.addMenuItem(navigateMenu, project.getAction(id), KeyEvent.VK_B, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK));
            id = "forward";
            buttonFactory.addMenuItem(navigateMenu, project.getAction(id), KeyEvent.VK_F, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK));
        }

        // Tag
        JMenu tagMenu = buttonFactory.addMenu(jMenuBar, "Tag", 'T');

        id = "tag-contents";
        // Tag shortcuts all use Alt+Shift: T tags, U untags and C clears.
        buttonFactory.addMenuItem(tagMenu, project.getAction(id), KeyEvent.VK_T, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        id = "untag-contents";
        buttonFactory.addMenuItem(tagMenu, project.getAction(id), KeyEvent.VK_U, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        id = "tag-clear";
        buttonFactory.addMenuItem(tagMenu, project.getAction(id), KeyEvent.VK_A, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        // This block and the next test opposite conditions, so exactly one of them runs: without
        // codemap, invert and hide items are added; with codemap, only select-tagged is added
        // after a separator.
        if(!Branding.getBrand().isCodemapEnabled()){
            id = "tag-invert-nodes";
            buttonFactory.addMenuItem(tagMenu, project.getAction(id), KeyEvent.VK_M);
            id = "tag-invert-edges";
            buttonFactory.addMenuItem(tagMenu, project.getAction(id), KeyEvent.VK_Y);
            tagMenu.addSeparator();
            id = "tag-hide";
            buttonFactory.addMenuItem(tagMenu, project.getAction(id), KeyEvent.VK_H, null);
            id = "tag-unhide";
            buttonFactory.addMenuItem(tagMenu, project.getAction(id), KeyEvent.VK_U, null);
        }
        if(Branding.getBrand().isCodemapEnabled() ){
            tagMenu.addSeparator();
            id = "codemap-select-tagged";
            buttonFactory.addMenuItem(tagMenu, project.getAction(id), KeyEvent.VK_T, null);
        }

        // Tools  
        JMenu toolsMenu = buttonFactory.addMenu(jMenuBar, "Tools", 'O');

        // Find gets its mnemonic and accelerator set on the returned item rather than through the
        // factory call.
        JMenuItem findNodeMenuItem = buttonFactory.addMenuItem(toolsMenu, project.getAction("find_node"));
        findNodeMenuItem.setMnemonic(KeyEvent.VK_F);
        findNodeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        boolean seekEnabled = project.getAction("publish_seek", false) != null;

        // Records whether an earlier group was added, so a separator appears only between groups.
        // For example, with no repository and codemap on, the export items follow Find with no
        // separator.
        boolean externalToolMenuItemsCreated = false;

        if (connected) {
            toolsMenu.addSeparator();

            buttonFactory.addMenuItem(toolsMenu, project.getAction("repository-new"));
            externalToolMenuItemsCreated = true;
        }

        if (Branding.getBrand().isCodemapEnabled()) {
            if (externalToolMenuItemsCreated)
                toolsMenu.addSeparator();

            // The XForms export is skipped for studio brands, while the LSM export is always added
            // under codemap.
            buttonFactory.addMenuItem(toolsMenu, project.getAction("codemap-export-lsm"));
            if (!Branding.getBrand().isStudio())
                buttonFactory.addMenuItem(toolsMenu, project.getAction("codemap-export-xforms"));

            externalToolMenuItemsCreated = true;
        }

        if (seekEnabled && false) {
            if (externalToolMenuItemsCreated)
                toolsMenu.addSeparator();

            buttonFactory.addMenuItem(toolsMenu, project.getAction("publish_seek"),
                    KeyEvent.VK_G);
            buttonFactory.addMenuItem(toolsMenu, project.getAction(
                    "publish_script"),
                    KeyEvent.VK_S);
        }

        // Help
        JMenu helpMenu = buttonFactory.addMenu(jMenuBar, "Help", 'H');
        id = "help";
        buttonFactory.addMenuItem(helpMenu, project.getAction(id), KeyEvent.VK_T, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

        // The icon is cleared on the in-context help item only.
        JMenuItem ihelpItem = buttonFactory.addMenuItem(helpMenu, project.getAction("ihelp"), KeyEvent.VK_C, KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.SHIFT_MASK));

        ihelpItem.setIcon(null);

        // Developer guide and demos items appear only when the brand provides the matching URL.
        if (Branding.getBrand().getDevGuideURL() != null) {
            buttonFactory.addMenuItem(helpMenu, project.getAction("devguide"), KeyEvent.VK_G, null);
        }
        if (Branding.getBrand().getTutorialURL() != null) {
            buttonFactory.addMenuItem(helpMenu, project.getAction("demos"), KeyEvent.VK_D, null);
        }

        // The tracker item needs a brand web-app URL and a repository, the same repository test
        // that sets connected.
        if (Branding.getBrand().getWebAppProductURL() != null && controller.getProject().getConfig().getRepository() != null) {
            buttonFactory.addMenuItem(helpMenu, project.getAction("help_tracker"), KeyEvent.VK_W, null);
        }

        // Activation appears, after its own separator, only when the brand has trial guide
        // resources.
        if (Branding.getBrand().getTrialGuideResources() != null) {
            helpMenu.addSeparator();
            buttonFactory.addMenuItem(helpMenu, project.getAction("activate"), KeyEvent.VK_A, null);
        }

        helpMenu.addSeparator();

        // Check for updates depends on the brand; release notes are always added.
        if (Branding.getBrand().canCheckForUpdates()) {
            buttonFactory.addMenuItem(helpMenu, project.getAction("help_check_for_updates"), KeyEvent.VK_W, null);
        }

        buttonFactory.addMenuItem(helpMenu, project.getAction("help_release_notes"), KeyEvent.VK_R, null);

        helpMenu.addSeparator();

        id = "about";
        buttonFactory.addMenuItem(helpMenu, project.getAction(id), KeyEvent.VK_A, null);

        return jMenuBar;
    }

	/**
	 * Mirrors each button of the viewer-choice group as a radio menu item that shares its Action
	 * and entry value, with keyPrefix appended to the text. An empty prefix, as createMenuBar
	 * passes, leaves the text unchanged. The new group is built from the original one, and
	 * restoreSelection runs only after every item has been added.
	 */
	private void addViewerItems(JMenu parent, ButtonFactory buttonFactory, 
			ActionButtonGroup buttonGroup, String keyPrefix) {

		ActionButtonGroup menuGroup = new ActionButtonGroup(buttonGroup);

		for (int i = 0; i < buttonGroup.size(); i++) {
			Action definedAction = buttonGroup.getButton(i).getAction();
			Object entryValue = buttonGroup.getEntryValue(i);

			JRadioButtonMenuItem radioButtonMenuItem = new JRadioButtonMenuItem(
					definedAction);
			radioButtonMenuItem.setText(radioButtonMenuItem.getText() + keyPrefix);
			parent.add(radioButtonMenuItem);
			menuGroup.add(radioButtonMenuItem, entryValue);
		}
		menuGroup.restoreSelection();

	}

	/**
	 * Creates main tool bar
	 * @return toolBar
	 */
    private HeaderPanel createToolBar() {
        // Builds the header tool bar from the same project actions as the menu bar, with
        // separators between groups. In the constructor it runs after createMenuBar.
        String id;
        ButtonFactory buttonFactory = controller.getApplication().getButtonFactory();
        HeaderPanel toolBar = new HeaderPanel();
        toolBar.setFloatable(false);
        toolBar.addSeparator();

        id = "new";
        toolBar.add(buttonFactory.createButton(project.getAction(id)));
        if (connected) {
            id = "open";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));
        } else {
            id = "open_local";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));
        }
        id = "save";
        toolBar.add(buttonFactory.createButton(project.getAction(id)));
        id = "save_as";
        toolBar.add(buttonFactory.createButton(project.getAction(id)));
        toolBar.addSeparator();
        id = "props";
        toolBar.add(buttonFactory.createButton(project.getAction(id)));
        id = "refresh";
        toolBar.add(buttonFactory.createButton(project.getAction(id)));
        toolBar.addSeparator();

        id = "find_node";
        toolBar.add(buttonFactory.createButton(project.getAction(id)));
        toolBar.addSeparator();

        if (project.getAction("src_viewer", false) != null) {
            // In default mode, createMenuBar has already run, so when both are built this branch
            // finds the action made, and its label is the menu's "Show source viewer...".
            if (sourceViewerAction == null) {
                sourceViewerAction = controller.getApplication().getActionFactory().createToggleAction(
                        "Show source viewer", controller.getProject().getConfig().getSourceViewerIcon());
                sourceViewerAction.bindTo(controller.getSourceViewerManager().getViewerToggle());
                sourceViewerAction.setEnabled(false);
            }

            AbstractButton button = buttonFactory.createToggleButton(sourceViewerAction);
            toolBar.add(button);
            // Registering the button with the viewer toggle keeps it in step with the Source menu
            // check box.
            controller.getSourceViewerManager().getViewerToggle().addButton(button);
            toolBar.addSeparator();
        }

        if(!Branding.getBrand().isCodemapEnabled()){
            id = "up";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));

            id = "back";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));

            id = "forward";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));

            toolBar.addSeparator();
        }


        // Without codemap, tag-contents becomes a drop-down whose popup holds the invert and hide
        // actions; with codemap, it is a plain button that this class never disables.
        if(!Branding.getBrand().isCodemapEnabled()){
            JPopupMenu tagPopupMenu = new JPopupMenu();

            id = "tag-invert-nodes";
            tagPopupMenu.add(project.getAction(id));
            id = "tag-invert-edges";
            tagPopupMenu.add(project.getAction(id));
            id = "tag-hide";
            tagPopupMenu.add(project.getAction(id));
            id = "tag-unhide";
            tagPopupMenu.add(project.getAction(id));

            id = "tag-contents";
            tagAction = new DropDownButton(project.getAction(id),
                    tagPopupMenu, "Tag");

            toolBar.add(tagAction);

            // Starts disabled; onProjectOpened enables it.
            tagAction.setEnabled(false);

        } else {
            id = "tag-contents";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));
        }

        id = "untag-contents";
        toolBar.add(buttonFactory.createButton(project.getAction(id)));

        id = "tag-clear";
        toolBar.add(buttonFactory.createButton(project.getAction(id)));

        if(Branding.getBrand().isCodemapEnabled()){
            id = "codemap-select-tagged";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));
        }

        toolBar.addSeparator();        

        // Two toggle buttons are added to the sync in order, so index 0 is
        // "show-as-not-module-icon" and index 1 is "show-as-module-icon". The sync is registered
        // with the controller.
        ModuleIconMenuSync moduleIconMenuSync = new ModuleIconMenuSync(new ModuleIconCommandHandler(controller));
        id = "show-as-not-module-icon";
        moduleIconMenuSync.addButton(buttonFactory.createToggleButton(project.getAction(id)), id);
        toolBar.add(moduleIconMenuSync.getButton(0));

        id = "show-as-module-icon";
        moduleIconMenuSync.addButton(buttonFactory.createToggleButton(project.getAction(id)), id);
        toolBar.add(moduleIconMenuSync.getButton(1));        

        controller.addModuleIconSync(moduleIconMenuSync);

        // The initial choice comes from the config: when isShowAsModule is false, button 0 is
        // selected, otherwise button 1.
        if (!controller.getProject().getConfig().isShowAsModule()) {
            moduleIconMenuSync.getButton(0).setSelected(true);
        } else {
            moduleIconMenuSync.getButton(1).setSelected(true);
        }
       

        toolBar.addSeparator();

        // This is the same transformer test that sets hasTransforms, so the tool-bar button and
        // the menu item appear together.
        if (controller.getProject().getConfig().getTransformer() != null) {
            id = "transformations";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));
            toolBar.addSeparator();
        }

        if(Branding.getBrand().isCodemapEnabled()){
            // ActionListWindowlet is given the tool bar; any exception it throws is printed, and
            // the rest of the tool bar is still built.
            try{
                new ActionListWindowlet(controller, toolBar);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            toolBar.addSeparator();        
        }

        id = "ihelp";
        toolBar.add(buttonFactory.createButton(project.getAction(id)));

        if(connected){
            // Glue absorbs spare width ahead of the repository-only group that follows.
            toolBar.add(Box.createGlue());

            id="associate";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));

            toolBar.addSeparator();

            id = "compare";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));
            id = "clear-compare";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));

            toolBar.addSeparator();        

            id = "publish";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));

            id = "repository-tracker";
            toolBar.add(buttonFactory.createButton(project.getAction(id)));			
        }

        toolBar.addSeparator();        

        return toolBar;
    }

	/* (non-Javadoc)
	 * @see com.miretra.seaview.browser.interaces.ModelListener#onProjectOpened(com.miretra.seaview.ModelLoader)
	 */
	@Override
	public void onProjectOpened(ModelLoader selection) {
		// Each project event leads to a title rebuild; here the enabling of the tag and viewer
		// controls also depends on which builders created them.
		updateTitle();
		// Opening enables tagging and the source viewer, and closing the project disables them.
		if (tagAction != null)
			tagAction.setEnabled(true);
		if (sourceViewerAction != null)
			sourceViewerAction.setEnabled(true);
	}

	/* (non-Javadoc)
	 * @see com.miretra.seaview.browser.interaces.ModelListener#onProjectClosed(com.miretra.seaview.ModelLoader)
	 */
	@Override
	public void onProjectClosed(ModelLoader loader) {
		// Reverses onProjectOpened, so both controls are disabled whenever no project is open.
		updateTitle();
		if (tagAction != null)
			tagAction.setEnabled(false);
		if (sourceViewerAction != null)
			sourceViewerAction.setEnabled(false);
	}

	/* (non-Javadoc)
	 * @see com.miretra.seaview.browser.interaces.ModelListener#onComparisonChanged(com.miretra.seaview.ModelLoader, com.miretra.seaview.Snapshot)
	 */
	@Override
	public void onComparisonChanged(ModelLoader loader, Snapshot snapshot) {
		// The comparison snapshot's label is part of the title, so a change in comparison must
		// rebuild it.
		updateTitle();
	}

	/* (non-Javadoc)
	 * @see com.miretra.seaview.browser.interaces.ModelListener#onProjectSaved(com.miretra.seaview.ModelLoader)
	 */
	@Override
	public void onProjectSaved(ModelLoader loader) {
		updateTitle();
	}

	/* (non-Javadoc)
	 * @see com.miretra.seaview.browser.interaces.ModelListener#onProjectModified(com.miretra.seaview.ModelLoader)
	 */
	@Override
	public void onProjectModified(ModelLoader loader) {
		// The "*" marker in the title comes from isModified, so edits and saves both lead here.
		updateTitle();
	}

	/* (non-Javadoc)
	 * @see com.miretra.seaview.browser.interaces.ModelListener#onProjectRefreshed(com.miretra.seaview.ModelLoader)
	 */
	@Override
	public void onProjectRefreshed(ModelLoader loader) {
		updateTitle();
	}

	/* (non-Javadoc)
	 * @see com.miretra.seaview.browser.interaces.ModelListener#onSelectionChanged(com.miretra.widgets.frames.ViewSelector)
	 */
	@Override
	public void onSelectionChanged(com.miretra.widgets.frames.FrameElement selection) {
	}

	/* (non-Javadoc)
	 * @see com.miretra.seaview.browser.interaces.ModelListener#onProjectTagged(com.miretra.seaview.ModelLoader)
	 */
	@Override
	public void onProjectTagged(ModelLoader loader) {
		updateTitle();
	}

	/* (non-Javadoc)
	 * @see com.miretra.util.events.StateListener#stateChanged(com.miretra.util.events.StateEvent)
	 */
	@Override
	public void stateChanged(StateEvent event) {
		// The event is not inspected; any state change simply rebuilds the title.
		updateTitle();
	}

	/**
	 * Rebuilds the title from the app title, the loader name, " (normal)" if isNormal, "*" if
	 * modified, and " compared to " plus the snapshot label. For example, with app title "App", a
	 * modified loader "core" and a snapshot labelled "v1", the result is "App - core* compared to
	 * v1". With no loader, the title is the bare app title and the modified property is left
	 * unchanged.
	 */
	private void updateTitle() {
		StringBuffer sb = new StringBuffer(controller.getApplication().getAppInfo().getTitle());

		ModelLoader loader = controller.getModelLoader();

		if (loader != null) {
			sb.append(" - ").append(loader.getName());
			if (loader.isNormal())
				sb.append(" (normal)");
			if (loader.isModified()) {
				sb.append("*");
				// The macOS Aqua look and feel reads this root-pane property to mark the window as
				// having unsaved changes; it is reset to FALSE when the loader is unmodified.
				frame.getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
			} else {
				frame.getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);
			}

			//comparison
			Snapshot ss = controller.getComparison();
			if (ss != null) {
				sb.append(" compared to ").append(ss.getLabel());
			}
		}

		frame.setTitle(sb.toString());
	}

}
