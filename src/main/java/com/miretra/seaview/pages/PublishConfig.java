/*
 * Parses a report configuration once into a root element name, a tree of collector objects and a
 * stylesheet transformer, then serves many runs. A run calls createContext, then process, which
 * lets each top-level collector fill the context's document in configuration order, then write,
 * which renders that document through the transformer. prepare, apply and configure all call
 * process, and publish calls write.
 */
package com.miretra.seaview.pages;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.util.xml.Collector;
import com.miretra.util.xml.XmlException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.transform.JDOMSource;

/**
 * A report or publish configuration: the collectors named in a configuration document
 * (conf/report.xml, conf/publish.xml) that build the context's XML, and an optional XSL
 * stylesheet (conf/report.xsl) that turns that XML into the published page.
 * <p>
 * The configuration document is
 * {@code <report root="summary"><collector class="..."><property name="verbose" value="true"/>
 * <collector class="..."/></collector></report>}: top-level collectors run on the root element,
 * nested ones on the element their parent writes.
 */
public class PublishConfig {

	private final String rootName;
	private final List<Collector> collectors = new ArrayList<>();
	private final Transformer transformer;

	/** A configuration that only builds XML. */
	public PublishConfig(InputStream config) {
		this(read(config), null);
	}

	/** A configuration whose XML is rendered with the stylesheet at xsl. */
	public PublishConfig(InputStream config, URL xsl) {
		this(read(config), xsl);
	}

	public PublishConfig(Document config, URL xsl) {
		Element root = config.getRootElement();
		// Without a root attribute, the document of each run is rooted at "report".
		rootName = root.getAttributeValue("root", "report");
		for (Element e : root.getChildren("collector"))
			collectors.add(createCollector(e));
		transformer = createTransformer(xsl);
	}

	private static Document read(InputStream config) {
		// The given stream is closed here whether parsing succeeds or not. A parse error becomes
		// an XmlException and an I/O error an UncheckedIOException.
		try (InputStream in = config) {
			return new SAXBuilder().build(in);
		} catch (JDOMException e) {
			throw new XmlException("Bad report configuration: " + e.getMessage());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Collector createCollector(Element e) {
		String name = e.getAttributeValue("class");
		Collector c;
		try {
			// The class needs a no-argument constructor and must implement Collector. A missing
			// class attribute gives Class.forName a null name, and the resulting
			// NullPointerException is reported as an XmlException as well.
			c = (Collector) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException | NullPointerException ex) {
			throw new XmlException("Cannot create collector '" + name + "': " + ex);
		}
		for (Element p : e.getChildren("property"))
			c.getProperties().put(p.getAttributeValue("name"), p.getAttributeValue("value"));
		// Nested collector elements are built recursively and attached in document order.
		for (Element child : e.getChildren("collector"))
			c.addChild(createCollector(child));
		return c;
	}

	private static Transformer createTransformer(URL xsl) {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			if (xsl == null)
				return tf.newTransformer();
			// Passing the URL as the system id lets relative imports and includes in the
			// stylesheet resolve against it.
			return tf.newTransformer(new StreamSource(xsl.openStream(), xsl.toExternalForm()));
		} catch (TransformerConfigurationException e) {
			throw new XmlException("Bad report stylesheet " + xsl + ": " + e.getMessage());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The stylesheet's transformer; callers set its parameters (APP_NAME, TIPS, ...). */
	public Transformer getTransformer() {
		return transformer;
	}

	/**
	 * A new context for one run. The source is what the run reports on; a model loader (a
	 * project) becomes the context's model, read with its language pack. echo says whether
	 * progress steps go to out.
	 */
	public ViewContext createContext(Object source, PrintStream out, boolean echo) {
		// Each run gets a fresh, parentless root element named by the configuration.
		ViewContext vc = new ViewContext(new Element(rootName), out, echo);
		initContext(vc, source);
		return vc;
	}

	void initContext(ViewContext vc, Object source) {
		vc.setProperty("source", source);
		// A model loader serves both as the model and, through getModelContext, as the language
		// pack; any other source is only kept under "source".
		if (source instanceof ModelLoader) {
			vc.setModelLoader((ModelLoader) source);
			vc.setLanguagePack(((ModelLoader) source).getModelContext());
		}
	}

	String getRootName() {
		return rootName;
	}

	/**
	 * Runs the collectors on the context, building its XML. A collector that lacks what it needs
	 * from the context (an XmlException, e.g. no XS metric when a window leaves XS out) ends its
	 * own sections there; what was written stays and the next collector runs.
	 */
	public void process(ViewContext vc) {
		for (Collector c : collectors) {
			try {
				c.process(vc);
			} catch (XmlException e) {
				HeadwayLogger.warning("Report section left out: " + e.getMessage());
			}
		}
	}

	/** Same as {@link #process}. */
	public void prepare(ViewContext vc) {
		process(vc);
	}

	/** Same as {@link #process}. */
	public void apply(ViewContext vc) {
		process(vc);
	}

	/** Same as {@link #process}. */
	public void configure(ViewContext vc) {
		process(vc);
	}

	/** Renders the context's XML through the stylesheet into the stream, and closes it. */
	public void write(ViewContext vc, OutputStream stream) {
		// The stream is closed here, also on failure. A transform error is reported as an
		// XmlException with its stylesheet location.
		try (OutputStream os = stream) {
			transformer.transform(new JDOMSource(vc.getDocument()), new StreamResult(os));
		} catch (TransformerException e) {
			throw new XmlException("Report rendering failed: " + e.getMessageAndLocation());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Same as {@link #write}. */
	public void publish(ViewContext vc, OutputStream stream) {
		write(vc, stream);
	}
}
