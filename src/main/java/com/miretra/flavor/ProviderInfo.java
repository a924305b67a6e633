/*
 * Reads the provider's name, url and email attributes from a provider element; only the name is
 * exposed, as the label.
 */
package com.miretra.flavor;

import org.jdom2.Element;

/**
 * Just basic provider information.
 *
 */
public class ProviderInfo implements Labeled {

    /** The distributor */
    private final String name;

    /** The provider URL */
    private final String url;

    /** The provider email */
    private final String email;

    /**
     * Constructor.
     */
    public ProviderInfo(Element elem) {
        this.name = com.miretra.util.xml.XmlUtils.getAttribute(elem, "name").getValue();
        this.url = com.miretra.util.xml.XmlUtils.getAttribute(elem, "url").getValue();
        this.email = com.miretra.util.xml.XmlUtils.getAttribute(elem, "email").getValue();
    }

    @Override
    public String getLabel() {
        // DefaultFlavor keeps this object as its provider.
        return this.name;
    }

}
