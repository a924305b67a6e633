package com.miretra.util.license;

/**
 * A licence as described by a licence server.
 */
public interface LicenseDetails extends License {
}
