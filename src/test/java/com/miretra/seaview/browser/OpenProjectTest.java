package com.miretra.seaview.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.FileModelFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.util.commandLine.ArgList;
import com.miretra.widgets.actions.ManagedAction;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.reflect.ReflectionFactory;

/**
 * Opening a local project in the browser, as the open-project dialog does with the project file
 * picked: the project made by the application's Java pack over a folder of class files loads, and
 * the browser's region shows its packages and classes.
 */
class OpenProjectTest {

	@TempDir
	Path dir;

	private Object packBefore;

	/** Other tests put a bare pack in the application's place: the pack is loaded anew here. */
	@BeforeEach
	void loadThePackAnew() throws Exception {
		packBefore = packField().get(null);
		packField().set(null, null);
	}

	@AfterEach
	void restoreThePack() throws Exception {
		packField().set(null, packBefore);
	}

	private static Field packField() throws Exception {
		Field f = AppFactory.class.getDeclaredField("languagePack");
		f.setAccessible(true);
		return f;
	}

	/** An object of the interfaces answering the named methods from the map, defaults as written. */
	private static Object answering(Map<String, Object> answers, Class<?>... types) {
		InvocationHandler h = (proxy, m, args) -> {
			if (answers.containsKey(m.getName()))
				return answers.get(m.getName());
			if (m.isDefault())
				return InvocationHandler.invokeDefault(proxy, m, args);
			return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
		};
		return Proxy.newProxyInstance(OpenProjectTest.class.getClassLoader(), types, h);
	}

	@Test
	void aLocalProjectOpenedInTheBrowserShowsItsPackagesAndClasses() throws Exception {
		// three classes: p.a.A uses p.b.B; p.b.C stands alone
		Path src = dir.resolve("src");
		Files.createDirectories(src);
		Files.writeString(src.resolve("A.java"), "package p.a; public class A { int f() { return new p.b.B().g(); } }");
		Files.writeString(src.resolve("B.java"), "package p.b; public class B { public int g() { return 1; } }");
		Files.writeString(src.resolve("C.java"), "package p.b; class C { }");
		File classes = dir.resolve("app/classes").toFile();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				src.resolve("A.java").toString(), src.resolve("B.java").toString(), src.resolve("C.java").toString()));

		// the project file, made by the application's pack
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		LocalProject made = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + classes.getPath() }));
		File file = dir.resolve("app.hsp").toFile();
		made.setFile(file);
		made.save();

		Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
		ClientContext window = (ClientContext) answering(
				Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(), "getNavigator", navigator), ClientContext.class);
		// The application object without its start-up (options, licence): its pack only.
		Constructor<?> bare = ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(S101Gui.class, Object.class.getDeclaredConstructor());
		S101Gui app = (S101Gui) bare.newInstance();
		Field languagePack = S101.class.getDeclaredField("languagePack");
		languagePack.setAccessible(true);
		languagePack.set(app, pack);

		BrowserController[] browser = new BrowserController[1];
		RegionalController[] region = new RegionalController[1];
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new BrowserController(app, window, false, null);
			region[0] = new RegionalController(browser[0]);
			// the open-project dialog hands on the local project picked: a project file entry
			browser[0].openProject((Object) new FileModelFactory(file));
		});

		long end = System.currentTimeMillis() + 20_000;
		HiViewContext[] view = new HiViewContext[1];
		while (view[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> view[0] = region[0].getHiView());
		}
		assertNotNull(view[0], "the region shows the opened project's view");
		assertEquals(file.getAbsoluteFile(), ((LocalProject) browser[0].getModelLoader()).getFile().getAbsoluteFile());
		assertSame(browser[0].getModelLoader().getCurrentModel(), view[0].settings);
		assertNotNull(find(find(view[0].root, "p.a"), "p.a.A"));
		assertNotNull(find(find(view[0].root, "p.b"), "p.b.B"));
		assertNotNull(find(find(view[0].root, "p.b"), "p.b.C"));
	}

	/** The node of that qualified name at or below the given one, or null. */
	private static HiViewObject find(HiViewObject node, String qualifiedName) {
		if (node == null || qualifiedName.equals(node.getQualifiedName(false)))
			return node;
		for (HiViewObject child : node.getChildren()) {
			HiViewObject found = find(child, qualifiedName);
			if (found != null)
				return found;
		}
		return null;
	}
}
