package com.miretra.seaview.browser;

/**
 * A column or toolbar that looks items up in the open project and follows it as a
 * {@link ProjectListener}.
 */
public interface ItemLookup extends ProjectListener {

}
