/*
 * Non-modal dialog that follows the browser selection. It shows the source of the selected Java
 * element beside a tree of the element's enclosing module. It registers with the browser
 * controller as a view and as a selection listener. Each selection is remembered but drawn only
 * while the dialog is visible, and showing the dialog redraws the remembered one. Drawing walks up
 * from the selected node to the nearest module node, roots the tree there, selects the member,
 * retitles the dialog with the class name and asks the source pane to show the selection's source
 * item.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiViewNode;
import com.miretra.foundation.ui.tree.TreeUtils;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.sourceview.SourcePane;
import com.miretra.lang.java.sourceview.TabSizeAction;
import com.miretra.lang.java.treeview.AbstractJavaNode;
import com.miretra.lang.java.treeview.ClassNode;
import com.miretra.lang.java.treeview.NodeTypes;
import com.miretra.seaview.ProjectEvent;
import com.miretra.seaview.SeaviewEvent;
import com.miretra.seaview.ViewState;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEventListener;
import com.miretra.seaview.browser.BrowserSelection;
import com.miretra.seaview.browser.BrowserSelectionListener;
import com.miretra.widgets.OrientedSplitPane;
import com.miretra.widgets.WindowUtils;
import com.miretra.widgets.dialogs.HelpWindow;
import com.miretra.widgets.events.WidgetEvent;
import com.miretra.widgets.layout.MessagePanel;
import com.miretra.widgets.menus.MenuBuilder;
import com.miretra.widgets.menus.OptionMenuItem;
import com.miretra.widgets.menus.OptionSource;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Shows the source for the node selected in the browser.
 */
public class SourceViewerDialog extends JDialog implements BrowserEventListener, BrowserSelectionListener {

	private final BrowserController controller;

	private final SourcePane sourceOptions; // source pane and its options
	private final SourceTree sourceTree; //tree within which we navigate the classes
	private final MessagePanel contentPanel;
	private BrowserSelection currentSelection = null;
	
	public SourceViewerDialog(BrowserController controller) {
		super(controller.getApp().getFrame(), "Source Viewer", false);
		this.controller = controller;
		
		// The dialog starts at 60 percent of the owner frame's size, so an owner of 1000 by 800
		// gives 600 by 480.
		this.setSize((int)(getOwner().getWidth()*.6), (int)(getOwner().getHeight()*.6));
		this.setLocationRelativeTo(getOwner());
		// Closing only hides the dialog, so it keeps its listeners and state and can be shown
		// again.
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		
		// source options component
		sourceOptions = new SourcePane();
		sourceTree = new SourceTree(controller,this);
		
		//register source options panel as an optionable
		controller.getApp().getOptions().addOptionable(sourceOptions);
		
		//show source options component
		JSplitPane splitPane = new OrientedSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(new JScrollPane(sourceTree));
		splitPane.setRightComponent(sourceOptions.getComponent());
		// The tree side starts 200 wide, and a resize weight of 0 gives all extra width to the
		// source side.
		splitPane.setDividerLocation(200);
		splitPane.setResizeWeight(0);
		
		contentPanel = new MessagePanel(false);
		contentPanel.add(splitPane, new Integer(0));
		contentPanel.setMessage("");
		
		final JMenuBar menuBar = new JMenuBar();
		menuBar.add(buildOptionsMenu());
		
		setJMenuBar(menuBar);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		validate();
		
		controller.registerView(this);
		//set initial selection if any
		if(controller.getSelection()!=null) {
		  onSelectionChanged(controller.getSelection());
		  if(controller.getSelection().getNode()!=null)
		    onNothingSelected(controller.getSelection());
		}
		controller.getSelectionManager().addListener(this);
		
		WindowUtils.center(this);
	}
	
	private JMenu buildOptionsMenu() {
    final JMenu menu = new JMenu("Options");
    
    //add line numbers option
    new MenuBuilder().addItem(menu, createMenuItem("Show line numbers", sourceOptions.getOptionsMenu()));
    
    final JMenu styleMenu = new JMenu("Style");
    for(int i=0; i<sourceOptions.getStyleCount(); i++)
      styleMenu.add(sourceOptions.getStyleButton(i));
    
    menu.add(styleMenu);
    menu.add(createMenuItem("Tab size...", new TabSizeAction(sourceOptions)));
    return menu;
	}
	
