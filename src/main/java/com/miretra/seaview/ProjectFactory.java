package com.miretra.seaview;

/**
 * Makes the projects of a language edition (see {@link StudioHost#getProjectFactory()}).
 */
public interface ProjectFactory {
}
