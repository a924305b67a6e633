/*
 * Checks that the desktop start refuses its client licence feature when the licence folder is
 * empty. A proxy stands in for the language pack and is swapped into AppFactory's static
 * languagePack field by reflection. The previous value is kept in packBefore and written back
 * after each test. DesktopStart, an S101 subclass, is built with its licence directory pointing at
 * JUnit's empty temporary folder. The shared licence space is then asked about the branded client
 * feature.
 */
package com.miretra.assemblies.seaview;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miretra.brands.Branding;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.application.S101;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.license.LicenseSpace;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop start without a licence: the application's licence check finds no client licence,
 * so the GUI's test (the one that leads to its licence dialog and exit) fails.
 */
class GuiLicenceTest {

	@TempDir
	Path licences;

	/** The desktop start's licence settings: the client feature, not headless, no trial licence. */
	static class DesktopStart extends S101 {

		DesktopStart(ModelContext pack, ArgList args) {
			super(pack, args, false);
		}

		@Override
		public String getPrimaryLicenseFeature() {
			return Branding.getBrand().getBrandedFeature(Branding.getBrand().getClientFeature());
		}

		@Override
		public String getName() {
			return Branding.getBrand().getAppName();
		}
	}

	/**
	 * A language pack with names only (no model), made the application's pack: all the start needs
	 * before its licence check.
	 */
	private static ModelContext barePack() throws Exception {
		// Every proxied method answers with a default for its return type: "test" for strings,
		// false for booleans, zero for int, long and double, and null otherwise; equals compares
		// identity, so toString gives "test" and hashCode gives 0.
		ModelContext pack = (ModelContext) Proxy.newProxyInstance(ModelContext.class.getClassLoader(), new Class[] { ModelContext.class },
				(proxy, m, args) -> {
					Class<?> t = m.getReturnType();
					if (m.getName().equals("equals"))
						return proxy == args[0];
					if (t == String.class)
						return "test";
					if (t == boolean.class)
						return false;
					if (t == int.class || t == long.class || t == double.class)
						return t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : (Object) 0.0;
					return null;
				});
		Field f = AppFactory.class.getDeclaredField("languagePack");
		f.setAccessible(true);
		// packBefore holds the pack from before the swap so that restorePack can write it back
		// after each test.
		packBefore = f.get(null);
		f.set(null, pack);
		return pack;
	}

	private static Object packBefore;

	/** Gives the application its pack back, for the tests that load the real one. */
	@AfterEach
	void restorePack() throws Exception {
		Field f = AppFactory.class.getDeclaredField("languagePack");
		f.setAccessible(true);
		f.set(null, packBefore);
	}

	@Test
	void withoutALicenceTheClientFeatureIsRefused() throws Exception {
		DesktopStart app = new DesktopStart(barePack(), new ArgList(new String[] { "-licensedirectory=" + licences }));
		String feature = app.getPrimaryLicenseFeature();
		LicenseSpace space = S101.getLicenseSpace();
		assertNotNull(space);
		assertSame(space, app.lookup("licenses"));
		// the two tests S101Gui makes before its licence dialog, with and without a trial guide
		assertFalse(space.hasFeature(feature));
		// Since && binds tighter than ||, this reads isOk || (isExpired && errorCode == null);
		// with no licence file in the folder, both sides must be false.
		assertFalse(space.isOk(feature) || space.isExpired(feature) && space.getErrorCode() == null);
		// a second check after the dialog still refuses
		assertFalse(app.checkFeature(feature));
	}
}
