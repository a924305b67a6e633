/*
 * XMLPrinter writes XML through start, attribute and end calls onto a stream. The first test
 * parses the output with SAXBuilder to show that it is well formed and that attribute text is
 * escaped. The second test shows that attributes are refused once an element has content.
 */
package com.miretra.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class XMLPrinterTest {

	@Test
	void printsNestedElementsWithEscapedAttributes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLPrinter p = new XMLPrinter(out);
		p.startElement("metrics-values");
		// The '<', '&' and quotes must be escaped, or the parse below would fail or change the
		// value.
		p.attribute("domain", "a<b & \"c\"");
		p.startElement("item");
		// The double 3.5 and the boolean true are written as their text forms, "3.5" and "true".
		p.attribute("value", 3.5);
		p.endElement("item");
		p.startElement("item");
		p.attribute("new", true);
		p.endElement("item");
		p.endElement("metrics-values");

		Document doc = new SAXBuilder().build(new ByteArrayInputStream(out.toByteArray()));
		Element root = doc.getRootElement();
		assertEquals("a<b & \"c\"", root.getAttributeValue("domain"));
		assertEquals(2, root.getChildren("item").size());
		assertEquals("3.5", root.getChildren("item").get(0).getAttributeValue("value"));
		assertEquals("true", root.getChildren("item").get(1).getAttributeValue("new"));
	}

	@Test
	void attributeAfterContentIsRefused() {
		XMLPrinter p = new XMLPrinter(new ByteArrayOutputStream());
		p.startElement("a");
		p.startElement("b");
		p.endElement("b");
		// Once child b is written, a has content, so a further attribute on a throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> p.attribute("late", 1));
	}
}
