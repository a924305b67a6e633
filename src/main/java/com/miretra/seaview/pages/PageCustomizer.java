/*
 * Receives an item and the page built for it, and returns the page to show instead.
 */
package com.miretra.seaview.pages;

/**
 * A language's own additions to the pages (tooltips, details) shown for its items: it is given the
 * page made for an item and returns the page to show.
 */
public interface PageCustomizer {

	String customizePage(Object item, String page);
}
