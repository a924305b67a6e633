package com.miretra.assemblies.seaview.architecture;

public class JsonElement {

	/**
	 * Wraps the text in quotes, escaping backslashes, quotes and line breaks and tabs as JSON needs;
	 * null gives the quoted text "null".
	 */
	public String quote(String s) {
		return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
	}
}
