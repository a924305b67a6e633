/*
 * Provides the common base for windowlets that show the model open in a region. The constructor
 * subscribes to the region's model events and its navigation broadcasts. Model events open, close
 * or refresh the held model through the abstract hooks, and each broadcast reaches navigated. A
 * windowlet's own navigation goes out through Desktop to the region and comes back to every
 * windowlet, this one included. The panel is laid out lazily on the first getComponent call, and
 * the title is held here and pushed to the host frame once setFrame has given one.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.seaview.browser.common.BrowserMouseHandler;
import com.miretra.seaview.browser.common.GoToMenuBuilder;
import com.miretra.seaview.browser.interaces.HiViewListener;
import com.miretra.seaview.browser.interaces.NavigationListener;
import com.miretra.seaview.status.StatusMessage;
import com.miretra.util.properties.Optionable;
import com.miretra.widgets.frames.WindowletWrapper;
import com.miretra.widgets.popup.MenuHandler;
import com.miretra.widgets.windowing.Windowlet;
import com.miretra.widgets.windowing.WindowletHost;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import org.jdom2.Element;

/**
 * Base of the composition windowlets: a view of the model open in its region. It is told when the
 * model opens, changes and closes ({@link #onOpen}, {@link #onRefresh}, {@link #onClose}), hears
 * the region's navigation ({@link #navigated}) and navigates through its {@link #desktop}; its
 * popup menus come from its {@link #providers}.
 */
public abstract class BasicWindowlet implements Windowlet, HiViewListener {

	/** The region this windowlet shows the model of. */
	protected final RegionalController region;

	/** The browser: its session, icons, widget factories and selection. */
	protected final BrowserController browser;

	/** Where the windowlet navigates, and the terms of the language. */
	protected final Desktop desktop;

	/** The popup menus of the windowlet's components. */
	protected final Providers providers;

	/** The panel holding the content; laid out by {@link #initLayout()}. */
	protected final JPanel panel = new JPanel(new BorderLayout());

	/**
	 * The configuration element given at construction, returned by getElement.
	 */
	private final Element element;

	/**
	 * Wraps the same GoToMenuBuilder that providers uses, so masks set through it change the
	 * entries of this windowlet's popup menus.
	 */
	private final GoToProvider goToProvider;

	/**
	 * Null until setFrame. Until then titles are only stored.
	 */
	private WindowletHost host;

	/**
	 * Starts empty; updateTitle replaces it when a model opens or closes.
	 */
	private String title = "";

	/** The open model, or null when none is open. */
	private ModelContext model;

	/**
	 * Registers with the region before subclass constructors have run, so subclass fields are not
	 * yet set if an event comes in during construction.
	 */
	public BasicWindowlet(RegionalController region, Element element) {
		this.region = region;
		this.browser = region.getController();
		this.element = element;
		this.desktop = new Desktop();
		this.providers = new Providers(browser);
		GoToMenuBuilder goTo = new GoToMenuBuilder(browser);
		// The builder is added as a menu handler and also wrapped by goToProvider below, so both
		// share one mask.
		this.providers.addProvider(goTo);
		this.goToProvider = new GoToProvider(goTo);

		region.addHiViewListener(this);
		region.addBroadcastListener(new NavigationListener() {
			@Override
			public void navigationChanged(BrowserEvent event) {
				// Converts the broadcast into a NavigationEvent: the focus object, selection and
				// supplement become its primary, secondary and item, the reverse of
				// Desktop.navigate.
				navigated(new NavigationEvent(event.getSource(), event.getFocusObject(), event.getSelection(),
						event.getSupplement()));
			}
		});
	}

	/** The component showing the view. */
	public abstract Component getContent();

	/** The title the windowlet shows for the open model. */
	public abstract String getDefaultTitle();

	/** The model items the view has selected, or null for none. */
	public abstract HiSelection getHiSelection();

	/** Shows the model just opened. */
	protected abstract void onOpen(ModelContext context);

	/** Shows the model again after it changed. */
	protected abstract void onRefresh(ModelContext context, ViewUpdate update);

	/** Lets go of the model being closed. */
	protected abstract void onClose(ModelContext context);

	/** Told of each navigation of the region (its own ones too). */
	protected abstract void navigated(NavigationEvent event);

	/** The open model, or null when none is open. */
	public ModelContext getModel() {
		return model;
	}

	/** The configuration element of this windowlet. */
	public final Element getElement() {
		return element;
	}

	/** The go-to entries of the windowlet's popup menus. */
	public GoToProvider getGoToProvider() {
		return goToProvider;
	}

	/** Puts the content into the windowlet's panel. */
	protected void initLayout() {
		// Clearing first means a second call replaces the content instead of adding it twice.
		// Subclasses add their bars after calling this.
		panel.removeAll();
		panel.add(getContent(), BorderLayout.CENTER);
	}

	/** Shows the default title. */
	protected void updateTitle() {
		setTitle(getDefaultTitle());
	}

