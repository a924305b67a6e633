/*
 * Shared setup for the browser and windowlet tests. Proxies answer chosen methods from a map.
 * Application objects are made without running their constructors, and private fields are set
 * through reflection. Small models are built over named units, and real classes are compiled into
 * a temporary folder. The FreshPack extension clears the static language pack of AppFactory before
 * each test and restores it afterwards, so a test that needs the real pack does not see a proxy
 * pack another test installed.
 */
package com.miretra.seaview.browser.windowlets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.structure.DefaultNameStrategy;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.ModelFactory;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.ModelSettings;
import com.miretra.license.S101LicenseSpace;
import com.miretra.seaview.application.BaseApplication;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.browser.JobRunner;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.util.progress.ProgressJob;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.icons.IconDef;
import com.miretra.widgets.icons.IconFactory;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.tools.ToolProvider;

import org.jdom2.input.SAXBuilder;

import sun.reflect.ReflectionFactory;

/**
 * What the browser and windowlet tests set up alike: a small model over named units, proxies
 * answering a few methods, a window and the application object without its start-up, a folder of
 * compiled classes, and the application's language pack put aside.
 */
public final class WindowletFixture {

	private WindowletFixture() {
	}

	/** A model element named by its qualified name. */
	public static final class Unit implements XbElement {
		/**
		 * The whole qualified name. It is both the element's key and the source of its short name.
		 */
		final String name;

		public Unit(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			// Keeps the text after the last dot, so "p.A" gives "A". A name without a dot is
			// returned whole, because lastIndexOf gives -1 and the substring starts at 0.
			return name.substring(name.lastIndexOf('.') + 1);
		}

		@Override
		public String getQualifiedName() {
			return name;
		}

		@Override
		public boolean isModified() {
			return false;
		}

		@Override
		public boolean isRemoved() {
			return false;
		}

		@Override
		public Object getKey() {
			return name;
		}
	}

	/** The view of the graph: each node under the root, then grouped into folders by package. */
	public static HiViewContext context(Graph graph) {
		// The settings wrap the graph, and the view has no view factory.
		HiViewContext context = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		// Every graph node starts directly under the root. FolderBuilder then moves them into
		// package folders, so it must run after the nodes are added.
		for (NodeKey key : graph.getNodes())
			context.root.addChild(new EntityNode(key));
		new FolderBuilder(new DefaultNameStrategy(), null).build(context);
		return context;
	}

	/** An object of the interfaces answering the named methods from the map, defaults as written. */
	public static Object answering(Map<String, Object> answers, Class<?>... types) {
		// The order of answers: a map entry first, even for default methods, then the interface's
		// default implementation, then false for boolean, 0 for int, and null for everything else.
		// Any other primitive return type must be in the map, because a proxy cannot unbox null.
		InvocationHandler h = (proxy, m, args) -> {
			if (answers.containsKey(m.getName()))
				return answers.get(m.getName());
			if (m.isDefault())
				return InvocationHandler.invokeDefault(proxy, m, args);
			if (m.getReturnType() == boolean.class)
				return false;
			if (m.getReturnType() == int.class)
				return 0;
			return null;
		};
		return Proxy.newProxyInstance(WindowletFixture.class.getClassLoader(), types, h);
	}

	/** Icons that all give one empty image. */
	public static IconFactory icons() {
		// Every icon definition returns the same empty ImageIcon, and every lookup returns that
		// one definition.
		IconDef icon = (IconDef) answering(Map.of("getImageIcon", new ImageIcon()), IconDef.class);
		return (IconFactory) answering(Map.of("getIconDef", icon), IconFactory.class);
	}

	/** A window with the pack, a job runner and a navigator giving one action. */
	public static ClientContext window(ClientLanguagePack pack) {
		return window(pack, Map.of());
	}

