package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.BrowserMouseHandler;
import com.miretra.seaview.browser.common.GoToMenuBuilder;
import com.miretra.seaview.browser.common.tagging.TagPopupMenuBuilder;
import com.miretra.seaview.browser.interaces.HiViewChangeListener;
import com.miretra.seaview.browser.interaces.HiViewListener;
import com.miretra.seaview.browser.interaces.NavigationListener;
import com.miretra.seaview.browser.interaces.NodeSetOps;
import com.miretra.seaview.browser.interaces.TagSourceListener;
import com.miretra.seaview.tagging.TagSource;
import com.miretra.seaview.tagging.TagSpec;
import com.miretra.seaview.views.ViewProvider;
import com.miretra.seaview.views.Viewer;
import com.miretra.util.properties.Optionable;
import com.miretra.util.threads.Task;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.HeaderPanel;
import com.miretra.widgets.HelpProvider;
import com.miretra.widgets.SwingThreads;
import com.miretra.widgets.frames.WindowletFrame;
import com.miretra.widgets.frames.WindowletWrapper;
import com.miretra.widgets.icons.MenuIcon;
import com.miretra.widgets.windowing.Windowlet;
import com.miretra.widgets.windowing.WindowletHost;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdom2.Element;

/**
 * Windowlet - Convenience base class for creation of a windowlet.
 */
