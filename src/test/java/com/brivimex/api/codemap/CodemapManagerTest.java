/*
 * Before each test, a hand-built view with folder a (holding x and y) and folder b is wrapped in a
 * RestructuringHelper and handed to a new CodemapManager. run executes a command, requires that
 * there is no error, and parses the returned view model as JSON. child picks a named node out of a
 * node's children array and throws when there is none. One test replaces the view with one that
 * the default language pack builds over compiled fixture classes; it clears the application's pack
 * before and restores it after.
 */
package com.brivimex.api.codemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivimex.api.commands.CollapseCommand;
import com.brivimex.api.commands.DefaultCommand;
import com.brivimex.api.commands.ExpandCommand;
import com.brivimex.api.commands.FindByExpressionCommand;
import com.brivimex.api.commands.FindByRealNameCommand;
import com.brivimex.api.view.CommandResult;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.engine.RestructuringHelper;
import com.miretra.foundation.restructuring.model.RestructuringSystem;

import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.progress.SimpleProgressJob;

import java.io.StringReader;
import java.nio.file.Path;
import java.util.HashMap;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The view commands of a codemap as the server's view delegator runs them: what the rendered view
 * model shows open, and the status (the view delegator then falls back to another view) or error
 * of a command the view cannot satisfy.
 */
class CodemapManagerTest {

	private HiViewObject a;
	private HiViewObject x;
	private CodemapManager codemap;

	/** root: a (x, y), b */
	@BeforeEach
	void view() {
		// There is no settings object and no factory, only a root named Codemap with '.' between
		// name parts, so x is found as a.x.
		HiViewContext view = new HiViewContext(null, (ViewFactory) null, new ViewRoot("Codemap", '.', null));
		a = view.root.addFolder("a");
		x = a.addFolder("x");
		a.addFolder("y");
		view.root.addFolder("b");
		RestructuringHelper helper = new RestructuringHelper(new RestructuringSystem(), null, true);
		helper.setView(null, view);
		codemap = new CodemapManager(0, -1, helper);
	}

	private JsonObject run(com.brivimex.api.commands.ServerCommand command) {
		// Each call gets a new empty map, so no command sees what an earlier one put there.
		CommandResult r = codemap.execute(command, new HashMap<>());
		assertNull(r.error);
		return Json.createReader(new StringReader(r.viewModel)).readObject();
	}

	private static JsonObject child(JsonObject node, String name) {
		// A collapsed node has no children key, so child can only be used on a node that lists its
		// children.
		return node.getJsonArray("children").getValuesAs(JsonObject.class).stream()
				.filter(c -> c.getString("name").equals(name)).findFirst().orElseThrow();
	}

	@Test
	void expandAndCollapseOpenAndCloseItems() {
		JsonObject root = run(new DefaultCommand());
		// The default command shows the root's children closed.
		assertFalse(child(root, "a").getBoolean("expanded"));

		ExpandCommand expand = new ExpandCommand();
		// Commands address items by an int id, so the view's id is narrowed here.
		expand.setId((int) a.getId());
		// Once expanded, a lists both of its children, x and y.
		assertEquals(2, child(run(expand), "a").getJsonArray("children").size());

		CollapseCommand collapse = new CollapseCommand();
		collapse.setId((int) a.getId());
		// A collapsed item has no children key at all, not an empty array.
		assertFalse(child(run(collapse), "a").containsKey("children"));
	}

	@Test
	void findOpensThePathToTheItemAndFocusesIt() {
		FindByRealNameCommand find = new FindByRealNameCommand();
		find.setSourceNames(new String[] { "a.x" });
		JsonObject root = run(find);
		// Finding a.x opens a, the folder on its path, and puts x's id first in the focus array.
		assertTrue(child(root, "a").getBoolean("expanded"));
		assertEquals(x.getId(), root.getJsonArray("focus").getJsonNumber(0).longValue());
	}

	/**
	 * In the view the Java pack builds, a class carries its qualified name under its package
	 * folders and module: it is found by that name, as the viewer shows it, with or without the
	 * module's name.
	 */
	@Test
	void findsAClassOfTheJavaViewByItsQualifiedName(@TempDir Path dir) throws Exception {
		// The test loads the default language pack, so the pack in force is cleared first and put
		// back in finally.
		Object packBefore = WindowletFixture.clearPack();
		try {
			ModelContext pack = AppFactory.getDefaultLanguagePack();
			LocalProject project = pack.getProjectLoader()
					.createProject(new ArgList(new String[] { "-classes=" + WindowletFixture.classes(dir) }));
			// The model is loaded first, because the view is built from the project's current
			// model.
			project.new LoadModelTask().execute();
			HiViewContext view = pack.getViewRoots()[0].getFactory().create(project.getCurrentModel(), null,
					new SimpleProgressJob("view", false, true), null);
			RestructuringHelper helper = new RestructuringHelper(new RestructuringSystem(), null, true);
			helper.setView(null, view);
			codemap = new CodemapManager(0, -1, helper);
			// Each pair holds the name searched for and the qualified name it must land on: p.b.C
			// without a module, and app.p.a.A with the module app in front.
			for (String[] name : new String[][] { { "p.b.C", "p.b.C" }, { "app.p.a.A", "p.a.A" } }) {
				FindByRealNameCommand find = new FindByRealNameCommand();
				find.setSourceNames(new String[] { name[0] });
				// The searched name is the assertion message, so a failure shows which case
				// failed.
				assertEquals(WindowletFixture.find(view.root, name[1]).getId(),
						run(find).getJsonArray("focus").getJsonNumber(0).longValue(), name[0]);
			}
		} finally {
			WindowletFixture.restorePack(packBefore);
		}
	}

	@Test
	void whatTheViewCannotSatisfyGivesAStatusOrAnError() {
		FindByRealNameCommand find = new FindByRealNameCommand();
		find.setSourceNames(new String[] { "c.z" });
		// c.z names nothing in the view, so the result carries a status rather than an error.
		assertNotNull(codemap.execute(find, new HashMap<>()).status);

		FindByExpressionCommand bad = new FindByExpressionCommand();
		// An unbalanced expression cannot be parsed, and that gives an error instead of a status.
		bad.setExpression("(");
		assertNotNull(codemap.execute(bad, new HashMap<>()).error);
	}
}
