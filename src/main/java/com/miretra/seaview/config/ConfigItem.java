/*
 * Holds one named configuration value together with XML elements keyed by type. getAttribute reads
 * the "value" attribute of a stored element, and isEnabled parses the value as a boolean.
 */
package com.miretra.seaview.config;

import com.miretra.logging.HeadwayLogger;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;

public class ConfigItem {
	public final String name;
	public final String	value;

    private final Map<String,Element> elements = new HashMap<String,Element>();

    public ConfigItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void putElement(String typeKey, Element element) {
        // A second element under the same key replaces the first, and the replacement is logged.
        Object old = elements.put(typeKey, element);
        if (old != null) {
            HeadwayLogger.info("Overriding \""
                    + typeKey + "\". Old was: " + old.toString() + ", new is: " + element);
        }
    }

    public Map<String,Element> getElements() {
        return elements;
    }


    public String getAttribute(String type) {
        final Element elt = elements.get(type);
        return (elt != null ? elt.getAttributeValue("value") : null);
    }

	public final boolean isEnabled() {
		// True only for "true" in any case; null or any other text gives false.
		return Boolean.parseBoolean(value);
	}
}
