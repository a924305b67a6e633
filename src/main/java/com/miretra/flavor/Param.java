/*
 * Holds one runner parameter read from a param element. The constructor reads key, name, required,
 * default and type through an element-backed property map, then loads the description and,
 * depending on type, choice options or file filters. The getters expose these, and
 * BaseRunner.findParam matches parameters by the prefixed key.
 */
package com.miretra.flavor;

import com.miretra.util.properties.ElementPropertyMap;
import com.miretra.util.properties.PropertyMap;
import com.miretra.widgets.params.ChoiceOption;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Parameter to a app or java run.
 *
 */
public class Param implements RunnerOption {

    private final String key;
    private final String name;
    private final int type;
    private final boolean required;
    private final String defaultValue;

    private String description = null;

    private List options = null;
    private List filters = null;

    private final PropertyMap properties;

    /**
     * Constructor.
     */
    Param(Element elem) {

        this.properties = new ElementPropertyMap(elem);
        // The params. prefix is added here and getFlag strips it again, so key verbose is stored
        // as params.verbose.
        this.key = "params." + properties.getRequiredString("key");
        this.name = properties.getRequiredString("name");
        // required defaults to false when the attribute is absent.
        this.required = properties.getBoolean("required", false);
        this.defaultValue = properties.getString("default");

        // Type names match ignoring case and map to codes: header 1, boolean 2, int 3, string 4,
        // file 5, choice 6. AppRunner accepts only code 2 for conditions, and any other type name
        // throws IllegalArgumentException.
        String type = properties.getRequiredString("type");
        if ("boolean".equalsIgnoreCase(type))
            this.type = 2;
        else if ("int".equalsIgnoreCase(type))
            this.type = 3;
        else if ("string".equalsIgnoreCase(type))
            this.type = 4;
        else if ("file".equalsIgnoreCase(type))
            this.type = 5;
        else if ("choice".equalsIgnoreCase(type))
            this.type = 6;
        else if ("header".equalsIgnoreCase(type))
            this.type = 1;
        else
            throw new IllegalArgumentException("Unknown parameter type '" + type + "'");

        // all params have description
        loadDescription(elem);

        // choice have options
        if (this.type == 6) {
            loadOptions(elem);
        }

        // file types have filters
        if (this.type == 5) {
            loadFilters(elem);
        }

    }


    /** Loads the description as HTML */
    private void loadDescription(Element param) {
        Element desc = param.getChild("description");
        if (desc != null) {
            // Renames the passed description element to html in place before serializing it, so
            // the stored text is an html fragment and the source element is changed.
            desc.setName("html");
            description = com.miretra.util.xml.XmlUtils.toXmlString(desc);
        } else
            description = null;
    }

    /** Loads any options for a choice */
    private void loadOptions(Element option) {
        List children = option.getChildren("option");
        // An empty set of option children leaves options null rather than an empty list;
        // loadFilters does the same for filters.
        if (children != null && children.size() > 0) {
            options = new ArrayList();
            for (int i = 0; i < children.size(); i++) {
                options.add(new ChoiceOption((Element) children.get(i)));
            }
        } else
            options = null;
    }

    /** Loads the filters for a file */
    private void loadFilters(Element filters) {

        List children = filters.getChildren("filter");
        if (children != null && children.size() > 0) {
            this.filters = new ArrayList();
            for (int i = 0; i < children.size(); i++) {
                this.filters.add(new com.miretra.widgets.params.FileFilterSpec((Element) children.get(i)));
            }
        } else
            this.filters = null;


    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return description;
    }

    @Override
    public List getValues() {
        return options;
    }

    @Override
    public List getChoices() {
        return this.filters;
    }

    @Override
    public PropertyMap getProperties() {
        return properties;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getFlag() {
        // 7 is the length of params., so params.verbose gives verbose.
        return key.substring(7);
    }

    @Override
    public String getDescription() {

        return this.defaultValue;
    }

    @Override
    public boolean isRequired() {
        return required;
    }


}
