/*
 * Compiles two small Java classes into a temporary directory with the system compiler and loads
 * them into a project through the default language pack's -classes argument. It builds the pack's
 * first view over the loaded model and opens that view in the call graph windowlet on the Swing
 * thread. Navigating to method a.A.f draws the call chain, setting the windowlet's spinner to 1
 * redraws fewer nodes, and navigating to class a.A shows a message instead of a graph. The graph
 * is built by a job, so every check polls the canvas or the message label until it matches.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.progress.SimpleProgressJob;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.graph.diagram.DiagramCanvas;
import com.miretra.widgets.graph.diagram.DiagramNode;

import java.awt.Container;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The call graph windowlet over a project read to member level: a.A.f calls b.B.g, which calls
 * a.A.h. Picking f draws f, g and h at the default depth, f and g at depth 1; a class gets the
 * view's message.
 */
@ExtendWith(WindowletFixture.FreshPack.class)
class CallGraphWindowletTest {

	@TempDir
	Path dir;

	@Test
	void drawsTheCallsOfTheMethodPickedAsDeepAsTheSpinnerSays() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src"));
		// f calls b.B.g and g calls a.A.h, giving the chain f to g to h; g and h are public
		// because they are called from the other package.
		Files.writeString(src.resolve("A.java"), "package a; public class A { static void f() { b.B.g(); } public static void h() { } }");
		Files.writeString(src.resolve("B.java"), "package b; public class B { public static void g() { a.A.h(); } }");
		String out = dir.resolve("classes").toString();
		// The compiler returns 0 only when both sources compile, so the test stops here otherwise.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out, src.resolve("A.java").toString(), src.resolve("B.java").toString()));
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		LocalProject project = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + out }));
		// The model is loaded by running the task directly, before the view is built from it.
		project.new LoadModelTask().execute();
		HiViewContext view = pack.getViewRoots()[0].getFactory().create(project.getCurrentModel(), null, new SimpleProgressJob("view", false, true), null);
		S101Gui app = WindowletFixture.application(pack);
		app.setActionFactory(new ActionFactory(), true);
		CallGraphWindowlet[] windowlet = new CallGraphWindowlet[1];
		RegionalController[] region = new RegionalController[1];
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, WindowletFixture.window(pack), false, null);
			try {
				Field loader = BrowserController.class.getDeclaredField("modelLoader");
				loader.setAccessible(true);
				// The controller is built without opening a project, so its private loader is
				// pointed at the compiled project for the windowlet to use.
				loader.set(browser, project);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			region[0] = new RegionalController(browser);
			windowlet[0] = new CallGraphWindowlet(region[0], null);
			windowlet[0].hiViewOpened(view);
			region[0].broadcastNavigation(new BrowserEvent(this, WindowletFixture.find(view.root, "a.A.f")));
		});
		DiagramCanvas canvas = (DiagramCanvas) ((DiagramWindowlet) windowlet[0].getDiagram()).getGraphComponent();
		// The TreeSet sorts the names, so the expected list is alphabetical, not call order; at
		// the default depth h, two calls from f, is drawn.
		assertEquals(List.of("a.A.f", "a.A.h", "b.B.g"), drawn(canvas, 3));

		// Depth 1 keeps a single hop from f, so g stays and h drops out.
		SwingUtilities.invokeAndWait(() -> WindowletFixture.component((Container) windowlet[0].getComponent(), JSpinner.class).setValue(1));
		assertEquals(List.of("a.A.f", "b.B.g"), drawn(canvas, 2));

		SwingUtilities.invokeAndWait(() -> region[0].broadcastNavigation(new BrowserEvent(this, WindowletFixture.find(view.root, "a.A"))));
		String[] message = new String[1];
		// A class is not a method, so the windowlet shows its message; the label is polled because
		// the change arrives on the Swing thread later.
		for (int wait = 0; wait < 100 && !"Select a method to view its call graph".equals(message[0]); wait++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> message[0] = windowlet[0].messagePanel.messageLabel.getText());
		}
		assertEquals("Select a method to view its call graph", message[0]);
	}

	/** The names of the nodes drawn, once there are that many (the graph is built by a job, then shown on the Swing thread). */
	private static List<String> drawn(DiagramCanvas canvas, int count) throws Exception {
		// Names are rebuilt every round and returned once the count matches; after 100 rounds of
		// 50 ms whatever was last drawn is returned, so a failing assertion shows it. The set
		// keeps one entry per name, so two nodes for the same member count once.
		TreeSet<String> names = new TreeSet<String>();
		for (int wait = 0; wait < 100 && names.size() != count; wait++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				names.clear();
				for (DiagramNode n : canvas.getNodes())
					names.add(n.getGraphNode().getModelNode().getQualifiedName(false));
			});
		}
		return List.copyOf(names);
	}
}