public abstract class AbstractWindowlet implements HiViewListener, HiViewChangeListener, ViewProvider, HelpProvider, Windowlet,
		TagSource {

	/**
	 * A pointer to the regional controller overseeing this windowlet.
	 */
	protected final RegionalController regionalController;
	
	/**
	 * A pointer to the browser controller.
	 */
	protected final BrowserController controller;

	/** The mouse handler that shows this windowlet's popup menus: the same as {@link #mouseHandler}. */
	protected final BrowserMouseHandler elements;

	/** The browser controller: the same as {@link #controller}. */
	protected final BrowserController browserController;

	/** The browser controller: the same as {@link #controller}. */
	protected final BrowserController browser;

	/** The regional controller overseeing this windowlet: the same as {@link #regionalController}. */
	protected final RegionalController manager;

	/** The menu bar of this windowlet's menus and tools: the same as {@link #toolBarMenu}. */
	protected final ToolBarMenu toolbar;

	/** The menu bar of this windowlet's menus and tools: the same as {@link #toolBarMenu}. */
	protected final ToolBarMenu toolBar;

	/**
	 * Where the windowlet registers its tables and actions: their popup menus show on its view.
	 * The same as {@link #mouseHandler}.
	 */
	protected final BrowserMouseHandler actionRegistry;
	
	/** The browser as this windowlet uses it: the same as {@link #controller}. */
	protected final BrowserController client;

	/** The region navigating this windowlet's views: the same as {@link #regionalController}. */
	protected final RegionalController navigation;

	/** Builds the popup menus of this windowlet's view from the builders added to it. */
	protected final com.miretra.widgets.popup.PopupSupport popupSupport = new com.miretra.widgets.popup.PopupSupport();

	/**
	 * The header panel containing the "tabs". 
	 */
	protected final HeaderPanel headerPanel;
	
	/**
	 * The menu bar holding this windowlet's menus. 
	 */
	protected final ToolBarMenu toolBarMenu;
	
	/**
	 * The panel containing the header panel and possibly the tool action menu bar. 
	 */
	protected final JPanel panel;

	/** The windowlet's control buttons (view modes, options), shown in its header panel. */
	protected final JPanel controlPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
	
	/**
	 * The actual window frame itself, possibly null.
	 */
	protected WindowletHost windowletFrame = null;
	
	/**
	 * Maximize button for windowlet frames.
	 */
	private final JButton maximizeButton;
	
	/**
	 * Mouse handler for this windowlet.
	 */
	protected final BrowserMouseHandler mouseHandler;
	
	/**
	 * The dialog for this windowlet, possibly null.
	 */
	protected JDialog dialog = null;
	
	/**
	 * The item this windowlet has in focus, possibly null.
	 */
	private HiViewObject focusObject = null;

	/**
	 * Told when the item in focus, which the tag menu tags, changes.
	 */
	private final List<TagSourceListener> tagListeners = new ArrayList<TagSourceListener>();

	/**
	 * The XML element to which this windowlet corresponds.
	 */
	private final Element element;

	/** Hands the region's navigation to this windowlet; removed from the region at {@link #dispose()}. */
	private final NavigationListener relay;
	
	
	/**
	 * Constructor for AbstractWindowlet. The created windowlet will have no maximize button panel.
	 * @param rc the regional controller.
	 * @param element frame element.
	 */
	public AbstractWindowlet(RegionalController rc, Element element) {
		// Passes false, so the maximize button panel is built but never added to the layout.
		this(rc, element, false);
	}
	
	
	/**
	 * Constructor for AbstractWindowlet in the browser context that is its region.
	 * @param context the region of the windowlet.
	 * @param element frame element.
	 * @param header true if the maximize button panel is to be included, false otherwise.
	 */
	public AbstractWindowlet(com.miretra.seaview.browser.BrowserContext context, Element element, boolean header) {
		this(context.getRegion(), element, header);
	}


	/**
	 * Constructor for AbstractWindowlet. 
	 * @param rc the regional controller.
	 * @param element frame element.
	 * @param header true if the maximize button panel is to be included, false otherwise.
	 */
	public AbstractWindowlet(RegionalController rc, Element element, boolean header) {
		this.regionalController = rc;
		// The controller is assigned before setMaximized runs below, because that call reads it to
		// look up the icons.
		this.controller = rc.getController();
		this.element = element; 
		
		// The configuration must not carry an "id" attribute; the id comes from the wrapping frame
		// (see getFrameId). Construction fails with IllegalStateException if it is present. A null
		// element skips both this check and the help check.
		if(element != null && element.getAttributeValue("id") != null)
			throw new IllegalStateException("Id attribute IS set in configuration!");
		
		// A missing help attribute only logs a warning; getHelpId then falls back to the frame id.
		if(element != null && element.getAttributeValue("help") == null) 
			HeadwayLogger.warning("Help id not defined for frame " + element.getAttributeValue("classname"));
		
		// create header panel
		this.headerPanel = createHeaderPanel();
		controlPanel.setOpaque(false);
		this.headerPanel.add(controlPanel);
		
		// create tool menu bar
		this.toolBarMenu = new ToolBarMenu();
		this.toolBarMenu.setBorder(null);
		// Matches the tool bar to the header panel background so the two read as one strip.
		this.toolBarMenu.setPaintColor(headerPanel.getBackground());
		this.toolbar = toolBarMenu;
		this.toolBar = toolBarMenu;
		this.browserController = controller;
		this.browser = controller;
		this.manager = rc;
		this.client = controller;
		this.navigation = rc;
		
		// create maximize button
		maximizeButton = new JButton(); 
		// Sets the initial "Maximize" icon and tooltip.
		setMaximized(false);
		maximizeButton.setBorderPainted(false);
		maximizeButton.addActionListener(new MaximizeListener());

		// add maximize button to another header panel
		HeaderPanel rhp = createHeaderPanel();
		// This second header panel holds only the maximize button and is shown only when header is
		// true.
		rhp.add(maximizeButton);
		
		// Layout: tabs on the left, menus filling the middle, maximize button on the right.
		panel = new JPanel(new BorderLayout());
		panel.add(headerPanel, java.awt.BorderLayout.WEST);
		panel.add(toolBarMenu, BorderLayout.CENTER);
		if(header) panel.add(rhp, java.awt.BorderLayout.EAST);

		// setup mouse handler for the view component
		this.mouseHandler = new BrowserMouseHandler(controller);
		this.elements = mouseHandler;
		this.actionRegistry = mouseHandler;
		
		// The GoTo builder must stay registered; getGoToMenu throws without it.
		mouseHandler.addMenuBuilder(new GoToMenuBuilder(controller));
		mouseHandler.addMenuBuilder(new  TagPopupMenuBuilder(controller, this));
		
		// register windowlet with regional controller
		rc.addHiViewListener((HiViewListener)this);
		rc.addHiViewChangeListener((HiViewChangeListener)this);
		// Only subclasses implementing NodeSetOps, such as HierarchyWindowlet, are registered for
		// node-set operations.
		if(this instanceof NodeSetOps)
			rc.setNavigationPolicy((NodeSetOps)this);
		if(this instanceof NavigationListener)
			rc.addBroadcastListener((NavigationListener)this);
		// every windowlet hears of the region's navigation through onViewChanged
		rc.addBroadcastListener(relay = new com.miretra.seaview.browser.interaces.NavigationListener() {
			@Override
			public void navigationChanged(com.miretra.seaview.browser.BrowserEvent event) {
				onViewChanged(event);
				onSelectionEvent(event);
				if (event instanceof com.miretra.seaview.browser.Navigable)
					navigated((com.miretra.seaview.browser.Navigable) event);
				// a windowlet registered as a listener itself (above) has heard it already
				if (!(AbstractWindowlet.this instanceof NavigationListener))
					AbstractWindowlet.this.navigationChanged(event);
			}
		});
	}
	
	
	/**
	 * Creates and returns header panel to be used as a tab component.
	 * @return header panel.
	 */
	private HeaderPanel createHeaderPanel() {
		HeaderPanel hp = new HeaderPanel();
		// Non-opaque so the surrounding background shows through.
		hp.setOpaque(false);
		hp.setBorder(null);
		return hp;
	}
	
	
	/**
	 * ToolBarMenu - the menubar for menus.
	 */
	public class ToolBarMenu extends JMenuBar {
		
		/**
		 * White until setPaintColor is called; the constructor sets it to the header panel
		 * background.
		 */
		Color paintColor = Color.WHITE;
		
		/** Adds the button; it is returned, so it can be styled in the same statement. */
		public javax.swing.AbstractButton add(javax.swing.AbstractButton button) {
			super.add(button);
			return button;
		}

		/** Adds a button for the action; the button is returned. */
		public javax.swing.JButton add(javax.swing.Action action) {
			javax.swing.JButton button = new javax.swing.JButton(action);
			button.setBorderPainted(false);
			add(button);
			return button;
		}

		/**
		 * Adds an item of the windowlet to its bar: a tool bar is shown in the bar; a popup menu
		 * provider adds its entries to the windowlet's popup menus; any other component shows them.
		 */
		public void addItem(Object item) {
			if (item instanceof javax.swing.JToolBar)
				super.add((javax.swing.JToolBar) item);
			else
				mouseHandler.add(item);
		}

		/** A gap between groups of buttons. */
		public void addSeparator() {
			javax.swing.JSeparator separator = new javax.swing.JSeparator(javax.swing.SwingConstants.VERTICAL);
			separator.setMaximumSize(new java.awt.Dimension(6, 24));
			super.add(separator);
		}

		public void setPaintColor(Color c) {
			this.paintColor = c; 
		}
		
		@Override
		protected void paintComponent(Graphics g1) {
			// The fill is painted after the default painting, so it covers it. It stops one pixel
			// short of the right and bottom edges; a 100x20 bar is filled 99x19.
			super.paintComponent(g1);
			Graphics2D g = (Graphics2D)g1;
			g.setColor(paintColor);
			g.fillRect(0, 0, getWidth()-1, getHeight()-1);
		}
	}
	
	
	/**
	 * Supports a windowlet event that repaints the associated view.
	 * @param cs Triggering change set.
	 */
	protected void repaintView(HiViewContext ctx, ChangeSet cs) {
		// The default repaints the whole view component, whatever the change set holds.
		getViewComponent().repaint();
	}

	
	/**
	 * Method to handle hierarchy structure change and repaint items as necessary. 
	 * Default implementation invokes {@link #repaintView(HiViewContext, ChangeSet)} method.
	 * @param cs the change set.
	 */
	protected void onStructureChanged(HiViewContext ctx, ChangeSet cs) {
		HiViewContext before = eventContext;
		eventContext = ctx;
		try {
			modelUpdated(hierarchyOf(ctx), cs);
			onBreakoutChanged(ctx, cs);
		} finally {
			eventContext = before;
		}
	}

	/**
	 * The view whose event is being handled, for the hooks that are given its hierarchy
	 * ({@link #reset}, {@link #modelUpdated}); null outside of them.
	 */
	private HiViewContext eventContext;

	private static com.miretra.foundation.hiView.Hierarchy hierarchyOf(HiViewContext ctx) {
		return ctx != null ? ctx.getHierarchy() : null;
	}

	/**
	 * Told that the structure of the view's model changed. Default implementation repaints the
	 * view (see {@link #repaintView(HiViewContext, ChangeSet)}).
	 */
	protected void modelUpdated(com.miretra.foundation.hiView.Hierarchy tree, com.miretra.seaview.browser.ModelChange change) {
		repaintView(eventContext, change instanceof ChangeSet ? (ChangeSet) change : null);
	}

	/** Told that a view was opened, by its hierarchy. Default implementation is a no-op. */
	protected void activated(com.miretra.foundation.hiView.Hierarchy from) {
	}

	/** Told that the view was rebuilt. Default implementation handles it as a newly opened view. */
	protected void reset(com.miretra.foundation.hiView.Hierarchy current) {
		onHiViewOpened(eventContext);
	}

	/** Told that the view was closed, by its hierarchy. Default implementation is a no-op. */
	protected void deactivated(com.miretra.foundation.hiView.Hierarchy to) {
	}
	
	
	/**
	 * Handles refreshing of a newly active, current, HiView object. 
	 */
	protected void onHiViewOpened(HiViewContext ctx) {
		activated(hierarchyOf(ctx));
		onActivate(ctx);
	}

	/** Told that a view was opened (or rebuilt). Default implementation is a no-op. */
	protected void onActivate(HiViewContext ctx) {
	}

	/** Told that the view was closed. Default implementation is a no-op. */
	protected void onClear(HiViewContext ctx) {
	}

	/** Told that the structure of the view's model changed. Default implementation is a no-op. */
	protected void onBreakoutChanged(HiViewContext ctx, ChangeSet cs) {
	}
	
	
	/**
	 * Handles the refresh function requested by the user. 
	 * Default implementation handles it as a newly opened HiView.
	 */
	protected void onHiViewRefreshed(HiViewContext ctx) {
		HiViewContext before = eventContext;
		eventContext = ctx;
		try {
			reset(hierarchyOf(ctx));
		} finally {
			eventContext = before;
		}
	}
	
	
	/**
	 * The help topic this windowlet opens its help at. Windowlets without a topic of their own give
	 * none (null), and the help opens at its start page.
	 */
	public com.miretra.seaview.help.HelpContext getHelpContext() {
		return null;
	}

	/** Told when the region shows another navigation. Default implementation is a no-op. */
	public void onViewChanged(com.miretra.seaview.browser.BrowserEvent event) {
	}

	/** Told of each navigation the region broadcasts; by default hands it to {@link #handleBrowserEvent}. */
	public void navigationChanged(com.miretra.seaview.browser.BrowserEvent event) {
		handleBrowserEvent(event);
	}

	/** Handles a navigation the region broadcasts. Default implementation is a no-op. */
	public void handleBrowserEvent(com.miretra.seaview.browser.BrowserEvent event) {
	}

	/**
	 * Told of the item selected in a view of the region (its navigation broadcast). Default
	 * implementation is a no-op.
	 */
	public void onSelectionEvent(com.miretra.seaview.browser.BrowserEvent event) {
		onSelect(event);
	}

	/** Told of the item selected in a view of the region. Default implementation is a no-op. */
	public void onSelect(com.miretra.seaview.browser.BrowserEvent event) {
	}

	/**
	 * Puts back the windowlet's own headings once a view has been opened (and shown by
	 * {@link #onHiViewOpened}). Default implementation is a no-op.
	 */
	protected void restoreTitle(HiViewContext ctx) {
	}

	/** The name of this windowlet: the title its configuration gives, else the name of its class. */
	public String getName() {
		String title = element != null ? element.getAttributeValue("title") : null;
		return title != null ? title : getClass().getSimpleName();
	}

	/** The id of this windowlet: its frame's id once the frame has one, else the name of its class. */
	public String getId() {
		WindowletFrame wf = getWindowletFrame();
		return (wf != null && wf.isIdAvailable()) ? wf.getId() : getClass().getName();
	}

	/** The items selected in this windowlet: by default the item in focus, if any. */
	public com.miretra.seaview.selection.Selection getSelectedItems() {
		return focusObject != null ? com.miretra.seaview.selection.SelectionList.of(focusObject)
				: new com.miretra.seaview.selection.SelectionList();
	}

	/** Told of a click (with the given mouse button) on an item of the view: the item is put in focus. */
	protected void handleClick(HiViewObject obj, int button) {
		notifySelection(obj);
	}

	/** The standard actions this windowlet offers, as flags (one bit each). */
	public static class StandardActions {

		private int flags = 0;

		/** Offers the actions of the given flags as well. */
		public void enable(int mask) {
			flags |= mask;
		}
	}

	private final StandardActions actionSet = new StandardActions();

	/** The standard actions this windowlet offers. */
	public final StandardActions getActionSet() {
		return actionSet;
	}

	/** Told of a change of the frame holding this windowlet. Default implementation is a no-op. */
	public void onEvent(com.miretra.widgets.frames.ContainerFrame frame) {
	}

	/** Frees the windowlet once it is no longer shown: it leaves the windowlet manager and the region's listeners. */
	public void dispose() {
		unregister();
		regionalController.removeListener(this);
		regionalController.removeListener(relay);
	}

	/** Shows the view (as when it is opened), or with null no view (as when the shown one is closed). */
	protected void setHiView(HiViewContext ctx) {
		if (ctx != null)
			onHiViewOpened(ctx);
		else
			onHiViewClosed(null);
	}

	/** The loader of the open project, or null when none is open. */
	public com.miretra.seaview.ModelLoader getModel() {
		return controller.getModelLoader();
	}

	/**
	 * Method invoked when an open HiView is closed. Only current HiView is closed.
	 * Default implementation is a no-op.
	 */
	protected void onHiViewClosed(HiViewContext ctx) {
		deactivated(hierarchyOf(ctx));
		onClear(ctx);
	}
	
	
	@Override
	public Viewer getViewer() {
		return this::getViewComponent;
	}


	/**
	 * Returns the component showing the view: the windowlet's content.
	 */
	public Component getViewComponent() {
		return getComponent();
	}
	
	
	/**
	 * Returns the associated view.
	 * @return the associated view. 
	 */
	public Object getViewerObject() {
		return getViewer();
	}
	
	
	/**
	 * Sets the item this windowlet has in focus.
	 * @param hvo the item, possibly null.
	 */
	public void setFocusObject(HiViewObject hvo) {
		focusObject = hvo;
		for(TagSourceListener l : tagListeners)
			l.itemsAdded(this);
	}


	/**
	 * Clears the item in focus.
	 */
	public void clearFocusObject() {
		focusObject = null;
		for(TagSourceListener l : tagListeners)
			l.sourceCleared(this);
	}


	/**
	 * Returns what the tag menu tags: the item in focus.
	 * @return the spec, null when nothing is in focus.
	 */
	@Override
	public TagSpec getSpec() {
		return (focusObject != null)?new TagSpec(Collections.singletonList(focusObject)):null;
	}


	@Override
	public void addListener(TagSourceListener listener) {
		tagListeners.add(listener);
	}


	/**
	 * Returns the tooltip of the view: by default the name of the item in focus.
	 * @return the tooltip text, null for none.
	 */
	public String getTooltipText() {
		return (focusObject != null)?focusObject.getDisplayName(false):null;
	}


	/**
	 * Shows the current tooltip text on the view component.
	 */
	public void updateStatus() {
		Component c = getViewComponent();
		if(c instanceof JComponent)
			((JComponent)c).setToolTipText(getTooltipText());
	}


	/**
	 * Returns the title.
	 * @return the title.
	 */
	public String getTitleText() {
		return getTitle();
	}

	
	/**
	 * Returns the XML element.
	 * @return the element. 
	 */
	public final Element getElement() {
		return element;
	}
	
	
	/**
	 * Returns the windowlet frame. 
	 * @return the windowlet frame if available, null otherwise. 
	 */
	public final WindowletFrame getWindowletFrame() {
		// Only WindowletWrapper hosts expose a WindowletFrame; any other host, or no host, yields
		// null.
		if(windowletFrame != null && windowletFrame instanceof WindowletWrapper)
			return ((WindowletWrapper) windowletFrame).getFrame();
		return null;
	}
	
	
	/**
	 * Returns the browser controller.
	 * @return the browser controller, possibly null.
	 * @see com.miretra.seaview.browser.BrowserController
	 */
	public final BrowserController getController() {
		return controller;
	}
	
	
	/**
	 * Returns the framework-defined frame id.
	 * @return the framework-defined frame id, possibly null.
	 * @throws IllegalStateException if the frame id is requested before it is set. 
	 */
	public final String getFrameId() {
		WindowletFrame wf = getWindowletFrame();
		// Throws both when no wrapped frame is attached and when its id has not been assigned yet.
		if(wf != null && wf.isIdAvailable()) 
			return (wf == null)?null:wf.getId();
		
		throw new IllegalStateException("Attempt to access windowlet frame id before it is available");
	}


	/**
	 * Returns the help id.
	 * @return the help id, possibly null.
	 */
	@Override
	public String getHelpId() {
		String hlp = (element != null)?element.getAttributeValue("help"):null;
		// The configured help attribute wins, then the number of the help topic the windowlet
		// set. Otherwise the frame id is used, which throws if asked for too early.
		if (hlp == null && descriptor.getId() != 0)
			hlp = String.valueOf(descriptor.getId());
		return (hlp != null)?hlp:getFrameId();
	}

	/** What a windowlet says of itself beyond its configuration: the number of its help topic. */
	public static final class Descriptor {

		private int id;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
	}

	private final Descriptor descriptor = new Descriptor();

	public final Descriptor getDescriptor() {
		return descriptor;
	}
	
	
	/**
	 * Returns the header panel.
	 * @return the headerPanel.
	 */
	public final HeaderPanel getHeaderPanel() {
		return headerPanel;
	}
	
	
	/**
	 * Returns the menu bar supporting the tab component for this windowlet.
	 * @return the the tab component menu bar. 
	 */
	/** Same as {@link #getToolBarMenu()}: the menu bar of this windowlet's menus. */
	public final JMenuBar getMenuBar() {
		return toolBarMenu;
	}

	public final JMenuBar getToolBarMenu() {
		return toolBarMenu;
	}

	/** The panel of the header panel, the menu bar and the maximize button. */
	@Override
	public Component getHeaderStrip() {
		return panel;
	}


	@Override
	public Component getComponent() {
		return getContentComponent();
	}

	/**
	 * The component showing this windowlet: its panel, with the content below it when the
	 * windowlet has a content ({@link #getContent()}).
	 */
	public Component getContentComponent() {
		Component content = getContent();
		if (content == null)
			return panel;
		if (framed == null) {
			framed = new JPanel(new BorderLayout());
			framed.add(panel, BorderLayout.NORTH);
			framed.add(content, BorderLayout.CENTER);
		}
		return framed;
	}

	/** The panel with the content below the tool bar, made on first use. */
	private JPanel framed;

	/**
	 * The content shown below the tool bar; by default none (null), and the windowlet shows its
	 * panel alone unless it gives its component itself.
	 */
	public Component getContent() {
		return null;
	}

	/** Sets the caption of this windowlet: its title. */
	public void setCaption(String caption) {
		setTitle(caption);
	}

	/**
	 * The status text of this windowlet (what it shows about the item under the mouse); by
	 * default the tooltip text.
	 */
	public String getStatusText() {
		return getTooltipText();
	}

	/** Shows the status text on the view component. */
	public void refreshStatus() {
		Component c = getViewComponent();
		if(c instanceof JComponent)
			((JComponent)c).setToolTipText(getStatusText());
	}

	/**
	 * The items selected in this windowlet, for the actions and popups that work on the
	 * selection; by default the item in focus, none (null) when nothing is.
	 */
	public com.miretra.seaview.browser.HiSelection getHiSelection() {
		return focusObject != null ? new com.miretra.seaview.browser.ListHiSelection(Collections.singletonList(focusObject)) : null;
	}

	/** Tells the window of the selection: the first model item selected is put in focus. */
	protected void showSelection() {
		com.miretra.seaview.browser.HiSelection s = getHiSelection();
		notifySelection(s != null ? s.getFirstItem() : null);
	}

	/** The key this windowlet's saved properties are kept under: its class name. */
	public String getPropertyKey() {
		return getClass().getName();
	}

	/**
	 * Told of an item the region navigated to (see RegionalController#navigateTo). Default
	 * implementation is a no-op.
	 */
	public void navigated(com.miretra.seaview.browser.Navigable item) {
	}

	/** The view this windowlet shows: the region's, same as {@link #getHiView()}. */
	public final HiViewContext getHiViewContext() {
		return getHiView();
	}

	/** The item this windowlet exposes to the rest of the window: by default the one in focus. */
	public com.miretra.seaview.exposure.ExposedItem getExposedItem() {
		return com.miretra.seaview.exposure.ExposedItems.forItem(focusObject);
	}

	/** The text describing what is selected: by default the name of the item in focus. */
	public String getSelectionText() {
		return (focusObject != null)?focusObject.getDisplayName(false):"";
	}

	/** The help key of this windowlet's help page: its help id. */
	public String getHelpTopic() {
		return getHelpId();
	}

	/** Brings the enabled state of the region's navigation actions (back, forward, up) up to date. */
	protected void refreshActions() {
		regionalController.refreshActions();
	}

	/** Tells the window of the item now selected in this windowlet (null for none), and shows it in the tooltip. */
	protected void notifySelection(HiViewObject hvo) {
		if(hvo != null)
			setFocusObject(hvo);
		else
			clearFocusObject();
		updateStatus();
	}
	
	
	/**
	 * Sets the title of this windowlet.
	 * @param title the new title, not null.
	 */
	public final void setTitle(final String title) {
		// Frame and dialog are updated independently, each on the event thread. Both are updated
		// if both exist. The runnable reads the field when it runs, not when it is queued.
		if(windowletFrame != null) {
			SwingThreads.runOnEventThread(new Runnable() {
				@Override
				public void run() {
					windowletFrame.setTitle(title);
				}
			});
		}
		if(dialog != null) {
			SwingThreads.runOnEventThread(new Runnable() {
				@Override
				public void run() {
					dialog.setTitle(title);
				}
			});
		}
	}

	
	/**
	 * Returns the current view item. 
	 * @return the hiview. 
	 */
	public final HiViewContext getHiView() {
		return regionalController.getHiView();
	}
	
	
	/**
	 * Returns the <code>GoToMenuBuilder</code> instance registered with this windowlet.
	 * @return the builder.
	 * @see com.miretra.seaview.browser.common.GoToMenuBuilder
	 */
	public final GoToMenuBuilder getGoToMenu() {
		// Relies on the builder added in the constructor.
		GoToMenuBuilder g2s = (GoToMenuBuilder)mouseHandler.getMenuBuilder(GoToMenuBuilder.class);
		if(g2s == null)
			throw new IllegalStateException("Windowlet failed to find the GoTo Provider");
		return g2s;
	}
	

	/**
	 * Returns null since this is not a node view.
	 */
	@Override
	public String getNodeHelpId() {
		return null;
	}
	
	public JMenu createMenu(String name){
		JMenu menu = new JMenu();
		// Each new menu is appended after any existing ones.
		getToolBarMenu().add( menu );
		// color-match menu toolbar component with header panel 
		getToolBarMenu().setBackground(getHeaderPanel().getBackground());
		// clear the menu's background
		menu.setOpaque(false);
		menu.setIcon( new MenuIcon());
		menu.setDisabledIcon(new MenuIcon(Color.LIGHT_GRAY));
		// Puts the text to the left of the menu icon.
		menu.setHorizontalTextPosition(JMenu.LEFT);
		menu.setText(name);
		return menu;
	}

	
	/**
	 * Activates the wrapping windowlet frame, if any.
	 */
	@Override
	public void activate() {
		// Only wrapped frames can be activated; otherwise this does nothing.
		if(windowletFrame != null && windowletFrame instanceof WindowletWrapper)
			((WindowletWrapper)windowletFrame).setActive(true);
	}
	

	/**
	 * Invoked by the controller when a HiView is opened.
	 */
	@Override
	public final void hiViewOpened(HiViewContext ctx) {
		// Listener callbacks must arrive on the event dispatch thread; this is checked before
		// delegating.
		SwingThreads.checkEventThread(true);
		onHiViewOpened(ctx);
		restoreTitle(ctx);
	}


	/**
	 * Invoked by the controller when the current HiView changes.
	 */
	@Override
	public final void hiViewChanged(HiViewContext ctx, ChangeSet cset) {
		SwingThreads.checkEventThread(true);
		repaintView(ctx, cset);
	}


	/**
	 * This method is invoked by the controller when a structure change occurs
	 * to the current project. 
	 */
	@Override
	public final void hiViewStructureChanged(HiViewContext ctx, ChangeSet cset) {
		SwingThreads.checkEventThread(true);
		onStructureChanged(ctx, cset);
	}
	

	/**
	 * This method is invoked by the controller when current HiView is refreshed. 
	 */
	@Override
	public final void hiViewRefreshed(HiViewContext ctx) {
		SwingThreads.checkEventThread(true);
		onHiViewRefreshed(ctx);
		// Refreshing re-registers this windowlet with the windowlet manager.
		register();
	}


	/**
	 * Invoked by the controller when a HiView is closed; ignored unless this windowlet is current.
	 */
	@Override
	public final void hiViewClosed(HiViewContext ctx) {
		// Closes for other regional controllers return here, before the event-thread check.
		if(!isCurrent()) return;
		
		SwingThreads.checkEventThread(true);
		onHiViewClosed(ctx);
		register();
	}


	/**
	 * Sets the windowlet frame.
	 * @param frame the windowlet frame, not null.
	 */
	@Override
	public final void setFrame(WindowletHost frame) {
		windowletFrame = frame;
		WindowletFrame wf = getWindowletFrame();
		// The maximize button shows only for a wrapped frame that reports itself maximizable. Any
		// other host hides it.
		maximizeButton.setVisible(wf != null && wf.isMaximizable());
	}

	
	/**
	 * Invoked by framework to signal new options are available.
	 */
	@Override
	public final void optionsAvailable(String id) {
		// The id is not used; only Optionable subclasses are handed to the options manager.
		if(this instanceof Optionable) 
			controller.getApplication().getOptionsManager().addOptionable((Optionable)this);
	}
	
	
	/**
	 * Sets windowlet frame isMaximized state. 
	 * @param isMaximized true if this windowlet frame state is maximized. 
	 */
	@Override
	public final void setMaximized(boolean isMaximized) {
		if(isMaximized) {
			// Icons are looked up from the product resources on every state change.
			maximizeButton.setIcon(this.controller.getSession().getProduct().getIconFactory().getIconDef("restore.gif").getImageIcon());
			maximizeButton.setToolTipText("Restore");
		}
		else {
			maximizeButton.setIcon(this.controller.getSession().getProduct().getIconFactory().getIconDef("maximize.gif").getImageIcon());
			maximizeButton.setToolTipText("Maximize");
		}
	}
	
	
	/**
	 * MaximizeListener - maximize listener.
	 */
	private class MaximizeListener implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			WindowletFrame wf = getWindowletFrame();
			// The button opens this windowlet in a dialog over the frame's owner, and only when
			// the frame is detachable.
			if(wf != null && wf.isDetachable())
				openDialog(wf.getOwnerFrame());
		}
	}

	
	/**
	 * Convenience method to register this windowlet with
	 * the controller as a result of any number of
	 * user events.
	 */
	public final void register(){
		controller.getWindowletManager().register(this); 
	}


	/**
	 * Convenience method to unregister this windowlet with
	 * the controller as a result of any number of 
	 * user events.
	 */
	public final void unregister(){
		controller.getWindowletManager().unregister(this); 
	}

	
	/**
	 * Convenience method for opening a HiView object in the background.
	 * @param view the hiview object.
	 */
	public final void openInBackground(HiViewObject view) {
		openInBackground(view, 1);
	}
	
	
	/**
	 * Convenience method for opening a HiView object in the background.
	 * @param view the hiview object.
	 * @param diagramMode diagram mode.
	 */
	public final void openInBackground(HiViewObject view, int diagramMode) {
		// A null view is ignored and no task is started.
		if(view != null){
			new OpenInBackgroundTask(view, diagramMode).start();
		}
	}
	
	
	/**
	 * OpenInBackgroundTask - the task used to open a 
	 * HiView object on the event dispatch thread.
	 */
	private class OpenInBackgroundTask extends Task {

		final HiViewObject view;
		final int diagramMode;
		
		OpenInBackgroundTask(HiViewObject view, int diagramMode){
			this.view = view;
			this.diagramMode = diagramMode;
		}
		
		@Override
		protected void doTask(){
			// The task only queues the open; the windowlet manager's open always runs on the event
			// dispatch thread.
			SwingUtilities.invokeLater(new Task(){
				@Override
				protected void doTask(){
					controller.getWindowletManager().open(AbstractWindowlet.this, view, diagramMode);
				}
			});
		}
	}

	
	/**
	 * Returns true if the dialog for this windowlet is available and is currently visible.
	 * @return true if the dialog for this windowlet is available and is currently visible.
	 */
	public boolean isDialogVisible() {
		// False also when no dialog has been created yet.
		if(dialog != null && dialog.isVisible())
			return true;
		return false;
	}
	
	
	/**
	 * Returns true is this windowlet is part of the current RegionalController.
	 * @return true is this windowlet is part of the current RegionalController.
	 */
	public boolean isCurrent() {
		// Compares by identity. Any exception from the lookup is treated as "not current".
		try {
			if(controller.getCurrentRegionalController() == regionalController)
				return true;
		}
		catch(Exception e) {
		}
		return false;
	}
	
	
	/**
	 * Opens this windowlet in a non-modal dialog, creating the dialog on first use. 
	 * @param parent frame for the dialog.
	 */
	public void openDialog(JFrame parent) {
		// The dialog is created once and reused, so parent matters only on the first call.
		if(dialog == null) 
			dialog = new WindowletDialog(parent);
		dialog.setVisible(true);
	}


	private class WindowletDialog extends JDialog {

		public WindowletDialog(JFrame parent) {
			super(parent, AbstractWindowlet.this.getTitleText(), false);
			// Sized to 40% of the owner; a 1000x800 owner gives a 400x320 dialog.
			setSize((int)(getOwner().getWidth() * 0.4), (int)(getOwner().getHeight() * 0.4));
			setLocationRelativeTo(getOwner());
			// Closing only hides the dialog, so later openDialog calls show the same instance with
			// its components.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				
				@Override
				public void windowClosing(WindowEvent e) {
					dialog.setVisible(false);
				}
			});

			DialogDecorator.decorate(this);
			getContentPane().setLayout(new BorderLayout());
			// A Swing component has a single parent, so adding the header panel and view component
			// here moves them out of their previous containers.
			getContentPane().add(getHeaderPanel(), BorderLayout.NORTH);
			getContentPane().add(getViewComponent(), BorderLayout.CENTER);
			requestFocus();
		}
	}
	
	
} // AbstractWindowlet
