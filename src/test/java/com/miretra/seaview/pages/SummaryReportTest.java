/*
 * Compiles three classes and loads them through the application's language pack. It then drives a
 * PublishConfig built from conf/report.xml and report.xsl. The context from createContext is given
 * the language pack, the project location, the project and an XS threshold before prepare builds
 * the XML tree that the asserts read. publish then renders that prepared context into HTML.
 */
package com.miretra.seaview.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.seaview.AppFactory;
import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.util.commandLine.ArgList;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.ToolProvider;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The batch summary report (conf/report.xml and report.xsl, run as S101Report runs them) of a
 * model whose classes p.A and q.B use each other: it holds their class tangle and the XS.
 */
class SummaryReportTest {

	@TempDir
	Path dir;

	@Test
	void summaryHoldsTheClassTangleAndTheXs() throws Exception {
		// A and B sit in different packages and refer to each other by full name, which forms the
		// only class tangle. C uses B within q, which adds one edge but does not join the tangle.
		String[][] classes = { { "p", "A", "q.B b;" }, { "q", "B", "p.A a;" }, { "q", "C", "B b;" } };
		String[] args = new String[classes.length + 2];
		args[0] = "-d";
		args[1] = dir.resolve("classes").toString();
		for (int i = 0; i < classes.length; i++) {
			Path f = dir.resolve(classes[i][1] + ".java");
			Files.writeString(f, "package " + classes[i][0] + "; public class " + classes[i][1] + " { " + classes[i][2] + " }");
			args[i + 2] = f.toString();
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));

		// The language pack comes from AppFactory and is used as a ClientLanguagePack.
		ClientLanguagePack lang = (ClientLanguagePack) AppFactory.getLanguagePack();
		LocalProject p = lang.getModelData().loadProject(0, new ArgList(new String[] { "-classes=" + args[1] }));
		PublishConfig pub = new PublishConfig(getClass().getResourceAsStream("/conf/report.xml"),
				getClass().getResource("/conf/report.xsl"));
		ViewContext vc = pub.createContext(lang.getViewSet(), System.out, false);
		vc.setLanguagePack(lang);
		vc.setAttribute("location", p.getFile());
		vc.setProject(p);
		MetricList mc = new MetricList(lang.getDepotModel(), lang.getViewSet(),
				new SAXBuilder().build(getClass().getResource("/conf/xs.xml")).getRootElement());
		// With a threshold of 0.0 on the first metric entry, every item whose XS is above zero is
		// counted.
		vc.setMetricThreshold(new MetricThreshold(mc.getEntry(0).getMetric(), 0.0));
		pub.prepare(vc);

		// The summary sections are read from the hiview child of model under the prepared root
		// element.
		Element hiview = vc.getRootElement().getChild("model").getChild("hiview");
		Element t = hiview.getChild("tanglicity");
		// There is one tangle, and its size of 2 is the pair p.A and q.B.
		assertEquals("1", t.getAttributeValue("tangles"));
		assertEquals("2", t.getAttributeValue("biggest"));
		// the first XS metric (Gedges) over 0: the module's two edges and q's one (C uses B)
		assertEquals("3.0", hiview.getChild("xs-summary").getChild("summary").getAttributeValue("cumulative-xs"));
		// the offenders, the worst first: the module (its two edges) before q (its one)
		assertEquals(List.of("2.0", "1.0"), hiview.getChild("xs-summary").getChild("offenders").getChildren().stream()
				.map(o -> o.getAttributeValue("xs")).toList());
		// key measures: one item (the module, whose packages p and q tangle) over the default XS thresholds
		assertEquals("1", hiview.getChild("key-measures").getAttributeValue("tangled-package"));
		// the biggest class tangle crosses packages: p.A and q.B
		assertEquals("2", hiview.getChild("key-measures").getAttributeValue("biggest-class-tangle"));
		// The HTML check only confirms that the stylesheet ran over the prepared tree.
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		pub.publish(vc, html);
		assertTrue(html.toString("UTF-8").contains("tanglicity"));
	}
}