	/** The same window, also answering the named methods from the map (e.g. its metrics configuration). */
	public static ClientContext window(ClientLanguagePack pack, Map<String, Object> more) {
		// A single proxy implements both WindowManager and ActionProvider, so it serves as the
		// navigator and gives the "navigate" action when asked for one.
		Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
		Map<String, Object> answers = new HashMap<String, Object>(more);
		// The three fixed answers are added after the extra ones, so they win if more names the
		// same method.
		answers.putAll(Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(), "getNavigator", navigator));
		return (ClientContext) answering(answers, ClientContext.class);
	}

	/**
	 * The application object of a window, made without its start-up (which loads the options and
	 * checks the licence, none of which these tests are about): only its language pack is set.
	 */
	public static S101Gui application(ClientLanguagePack pack) throws Exception {
		// A constructor for serialization made with Object's constructor creates the object
		// without running any S101Gui or superclass constructor. Every field keeps its default
		// value (null, 0, false) until it is set.
		Constructor<?> bare = ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(S101Gui.class, Object.class.getDeclaredConstructor());
		S101Gui app = (S101Gui) bare.newInstance();
		// The field is declared in S101, so it is looked up there and not on S101Gui.
		Field languagePack = S101.class.getDeclaredField("languagePack");
		languagePack.setAccessible(true);
		languagePack.set(app, pack);
		return app;
	}

	/**
	 * The application object of the main window, given what its start-up sets before the window
	 * is built: its registry, its licence space (over the empty folder dir: it holds no licence)
	 * and the actions of its pack.
	 */
	public static S101Gui startedApplication(ClientLanguagePack pack, File dir) throws Exception {
		S101Gui app = application(pack);
		// Only fields of BaseApplication whose declared type is exactly Map or List get new empty
		// collections. Fields of any other type keep the default left by the bare construction.
		for (Field f : BaseApplication.class.getDeclaredFields()) {
			f.setAccessible(true);
			if (f.getType() == Map.class)
				f.set(app, new HashMap<Object, Object>());
			else if (f.getType() == List.class)
				f.set(app, new ArrayList<Object>());
		}
		// The licence space is stored under the "licenses" attribute, over a folder that holds no
		// licence file.
		app.putAttribute("licenses", new S101LicenseSpace(dir, pack.getBaselineLabel(), app.getPrimaryLicenseFeature()));
		// The action factory is built from the pack's own action definitions, so actions looked up
		// by key exist.
		app.setActionFactory(new ActionFactory(pack.getActionDefinitions()), true);
		return app;
	}

	/** The first component of the type within the container, or null. */
	public static <T> T component(Container c, Class<T> type) {
		// Depth-first: each child is tested before its own children, and the first match in
		// component order is returned.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			T found = child instanceof Container ? component((Container) child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The XS configurations of conf/xs.xml, as the application reads them, over no project. */
	public static MetricList xsConfig() throws Exception {
		// The configuration is read from the classpath root, and try-with-resources closes the
		// stream after parsing.
		try (InputStream in = WindowletFixture.class.getResourceAsStream("/conf/xs.xml")) {
			return new MetricList(null, null, new SAXBuilder().build(in).getRootElement());
		}
	}

	/** A project (model loader) of that name giving the test's model, read with the language pack. */
	public static ModelLoader project(ClientLanguagePack pack, HiViewContext context, String name) {
		// The loader's createModel returns the test's ready-made settings, so loading produces
		// that model without reading anything. The cache key and model name are both the given
		// name.
		return new ModelLoader(false, pack) {
			@Override
			protected XbSettings createModel(ProgressJob task) {
				return context.settings;
			}

			@Override
			public ModelSettings getSettings() {
				return null;
			}

			@Override
			public ModelFactory getModelFactory() {
				return null;
			}

			@Override
			public String getCacheKey() {
				return name;
			}

			@Override
			public String getModelName() {
				return name;
			}

			@Override
			public String getModelVersion() {
				return "1";
			}

			@Override
			public boolean supportsIncremental() {
				return false;
			}
		};
	}

	/** Gives the region the view, as the region holds it once it has loaded the view. */
	public static void showing(RegionalController region, HiViewContext context) throws Exception {
		// Sets the private field directly, so the region holds the view without loading it.
		Field view = RegionalController.class.getDeclaredField("hiView");
		view.setAccessible(true);
		view.set(region, context);
	}

	/** The node of that qualified name at or below the given one, or null. */
	public static HiViewObject find(HiViewObject node, String qualifiedName) {
		// A null node returns null. A node whose qualified name matches is returned before any of
		// its children is searched.
		if (node == null || qualifiedName.equals(node.getQualifiedName(false)))
			return node;
		for (HiViewObject child : node.getChildren()) {
			HiViewObject found = find(child, qualifiedName);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A folder of class files under dir (app/classes): p.a.A calls p.b.B, and p.b.C stands alone. */
	public static File classes(Path dir) throws Exception {
		Path src = dir.resolve("src");
		Files.createDirectories(src);
		// A calls B.g(), which gives the model a dependency from p.a to p.b. C has no references.
		Files.writeString(src.resolve("A.java"), "package p.a; public class A { int f() { return new p.b.B().g(); } }");
		Files.writeString(src.resolve("B.java"), "package p.b; public class B { public int g() { return 1; } }");
		Files.writeString(src.resolve("C.java"), "package p.b; class C { }");
		File out = dir.resolve("app/classes").toFile();
		out.mkdirs();
		// Compiles with the system Java compiler, and 0 means success. getSystemJavaCompiler
		// returns null on a runtime without a compiler, so these tests need a JDK.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
				src.resolve("A.java").toString(), src.resolve("B.java").toString(), src.resolve("C.java").toString()));
		return out;
	}

	/**
	 * Other tests put a bare pack in the application's place: this clears it, so that the pack is
	 * loaded anew, and gives the one there before, for {@link #restorePack}.
	 */
	public static Object clearPack() throws Exception {
		// The field is static, so it is read and written with a null target.
		Object before = packField().get(null);
		packField().set(null, null);
		return before;
	}

	/**
	 * Puts back the pack that clearPack returned, which may be null.
	 */
	public static void restorePack(Object before) throws Exception {
		packField().set(null, before);
	}

	/** Has each test of the class load the pack anew ({@link #clearPack}) and puts the one before back after it. */
	public static final class FreshPack implements org.junit.jupiter.api.extension.BeforeEachCallback, org.junit.jupiter.api.extension.AfterEachCallback {

		/**
		 * The pack found before the current test, kept between beforeEach and afterEach.
		 */
		private Object before;

		@Override
		public void beforeEach(org.junit.jupiter.api.extension.ExtensionContext context) throws Exception {
			before = clearPack();
		}

		@Override
		public void afterEach(org.junit.jupiter.api.extension.ExtensionContext context) throws Exception {
			restorePack(before);
		}
	}

	private static Field packField() throws Exception {
		// Looked up again on each call and made accessible each time, because the field is private
		// in AppFactory.
		Field f = AppFactory.class.getDeclaredField("languagePack");
		f.setAccessible(true);
		return f;
	}
}
