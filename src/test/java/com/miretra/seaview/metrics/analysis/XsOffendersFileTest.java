/*
 * Compiles four small classes into a temporary folder with the system Java compiler and loads them
 * as a project through the Java language pack. It builds the hierarchy and runs XsCalculator with
 * the first configuration from conf/xs.xml. Next it writes the offenders file to memory and reads
 * it back with OffendersReader. Finally it checks that the item read back is the same node as the
 * local offender: findObject resolves the stored key to it, and the key rebuilt from the node's
 * persisted properties equals the stored key. The Pack subclass replaces the window methods, so no
 * window is needed.
 */
package com.miretra.seaview.metrics.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.assemblies.seaview.java.JLanguagePack;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.restructuring.model.HiViewFactory;
import com.miretra.foundation.metrics.XsCalculator;
import com.miretra.foundation.navigatable.OffenderItem;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ItemPersister;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.seaview.pages.collectors.OffendersReader;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.progress.SimpleProgressJob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.ToolProvider;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XS offenders file of a snapshot ("xs-offenders.hsx"), written as a publish writes it and read
 * back as check-xs reads its baseline, for a Java model whose package p holds classes A and B that
 * use each other: package p, a holder node, is the one offender, read back under the key it has.
 */
class XsOffendersFileTest {

	/** The Java language pack without its window parts. */
	private static final class Pack extends JLanguagePack {
		/**
		 * These window methods throw, so any use of them in this headless run fails at once
		 * instead of touching Swing.
		 */
		@Override
		public void addMenus(javax.swing.JMenuBar menuBar, com.miretra.widgets.actions.ActionManager manager,
				com.miretra.widgets.actions.ActionWindow clientWindow) {
			throw new UnsupportedOperationException("no window");
		}

		@Override
		public String getSourceIcon() {
			// The source icon path is built from the pack's resource path.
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

	@TempDir
	Path dir;

	@Test
	void tangledPackageIsWrittenAndReadBackUnderItsKey() throws Exception {
		// Each row gives a package, a class name and a class body. p.A and p.B hold fields of each
		// other's type, which forms the cycle, while q.C uses q.D in one direction only.
		String[][] classes = { { "p", "A", "B b;" }, { "p", "B", "A a;" }, { "q", "C", "D d;" }, { "q", "D", "" } };
		// The first two slots hold "-d" and the output folder, so class i goes into args[i + 2].
		String[] args = new String[classes.length + 2];
		args[0] = "-d";
		args[1] = dir.resolve("classes").toString();
		for (int i = 0; i < classes.length; i++) {
			Path f = dir.resolve(classes[i][1] + ".java");
			// For example, the row {"p","A","B b;"} writes "package p; public class A { B b; }" to
			// A.java.
			Files.writeString(f, "package " + classes[i][0] + "; public class " + classes[i][1] + " { " + classes[i][2] + " }");
			args[i + 2] = f.toString();
		}
		// The compiler returns 0 on success, and the null streams make it use the standard input,
		// output and error streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));

		JLanguagePack lang = new Pack();
		// The project reads the compiled classes from the output folder given as "-classes=".
		LocalProject project = lang.getModelData().loadProject(0, new ArgList(new String[] { "-classes=" + args[1] }));
		HiViewContext hierarchy = HiViewFactory.create((XbSettings) project.new XbLoader().load(), lang.getViewRoots()[0],
				project.getSettings());
		MetricList metrics = new MetricList(lang.getDepotModel(), lang.getViewSet(),
				new SAXBuilder().build(getClass().getResource("/conf/xs.xml")).getRootElement());
		XsCalculator xs = new XsCalculator(metrics.getConfig(0).getXsMetric(), 0);
		// The calculation has to run before createXsOffenders and createOffendersReader, because
		// both of them take this computed calculator.
		xs.compute(hierarchy.root, true, true);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The offenders are written to memory with the pack's own XB writer and a progress job
		// named "publish".
		lang.createXsOffenders(hierarchy, xs).write(out, new SimpleProgressJob("publish", true, true),
				lang.getXbFactory().createWriter());
		// Reading against hierarchy.root yields OffenderItem objects that carry a name and a key.
		List<Object> read = new OffendersReader().read(new ByteArrayInputStream(out.toByteArray()), lang, hierarchy.root);

		// This is the local offender list from the same calculation, and it is the side the read
		// item is compared with.
		List offenders = ((OffendersReader) lang.createOffendersReader(hierarchy, xs)).getItems();
		assertEquals(1, offenders.size());
		assertEquals(1, read.size());
		HiViewObject p = (HiViewObject) offenders.get(0);
		OffenderItem item = (OffenderItem) read.get(0);
		assertEquals("p", item.name);
		// check-xs finds the baseline offender by its key, and matches the local one by the key its properties give back
		assertEquals(p, hierarchy.findObject(item.key, false));
		assertEquals(item.key, ItemPersister.restoreKey(lang, lang.getPersistence().getKeyReader(), p.getModelItem(),
				ItemPersister.toProperties(lang.getPersistence().getPropertyWriter(), p)));
	}
}
