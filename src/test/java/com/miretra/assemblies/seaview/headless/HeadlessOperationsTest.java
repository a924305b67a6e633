/*
 * Drives headless operations end to end against a small compiled model and checks the text they
 * write. One class-wide temporary folder holds everything. model() compiles the classes, swaps
 * AppFactory's static language pack for Pack, and builds one Host and a repository "repo" with
 * project "demo"; restore() puts the old pack back after all tests. Each run writes an XML
 * configuration naming one operation type, its output argument and the shared local-project,
 * repository and project arguments, parses it with OperationList, and executes each Operation with
 * a fresh HeadlessContext over the shared host. The snapshot tests share one published repository
 * that published() builds lazily.
 */
package com.miretra.assemblies.seaview.headless;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.assemblies.seaview.GatewayConsole;
import com.miretra.assemblies.seaview.SeaviewAssembly;
import com.miretra.assemblies.seaview.java.JLanguagePack;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.Depot;
import com.miretra.seaview.FileRepository;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.LocalRepository;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.RemoteRepository;
import com.miretra.seaview.pages.publish.SnapshotPublisher;
import com.miretra.util.cli.CommandLine;
import com.miretra.util.commandLine.ArgList;
import com.miretra.widgets.version.Version;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.ToolProvider;

import org.jdom2.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each headless operation type run from a configuration file on a small model: package p, whose
 * classes A and B use each other, and package q, where C uses D. The runs begin behind the
 * licence check: the host is not a licensed build (it only warns that no licence is found), so
 * only the operations that need no licence feature of their own run as configured; a snapshot is
 * published with the publisher the publish operation makes once its feature is granted, and
 * check-xs runs as its feature being granted lets it run.
 */
class HeadlessOperationsTest {

	/**
	 * Static, so one folder serves every test in the class. Files made by one test (conf.xml, the
	 * repositories, the classes folder) are still there for the next, and each execute() call
	 * overwrites the same conf.xml.
	 */
	@TempDir
	static Path dir;

	/**
	 * The value AppFactory's private languagePack field held before model() replaced it. restore()
	 * writes it back so test classes run later see the pack they would have had.
	 */
	private static Object packBefore;
	/**
	 * Built once in model() and passed to every HeadlessContext, SnapshotPublisher and repository
	 * made here.
	 */
	private static Host host;

	/** The Java language pack without its window parts. */
	private static final class Pack extends JLanguagePack {
		/**
		 * Each window-only hook throws rather than doing nothing, so any call from the operations
		 * under test shows up as an exception instead of passing silently.
		 */
		@Override
		public void addMenus(javax.swing.JMenuBar menuBar, com.miretra.widgets.actions.ActionManager manager,
				com.miretra.widgets.actions.ActionWindow clientWindow) {
			throw new UnsupportedOperationException("no window");
		}

		@Override
		public String getSourceIcon() {
			return getResourcePath() + "/source.gif";
		}

		@Override
		public com.miretra.widgets.actions.BoundActionHandler getAction(String actionCode) {
			throw new UnsupportedOperationException("no window");
		}

		@Override
		public int editProject(LocalProject project, java.awt.Component parent) {
			throw new UnsupportedOperationException("no window");
		}
	}

	/** A host that runs the operations of a configuration file without being a licensed build. */
	private static final class Host extends SeaviewAssembly {
		/**
		 * The configuration file's absolute path is the only command-line argument. model() builds
		 * the host before any conf.xml is written; execute() writes that same path later for each
		 * run.
		 */
		Host(File config) {
			super(new CommandLine(new String[] { config.getAbsolutePath() }));
		}

		@Override
		protected boolean isHeadless() {
			return false;
		}

		@Override
		protected String getDescription() {
			return "operations test";
		}

		/**
		 * "build" is the feature whose refusal the refusal tests find named in the licence
		 * message.
		 */
		@Override
		protected String getBuildFeature() {
			return "build";
		}

		@Override
		protected Version getVersion() {
			return new Version(1, 0, 0);
		}
	}

