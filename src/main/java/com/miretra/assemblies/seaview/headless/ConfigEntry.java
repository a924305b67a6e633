package com.miretra.assemblies.seaview.headless;

import com.miretra.logging.HeadwayLogger;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;

/**
 * Represents a configuration entry, a pair (NAME, VALUE) of string values, and additional nested
 * elements. It is the {@link com.miretra.seaview.config.ConfigItem} the project loaders and the
 * config argument readers take from an operation's options.
 */
public class ConfigEntry extends com.miretra.seaview.config.ConfigItem {

    public final String name;
    public final String value;
    private final Map<String, Element> elements = new HashMap<String, Element>();

    public ConfigEntry(String name, String value) {
        super(name, value);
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

    /** As a config item: the value of the element of that type (see {@link #getElementValue}). */
    @Override
    public String getAttribute(String type) {
        return getElementValue(type);
    }

    /**
     * True only for "true" in any case; null or any other text gives false.
     */
    public final boolean getBooleanValue() {
        return Boolean.parseBoolean(value);
    }
}
