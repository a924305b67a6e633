/*
 * Builds the application's main frame and keeps its title current. The constructor picks a full or
 * compact menu bar and an optional toolbar by the configured mode, then lays out the perspective
 * panel, status bar and perspective selector. It then attaches the controller and registers itself
 * as both a model listener and a state listener. Every menu item and toolbar button is looked up
 * by key in the WindowActions navigator. Several appear only in repository mode, when
 * transformations exist, or when the brand enables them. Every model event except a selection
 * change, and every state change, rebuilds the window title.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.seaview.ModelFactory;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.browser.windowlets.codemap.ActionListWindowlet;
import com.miretra.util.Constants;
import com.miretra.util.HostUtils;
import com.miretra.util.events.StateEvent;
import com.miretra.util.events.StateListener;
import com.miretra.widgets.DynamicMenuHandler;
import com.miretra.widgets.HeaderPanel;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.actions.ButtonFactory;
import com.miretra.widgets.actions.ToggleAction;
import com.miretra.widgets.frames.FrameElement;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class MainWindow implements ModelListener, StateListener {

  /**
   * Lists the controller's history entries in a menu. Choosing one first closes the current
   * project; when closeProject returns false, the chosen project is not opened.
   */
  private class SourceViewerMenuHandler extends DynamicMenuHandler {

    SourceViewerMenuHandler(JMenu parent, int index) {
      super(MainWindow.this.controller.getHistory().getEntries(), parent, index);
    }

    @Override
    public void onSelect(Object object) {
      // The null is cast to ModelLoader to fix which closeProject signature is called. Each
      // history entry must be a ModelFactory, or the cast on the next line throws
      // ClassCastException.
      if (MainWindow.this.controller.closeProject((ModelLoader) null)) {
        MainWindow.this.controller.openProject((ModelFactory) object);
      }
    }
  }

  private final BrowserController controller;

  private final JFrame window;

  private final PerspectiveBar owner;

  /**
   * The client context's navigator, used as the single lookup for menu and toolbar actions by key.
   */
  private final WindowActions actions;

  /**
   * True when the language pack names a repository. It swaps "open_local" for "open" and adds the
   * associate, compare, publish and repository entries.
   */
  private final boolean repositoryMode;

  /**
   * True when the language pack has a transformation editor. Only createFullMenuBar reads this
   * flag; createToolBar asks the language pack again.
   */
  private final boolean transformsEnabled;

  public MainWindow(final BrowserController controller, PerspectiveBar owner) {
    this.controller = controller;
    this.owner = owner;
    // The navigator must be a WindowActions, or this cast throws ClassCastException.
    this.actions = (WindowActions) controller.getClientContext().getNavigator();

    this.window = controller.getApplication().getMainWindow();

    repositoryMode = controller.getClientContext().getLanguagePack().getRepository() != null;
    transformsEnabled = controller.getClientContext().getLanguagePack().getTransformations() != null;

    // The frame ignores its own close button; the listener below routes closing to the "exit"
    // action, so the border button and the menu run the same exit steps.
    window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    window.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        actions.getAction("exit").perform();
      }
    });

    // Only mode "default" gets the full menu bar. Any other mode, including a null mode, gets the
    // compact one, and in that case no toolbar is made below.
    if ("default".equals(Constants.getMode()))
      window.setJMenuBar(createFullMenuBar());
    else
      window.setJMenuBar(createCompactMenuBar());

    String iconId = controller.getApplication().getProductInfo().getIconId();

    // The icon is set only when the product info names an icon id, which is resolved through the
    // language pack's icon factory.
    if (iconId != null) {
      window.setIconImage(controller.getClientContext().getLanguagePack().getIconFactory().getIconDef(
          iconId).getImageIcon(false).getImage());
    }

    HeaderPanel toolbar = "default".equals(Constants.getMode()) ? createToolBar()
        : null;

    if (toolbar != null)
      toolbar.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

    // p2 holds the perspective panel in the centre and the status bar below it. p wraps p2 with
    // the toolbar on top and, when shown, the perspective selector on the left.
    JPanel p2 = new JPanel(new BorderLayout());

    p2.add(owner.perspectives.getPerspectivePanel(), BorderLayout.CENTER);
    p2.add(new StatusBar(controller), BorderLayout.SOUTH);

    JPanel p = new JPanel(new BorderLayout());

    if (toolbar != null)
      p.add(toolbar, BorderLayout.NORTH);

    p.add(p2, BorderLayout.CENTER);

    // This is the same condition that adds the View menu in createFullMenuBar, so the selector and
    // that menu appear together.
    if (owner.perspectives.getPerspectiveCount() > 1 && owner.perspectives.isSelectorVisible()) {
      p.add(owner.perspectives.getPerspectivePanel().getSelector(), BorderLayout.WEST);
    }

    window.setContentPane(p);

    // The panel is attached to the controller before its root element is read and handed to the
    // controller as both context and content.
    owner.perspectives.getPerspectivePanel().attach(controller);

    FrameElement root = owner.perspectives.getPerspectivePanel().getRootElement();

    controller.setContext(null, root);
    controller.setContent(root.getContent());
    // This object is registered once through each listener interface it implements; both kinds of
    // event end in updateTitle.
    controller.addModelListener((ModelListener) this);
    controller.addStateListener((StateListener) this);

    new com.miretra.widgets.window.WindowStateKeeper(window);

    controller.getClientContext().getToolbar().register(window);

    // Only the full menu bar exists in this mode, and menu 0 is its File menu. Index 5 is the
    // position just after new, open, save, save as and close, ahead of the separator and the exit
    // item.
    if ("default".equals(Constants.getMode())) {
      JMenu sourceMenu = window.getJMenuBar().getMenu(0);
      // entries are placed in the File menu starting at index 5
      new SourceViewerMenuHandler(sourceMenu, 5);
    }

  }

  /**
   * Create the horizontal drop-down menu.
   * 
   * 
   * @return a <code>JMenuBar</code> value
   */
  private JMenuBar createFullMenuBar() {
    // Menus are added in this order: File, the language pack's own menus, Project, View, Source,
    // Navigate, Tag, Tools and Help. Optional entries are probed with findAction(key, false) and
    // added only when it returns non-null.
    JMenuBar menuBar = new JMenuBar();

    ButtonFactory bf = controller.getApplication().getButtonFactory();

    // first, the File menu
    JMenu fileMenu = bf.addMenu(menuBar, "File", 'F');

    bf.addMenuItem(fileMenu, actions.getAction("new"), 'N',
        KeyStroke.getKeyStroke(KeyEvent.VK_N,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    // Both variants share the shortcut-key+O accelerator; which one appears depends on whether a
    // repository is configured.
    if (repositoryMode)
      bf.addMenuItem(fileMenu, actions.getAction("open"), 'O',
          KeyStroke.getKeyStroke(KeyEvent.VK_O,
              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    else
      bf.addMenuItem(fileMenu, actions.getAction("open_local"), 'O', KeyStroke
          .getKeyStroke(KeyEvent.VK_O,
              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    bf.addMenuItem(fileMenu, actions.getAction("save"), 'S',
        KeyStroke.getKeyStroke(KeyEvent.VK_S,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    bf.addMenuItem(fileMenu, actions.getAction("save_as"), 'A');

    bf.addMenuItem(fileMenu, actions.getAction("close"), 'W',
        KeyStroke.getKeyStroke(KeyEvent.VK_W,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    fileMenu.addSeparator();

    // On macOS the exit item gets only its mnemonic and no accelerator; on other systems it gets
    // shortcut-key+Q.
    if (HostUtils.getInstance().isMACosx()) {
      bf.addMenuItem(fileMenu, actions.getAction("exit"), 'Q');
    } else {
      bf.addMenuItem(fileMenu, actions.getAction("exit"), 'Q',
          KeyStroke.getKeyStroke(KeyEvent.VK_Q,
              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    // each branded component can add experience-specific menu items
    controller.getClientContext().getLanguagePack().populateMenuBar(menuBar, bf,
        controller.getApplication().getActionFactory());

    JMenu projectMenu = bf.addMenu(menuBar, "Project", 'M');

    // Properties use F4, transformations shortcut-key+F4, and refresh F5, so the two F4 items
    // differ only by the modifier.
    bf.addMenuItem(projectMenu, actions.getAction("props"), 'P',
        KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));

    if (transformsEnabled)
      bf.addMenuItem(projectMenu, actions.getAction("transformations"), 'T',
          KeyStroke.getKeyStroke(KeyEvent.VK_F4,
              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    bf.addMenuItem(projectMenu, actions.getAction("refresh"), 'R',
        KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));

    // The repository block forms three separator-divided groups: associate; compare and
    // clear-compare; then publish.
    if (repositoryMode) {
      projectMenu.addSeparator();

      bf.addMenuItem(projectMenu, actions.getAction("associate"), 'A', null);

      projectMenu.addSeparator();

      bf.addMenuItem(projectMenu, actions.getAction("compare"), 'C',
          null);
      bf.addMenuItem(projectMenu, actions.getAction("clear-compare"), 'L',
          null);

      projectMenu.addSeparator();

      bf.addMenuItem(projectMenu, actions.getAction("publish"), 'B', null);

    }

    // The View menu lists one radio item per perspective button, each labelled with the suffix "
    // perspective".
    if (owner.perspectives.getPerspectiveCount() > 1 && owner.perspectives.isSelectorVisible()) {
      JMenu viewMenu = bf.addMenu(menuBar, "View", 'P');

      addPerspectiveItems(viewMenu, bf, owner.perspectives.getPerspectivePanel().getButtonGroup(),
          "  perspective");

    }

    boolean sourceAvailable = actions.findAction("src_viewer", false) != null;

    if (sourceAvailable) {
      JMenu sourceMenu = bf.addMenu(menuBar, "Source", 'S');

      // The toggle action is bound to the source manager's viewer toggle, and the check box is
      // also registered with that toggle. The toolbar's toggle button in createToolBar joins the
      // same toggle.
      ToggleAction hvsactor = controller.getApplication().getActionFactory()
          .createToggleAction("Show source viewer...", controller.getClientContext().getLanguagePack().getAppName());

      hvsactor.bind(controller.getSourceManager().getViewerToggle());

      JCheckBoxMenuItem item = bf.addCheckBoxItem(sourceMenu, hvsactor);

      controller.getSourceManager().getViewerToggle().addButton(item);

      ActionButtonGroup bag = controller.getSourceManager().getViewerGroup();

      // Viewer choices are listed only when the viewer group has buttons, and their labels get no
      // suffix.
      if (bag.getButtonCount() > 0) {
        sourceMenu.addSeparator();

        addPerspectiveItems(sourceMenu, bf, bag, "");
      }

      // The command-line configuration item needs both the action and the brand's support for an
      // external source viewer.
      if (actions.findAction("src_cmdline_config", false) != null
          && Branding.getBrand()
              .externalSourceViewerAvailable()) {
        sourceMenu.addSeparator();
        bf.addMenuItem(sourceMenu, actions
            .getAction("src_cmdline_config"));
      }

    }

    // Navigate (up, back, forward with Shift+Alt+arrow keys) exists only when the codemap is
    // disabled.
    if (!Branding.getBrand().isCodemapEnabled()) {
      JMenu navMenu = bf.addMenu(menuBar, "Navigate", 'N');

      bf.addMenuItem(navMenu, actions.getAction("up"), 'P', KeyStroke
          .getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));

      bf.addMenuItem(navMenu, actions.getAction("back"), 'B', KeyStroke
          .getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));

      bf.addMenuItem(navMenu, actions.getAction("forward"), 'F', KeyStroke
          .getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));

    }

    // The Tag menu is held in srcMenu. Its first three items use Shift+Alt with T, U and C.
    JMenu srcMenu = bf.addMenu(menuBar, "Tag", 'T');

    bf.addMenuItem(srcMenu, actions.getAction("tag-contents"), 'T',
        KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_DOWN_MASK
            | InputEvent.ALT_DOWN_MASK));

    bf.addMenuItem(srcMenu, actions.getAction("untag-contents"), 'U',
        KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.SHIFT_DOWN_MASK
            | InputEvent.ALT_DOWN_MASK));

    bf.addMenuItem(srcMenu, actions.getAction("tag-clear"), 'A', KeyStroke
        .getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_DOWN_MASK
            | InputEvent.ALT_DOWN_MASK));
    // The codemap flag picks exactly one of the two blocks: either the invert and hide items, or
    // "codemap-select-tagged".
    if (!Branding.getBrand().isCodemapEnabled()) {
      bf.addMenuItem(srcMenu, actions.getAction("tag-invert-nodes"), 'M');
      bf.addMenuItem(srcMenu, actions.getAction("tag-invert-edges"), 'Y');
      srcMenu.addSeparator();
      bf.addMenuItem(srcMenu, actions.getAction("tag-hide"), 'H', null);
      bf.addMenuItem(srcMenu, actions.getAction("tag-unhide"), 'U', null);
    }

    if (Branding.getBrand().isCodemapEnabled()) {
      srcMenu.addSeparator();
      bf.addMenuItem(srcMenu, actions.getAction("codemap-select-tagged"), 'T',
          null);
    }

    JMenu toolMenu = bf.addMenu(menuBar, "Tools", 'O');

    // The mnemonic and the shortcut-key+F accelerator are set on the returned item, because this
    // addMenuItem call takes none.
    JMenuItem findNode = bf.addMenuItem(toolMenu, actions.getAction("find_node"));

    findNode.setMnemonic('F');
    findNode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    boolean seekerEnabled = actions.findAction("publish_seek", false) != null;

    // sep records that a group was added after find_node, so the next group and the module-icon
    // check box get a separator before them. With a repository and the codemap, the menu reads:
    // find, separator, repository-new, separator, the two exports, separator, check box. With
    // neither, the check box follows find directly.
    boolean sep = false;

    if (repositoryMode) {
      toolMenu.addSeparator();
      bf.addMenuItem(toolMenu, actions.getAction("repository-new"));
      sep = true;
    }

    if (Branding.getBrand().isCodemapEnabled()) {
      if (sep)
        toolMenu.addSeparator();
      bf.addMenuItem(toolMenu, actions.getAction("codemap-export-lsm"));
      bf.addMenuItem(toolMenu, actions.getAction("codemap-export-xforms"));
      sep = true;
    }

    if (sep)
      toolMenu.addSeparator();

    JCheckBoxMenuItem moduleLayout = bf.addCheckBoxItem(toolMenu, actions
        .getAction("show-module-icon"));

    // The check box starts in the state the language pack's display settings report.
    moduleLayout.setSelected(controller.getClientContext().getLanguagePack()
        .isModuleIconShown());

    if (seekerEnabled) {
      toolMenu.addSeparator();
      bf.addMenuItem(toolMenu, actions.getAction("publish_seek"), 'G');
      bf.addMenuItem(toolMenu, actions.getAction("publish_script"), 'S');
    }

    JMenu helpMenu = bf.addMenu(menuBar, "Help", 'H');

    bf.addMenuItem(helpMenu, actions.getAction("help"), 'T',
        KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

    AbstractButton b2 = bf.addMenuItem(helpMenu, actions
        .getAction("ihelp"), 'C', KeyStroke.getKeyStroke(KeyEvent.VK_F1,
        KeyEvent.SHIFT_MASK));

    // The context-help item is shown without the icon its action would give it.
    b2.setIcon(null);

    if (Branding.getBrand().getDevGuideURL() != null)
      bf.addMenuItem(helpMenu, actions.getAction("devguide"), 'G', null);

    if (Branding.getBrand().getFlavorHelpURL() != null)
      bf.addMenuItem(helpMenu, actions.getAction("help_flavor_guide"), 'F', null);

    if (Branding.getBrand().getTutorialURL() != null)
      bf.addMenuItem(helpMenu, actions.getAction("demos"), 'D', null);

    // The tracker item needs both a web application URL from the brand and a repository from the
    // language pack, the same test repositoryMode holds.
    if (Branding.getBrand().getWebAppProductURL() != null
        && controller.getClientContext().getLanguagePack().getRepository() != null) {
      bf.addMenuItem(helpMenu, actions.getAction("help_tracker"), 'W', null);
    }

    if (Branding.getBrand().getTrialGuideResources() != null) {
      helpMenu.addSeparator();
      bf.addMenuItem(helpMenu, actions.getAction("activate"), 'A', null);
    }

    helpMenu.addSeparator();

    // Check-for-updates appears only when the brand allows it; release notes and about are always
    // present.
    if (Branding.getBrand().canCheckForUpdates())
      bf.addMenuItem(helpMenu, actions.getAction("help_check_for_updates"), 'W', null);

    bf.addMenuItem(helpMenu, actions.getAction("help_release_notes"), 'R', null);

    helpMenu.addSeparator();

    bf.addMenuItem(helpMenu, actions.getAction("about"), 'A', null);

    return menuBar;
  }

  /**
   * Create the horizontal drop-down menu.
   * 
   * 
   * @return a <code>JMenuBar</code> value
   */
  private JMenuBar createCompactMenuBar() {
    // The compact bar has File with save, refresh and exit, and Help with an optional activate and
    // about. Here refresh uses shortcut-key+R instead of F5.
    JMenuBar menuBar = new JMenuBar();

    ButtonFactory bf = controller.getApplication().getButtonFactory();

    // first, the File menu
    JMenu fileMenu = bf.addMenu(menuBar, "File", 'F');

    bf.addMenuItem(fileMenu, actions.getAction("save"), 'S',
        KeyStroke.getKeyStroke(KeyEvent.VK_S,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    fileMenu.addSeparator();

    bf.addMenuItem(fileMenu, actions.getAction("refresh"), 'R',
        KeyStroke.getKeyStroke(KeyEvent.VK_R,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    fileMenu.addSeparator();

    // On macOS exit is bound to shortcut-key+W, elsewhere to shortcut-key+Q.
    if (HostUtils.getInstance().isMACosx()) {
      bf.addMenuItem(fileMenu, actions.getAction("exit"), 'Q',
          KeyStroke.getKeyStroke(KeyEvent.VK_W,
              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    } else {
      bf.addMenuItem(fileMenu, actions.getAction("exit"), 'Q',
          KeyStroke.getKeyStroke(KeyEvent.VK_Q,
              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    JMenu helpMenu = bf.addMenu(menuBar, "Help", 'H');

    if (Branding.getBrand().getTrialGuideResources() != null) {
      bf.addMenuItem(helpMenu, actions.getAction("activate"), 'A',
          null);
      helpMenu.addSeparator();
    }

    bf.addMenuItem(helpMenu, actions.getAction("about"), 'A', null);

    return menuBar;
  }

  /**
   * Adds a radio button menu item for each button of the given group and
   * links the new items in a group of their own.
   * 
   * @param perspectivesMenu the menu to fill
   * @param bf the button factory
   * @param abg the source button group
   * @param suffix text appended to each item label
   */
  private void addPerspectiveItems(JMenu perspectivesMenu, ButtonFactory bf,
      ActionButtonGroup abg, String suffix) {

    javax.swing.Action _a;
    Object _vkey;

    JRadioButtonMenuItem _item;

    // ks is the new group for the menu items, made from the source group abg that the loop reads.
    ActionButtonGroup ks = new ActionButtonGroup(abg);

    for (int i = 0; i < abg.getButtonCount(); i++) {

      _a = abg.getButton(i).getAction();
      // Each item is built on the source button's Action, so it takes its label and enabled state
      // from it, and it joins ks under the same value key as button i. A label "Main" with suffix
      // "  perspective" becomes "Main  perspective".
      _vkey = abg.getValue(i);

      _item = new JRadioButtonMenuItem(_a);

      _item.setText(_item.getText() + suffix);

      perspectivesMenu.add(_item);

      ks.add(_item, _vkey);

    }

    // Selection is synced once, after every item has been added to ks.
    ks.updateSelection();

  }

  /**
   * The toolbar follows the menu layout: file actions, project actions, find, source viewer,
   * navigation or codemap, tagging, transformations, codemap action list, and context help, with
   * the repository group last.
   */
  private HeaderPanel createToolBar() {
    ButtonFactory bf = controller.getApplication().getButtonFactory();

    HeaderPanel tb = new HeaderPanel();
    tb.setFloatable(false);

    tb.addSeparator();
    tb.add(bf.createButton(actions.getAction("new")));

    if (repositoryMode)
      tb.add(bf.createButton(actions.getAction("open")));
    else
      tb.add(bf.createButton(actions.getAction("open_local")));

    tb.add(bf.createButton(actions.getAction("save")));
    tb.add(bf.createButton(actions.getAction("save_as")));

    tb.addSeparator();

    tb.add(bf.createButton(actions.getAction("props")));
    tb.add(bf.createButton(actions.getAction("refresh")));

    tb.addSeparator();
    tb.add(bf.createButton(actions.getAction("find_node")));

    tb.addSeparator();

    // The toggle button joins the same viewer toggle as the Source menu check box.
    boolean sourceAvailable = actions.findAction("src_viewer", false) != null;

    if (sourceAvailable) {

      ToggleAction hvsactor = controller.getApplication().getActionFactory()
          .createToggleAction("Show source viewer", controller.getClientContext().getLanguagePack().getAppName());

      hvsactor.bind(controller.getSourceManager().getViewerToggle());

      AbstractButton viewerButton = bf.createToggleButton(hvsactor);

      tb.add(viewerButton);

      controller.getSourceManager().getViewerToggle().addButton(viewerButton);

      tb.addSeparator();
    }

    if (Branding.getBrand().isCodemapEnabled()) {
      tb.add(bf.createButton(actions.getAction("codemap-show-child-graph")));

      tb.addSeparator();
    }

    if (!Branding.getBrand().isCodemapEnabled()) {
      tb.add(bf.createButton(actions.getAction("up")));
      tb.add(bf.createButton(actions.getAction("back")));
      tb.add(bf.createButton(actions.getAction("forward")));

      tb.addSeparator();
    }

    tb.add(bf.createButton(actions.getAction("tag-contents")));
    tb.add(bf.createButton(actions.getAction("untag-contents")));
    tb.add(bf.createButton(actions.getAction("tag-clear")));

    if (!Branding.getBrand().isCodemapEnabled()) {
      tb.add(bf.createButton(actions.getAction("tag-invert-nodes")));
      tb.add(bf.createButton(actions.getAction("tag-invert-edges")));
      tb.add(bf.createButton(actions.getAction("tag-hide")));
      tb.add(bf.createButton(actions.getAction("tag-unhide")));
    }

    if (Branding.getBrand().isCodemapEnabled()) {
      tb.add(bf.createButton(actions.getAction("codemap-select-tagged")));
    }

    tb.addSeparator();

    // This asks the language pack directly, giving the same answer as transformsEnabled.
    if (controller.getClientContext().getLanguagePack().getTransformations() != null) {
      tb.add(bf.createButton(actions.getAction("transformations")));
      tb.addSeparator();
    }

    if (Branding.getBrand().isCodemapEnabled()) {
      try {
        // The action-list windowlet is handed the toolbar. Any exception it throws is printed, and
        // the rest of the toolbar is still built.
        new ActionListWindowlet(controller, tb);
      } catch (Exception e) {
        e.printStackTrace();
      }
      tb.addSeparator();
    }

    tb.add(bf.createButton(actions.getAction("ihelp")));

    if (repositoryMode) {
      // The glue sits between the help button and the repository group and can take up the
      // toolbar's spare width.
      tb.add(Box.createGlue());

      tb.add(bf.createButton(actions.getAction("associate")));

      tb.addSeparator();

      tb.add(bf.createButton(actions.getAction("compare")));
      tb.add(bf.createButton(actions.getAction("clear-compare")));

      tb.addSeparator();

      tb.add(bf.createButton(actions.getAction("publish")));
      tb.add(bf.createButton(actions.getAction("repository-tracker")));

    }

    tb.addSeparator();

    return tb;
  }

  @Override
  public void onProjectOpened(ModelLoader loader) {
    updateTitle();
  }

  @Override
  public void onProjectClosed(ModelLoader loader) {
    updateTitle();
  }

  @Override
  public void onComparisonChanged(ModelLoader loader, Snapshot comparison) {
    updateTitle();
  }

  @Override
  public void onProjectSaved(ModelLoader loader) {
    updateTitle();
  }

  @Override
  public void onProjectModified(ModelLoader loader) {
    updateTitle();
  }

  @Override
  public void onProjectRefreshed(ModelLoader loader) {
    updateTitle();
  }

  /**
   * The selection is not part of the title, so nothing changes here.
   */
  @Override
  public void onSelectionChanged(FrameElement context) {
  }

  @Override
  public void onProjectTagged(ModelLoader loader) {
    updateTitle();
  }

  @Override
  public void stateChanged(StateEvent event) {
    updateTitle();
  }

  /**
   * The title is the product title, then " - " and the model name, " (normal)" when the loader
   * supports incremental updates, "*" when the model is modified, and " compared to " with the
   * snapshot version. For example: "T - m (normal)* compared to v2". With no loader, the title is
   * the product title alone, and the root pane's "Window.documentModified" property is left
   * unchanged.
   */
  private void updateTitle() {

    StringBuffer sb = new StringBuffer(controller.getApplication().getProductInfo().getTitle());

    ModelLoader loader = controller.getModelLoader();

    if (loader != null) {
      sb.append(" - ").append(loader.getModelName());

      if (loader.supportsIncremental())
        sb.append(" (normal)");
      if (loader.isModified()) {
        sb.append("*");
        this.window.getRootPane().putClientProperty(
            "Window.documentModified", Boolean.TRUE);
      } else {
        this.window.getRootPane().putClientProperty(
            "Window.documentModified", Boolean.FALSE);
      }

      Snapshot comparison = controller.getComparison();
      if (comparison != null) {
        sb.append(" compared to ").append(comparison.getModelVersion());
      }
    }

    this.window.setTitle(sb.toString());

  }

}
