/*
 * Checks how CommandFactory turns JSON text into command and response objects. The commandName
 * field selects the command class, and each test reads back the typed fields of the result. The
 * build tests also go the other way, writing a BuildResult or BuildResponse to JSON and parsing it
 * back.
 */
package com.miretra.assemblies.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivimex.api.commands.CheckServerLicenseCommand;
import com.brivimex.api.commands.CommandFactory;
import com.brivimex.api.commands.LogCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.commands.SpotlightByRelationshipCommand;
import com.brivimex.api.handlers2.ViewDelegator;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.responders.BuildResponse;
import com.brivimex.api.responders.ServerResponse;

import org.junit.jupiter.api.Test;

/**
 * The JSON the command server and its clients exchange, read through the command factory.
 */
class ServerCommandsTest {

	@Test
	void logCommandCarriesMessageAndSeverity() {
		ServerCommand c = CommandFactory.generateCommandFromJSON("{\"commandName\":\"log\",\"message\":\"from IDE\",\"severity\":1}");
		// assertInstanceOf checks the class and returns the object cast to it, so the getters can
		// be called directly.
		LogCommand log = assertInstanceOf(LogCommand.class, c);
		assertEquals("from IDE", log.getMessage());
		assertEquals(1, log.getSeverity());
	}

	@Test
	void licenceCheckCarriesTheActivationForm() {
		ServerCommand c = CommandFactory.generateCommandFromJSON(
				"{\"commandName\":\"checkServerLicense\",\"userIsActivating\":true,\"email\":\"a@b.example\",\"licCode\":\"\"}");
		CheckServerLicenseCommand check = assertInstanceOf(CheckServerLicenseCommand.class, c);
		// userIsActivating is read as a public field, not through a getter.
		assertTrue(check.userIsActivating);
		assertEquals("a@b.example", check.getEmail());
		// fields the form leaves out stay empty, so the handler's emptiness checks apply
		assertEquals("", check.getFirstName());
	}

	/** Every view command the dispatcher takes by name comes out as its own class, which its handler reads. */
	@Test
	void everyViewCommandTheDispatcherTakesIsMadeAsItsOwnClass() {
		ViewDelegator views = new ViewDelegator();
		// Each name is sent with no other fields. The loop checks that ViewDelegator accepts the
		// command and that the factory did not fall back to the plain ServerCommand class.
		for (String name : new String[] { "createView", "createArchView", "getXBase", "Refresh", "findByRealName",
				"spotlight-by-relationship", "get-children", "expand", "collapse", "find-by-expression", "slice", "findByIds" }) {
			ServerCommand c = CommandFactory.generateCommandFromJSON("{\"commandName\":\"" + name + "\"}");
			assertTrue(views.accepts(c), name);
			assertNotEquals(ServerCommand.class, c.getClass(), name);
		}
		// The id field is a JSON array of strings and comes back as the command's ids array.
		ServerCommand c = CommandFactory.generateCommandFromJSON(
				"{\"commandName\":\"spotlight-by-relationship\",\"id\":[\"4\"],\"includeDependents\":true}");
		assertArrayEquals(new String[] { "4" }, assertInstanceOf(SpotlightByRelationshipCommand.class, c).getIds());
	}

	@Test
	void buildReplyIsReadBackByTheClient() {
		// 4 is the bid checked after the round trip; setPercentDone(40) leaves the build still
		// running.
		BuildResult running = new BuildResult("p", 4, "full", true, true, "build", false);
		running.setPercentDone(40);
		// The response is serialised with JsonUtilities and parsed by generateResponseFromJSON,
		// which has to pick BuildResponse from the JSON alone.
		ServerResponse r = CommandFactory.generateResponseFromJSON(com.miretra.util.json.JsonUtilities.toJson(new BuildResponse(running)));
		BuildResult read = assertInstanceOf(BuildResponse.class, r).getBuildResult();
		assertEquals(4, read.getBid());
		// At 40 percent the build reads back as not complete and has no error.
		assertFalse(read.isComplete());
		assertNull(read.getError());
	}

	@Test
	void aRefusedBuildIsCompleteWithItsError() {
		// The two-argument constructor takes a bid and an error. Written out with toString and
		// parsed by buildFromJson, it reads back as complete even though no progress was ever set.
		BuildResult refused = BuildResult.buildFromJson(new BuildResult(7, "Controller license cannot be verified").toString());
		assertTrue(refused.isComplete());
		assertEquals("Controller license cannot be verified", refused.getError());
	}
}
