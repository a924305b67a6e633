/*
 * Tests the headless job from its XML configuration through to the run. A helper writes a
 * configuration that holds a shared arguments block (repository and project) beside a caller-given
 * operations fragment. OperationList reads that file into Operation objects, and OperationFactory
 * maps type names to the classes that carry them out. The licence test replaces AppFactory's
 * static languagePack field by reflection and puts the earlier value back in a finally block,
 * because that static field is shared by every test in the process.
 */
package com.miretra.assemblies.seaview.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.seaview.AppFactory;
import com.miretra.seaview.ModelContext;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The headless job: its configuration file read into operations, the type table, and the run
 * refused without a licence.
 */
class HeadlessRunTest {

	@TempDir
	Path dir;

	/**
	 * Each call overwrites the same conf.xml in the per-test temporary folder. The repository
	 * argument is an absolute path inside that folder, so assertions can rebuild the expected
	 * value with dir.resolve("repo").
	 */
	private File config(String operations) throws Exception {
		File f = dir.resolve("conf.xml").toFile();
		Files.writeString(f.toPath(), "<headless><operations>" + operations + "</operations>"
				+ "<arguments><argument name=\"repository\" value=\"" + dir.resolve("repo") + "\"/>"
				+ "<argument name=\"project\" value=\"shared\"/></arguments></headless>");
		return f;
	}

	@Test
	void operationsAreReadInFileOrderWithTheSharedArguments() throws Exception {
		File f = config("<operation type=\"check-xs\"><argument name=\"project\" value=\"own\"/></operation>"
				+ "<operation type=\"report-metrics\"/>");
		// The list is raw, so each element is cast to Operation below. Its order follows the order
		// of the operation elements in the file.
		List ops = new OperationList(f.getAbsolutePath()).getOperations();
		assertEquals(2, ops.size());
		Operation first = (Operation) ops.get(0);
		Operation second = (Operation) ops.get(1);
		assertEquals("check-xs", first.getName());
		assertEquals("report-metrics", second.getName());
		// the operation's own argument wins over the shared one
		assertEquals("own", ((ReportScope) first.getParameters().get("project")).value);
		// The second operation declares no arguments of its own, so both its project and its
		// repository values come from the shared block.
		assertEquals("shared", ((ReportScope) second.getParameters().get("project")).value);
		assertEquals(dir.resolve("repo").toString(), ((ReportScope) second.getParameters().get("repository")).value);
	}

	@Test
	void anUnknownOperationTypeIsRefused() throws Exception {
		File f = config("<operation type=\"check-everything\"/>");
		// Both the file reader and the factory reject the type, so the refusal is checked when
		// reading a file as well as when creating by name.
		assertThrows(IllegalArgumentException.class, () -> new OperationList(f.getAbsolutePath()));
		assertThrows(IllegalArgumentException.class, () -> OperationFactory.create("check-everything"));
	}

	@Test
	void eachTypeNamesTheClassThatCarriesItOut() {
		assertEquals(HeadlessOperation.class.getPackageName() + ".HeadlessXsOffenderCheck",
				OperationFactory.getOperationClassName("check-xs"));
		assertEquals(HeadlessOperation.class.getPackageName() + ".HeadlessPublisher",
				OperationFactory.getOperationClassName("publish"));
		// Creating every listed type and reading back its name checks that the type table and the
		// operations' own names agree for every entry, not only the two named above.
		for (Object type : OperationFactory.getTypes())
			assertEquals(type, OperationFactory.create((String) type).getName());
	}

	/**
	 * No language pack is in the build yet: the run gets a bare one (names, no model), which is all
	 * the application needs before its licence check.
	 */
	private static Object setPack(Object pack) throws Exception {
		// The field is static, so the value read before writing is what the caller must put back
		// to leave later tests unaffected.
		Field f = AppFactory.class.getDeclaredField("languagePack");
		f.setAccessible(true);
		Object before = f.get(null);
		f.set(null, pack);
		return before;
	}

	private static Object useBarePack() throws Exception {
		return setPack(Proxy.newProxyInstance(ModelContext.class.getClassLoader(), new Class[] { ModelContext.class },
				(proxy, m, args) -> {
					Class<?> t = m.getReturnType();
					// equals is answered by identity. Every other method, including hashCode and
					// toString, falls through to the return-type rules below, giving 0 and "test".
					if (m.getName().equals("equals"))
						return proxy == args[0];
					if (t == String.class)
						return "test";
					if (t == boolean.class)
						return false;
					// A boxed value of the exact primitive type is returned because the proxy
					// unboxes the handler's result to the declared return type; an Integer 0 for a
					// long method would raise a ClassCastException.
					if (t == int.class || t == long.class || t == double.class)
						return t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : (Object) 0.0;
					return null;
				}));
	}

	@Test
	void theRunIsRefusedWithoutALicence() throws Exception {
		// The earlier pack is captured before the try, so the finally block can always restore it,
		// even when an assertion fails.
		Object before = useBarePack();
		try {
			File f = config("<operation type=\"report-metrics\"/>");
			// headlessRunner receives the configuration path as its only command-line argument.
			RuntimeException e = assertThrows(RuntimeException.class,
					() -> S101Headless.headlessRunner(new String[] { f.getAbsolutePath() }));
			// String.valueOf keeps a null message from throwing, and matching the stem "licen"
			// accepts either spelling. e.toString() becomes the failure message.
			assertTrue(String.valueOf(e.getMessage()).toLowerCase().contains("licen"), e.toString());
		} finally {
			setPack(before);
		}
	}
}
