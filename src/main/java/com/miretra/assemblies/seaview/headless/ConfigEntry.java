package com.miretra.assemblies.seaview.headless;

import com.miretra.logging.HeadwayLogger;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;

/**
 * Represents a configuration entry, a pair (NAME, VALUE) of string values, and additional nested
 * elements.
 */
public class ConfigEntry {

    public final String name;
    public final String value;
    private final Map<String, Element> elements = new HashMap<String, Element>();

    public ConfigEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * A second element with the same name replaces the first; the replacement is logged.
     */
    public void putElement(String name, Element e) {
        Object old = elements.put(name, e);
        if (old != null) {
            HeadwayLogger.info("[INFO] Overriding \"" + name + "\". Old was: " + old.toString()
                    + ", new is: " + e);
        }
    }

    /**
     * Returns the live map, so changes made by callers affect this entry.
     */
    public Map<String, Element> getElements() {
        return elements;
    }

    /**
     * Null when there is no element of that name or it lacks a "value" attribute.
     */
    public String getElementValue(String name) {
        Element el = elements.get(name);
        if (el != null) return el.getAttributeValue("value");
        return null;
    }

    /**
     * True only for "true" in any case; null or any other text gives false.
     */
    public final boolean getBooleanValue() {
        return Boolean.parseBoolean(value);
    }
}
