/*
 * Compiles two versions of a three-class app. It publishes the first to a file repository as a
 * baseline, then saves a project over the second with a Layers diagram and that baseline as its
 * associate. It then runs the server's build as build 900 and asks the dispatcher for that build's
 * issues. The server singleton and the application's pack are shared state: the test installs the
 * server's pack, sets the private modelProvider field by reflection, and undoes both in finally.
 * issues turns the single JSON reply into one line per issue, and classes writes and compiles the
 * sources.
 */
package com.brivimex.api.build;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivimex.api.commands.CommandFactory;
import com.brivimex.api.handlers2.CommandDispatcher;
import com.brivimex.api.responders.ICommandResponse;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.FileRepository;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.LocalRepository;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.pages.publish.SnapshotPublisher;
import com.miretra.util.commandLine.ArgList;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.tools.ToolProvider;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * getBuildIssues through the server's dispatcher, on a build made as the server makes it once its
 * licence check has passed: p.a.A uses p.b.B and B uses p.a.Helper, so p.a and p.b make a tangle
 * in p (an XS offender) and B's use of Helper goes against the enforced diagram "Layers" (p.a over
 * p.b); the baseline the project is associated with has B use nothing, so that use is new.
 */
class BuildIssuesTest {

	@Test
	void theIssuesAreTheKindsTheFlagsAskFor(@TempDir Path dir) throws Exception {
		ViewModelManager server = ViewModelManager.getInstance();
		ModelContext pack = server.getWorkspace().getLanguagePack();
		// the application's pack is the server's, as in the server's own process
		Object packBefore = WindowletFixture.clearPack();
		WindowletFixture.restorePack(pack);
		// modelProvider is private, so reflection is used to make the loaded project the server's
		// current one. finally sets it back to null.
		Field provider = ViewModelManager.class.getDeclaredField("modelProvider");
		provider.setAccessible(true);
		try {
			File repo = dir.resolve("repo").toFile();
			// An empty xs-configuration repository on disk, which the publisher writes the
			// baseline into.
			FileRepository.create(pack, repo, new Element("xs-configuration")).save();
			SnapshotPublisher publisher = new SnapshotPublisher(server.getWorkspace());
			publisher.getContext().setAssembly(server.getWorkspace());
			// In the baseline B.g returns 1, so B uses nothing of p.a and only A's use of B
			// exists.
			LocalProject baseline = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + classes(dir, "base", "1") }));
			publisher.getContext().setProjectSpec(new ProjectSpec(baseline.getModelName(), baseline.getSettings()));
			publisher.getContext().setRepository(new LocalRepository(pack, repo));
			// Project name app and label 1.0 place the baseline where the associate path repo#app
			// later points; the publish is not interactive, so the test does not wait on a user.
			publisher.setProjectName("app");
			publisher.setLabel("1.0");
			publisher.setInteractive(false);
			publisher.publish();

			File file = dir.resolve("app.hsp").toFile();
			// Now B.g calls p.a.Helper.one(). This closes the cycle p.a to p.b to p.a and is the
			// dependency that did not exist in the baseline.
			LocalProject project = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + classes(dir, "now", "p.a.Helper.one()") }));
			// Row order makes top (p.a.*) the upper layer and base (p.b.*) the lower one, so a
			// dependency from p.b up to p.a breaks the diagram.
			project.getSettings().getLayeringSystem().read(new SAXBuilder().build(new StringReader(
					"<grid-set sep='.'><grid name='Layers'><row><cell name='top' pattern='p.a.*'/></row>"
							+ "<row><cell name='base' pattern='p.b.*'/></row></grid></grid-set>")).getRootElement());
			// The repository path plus #app names the published baseline, and that is what makes
			// B's use of Helper count as new.
			project.getSettings().setAssociate(new DepotProxy(repo.getPath() + "#app"));
			project.setFile(file);
			project.save();

			// the build the server runs once its licence check has passed
			provider.set(server, pack.getProjectLoader().loadProject(file));
			Field results = ViewModelManager.class.getDeclaredField("buildResults");
			results.setAccessible(true);
			// The raw Map cast hands the builder the server's own results map, under build id 900,
			// so that getBuildIssues finds this build there.
			new ControllerBuilder(file.getPath(), server.getProvider(), (Map) results.get(server), "full", false, false, 900, null).build(true);
			server.collectBuild(900, null);

			// in p the feedback of the tangle weighs 1 (B uses Helper once, A uses B three times) and
			// its fat is its two dependencies (p.a on p.b, p.b on p.a)
			String violation = "Rule violation p.b.B 1 Layers: p.b.B is a detailed violation from p.b.B to p.a.Helper";
			String added = "Nd p.b.B 1 null: p.b.B now uses p.a.Helper";
			// Only getFatPackages is set, yet the tangle is still reported, so tangles are
			// included unless they are turned off. The violation and the new dependency follow in
			// that order.
			assertEquals(List.of("Tangle p 1 null: null", "Fat p 2 null: null", violation, added), issues(server, "\"getFatPackages\":true"));
			// With getTangles false, only the Tangle line drops out, and the rest keep their
			// order.
			assertEquals(List.of("Fat p 2 null: null", violation, added), issues(server, "\"getFatPackages\":true,\"getTangles\":false"));
		} finally {
			// Runs even when an assertion fails, so the server and the application pack are left
			// as they were.
			provider.set(server, null);
			WindowletFixture.restorePack(packBefore);
		}
	}

	/** The issues of build 900 that the dispatcher sends for the command with those flags: kind, item, measure, diagram: description. */
	private static List<String> issues(ViewModelManager server, String flags) {
		List<String> sent = new ArrayList<>();
		// A dynamic proxy implements ICommandResponse and keeps the first argument of every send
		// call. Every other call returns null.
		ICommandResponse response = (ICommandResponse) Proxy.newProxyInstance(BuildIssuesTest.class.getClassLoader(),
				new Class<?>[] { ICommandResponse.class }, (p, m, args) -> {
					if (m.getName().equals("send") && args != null)
						sent.add((String) args[0]);
					return null;
				});
		// The command asks for build 900, with the caller's flags spliced into the JSON after the
		// bid.
		new CommandDispatcher(null, server).dispatch(CommandFactory.generateCommandFromJSON(
				"{\"commandName\":\"getBuildIssues\",\"bid\":900," + flags + "}"), response);
		List<String> found = new ArrayList<>();
		// Only the first message sent is read, and it must hold buildIssues.issues. get returns
		// JSON values whose strings print quoted, so the quotes are stripped afterwards; a JSON
		// null prints as null, which gives lines such as "Fat p 2 null: null".
		for (JsonObject issue : Json.createReader(new StringReader(sent.get(0))).readObject().getJsonObject("buildIssues")
				.getJsonArray("issues").getValuesAs(JsonObject.class))
			found.add((issue.getString("issueType") + " " + issue.getString("fullName") + " " + issue.getInt("measure") + " "
					+ issue.get("diagramName") + ": " + issue.get("description")).replace("\"", ""));
		return found;
	}

	/** The classes under dir/name/app/classes: p.a.A uses p.b.B, whose g returns the expression. */
	private static File classes(Path dir, String name, String g) throws Exception {
		// Each version gets its own source directory, dir/name-src, so base and now do not
		// overwrite each other.
		Path src = dir.resolve(name + "-src");
		Files.createDirectories(src);
		Files.writeString(src.resolve("A.java"), "package p.a; public class A { int f() { return new p.b.B().g(); } }");
		Files.writeString(src.resolve("Helper.java"), "package p.a; public class Helper { public static int one() { return 1; } }");
		// g is spliced in as Java source, so it must be an int expression. "1" keeps B free of
		// p.a, while "p.a.Helper.one()" makes B use Helper.
		Files.writeString(src.resolve("B.java"), "package p.b; public class B { public int g() { return " + g + "; } }");
		File out = dir.resolve(name).resolve("app/classes").toFile();
		out.mkdirs();
		// The compiler gets no streams, and any non-zero result, meaning a compile error, fails
		// the test here.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(),
				src.resolve("A.java").toString(), src.resolve("Helper.java").toString(), src.resolve("B.java").toString()));
		return out;
	}
}
