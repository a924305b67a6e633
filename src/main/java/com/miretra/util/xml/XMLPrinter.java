/*
 * Writes markup to the Writer as calls arrive, keeping only a stack of open element names and a
 * flag for a start tag still waiting for its '>'. Every element start or end first finishes a
 * pending start tag, and the stack depth sets the indentation. The declaration goes out once,
 * before the first element.
 */
package com.miretra.util.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Writes an XML document as it goes (UTF-8, indented). An element is opened with
 * {@link #startElement(String)}, takes attributes until its first child or its end, and is closed by
 * {@link #endElement(String)}, which always closes the innermost open element. The output is
 * flushed whenever the outermost element closes; the stream itself is left open.
 */
public class XMLPrinter {

	private final Writer out;
	private final Deque<String> open = new ArrayDeque<>();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/** The start tag of the innermost element is not yet ended with '>'. */
	private boolean tagOpen;
	private boolean started;

	public XMLPrinter(OutputStream out) {
		this(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}

	public XMLPrinter(Writer out) {
		this.out = out;
	}

	private void write(String s) {
		try {
			out.write(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Called before the push and after the pop, so a child sits two spaces deeper than its parent
	 * and an end tag lines up with its start tag.
	 */
	private void indent() {
		write("\n");
		for (int i = 0; i < open.size(); i++)
			write("  ");
	}

	private void endStartTag() {
		if (tagOpen) {
			write(">");
			tagOpen = false;
		}
	}

	public void startElement(String name) {
		if (!started) {
			write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			started = true;
		}
		endStartTag();
		indent();
		write("<" + name);
		open.push(name);
		tagOpen = true;
	}

	public void openElement(String name) {
		startElement(name);
	}

	/** Closes the innermost open element (the name is not checked). */
	public void endElement(String name) {
		if (open.isEmpty())
			throw new IllegalStateException("No open element to end: " + name);
		String current = open.pop();
		// A start tag still open means the element got no content, so it closes as <name/>.
		// startElement("a"), attribute("x", 1), endElement("a") writes <a x="1"/> on its own line.
		if (tagOpen) {
			write("/>");
			tagOpen = false;
		} else {
			indent();
			write("</" + current + ">");
		}
		if (open.isEmpty()) {
			write("\n");
			flush();
		}
	}

	public void closeElement(String name) {
		endElement(name);
	}

	/** Adds an attribute to the element just started; a null value writes nothing. */
	public void attribute(String name, Object value) {
		if (!tagOpen)
			throw new IllegalStateException("Attribute " + name + " comes after the content of <" + open.peek() + ">");
		if (value == null)
			return;
		// A Date is written by the pattern, with no time zone, in the formatter's default zone;
		// any other value uses toString.
		String text = value instanceof Date ? dateFormat.format((Date) value) : value.toString();
		write(" " + name + "=\"" + escape(text) + "\"");
	}

	public void write(String name, Object value) {
		attribute(name, value);
	}

	public void writeAttribute(String name, Object value) {
		attribute(name, value);
	}

	public void printValue(String name, Object value) {
		attribute(name, value);
	}

	public void writeValue(String name, Object value) {
		attribute(name, value);
	}

	/** Writes a whole element, with its content, inside the current one. */
	public void writeElement(Element element) {
		// Finishes the pending start tag so the element goes inside it. Only its first line is
		// indented to the current depth, and nothing is flushed here.
		endStartTag();
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		indent();
		write(outputter.outputString(element));
	}

	public void flush() {
		try {
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			// A literal newline in an attribute value would be read back as a space under XML
			// attribute-value normalization, so it is written as a character reference.
			case '\n': sb.append("&#10;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