  private OptionMenuItem createMenuItem(String label, OptionSource option) {
    final OptionMenuItem menuItem = new OptionMenuItem(label);
    menuItem.setOption(option);
    return menuItem;
  }

	@Override
	public void onModelLoaded(SeaviewEvent event) {
		// Only project events carry settings. These are cast to bytecode project settings to hand
		// their classpath to the source pane.
		if (event instanceof ProjectEvent) {
			BytecodeProjectSettings st = (BytecodeProjectSettings) ((ProjectEvent)event).getSettings();
			sourceOptions.setEntry(st.getClasspath());
		}
	}

	@Override
	public void onModelUnloaded(SeaviewEvent event) {
	}

	@Override
	public void onStatusChanged(WidgetEvent event) {
	}

  @Override
  public void onNothingSelected(SeaviewEvent event) {  
    contentPanel.setMessage("Please select a class or member to view");
  }

  @Override
  public void onSelectionUpdated(SeaviewEvent e, ViewState state) {
    TreeUtils.restoreExpansion(sourceTree);
  }

  @Override
  public void onRefresh(SeaviewEvent e) {
    TreeUtils.restoreExpansion(sourceTree);
  }

  @Override
	public void onModelSaved(SeaviewEvent event) {
	}

  @Override
	public void onModelClosed(SeaviewEvent event) {
		// The remembered selection is dropped. For a project close, the pane and message are also
		// cleared, and showFor with a null node draws nothing.
		currentSelection = null;
		if (event instanceof ProjectEvent) {
		  sourceOptions.clear();
			contentPanel.setMessage("");
			showFor(null, null);
		}
	}

  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // Showing the dialog redraws the remembered selection. Hiding it asks the browser's current
    // view to refresh.
    if(visible)
      refresh();
    else
      controller.getSelectionManager().getCurrent().refresh();
  }

  @Override
  public void onSelectionChanged(BrowserSelection selection) {
    //register current selection and display if source viewer is visible
    currentSelection = selection;
    // Selections that arrive while the dialog is hidden are only stored; refresh draws them once
    // it becomes visible.
    if(isVisible())
      showFor(selection.node, selection);
  }
  
  public void refresh() {
    if(currentSelection!=null)
      onSelectionChanged(currentSelection);
    else
      showFor(null, null);
  }
	
  private void showFor(HiViewNode node, BrowserSelection selection) {
    // Nodes that are not Java nodes are ignored. The loop climbs parents until a node matches the
    // module type. If none matches up to the top, nothing is shown. For example, a method inside a
    // class stops at that class if the class node matches.
    if(node != null && node instanceof AbstractJavaNode) {
      HiViewNode moduleNode = node;
      while (moduleNode != null) {
        if(NodeTypes.getInstance().moduleType.matches(moduleNode))
          break;
        moduleNode = moduleNode.getParent();
      }
      if (moduleNode!=null) showSource(moduleNode, node, selection);
    }
  }
  
  private void showSource(HiViewNode moduleNode, HiViewNode member, BrowserSelection selection) {

    sourceTree.setRoot(moduleNode);
    sourceTree.selectItem(member);
    
    // The module node is cast to ClassNode to get the class name. The title becomes Source Viewer,
    // then a colon and that name.
    ClassRef target = moduleNode==null ? null : ((ClassNode)moduleNode).getModelElement().getClassRef();
    StringBuffer title = new StringBuffer("Source Viewer");
    if (target != null) title.append(": ").append(target.getName());
    setTitle(title.toString());

    contentPanel.reset();

    // With no selection, the pane is given null. A selection that also carries a source reference
    // additionally opens it in a help window.
    sourceOptions.showSource(selection != null ? selection.getSourceItem() : null);

    //if a source reference exists, show it in a help window
    if(selection!=null && selection.getSourceRef()!=null)
      new HelpWindow(Branding.getBrand().getAppName() + " - Source viewer", this).show(selection.getSourceRef(), controller.getApp().getOptions(), selection.getOptions());
  }

}
