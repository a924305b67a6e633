/*
 * Maps two sets of calls onto one set of abstract hooks. The windowlet's calls (model opened,
 * cleared or changed, options menu, save, restore) and the view hooks inherited from GraphView
 * both end in setContext, clearContext, updateContext, populateMenu, saveOptions and
 * restoreOptions, so a subclass writes each behaviour once. Storage-based state goes through
 * StorageOptions, which wraps a Storage as Options so the same save and restore hooks serve both.
 * Activation places the tool bar the first time and redraws the controller view; decoration
 * changes only redraw it.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.seaview.selection.Selection;
import com.miretra.util.properties.Optionable;
import com.miretra.util.properties.Options;
import com.miretra.util.storage.Storage;
import com.miretra.widgets.graphview.ControllerView;
import com.miretra.widgets.graphview.GraphSettings;
import com.miretra.widgets.toolbar.DefaultToolbar;
import com.miretra.widgets.toolbar.ToolbarFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;

/**
 * Base of the graph views that follow the graph controller of their windowlet (the matrix, the
 * controller-drawn diagram). It passes the windowlet's calls on to its hooks: a model opened
 * ({@link #setContext}), let go ({@link #clearContext}) or changed ({@link #updateContext}), the
 * options menu ({@link #populateMenu}) and the saved options ({@link #saveOptions},
 * {@link #restoreOptions}). Its {@link #toolbar} is shown above the view once the view is shown.
 */
public abstract class GraphWindowletBase extends GraphView {

	/** The windowlet holding the view. */
	protected final GraphViewHost parent;

	/** The browser of the windowlet: its session, icons and buttons. */
	protected final BrowserController controller;

	/** The display settings of the graph (the windowlet's graph controller). */
	protected final GraphSettings settings;

	/** The view's own tool bar items. */
	protected final ViewToolbar toolbar = new ViewToolbar();

	/**
	 * Reads the browser's controller once and keeps it; the settings object is held as given, not
	 * copied.
	 */
	public GraphWindowletBase(GraphViewHost parent, RegionalController browser, GraphSettings settings) {
		super(parent, browser);
		this.parent = parent;
		this.controller = browser.getController();
		this.settings = settings;
	}

	/** The view following the graph controller. */
	protected abstract ControllerView getControllerView();

	@Override
	public abstract Selection getSelection();

	/** Adds the view's items to the windowlet's options menu. */
	public abstract void populateMenu(JMenu menu);

	public abstract void setContext(HiViewContext context);

	public abstract void clearContext(HiViewContext context);

	public abstract void updateContext(HiViewContext context, ChangeSet event);

	public abstract void saveOptions(Options options);

	public abstract void restoreOptions(Options options);

	/** Brings the view up to date: it is drawn again from the controller's graph. */
	public void refresh() {
		// When there is no view yet, or it has no owner, nothing is drawn and no error is raised.
		ControllerView view = getControllerView();
		if (view != null && view.getOwner() != null)
			view.refresh(view.getOwner());
	}

	// ------ the windowlet's calls ------

	@Override
	public void modelOpened(HiViewContext context) {
		setContext(context);
	}

	@Override
	public void modelCleared(HiViewContext context) {
		clearContext(context);
	}

	@Override
	public void handleChangeSet(HiViewContext context, ChangeSet changes) {
		updateContext(context, changes);
	}

	@Override
	public void activate() {
		// Places the tool bar first (a no-op after the first time or when it has no items), then
		// redraws the view from the controller's graph.
		showToolbar();
		refresh();
	}

	@Override
	public void fillOptionsMenu(JMenu menu) {
		populateMenu(menu);
	}

	@Override
	public void save(Options options) {
		saveOptions(options);
	}

	@Override
	public void restore(Options options) {
		restoreOptions(options);
	}

	// ------ the view hooks, in terms of the ones above ------