	public void setTitle(String title) {
		this.title = title;
		if (host != null) {
			host.setTitle(title);
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Told that the pointer is over an element of the view: a model item shows in the status bar;
	 * anything else (the model as a whole) clears it.
	 */
	protected void onElementHovered(Object element) {
		if (element instanceof ModelNode) {
			// Uses the item's toString as the status text.
			browser.getStatusManager().setStatus(new StatusMessage(element.toString(), null));
		} else {
			browser.getStatusManager().clearStatus();
		}
	}

	/**
	 * Told that an element of the view was selected: a model item is navigated to; the model as a
	 * whole shows the view afresh, as when it was opened.
	 */
	protected void onElementSelected(Object element) {
		if (element instanceof ModelNode) {
			desktop.navigate(new NavigationEvent(this, element));
		} else if (element instanceof ModelContext) {
			// Closing and then reopening the same context rebuilds the view from scratch. The held
			// model does not change.
			onClose((ModelContext) element);
			onOpen((ModelContext) element);
		}
	}

	// ////////////////////////////////////////////////////////////
	// MODEL EVENTS OF THE REGION
	// ////////////////////////////////////////////////////////////

	@Override
	public void hiViewOpened(HiViewContext context) {
		// The old model is closed before the new one is stored, so onClose always receives the
		// model that was shown.
		if (model != null) {
			onClose(model);
		}
		model = context;
		onOpen(context);
		updateTitle();
	}

	@Override
	public void hiViewClosed(HiViewContext context) {
		if (model != null) {
			// The model is cleared before onClose runs, so getModel returns null inside onClose. A
			// second close finds null and does nothing. The held model is closed whatever context
			// the event names.
			ModelContext closing = model;
			model = null;
			onClose(closing);
			updateTitle();
		}
	}

	@Override
	public void hiViewRefreshed(HiViewContext context) {
		// A refresh swaps in the context without calling onClose or onOpen, and leaves the title
		// unchanged.
		model = context;
		onRefresh(context, new ViewUpdate(true, true));
	}

	@Override
	public void hiViewStructureChanged(HiViewContext context, ChangeSet changes) {
		// Passes the same update flags as a refresh, but keeps the held model.
		onRefresh(context, new ViewUpdate(true, true));
	}

	@Override
	public void hiViewChanged(HiViewContext context, ChangeSet changes) {
		// Differs from a structure change only in the first flag, which is false here.
		onRefresh(context, new ViewUpdate(false, true));
	}

	// ////////////////////////////////////////////////////////////
	// WINDOWLET
	// ////////////////////////////////////////////////////////////

	@Override
	public Component getComponent() {
		// Builds the layout only while the panel is empty. Once laid out it is never rebuilt here,
		// so content and bars must be ready by the first call.
		if (panel.getComponentCount() == 0) {
			initLayout();
		}
		return panel;
	}

	@Override
	public void setFrame(WindowletHost host) {
		this.host = host;
		// Gives a new host the current title straight away.
		host.setTitle(title);
	}

	@Override
	public void activate() {
		if (host instanceof WindowletWrapper) {
			((WindowletWrapper) host).setActive(true);
		} else {
			panel.requestFocusInWindow();
		}
	}

	@Override
	public void optionsAvailable(String id) {
		// Only windowlets that implement Optionable are registered with the options manager; the
		// id is not used.
		if (this instanceof Optionable) {
			browser.getApplication().getOptionsManager().addOptionable((Optionable) this);
		}
	}

	@Override
	public void setMaximized(boolean maximized) {
		// the host gives the frame its new size; the content is laid out again to fill it
		panel.revalidate();
	}

	/**
	 * Where a windowlet navigates: the navigation of its region, and the terms of the language the
	 * region shows.
	 */
	public class Desktop {

		/** Broadcasts the navigation to the windowlets of the region (and records it in its history). */
		public void navigate(NavigationEvent event) {
			// Carries the event's source, primary, secondary and item into a BrowserEvent. The
			// broadcast reaches this windowlet too, through the listener added in the constructor.
			region.broadcastNavigation(new BrowserEvent(event.getSource(), event.getPrimary(),
					event.getSecondary(), event.getItem()));
		}

		/** Same as {@link #navigate(NavigationEvent)}. */
		public void fireNavigation(NavigationEvent event) {
			navigate(event);
		}

		/** The hierarchy the region shows. */
		public com.miretra.foundation.hiView.ViewRoot getHierarchy() {
			return region.getHiViewSpec();
		}

		public Terminology getTerminology() {
			// Returns a new Terminology each time; it reads the region when asked, not when made.
			return new Terminology();
		}
	}

	/** The terms of the language pack of the region. */
	public class Terminology {

		/** What the language calls a container of items (a package, a namespace...). */
		public String getContainerTerm() {
			// Uses the first of the region root's menu titles.
			return region.getRoot().getMenuTitles()[0];
		}
	}

	/** The popup menus of a windowlet: the providers fill the menus of the components added. */
	public static class Providers extends BrowserMouseHandler {

		public Providers(BrowserController controller) {
			super(controller);
		}

		public void addProvider(MenuHandler provider) {
			// Hands the provider to the mouse handler, which fills the popup menus with it.
			addHandler(provider);
		}

		public void addComponent(Component component) {
			// Registers the component with the mouse handler so its popup menus appear.
			add(component);
		}

		/** Same as {@link #addComponent(Component)}: the component shows the popup menus. */
		public void install(Component component) {
			add(component);
		}
	}

	/** The go-to entries of the popup menus. */
	public static class GoToProvider {

		private final GoToMenuBuilder builder;

		GoToProvider(GoToMenuBuilder builder) {
			this.builder = builder;
		}

		/** Offers the go-to entries whose flags (1|2|4|8|16|32) are set in the code. */
		public void setKeyCode(int code) {
			// The code is a bit mask: for example, 3 offers the entries of flags 1 and 2 and no
			// others.
			builder.setEnabledMask(code);
		}

		/** Same as {@link #setKeyCode(int)}. */
		public void setMode(int code) {
			setKeyCode(code);
		}
	}
}