	/** Compiles the classes (package, name, body) into the folder. */
	private static void compile(Path classesDir, String[][] classes) throws Exception {
		// A fresh source folder under dir on each call, so sources from one compile never mix with
		// another's.
		Path src = Files.createTempDirectory(dir, "src");
		// Two slots go before the sources for "-d" and the target folder. For example, the four
		// classes of model() give an array of six.
		String[] files = new String[classes.length + 2];
		files[0] = "-d";
		files[1] = classesDir.toString();
		for (int i = 0; i < classes.length; i++) {
			Path f = src.resolve(classes[i][1] + ".java");
			// Each file is named after its public class so that javac accepts it. The body is
			// placed verbatim between the braces, so "B b;" declares a field of type B.
			Files.writeString(f, "package " + classes[i][0] + "; public class " + classes[i][1] + " { " + classes[i][2] + " }");
			files[i + 2] = f.toString();
		}
		// Null streams make the compiler use the standard console streams; an exit code of 0 means
		// every file compiled. Class files go into the target folder next to any already there.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, files));
	}

	@BeforeAll
	static void model() throws Exception {
		// p holds a cycle (A has a field of B, B a field of A), while q only runs one way (C has a
		// field of D, D is empty).
		compile(dir.resolve("classes"), new String[][] { { "p", "A", "B b;" }, { "p", "B", "A a;" }, { "q", "C", "D d;" }, { "q", "D", "" } });
		// The field is private and static, so it is opened by reflection and read and written with
		// a null receiver. The swap happens before the Host is built, so the host starts with Pack
		// in place.
		Field f = AppFactory.class.getDeclaredField("languagePack");
		f.setAccessible(true);
		packBefore = f.get(null);
		f.set(null, new Pack());
		host = new Host(dir.resolve("conf.xml").toFile());
		// The repository is saved once the depot exists, and only then is the project's actions
		// stream written. Its one restructuring set, "split p", is what the report-actions test
		// expects to read back.
		FileRepository repo = FileRepository.create(host.getLanguagePack(), dir.resolve("repo").toFile(),
				new Element("xs-configuration"));
		Depot demo = repo.createDepot("demo");
		repo.save();
		try (java.io.OutputStream out = demo.getActionsWriteStream()) {
			out.write("<restructuring><set name=\"split p\"/></restructuring>".getBytes("UTF-8"));
		}
	}

	@AfterAll
	static void restore() throws Exception {
		// Undoes the swap in model(); it runs once, after every test of the class.
		Field f = AppFactory.class.getDeclaredField("languagePack");
		f.setAccessible(true);
		f.set(null, packBefore);
	}

	/** Runs an operation of the type from a configuration file and returns its output file's text. */
	private static String run(String type) throws Exception {
		// Spaces in the type become hyphens in the file name, so "Report Dependencies" writes to
		// Report-Dependencies.out.
		File out = dir.resolve(type.replace(' ', '-') + ".out").toFile();
		execute(type, "output-file", out);
		return Files.readString(out.toPath());
	}

	/** Runs an operation of the type with the named output argument set to the file. */
	private static void execute(String type, String outputArgument, File out) throws Exception {
		File conf = dir.resolve("conf.xml").toFile();
		// The File's toString goes straight into the attribute, and the same shared arguments
		// (classpath, "repo", project "demo") are written every time. Only the type and the output
		// argument change between runs.
		Files.writeString(conf.toPath(), "<headless><operations><operation type=\"" + type + "\">"
				+ "<argument name=\"" + outputArgument + "\" value=\"" + out + "\"/></operation></operations>"
				+ "<arguments><argument name=\"local-project\"><classpath value=\"" + dir.resolve("classes")
				+ "\"/></argument><argument name=\"repository\" value=\"" + dir.resolve("repo")
				+ "\"/><argument name=\"project\" value=\"demo\"/></arguments></headless>");
		// getOperations returns a raw List, so each element is cast to Operation. Each runs with
		// its own HeadlessContext over the shared host.
		List ops = new OperationList(conf.getAbsolutePath()).getOperations();
		for (Object op : ops)
			((Operation) op).execute(new HeadlessContext(host));
	}

