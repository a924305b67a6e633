/*
 * Each test first calls build. It saves and reloads a project with one diagram named Layers, runs
 * the project's build, and wraps the built project in a ModelViewProvider whose getProvider
 * answers it. run hands a JSON command to an executor with that provider and returns the
 * executor's error, which the tests expect to be empty on success. saved reloads the file from
 * disk and flattens the diagram into a string, so each assertion checks what the executor wrote
 * rather than what it holds in memory. The file and provider fields carry state from build to run
 * and saved, so build must come first.
 */
package com.brivimex.api.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivimex.api.commands.CommandFactory;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.executors.AbstractCommandExecutor;
import com.brivimex.api.executors.layering.LMLevelizeCommandExecutor;
import com.brivimex.api.executors.layering.LMMoveCommandExecutor;
import com.brivimex.api.executors.layering.LMSetNameCommandExecutor;
import com.brivimex.api.view.ModelViewProvider;
import com.miretra.foundation.layering.Grid;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.util.commandLine.ArgList;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * Layering commands of the server on a project with a diagram: the server's build keeps the
 * project's diagram, and each command, handed to its executor as the server's executor handler
 * hands it on, names the diagram as its overlay, changes it and saves the project.
 */
@ExtendWith(WindowletFixture.FreshPack.class)
class DiagramCommandTest {

	/**
	 * JUnit gives each test a fresh directory, so each test saves its own app.hsp.
	 */
	@TempDir
	Path dir;
	private File file;
	private ModelViewProvider provider;

	/** The project over the fixture's classes (p.a.A uses p.b.B) with the given diagram, built as the server builds it once its licence check has passed. */
	private void build(String grid) throws Exception {
		ModelContext pack = AppFactory.getDefaultLanguagePack();
		file = dir.resolve("app.hsp").toFile();
		LocalProject project = pack.getProjectLoader()
				.createProject(new ArgList(new String[] { "-classes=" + WindowletFixture.classes(dir) }));
		// Only the rows differ between tests. The grid is always named Layers, the overlay name
		// that the commands give.
		project.getSettings().getLayeringSystem().read(new SAXBuilder().build(new StringReader(
				"<grid-set sep='.'><grid name='Layers'>" + grid + "</grid></grid-set>")).getRootElement());
		project.setFile(file);
		project.save();
		// The project is reloaded from the file rather than reusing the object just created, so
		// the build sees only what was saved.
		LocalProject built = pack.getProjectLoader().loadProject(file);
		Map<Integer, BuildResult> results = new HashMap<>();
		// Builds as id 0 into a local results map, and a null error shows that the build went
		// through.
		assertNull(new ControllerBuilder(file.getPath(), built, results, "full", false, false, 0, null).build(true).getError());
		// The build must keep exactly one overlay, the Layers diagram, for the commands to name.
		assertEquals(1, built.getSettings().getLayeringSystem().getOverlayCount());
		// answering maps getProvider to the built project, which is how the executors reach it.
		provider = (ModelViewProvider) WindowletFixture.answering(Map.of("getProvider", built), ModelViewProvider.class);
	}

	/** The executor's error for the command. */
	private String run(AbstractCommandExecutor executor, String json) {
		return executor.execute(provider, CommandFactory.generateCommandFromJSON(json)).getError();
	}

	/** The rows of the saved diagram (or of its first cell's nested grid), as the names of their cells. */
	private String saved(boolean nested) throws Exception {
		// Loads the file afresh, so only saved changes show. Model 0 is the one diagram.
		Grid g = AppFactory.getDefaultLanguagePack().getProjectLoader().loadProject(file).getSettings().getLayeringSystem().getModel(0);
		if (nested)
			g = g.getLayer(0).getCell(0).getChildGrid();
		StringBuilder rows = new StringBuilder();
		for (int r = 0; r < g.getLayerCount(); r++) {
			// Rows after the first are preceded by " / " and cells within a row by one space; for
			// example, rows [top] and [Core] give "top / Core".
			rows.append(r > 0 ? " / " : "");
			for (int c = 0; c < g.getLayer(r).getCellCount(); c++)
				rows.append(c > 0 ? " " : "").append(g.getLayer(r).getCell(c).getName());
		}
		return rows.toString();
	}

	@Test
	void aLayeringCommandChangesTheProjectsDiagram() throws Exception {
		// p.b.B falls in the cell base through the pattern p.b.*, and set-name finds the cell by
		// that item.
		build("<row><cell name='top' pattern='p.a.*'/></row><row><cell name='base' pattern='p.b.*'/></row>");
		assertEquals("", run(new LMSetNameCommandExecutor(),
				"{\"commandName\":\"set-name\",\"overlay\":\"Layers\",\"cellToModify\":\"p.b.B\",\"name\":\"Core\"}"));
		// Only base was renamed; the order of the layers is unchanged.
		assertEquals("top / Core", saved(false));
	}

	/** Levelize lays out a cell's contents by the session's graph: the user of a class above it. */
	@Test
	void levelizePutsTheUserAboveWhatItUses() throws Exception {
		// One outer cell, all, whose nested grid puts b before a in a single row, although A uses
		// B.
		build("<row><cell name='all' pattern='p.*'><grid><row><cell name='b' pattern='p.b.B'/><cell name='a' pattern='p.a.A'/></row></grid></cell></row>");
		assertEquals("", run(new LMLevelizeCommandExecutor(),
				"{\"commandName\":\"levelize\",\"overlay\":\"Layers\",\"cellToModify\":\"p.a.A\"}"));
		// Levelize split the row into two layers, with a, the user, above b.
		assertEquals("a / b", saved(true));
		// An overlay name that the project does not have gives this error and no change.
		assertEquals("com.brivimex.api.commands.LMLevelizeCommand must define overlay; aborting", run(new LMLevelizeCommandExecutor(),
				"{\"commandName\":\"levelize\",\"overlay\":\"Other\",\"cellToModify\":\"p.a.A\"}"));
	}

	/** A cell moved relative to a top (bottom) cell goes into a new layer just below (above) that cell's layer. */
	@Test
	void moveBelowATopCellAndAboveABottomCell() throws Exception {
		// side shares the upper row with top, above base.
		build("<row><cell name='top' pattern='p.a.*'/><cell name='side' pattern='p.c.*'/></row><row><cell name='base' pattern='p.b.*'/></row>");
		assertEquals("", run(new LMMoveCommandExecutor(),
				"{\"commandName\":\"move-cell\",\"overlay\":\"Layers\",\"cellToModify\":\"p.c.X\",\"topCell\":\"p.a.A\"}"));
		// Moved relative to the top cell p.a.A, side went into a new layer just under top's layer.
		assertEquals("top / side / base", saved(false));
		assertEquals("", run(new LMMoveCommandExecutor(),
				"{\"commandName\":\"move-cell\",\"overlay\":\"Layers\",\"cellToModify\":\"p.a.A\",\"bottomCell\":\"p.b.B\"}"));
		// Moved relative to the bottom cell p.b.B, top went into a new layer just above base,
		// which leaves side alone on the first row.
		assertEquals("side / top / base", saved(false));
	}
}
