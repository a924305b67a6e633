package com.miretra.assemblies.plugin.settings;

/**
 * The settings a plug-in builder builds with, as the host sees them.
 */
public interface IUserSettings {
}