	@Test
	void reportMetricsWritesTheMetricValuesOfThePackages() throws Exception {
		String xml = run("report-metrics");
		assertTrue(xml.contains("<metrics-values"), xml);
		assertTrue(xml.contains("name=\"p\""), xml);
		assertTrue(xml.contains("<metric name=\"Gnlc\""), xml);
	}

	@Test
	void reportXsListsNoOffenderWithoutATangle() throws Exception {
		String xml = run("report-xs");
		// Only the root element is checked for presence; the assertion below checks that nothing
		// of q appears.
		assertTrue(xml.contains("<xs-offenders"), xml);
		// q has no dependency cycle, so nothing of it is an offender
		assertFalse(xml.contains("q.C") || xml.contains("name=\"q\""), xml);
	}

	@Test
	void reportActionsWritesTheActionsStoredWithTheRepositoryProject() throws Exception {
		String xml = run("report-actions");
		assertTrue(xml.contains("<set name=\"split p\""), xml);
	}

	@Test
	void summaryWritesTheReportOfTheModel() throws Exception {
		File out = dir.resolve("summary").toFile();
		// summary takes an output folder rather than a file. The page is looked up by its
		// "-summary.html" suffix, and exactly one must exist.
		execute("summary", "output-dir", out);
		File[] pages = out.listFiles((d, name) -> name.endsWith("-summary.html"));
		assertEquals(1, pages.length);
		String html = Files.readString(pages[0].toPath());
		assertTrue(html.contains("Packages"), html);
	}

