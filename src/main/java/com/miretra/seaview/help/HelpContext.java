package com.miretra.seaview.help;

/**
 * The help topic a windowlet opens its help at; windowlets without a topic of their own give
 * none (null) and the help opens at its start page.
 */
public interface HelpContext {

}
