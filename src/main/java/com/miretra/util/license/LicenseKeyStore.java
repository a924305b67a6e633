/*
 * Hands out a read-only view of its key list; getDefault always returns the same store, built over
 * an empty list.
 */
package com.miretra.util.license;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The public keys licence files are signed with. A licence file is only accepted when one of
 * these keys verifies its signature. This build carries no vendor key, so the default store is
 * empty and no licence file verifies.
 */
public class LicenseKeyStore {

	private static final LicenseKeyStore DEFAULT = new LicenseKeyStore(new ArrayList<>());

	private final List<PublicKey> keys;

	public LicenseKeyStore(List<PublicKey> keys) {
		// The list is not copied, so later changes the caller makes show through getKeys.
		this.keys = keys;
	}

	public static LicenseKeyStore getDefault() {
		return DEFAULT;
	}

	public List<PublicKey> getKeys() {
		return Collections.unmodifiableList(keys);
	}
}
