/*
 * Checks that an S101LicenseSpace built over a JUnit temporary directory refuses the "client"
 * feature in every query it answers. The first test leaves the directory empty, and the second
 * puts one file in it that is not a readable licence. Each test calls reload after the constructor
 * and before any query, so every assertion sees the state that reload leaves behind.
 */
package com.miretra.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file licence space that the program falls back to refuses a feature when the licence
 * directory holds no licence, or only a garbled one.
 */
class S101LicenseSpaceTest {

	@TempDir
	File licenseDir;

	@Test
	void noLicenseFileRefusesTheFeature() {
		// The directory is new and empty, so whatever this space reports comes only from the
		// absence of licence files.
		S101LicenseSpace space = new S101LicenseSpace(licenseDir, "java", "client");
		space.reload();

		assertFalse(space.hasFeature("client"));
		assertFalse(space.isOk("client"));
		assertNull(space.getFeatureLicense("client"));
		assertEquals(5, space.getLicenseStatus("client"));
		assertTrue(space.explainProblem("client").startsWith("No license file(s) in directory"));
	}

	@Test
	void garbledLicenseFileRefusesTheFeature() throws Exception {
		// The file ends in .lic and carries feature-like lines, yet a later line breaks the
		// format, so the space must reject the content and not the file name.
		Files.writeString(new File(licenseDir, "garbled.lic").toPath(), "features=client\nexpires=never\n%%% not a licence %%%\n");
		S101LicenseSpace space = new S101LicenseSpace(licenseDir, "java", "client");
		space.reload();

		// The file is still counted as a licence, which is why the refusal text below starts with
		// the unlicensed-feature message and not with the empty-directory message of the first
		// test.
		assertEquals(1, space.getLicenseCount());
		assertFalse(space.hasFeature("client"));
		assertFalse(space.isOk("client"));
		assertNull(space.getPrimaryLicense());
		assertTrue(space.explainProblem("client").startsWith("Unlicensed feature: client."));
	}
}