	@Override
	public final void addMenuItems(JMenu menu) {
		// Final, like the other view hooks below, so a subclass cannot make the view's menu path
		// differ from the windowlet's fillOptionsMenu path; both reach populateMenu.
		populateMenu(menu);
	}

	@Override
	public final void onModelLoaded(ModelContext context) {
		// Contexts that are not HiViewContext are ignored, since the hooks accept only that type.
		if (context instanceof HiViewContext)
			setContext((HiViewContext) context);
	}

	@Override
	public final void onModelReset(ModelContext context) {
		if (context instanceof HiViewContext)
			clearContext((HiViewContext) context);
	}

	@Override
	public final void onDecorationsChanged(ModelContext context, ViewUpdate change) {
		// The change details are not used: any decoration change redraws the whole view.
		refresh();
	}

	@Override
	public final ModelNode getSelectedClass() {
		// Gives null when there is no selection object; otherwise whatever the selection returns
		// as its first item.
		Selection s = getSelection();
		return s == null ? null : s.getFirstItem();
	}

	/** The flags of the view: its options as far as a storage holds them (true/false values). */
	@Override
	public final void saveState(Storage storage) {
		// Wraps the storage so saveOptions can write into it; only the boolean accessors reach the
		// storage.
		saveOptions(new StorageOptions(storage));
	}

	@Override
	public final void restoreState(Storage storage) {
		restoreOptions(new StorageOptions(storage));
	}

	/** Puts the tool bar above the view's component, the first time the view is shown. */
	private void showToolbar() {
		Component view = getComponent();
		// Every condition must hold: the tool bar is not placed yet, it has at least one item, and
		// the view is a Container laid out by BorderLayout; otherwise nothing is added, so a view
		// with another layout never shows it.
		if (toolbar.getParent() == null && toolbar.getComponentCount() > 0 && view instanceof Container
				&& ((Container) view).getLayout() instanceof BorderLayout) {
			BorderLayout layout = (BorderLayout) ((Container) view).getLayout();
			// A component already in the NORTH slot is never replaced; revalidate makes the added
			// tool bar take part in the layout at once.
			if (layout.getLayoutComponent(BorderLayout.NORTH) == null) {
				((Container) view).add(toolbar, BorderLayout.NORTH);
				((Container) view).revalidate();
			}
		}
	}

	/**
	 * The tool bar of a graph view. Its items that keep options (sliders, mode buttons) are saved
	 * and restored with it.
	 */
	public static class ViewToolbar extends DefaultToolbar {

		/** Adds the items the factory makes. */
		public void add(ToolbarFactory factory) {
			// The factory adds its items straight into this tool bar.
			factory.populate(this);
		}

		/**
		 * Only Optionable items take part and the others are skipped; all of them write into the
		 * same Options object, so their keys must not clash.
		 */
		public void save(Options options) {
			for (Component c : getComponents())
				if (c instanceof Optionable)
					((Optionable) c).save(options);
		}

		/**
		 * Mirrors save: each Optionable item reads its own values back from the same options.
		 */
		public void restore(Options options) {
			for (Component c : getComponents())
				if (c instanceof Optionable)
					((Optionable) c).restore(options);
		}
	}

	/** Options kept in a view's storage, which holds true/false flags only. */
	private static final class StorageOptions extends Options {

		/**
		 * Every boolean read and write is passed to this storage; no other Options accessor is
		 * overridden here.
		 */
		private final Storage storage;

		StorageOptions(Storage storage) {
			this.storage = storage;
		}

		@Override
		public boolean getBoolean(String key, boolean def) {
			return storage.getBoolean(key, def);
		}

		/**
		 * setBoolean and putBoolean both write the same storage entry, so either name stores the
		 * flag.
		 */
		@Override
		public void setBoolean(String key, boolean value) {
			storage.putBoolean(key, value);
		}

		@Override
		public void putBoolean(String key, boolean value) {
			storage.putBoolean(key, value);
		}
	}
}
