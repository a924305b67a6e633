/*
 * Bundles what the codemap actions reach through a pane: the session-backed tree and filter, one
 * restructurer built on that session, the window, and per-pane codemap, project and display
 * holders. The tree and filter getters read the session on every call, so they follow it as it
 * changes, while the restructurer, codemap and project are made once with the pane and kept for
 * its life. The nested classes are plain holders, and the many alias getters return the same
 * objects.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.plan.Restructurer;
import com.miretra.foundation.restructuring.session.RestructuringSession;
import com.miretra.seaview.application.BaseApplication;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;

/**
 * The codemap pane of a browser window, as the codemap actions use it: the codemap tree of the
 * restructuring session, the restructurer that applies their changes and records them in the
 * current action list, the window they show their messages over and keep their prompt choices
 * in, and the display of its items in the terms of the edition's language.
 */
public class BrowserPane {

	private final RestructuringSession session;
	private final Restructurer restructurer;
	private final BaseApplication window;
	private final Display display;
	private final Codemap codemap = new Codemap();
	private final Project project = new Project();

	public BrowserPane(RestructuringSession session, BaseApplication window, ClientLanguagePack language) {
		this.session = session;
		// One restructurer per pane, built on the same session whose model and edit set the
		// getters read.
		this.restructurer = new Restructurer(session);
		this.window = window;
		this.display = new Display(language);
	}

	public Restructurer getRestructurer() {
		return restructurer;
	}

	/** Same as {@link #getRestructurer()}. */
	public Restructurer getRestructuringManager() {
		return restructurer;
	}

	/** The application window: its frame and its preferences. */
	public BaseApplication getWindow() {
		return window;
	}

	/** Same as {@link #getWindow()}. */
	public BaseApplication getMainWindow() {
		return window;
	}

	/** The hide filters of the current action list. */
	public com.miretra.foundation.restructuring.actionlist.ActionList.Filter getFilter() {
		// Read through the session on each call, so it is the filter of whatever edit set the
		// session holds at that moment.
		return session.getEditSet().getFilter();
	}

	/** The codemap tree the pane shows and its actions restructure. */
	public DefaultKeys getHierarchy() {
		// Fetched from the session on every call, never kept in a field.
		return session.getModel();
	}

	public Display getDisplay() {
		return display;
	}

	/** The codemap the pane draws. */
	public Codemap getCodemap() {
		return codemap;
	}

	/** The pane keeps the one codemap it draws: it is its own codemap manager. */
	public BrowserPane getCodemapManager() {
		return this;
	}

	/** Same as {@link #getCodemap()}. */
	public Codemap getCurrentCodemap() {
		return codemap;
	}

	/** The project the pane's tree belongs to, as the codemap actions read its settings. */
	public Project getProject() {
		return project;
	}

	/**
	 * The codemap of a pane: the layering diagram whose cells stand for the items of the pane's
	 * tree, set by the view that draws it.
	 */
	public static class Codemap {

		/**
		 * Set by the drawing view and only read by the getters; no listener is told when it
		 * changes.
		 */
		private Model layering;

		/** The diagram drawn; null until a view shows one. */
		public Model getLayering() {
			return layering;
		}

		public void setLayering(Model layering) {
			this.layering = layering;
		}

		/** Same as {@link #getLayering()}. */
		public Model getLayeringModel() {
			return layering;
		}
	}

	/** The project of a pane: its configuration. */
	public static class Project {

		private final Configuration configuration = new Configuration();

		public Configuration getConfiguration() {
			return configuration;
		}
	}

	/** The settings of a project that the codemap actions use: how new groups are made. */
	public static class Configuration {

		private final Grouping grouping = new Grouping();

		public Grouping getGrouping() {
			return grouping;
		}
	}

	/**
	 * How the codemap groups items: a new group folder takes the default name (made unique in its
	 * parent), that of the group kind of node.
	 */
	public static class Grouping {

		/**
		 * The same for every pane; nothing in this class makes it unique in a parent.
		 */
		private final String defaultName = "group";

		public String getDefault() {
			return defaultName;
		}
	}

	/** How the pane shows its items: in the terms and icons of the edition's language. */
	public static class Display {

		private final ClientLanguagePack language;

		/**
		 * Package-private, so only code in this package, such as the pane's constructor, makes a
		 * display.
		 */
		Display(ClientLanguagePack language) {
			this.language = language;
		}

		public ClientLanguagePack getLanguage() {
			return language;
		}
	}
}