	/** Runs the operation type and expects the licence to refuse the build feature, with nothing written. */
	private static void assertRefusesWithoutTheBuildFeature(String type, String outputArgument) {
		// The type is used in the file name unchanged; every type passed here is free of spaces.
		File out = dir.resolve(type + ".out").toFile();
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> execute(type, outputArgument, out));
		// the licence refuses the build feature (not a build lacking the operation's class)
		assertTrue(e.getMessage().startsWith("License does not permit feature"), e.getMessage());
		assertTrue(e.getMessage().contains("build"), e.getMessage());
		// The refusal must come before the operation writes anything, so its output file never
		// appears.
		assertFalse(out.exists());
	}

	@Test
	void checkArchitectureRefusesWithoutTheBuildFeature() {
		assertRefusesWithoutTheBuildFeature("check-architecture", "output-file");
	}

	@Test
	void reportArchitectureRefusesWithoutTheBuildFeature() {
		assertRefusesWithoutTheBuildFeature("report-architecture", "output-file");
	}

	@Test
	void checkXsRefusesWithoutTheBuildFeature() {
		assertRefusesWithoutTheBuildFeature("check-xs", "output-file");
	}

	@Test
	void checkActionRefusesWithoutTheBuildFeature() {
		assertRefusesWithoutTheBuildFeature("check-action", "output-dir");
	}

	@Test
	void publishRefusesWithoutTheBuildFeatureAndAddsNoSnapshot() throws Exception {
		// Every path under repo in sorted order, so the list compares equal after the run only if
		// no file or folder was added or removed.
		List<Path> before = Files.walk(dir.resolve("repo")).sorted().toList();
		// The label argument is given as a File, whose toString "1.0" becomes the argument's
		// value.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> execute("publish", "label", new File("1.0")));
		assertTrue(e.getMessage().startsWith("License does not permit feature"), e.getMessage());
		assertTrue(e.getMessage().contains("build"), e.getMessage());
		assertEquals(before, Files.walk(dir.resolve("repo")).sorted().toList());
	}

	/**
	 * The repository "pub" whose project "demo" holds snapshot 1.0, published as the headless
	 * publish operation publishes once the licence grants it the build feature; its model: B uses A
	 * through three fields (p less tangled than the local p), C uses nothing.
	 */
	private static synchronized File published() throws Exception {
		// Synchronized and guarded by the existence check, so the repository is published only
		// once. Every later caller gets the same folder, with no second publish.
		File repo = dir.resolve("pub").toFile();
		if (repo.exists())
			return repo;
		// a "classes" folder is named after its parent, so the baseline's module has the local one's name
		Path base = dir.resolve("pub-model").resolve(dir.getFileName()).resolve("classes");
		compile(base, new String[][] { { "p", "A", "B b;" }, { "p", "B", "A a1; A a2; A a3;" }, { "q", "C", "" }, { "q", "D", "" } });
		return publish(repo, base);
	}

	/** The repository with project "demo" holding snapshot 1.0 of the classes, published as published() publishes. */
	private static File publish(File repo, Path classes) throws Exception {
		// An empty repository is created and saved before the publisher writes into it.
		FileRepository.create(host.getLanguagePack(), repo, new Element("xs-configuration")).save();
		// The project is loaded from a "-classes=" argument naming the compiled folder, the same
		// way for any folder passed in.
		LocalProject project = host.getLanguagePack().getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + classes }));
		SnapshotPublisher publisher = new SnapshotPublisher(host);
		// Assembly, project spec and repository go into the publisher's context before publish()
		// is called. The spec carries the model name and settings of the loaded project.
		publisher.getContext().setAssembly(host);
		publisher.getContext().setProjectSpec(new ProjectSpec(project.getModelName(), project.getSettings()));
		publisher.getContext().setRepository(new LocalRepository(host.getLanguagePack(), repo));
		publisher.setProjectName("demo");
		publisher.setLabel("1.0");
		publisher.setInteractive(false);
		// Writes the snapshot labelled 1.0 into project "demo" of the local repository.
		publisher.publish();
		return repo;
	}

	@Test
	void publishingToAWebRepositoryThatDoesNotAnswerFails() throws Exception {
		int port;
		// Port 0 makes the system pick a free port. The socket closes at the end of the try block,
		// so nothing listens on that port when the publisher connects.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		LocalProject project = host.getLanguagePack().getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + dir.resolve("classes") }));
		SnapshotPublisher publisher = new SnapshotPublisher(host);
		publisher.getContext().setAssembly(host);
		publisher.getContext().setProjectSpec(new ProjectSpec(project.getModelName(), project.getSettings()));
		// The remote repository's URL points at that closed port, so connecting fails and
		// publish() throws the connection message checked below.
		publisher.getContext().setRepository(new RemoteRepository(host.getLanguagePack(), new URL("http://localhost:" + port + "/data/")));
		publisher.setProjectName("demo");
		publisher.setLabel("1.0");
		publisher.setInteractive(false);
		RuntimeException e = assertThrows(RuntimeException.class, publisher::publish);
		assertTrue(e.getMessage().startsWith("Could not connect to the remote server"), e.getMessage());
	}

	/** The operation of the type over the classes and project "demo" of the repository, read from a configuration file. */
	private static Operation operation(String type, File out, File repo, Path classes) throws Exception {
		// A configuration file per type, named "<type>-pub.xml", so conf.xml is left untouched.
		// Only the first operation is returned, unexecuted; the caller either executes it or
		// copies its parameters.
		File conf = dir.resolve(type + "-pub.xml").toFile();
		Files.writeString(conf.toPath(), "<headless><operations><operation type=\"" + type + "\"><argument name=\"output-file\" value=\""
				+ out + "\"/></operation></operations><arguments><argument name=\"local-project\"><classpath value=\""
				+ classes + "\"/></argument><argument name=\"repository\" value=\"" + repo
				+ "\"/><argument name=\"project\" value=\"demo\"/></arguments></headless>");
		return (Operation) new OperationList(conf.getAbsolutePath()).getOperations().get(0);
	}

	@Test
	void aPublishedSnapshotIsReadBackWithItsSummary() throws Exception {
		File repo = published();
		GatewayConsole console = new GatewayConsole();
		console.openRepository(repo.toURI().toURL());
		console.selectProject("demo");
		// The published repository holds exactly one snapshot, the 1.0 written by published().
		assertArrayEquals(new String[] { "1.0" }, console.listSnapshots());
		assertEquals(4, console.createBenchmark().getNodes().length);
		// Label 1.0 is stored under the folder 1_0 of project "demo".
		String summary = Files.readString(repo.toPath().resolve("demo/1_0/summary.hsx"));
		assertTrue(summary.contains("<tanglicity nodes=") && summary.contains("<xs-summary>"), summary);
	}

	@Test
	void checkXsFailsOnAnOffenderGrownSinceThePublishedBaseline() throws Exception {
		File out = dir.resolve("check-xs-pub.out").toFile();
		Operation op = operation("check-xs", out, published(), dir.resolve("classes"));
		// The check object is built directly rather than run through op.execute().
		HeadlessXsOffenderCheck check = new HeadlessXsOffenderCheck("check-xs");
		// The parsed operation's parameters become the check's options, so it reads the same
		// output file, classpath, repository and project "demo".
		check.getOptions().putAll(op.getParameters());
		// the check as it runs once the licence grants it the build feature
		S101HeadlessRuntimeException e = assertThrows(S101HeadlessRuntimeException.class, () -> check.check(new HeadlessContext(host)));
		assertTrue(e.getMessage().contains("1 offenders with increasing XS"), e.getMessage());
		// A and B now use each other once each: half of p's dependencies run against its order
		assertTrue(Files.readString(out.toPath()).contains("<increased-offender type=\"folder\" name=\"p\" xs=\"50\" old-xs=\"25\""));
	}

	@Test
	void checkXsPassesOnAnUnchangedModuleOffenderAndCountsItOnceWhenGrown() throws Exception {
		// the top-level packages p and q use each other (r uses p): the module is the offender
		Path classes = dir.resolve("mod").resolve("classes");
		compile(classes, new String[][] { { "p", "A", "q.B b;" }, { "q", "B", "p.A a;" }, { "r", "C", "p.A a;" } });
		File out = dir.resolve("check-xs-mod.out").toFile();
		HeadlessXsOffenderCheck check = new HeadlessXsOffenderCheck("check-xs");
		// The baseline in "mod-pub" is published from the very same classes, so the first check
		// compares the model with an identical snapshot and passes.
		check.getOptions().putAll(operation("check-xs", out, publish(dir.resolve("mod-pub").toFile(), classes), classes).getParameters());
		check.check(new HeadlessContext(host));
		// Only the two new classes are compiled, into the same folder; A, B and C stay there. The
		// folder now holds two pairs of p and q classes using each other, which grows the module's
		// tangle.
		compile(classes, new String[][] { { "p", "E", "q.F f;" }, { "q", "F", "p.E e;" } });
		S101HeadlessRuntimeException e = assertThrows(S101HeadlessRuntimeException.class, () -> check.check(new HeadlessContext(host)));
		assertTrue(e.getMessage().contains("1 offenders with increasing XS"), e.getMessage());
		// The module is counted once as the offender, not once per package.
		assertTrue(Files.readString(out.toPath()).contains("<increased-offender type=\"module\" name=\"mod\""), Files.readString(out.toPath()));
	}

	@Test
	void projectCompareReportsWhatTheLocalModelAddsAndRemovesAgainstThePublishedSnapshot() throws Exception {
		File out = dir.resolve("project-compare.out").toFile();
		operation("project-compare", out, published(), dir.resolve("classes")).execute(new HeadlessContext(host));
		String xml = Files.readString(out.toPath());
		// The slices assume the sections appear in the order deleted, added, changed. Each slice
		// then holds only that section's nodes.
		String deleted = xml.substring(xml.indexOf("<deleted"), xml.indexOf("<added"));
		String added = xml.substring(xml.indexOf("<added"), xml.indexOf("<changed"));
		// The baseline's field a1 is gone from the local model, while p.B.a and q.C.d are new. q.C
		// exists on both sides, so it gets no node entry at all.
		assertTrue(deleted.contains("<node key=\"p.B.a1\" type=\"field\"/>"), xml);
		assertTrue(added.contains("<node key=\"p.B.a\" type=\"field\"/>"), xml);
		assertTrue(added.contains("<node key=\"q.C.d\" type=\"field\"/>"), xml);
		assertFalse(xml.contains("<node key=\"q.C\" "), xml);
	}

	@Test
	void layeringMetricsCountsTheLayersOfTheDiagramAndTheTangleOfP() throws Exception {
		// a repository of its own, whose project holds a diagram with B layered over A
		FileRepository repo = FileRepository.create(host.getLanguagePack(), dir.resolve("lm").toFile(), new Element("xs-configuration"));
		Depot depot = repo.createDepot("lm");
		repo.save();
		try (java.io.OutputStream out = depot.getDiagramsWriteStream()) {
			// Two rows in the grid: B's patterns in the first row, A's in the second. The two rows
			// are the layer-count of 2 checked below.
			out.write("<grid-set><grid name=\"d\"><row><cell pattern=\"p.B*\"/></row><row><cell pattern=\"p.A*\"/></row></grid></grid-set>".getBytes("UTF-8"));
		}
		File out = dir.resolve("layering-metrics.out").toFile();
		File conf = dir.resolve("layering-metrics.xml").toFile();
		// The configuration is written to its own file and names project "lm" instead of "demo".
		Files.writeString(conf.toPath(), "<headless><operations><operation type=\"layering-metrics\"><argument name=\"output-file\" value=\""
				+ out + "\"/></operation></operations><arguments><argument name=\"local-project\"><classpath value=\""
				+ dir.resolve("classes") + "\"/></argument><argument name=\"repository\" value=\"" + dir.resolve("lm")
				+ "\"/><argument name=\"project\" value=\"lm\"/></arguments></headless>");
		for (Object op : new OperationList(conf.getAbsolutePath()).getOperations())
			((Operation) op).execute(new HeadlessContext(host));
		String xml = Files.readString(out.toPath());
		assertTrue(xml.contains("layer-count=\"2\""), xml);
		// the tangle of A and B
		assertTrue(xml.contains("background-anti-patterns=\"1\""), xml);
		// A's one use of B (its field) runs against B over A
		assertTrue(xml.contains("violation-weight=\"1\""), xml);
	}

	@Test
	void reportDependenciesListsTheModelsDependencies() throws Exception {
		// This type name contains a space. Its output is tab-separated text, one use per line, and
		// B's field a appears as "p.B/a".
		String tsv = run("Report Dependencies");
		assertTrue(tsv.contains("p.B/a\tuses\t"), tsv);
	}

	@Test
	void packageFeedbackCountsTheDependencyFedBackInTheCycleOfP() throws Exception {
		String xml = run("package-feedback");
		// A and B use each other: one of the two uses is fed back; q has no cycle
		assertTrue(xml.contains("<package-feedback count=\"1\""), xml);
	}

	@Test
	void metricsDataCountsTheEdgeFedBackInTheTangleOfP() throws Exception {
		String xml = run("metrics-data");
		// A and B use each other: one of the two uses is fed back (a violating edge); q has no tangle
		assertTrue(xml.contains("<metrics-data count=\"1\""), xml);
	}

	@Test
	void totalSizeCountsTheDependenciesOfTheModel() throws Exception {
		String xml = run("total-size");
		// A uses B, B uses A, C uses D
		assertTrue(xml.contains("<total-size total-dependencies=\"3\""), xml);
	}

	/**
	 * Runs an operation of the type on a repository of its own whose project "layered" holds the
	 * diagram (none when null) as its diagrams and as its spec; returns the output file's text.
	 */
	private static String runLayered(String type, String diagram) throws Exception {
		// An empty string adds no further arguments to the operation element.
		return runLayered(type, diagram, "");
	}

	/** As {@link #runLayered(String, String)}, the operation taking the further arguments (XML) too. */
	private static String runLayered(String type, String diagram, String arguments) throws Exception {
		// The folder name records the type, whether a diagram is given and whether extra arguments
		// are, so each combination gets a new repository. For example, "violations" with D_OVER_C
		// and arguments uses arch-violations-args, and with no diagram arch-violations-none. Each
		// combination is run only once here.
		File arch = dir.resolve("arch-" + type + (diagram == null ? "-none" : "") + (arguments.isEmpty() ? "" : "-args")).toFile();
		FileRepository repo = FileRepository.create(host.getLanguagePack(), arch, new Element("xs-configuration"));
		Depot depot = repo.createDepot("layered");
		repo.save();
		// With no diagram, nothing is written to either stream.
		if (diagram != null)
			try (java.io.OutputStream out = depot.getDiagramsWriteStream(); java.io.OutputStream spec = depot.getSpecWriteStream()) {
				// The same grid goes into both the diagrams and the spec, so "violations" and
				// "spec-violations" see the same layering.
				out.write(diagram.getBytes("UTF-8"));
				spec.write(diagram.getBytes("UTF-8"));
			}
		// The output and the configuration live inside the repository folder, so separate runs
		// never share either file.
		File out = new File(arch, "out.xml");
		File conf = new File(arch, "conf.xml");
		// Any extra arguments are spliced inside the operation element, after output-file.
		Files.writeString(conf.toPath(), "<headless><operations><operation type=\"" + type + "\"><argument name=\"output-file\" value=\""
				+ out + "\"/>" + arguments + "</operation></operations><arguments><argument name=\"local-project\"><classpath value=\""
				+ dir.resolve("classes") + "\"/></argument><argument name=\"repository\" value=\"" + arch
				+ "\"/><argument name=\"project\" value=\"layered\"/></arguments></headless>");
		for (Object op : new OperationList(conf.getAbsolutePath()).getOperations())
			((Operation) op).execute(new HeadlessContext(host));
		return Files.readString(out.toPath());
	}

	/** D over C: C's use of D runs upward. */
	private static final String D_OVER_C = "<grid-set><grid name=\"d\"><row><cell pattern=\"q.D\"/></row><row><cell pattern=\"q.C\"/></row></grid></grid-set>";

	@Test
	void violationsReportsTheUseThatRunsAgainstTheDiagramsOfTheRepositoryProject() throws Exception {
		String xml = runLayered("violations", D_OVER_C);
		assertTrue(xml.contains("<architecture-violations violationCount=\"1\" num-models=\"1\""), xml);
		// One violation from q.C to q.D, weight 1: C's single field d.
		assertTrue(xml.contains("<violation from=\"q.C\" type=\"uses\" to=\"q.D\" new=\"false\" weight=\"1\" diagram=\"d\""), xml);
	}

	@Test
	void detailedViolationsGiveTheJsonEntryOfEachUseBehindTheViolation() throws Exception {
		File json = dir.resolve("violations.json").toFile();
		// detailed is switched on and a second output, json-output-file, is named for the per-use
		// entries.
		runLayered("violations", D_OVER_C, "<argument name=\"detailed\" value=\"true\"/><argument name=\"json-output-file\" value=\"" + json + "\"/>");
		// C uses D through its field d: the entry is that use, not the class-level violation
		String text = Files.readString(json.toPath());
		assertTrue(text.contains("{\"source\":\"q.C.d\",\"target\":\"q.D\",\"weight\":1,"), text);
	}

	@Test
	void specViolationsReportsTheUseThatRunsAgainstTheSpecOfTheRepositoryProject() throws Exception {
		String xml = runLayered("spec-violations", D_OVER_C);
		assertTrue(xml.contains("<architecture-violations violationCount=\"1\" num-models=\"1\""), xml);
		assertTrue(xml.contains("<violation from=\"q.C\" type=\"uses\" to=\"q.D\" new=\"false\" weight=\"1\" diagram=\"d\""), xml);
	}

	@Test
	void violationsFindsNoneWhenTheRepositoryProjectHoldsNoDiagrams() throws Exception {
		String xml = runLayered("violations", null);
		// With no diagrams stored there is nothing to check against, so both the violation count
		// and the model count are 0.
		assertTrue(xml.contains("<architecture-violations violationCount=\"0\" num-models=\"0\""), xml);
	}
}
