/*
 * Rebuilds the signed text from the file itself, one "name=value" line ending in a newline for
 * each property except the signature, sorted by name and encoded as UTF-8, then tries each key of
 * the store in turn.
 */
package com.miretra.util.license;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Reads a licence file: properties plus a "signature" property, the SHA256withRSA signature of
 * the other properties as sorted "name=value" lines. A licence is returned only when a key of the
 * store verifies the signature; otherwise reading fails.
 */
public class LicenseReader {

	private final LicenseKeyStore keys;

	public LicenseReader(LicenseKeyStore keys) {
		this.keys = keys;
	}

	public License read(InputStream in) throws IOException, GeneralSecurityException {
		Properties props = new Properties();
		// Properties.load reads ISO 8859-1 with backslash escapes, so other characters must be
		// escaped in the file.
		props.load(in);
		String signature = props.getProperty("signature");
		if (signature == null)
			throw new SignatureException("The licence is not signed");
		// Removing it before the text is built keeps the signature out of the signed content and
		// out of the resulting licence.
		props.remove("signature");
		StringBuilder content = new StringBuilder();
		// Sorting makes the text independent of the file's order, so b=2 followed by a=1 signs as
		// "a=1\nb=2\n"; values are taken after Properties parsing, so escapes and whitespace
		// around keys do not count.
		for (String name : new TreeSet<>(props.stringPropertyNames()))
			content.append(name).append('=').append(props.getProperty(name)).append('\n');
		byte[] data = content.toString().getBytes(StandardCharsets.UTF_8);
		byte[] sig;
		try {
			// Only surrounding whitespace is trimmed; the basic decoder still rejects line breaks
			// inside the text.
			sig = Base64.getDecoder().decode(signature.trim());
		} catch (IllegalArgumentException e) {
			throw new SignatureException("The licence signature is malformed");
		}
		// Each key gets a fresh Signature, and the first key that verifies wins; an empty store
		// falls straight through to the failure below.
		for (PublicKey key : keys.getKeys()) {
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(key);
			verifier.update(data);
			// verify may itself throw SignatureException for a badly formed signature, and that
			// reaches the caller directly.
			if (verifier.verify(sig))
				return new DefaultLicense(props);
		}
		throw new SignatureException("The licence signature does not verify");
	}
}
