package com.miretra.assemblies.seaview.architecture;

public class JsonElement {

	/**
	 * Wraps the text as is, with no escaping; null gives the quoted text "null".
	 */
	public String quote(String s) {
		return "\"" + s + "\"";
	}
}
