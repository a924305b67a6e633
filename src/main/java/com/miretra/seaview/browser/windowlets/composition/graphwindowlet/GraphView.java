/*
 * A template for the views of a graph windowlet. The windowlet calls the public concrete methods,
 * and each one forwards to an abstract or overridable hook that the subclass implements, so
 * subclasses never handle ChangeSet or Options directly. Export and copy both paint the view's
 * component into an RGB image and hand it to a new export action that has a single PNG exporter.
 * Navigation from the view goes through the Navigator, which rewraps it as a browser event for the
 * region's controller.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.ProjectBrowser;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.seaview.browser.common.ExportActionBase;
import com.miretra.util.properties.Options;
import com.miretra.util.storage.Storage;
import com.miretra.widgets.export.ReportExporter;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * One of the views a graph windowlet switches between (diagram, matrix, message). The windowlet
 * passes the model's life on to it ({@link #modelOpened}, {@link #modelCleared},
 * {@link #handleChangeSet}), shows it ({@link #activate}), fills its options menu and saves its
 * state; the view answers through its hooks and tells its {@link #host} what was picked.
 */
public abstract class GraphView {

	/** The windowlet holding the view. */
	protected final GraphHost host;

	/** The region the view shows the model of. */
	protected final RegionalController browser;

	/** The browser's project: its snapshots and actions. */
	protected final ProjectBrowser projectBrowser;

	/** Where the view sends its navigation. */
	protected final Navigator navigator;

	public GraphView(GraphHost host, RegionalController browser) {
		this.host = host;
		this.browser = browser;
		// Taken once at construction, so the view keeps the project browser the region had at that
		// time.
		this.projectBrowser = browser.getBrowser();
		this.navigator = new Navigator();
	}

	/** The component showing the view. */
	public abstract Component getComponent();

	/** Adds the view's options to the windowlet's options menu. */
	public abstract void addMenuItems(JMenu menu);

	/** Told that a model was opened. */
	public abstract void onModelLoaded(ModelContext context);

	/** Told that the model's decorations (or content) changed. */
	public abstract void onDecorationsChanged(ModelContext context, ViewUpdate change);

	/** Told that the windowlet let go of its graph. */
	public abstract void onModelReset(ModelContext context);

	/** The items selected in the view (model items, matrix cells), or null for none. */
	public abstract com.miretra.seaview.selection.Selection getSelection();

	/** The one class selected in the view, or null. */
	public abstract ModelNode getSelectedClass();

	public abstract void restoreState(Storage storage);

	public abstract void saveState(Storage storage);

	/** Told that the view is about to be shown. */
	public void onShow() {
	}

	// ////////////////////////////////////////////////////////////
	// CALLED BY THE WINDOWLET
	// ////////////////////////////////////////////////////////////

	public void modelOpened(HiViewContext context) {
		onModelLoaded(context);
	}

	public void modelCleared(HiViewContext context) {
		onModelReset(context);
	}

	/** Passes a change of the model on as a view update (structural for additions and removals). */
	public void handleChangeSet(HiViewContext context, ChangeSet changes) {
		// The first flag is the change's structural flag; the second is true when the change is
		// not only a decoration. For example, a change that is neither structural nor decoration
		// gives (false, true), and a pure decoration change gives (false, false).
		onDecorationsChanged(context, new ViewUpdate(changes.isStructural(), !changes.isDecoration()));
	}

	/** The view becomes the one shown. */
	public void activate() {
		onShow();
	}

	public void fillOptionsMenu(JMenu menu) {
		addMenuItems(menu);
	}

	/** Saves the view's state into the windowlet's options. */
	public void save(Options options) {
		// The options are wrapped so that the view reads and writes through the Storage interface;
		// only boolean flags are passed through.
		saveState(new OptionsStorage(options));
	}

	/** Restores the view's state from the windowlet's options. */
	public void restore(Options options) {
		restoreState(new OptionsStorage(options));
	}

	/** Writes what the view shows, as a PNG image, to a file the user picks. */
	public void export(Action action) {
		// A new export action is built on each call, with the PNG exporter registered in it.
		exportAction().perform(action);
	}

	/** Copies what the view shows to the clipboard, as an image. */
	public void copyToClipboard() {
		exportAction().copyToClipboard();
	}

	/** The popup menu item copying the view to the clipboard. */
	public JMenuItem getContextMenuItem() {
		// Each call makes a new item with its own listener, so the item can be added to a fresh
		// popup menu every time.
		JMenuItem item = new JMenuItem("Copy to clipboard");
		item.addActionListener(e -> copyToClipboard());
		return item;
	}

	/** What the view shows, as an image: its component as drawn. */
	public BufferedImage createImage() {
		Component c = getComponent();
		// Math.max(1, ...) keeps both sizes positive, because BufferedImage rejects a width or
		// height of 0, as for a view not yet laid out.
		BufferedImage image = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		c.paint(g);
		// The graphics context is released as soon as the component has painted.
		g.dispose();
		return image;
	}

	private ExportActionBase exportAction() {
		return new ExportActionBase(browser.getController()) {
			{
				// The exporter is registered in an instance initializer of the anonymous subclass,
				// so it is in place before perform or copyToClipboard runs on the new object.
				exportManager.addExporter(new ReportExporter() {
					@Override
					public String getName() {
						return "View as PNG image";
					}

					@Override
					public String getFileExtension() {
						return "png";
					}

					@Override
					public void writeTo(OutputStream out) {
						try {
							// createImage runs only when the exporter writes, so the image shows
							// the view as it is at that moment.
							ImageIO.write(createImage(), "png", out);
						} catch (IOException e) {
							// writeTo cannot throw a checked exception, so an IO failure is
							// rethrown unchecked.
							throw new UncheckedIOException(e);
						}
					}
				});
			}
		};
	}

	/** Broadcasts a navigation of the view to the windowlets of its region. */
	public class Navigator {

		public void navigate(NavigationEvent event) {
			// The primary node, secondary node and item fill the browser event's second, third and
			// fourth arguments, the same order in which ScopeUpdateTask passes focus and
			// selection.
			browser.broadcastNavigation(new BrowserEvent(event.getSource(), event.getPrimaryNode(),
					event.getSecondaryNode(), event.getItem()));
		}
	}

	/** A view's flags read from and written to the options of its windowlet. */
	private static final class OptionsStorage extends Storage {

		private final Options options;

		OptionsStorage(Options options) {
			this.options = options;
		}

		@Override
		public boolean getBoolean(String key, boolean def) {
			// A key that was never stored gives the default passed in.
			return options.getBoolean(key, def);
		}

		@Override
		public void putBoolean(String key, boolean value) {
			options.putBoolean(key, value);
		}
	}
}
