package com.brivimex.api.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivimex.api.commands.CommandFactory;
import com.brivimex.api.commands.LMSetNameCommand;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.executors.layering.LMSetNameCommandExecutor;
import com.brivimex.api.view.ModelViewProvider;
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
import org.junit.jupiter.api.io.TempDir;

/**
 * A layering command of the server on a project with a diagram: the server's build keeps the
 * project's diagram, and the command names it as its overlay, changes a cell of it and saves the
 * project.
 */
class DiagramCommandTest {

	@Test
	void aLayeringCommandChangesTheProjectsDiagram(@TempDir Path dir) throws Exception {
		Object packBefore = WindowletFixture.clearPack();
		try {
			ModelContext pack = AppFactory.getDefaultLanguagePack();
			File file = dir.resolve("app.hsp").toFile();
			LocalProject project = pack.getProjectLoader()
					.createProject(new ArgList(new String[] { "-classes=" + WindowletFixture.classes(dir) }));
			project.getSettings().getLayeringSystem().read(new SAXBuilder().build(new StringReader(
					"<grid-set sep='.'><grid name='Layers'><row><cell name='top' pattern='p.a.*'/></row>"
							+ "<row><cell name='base' pattern='p.b.*'/></row></grid></grid-set>")).getRootElement());
			project.setFile(file);
			project.save();

			// the build the server runs once its licence check has passed
			LocalProject built = pack.getProjectLoader().loadProject(file);
			Map<Integer, BuildResult> results = new HashMap<>();
			assertNull(new ControllerBuilder(file.getPath(), built, results, "full", false, false, 0, null).build(true).getError());
			assertEquals(1, built.getSettings().getLayeringSystem().getOverlayCount());

			LMSetNameCommand command = (LMSetNameCommand) CommandFactory.generateCommandFromJSON(
					"{\"commandName\":\"set-name\",\"overlay\":\"Layers\",\"cellToModify\":\"p.b.B\",\"name\":\"Core\"}");
			ModelViewProvider provider = (ModelViewProvider) WindowletFixture.answering(Map.of("getProvider", built),
					ModelViewProvider.class);
			assertEquals("", new LMSetNameCommandExecutor().execute(provider, command).getError());
			assertEquals("Core", pack.getProjectLoader().loadProject(file).getSettings().getLayeringSystem().getModel(0)
					.getLayer(1).getCell(0).getName());
		} finally {
			WindowletFixture.restorePack(packBefore);
		}
	}
}
