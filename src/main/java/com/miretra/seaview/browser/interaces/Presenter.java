package com.miretra.seaview.browser.interaces;

/**
 * The content of the context-help windowlet ("ihelp"), which the client context hands out as the
 * presenter of help for what the user points at.
 */
public interface Presenter {
}
