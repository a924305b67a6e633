/*
 * Collector subclass that returns a shared empty dicer array from char_() and the fixed string
 * "Module" from else_().
 */
package com.miretra.assemblies.seaview.any;

public class AnyTanglicitiesCollector extends com.miretra.seaview.pages.collectors.h {

    static final com.miretra.foundation.d.p[] NO_DICERS = new com.miretra.foundation.d.p[0];

    protected com.miretra.foundation.d.p[] char_() {

        return NO_DICERS;

    }

    protected String else_() {

        return "Module";

    }

}
