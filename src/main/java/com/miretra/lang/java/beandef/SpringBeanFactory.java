/*
 * Parses a bean definition XML resource into this bean factory during construction, so creating
 * one both reads and registers every definition. Validation is off, namespace awareness is off,
 * and every external entity resolves to empty input. The document is therefore read without
 * fetching DTDs or schemas.
 */
package com.miretra.lang.java.beandef;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.Resource;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Utility class that gives access to Spring bean definitions in a bean factory
 * configuration document.
 */
public class SpringBeanFactory extends DefaultListableBeanFactory {

    private final XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(this);

	private EntityResolver entityResolver;


	public SpringBeanFactory(Resource resource) {
		// No parent factory: lookups see only the definitions loaded here.
		super(null);
        entityResolver = new NullEntityResolver();
        this.reader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
        this.reader.setEntityResolver(entityResolver);
        this.reader.setNamespaceAware(false);

        reader.loadBeanDefinitions(resource);
	}

	private Map<String, BeanDescriptor> descriptors = new HashMap<String, BeanDescriptor>();

	// resolves every external entity to an empty document
	class NullEntityResolver implements EntityResolver {

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }

    }
}
