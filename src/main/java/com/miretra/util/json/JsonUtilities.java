/*
 * Builds JSON in two ways: Gson turns whole objects and errors into text, while a javax.json
 * generator driven by the caller writes name-value lists.
 */
package com.miretra.util.json;

import java.util.Map;

import javax.json.stream.JsonGenerator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

/**
 * JSON text of the objects exchanged with clients (actions, responses), made from their fields.
 */
public class JsonUtilities {

	/**
	 * serializeNulls writes null fields as null instead of leaving them out, so clients always see
	 * every field.
	 */
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** The JSON text of an object's fields. */
	public static String toJson(Object o) {
		return GSON.toJson(o);
	}

	/** An error as JSON: its type and message. */
	public static String toJson(Throwable t) {
		JsonObject o = new JsonObject();
		o.addProperty("error", t.getClass().getName());
		// A null message is written as "message":null instead of being dropped.
		o.addProperty("message", t.getMessage());
		return GSON.toJson(o);
	}

	/** Writes each entry, inside the current array, as an object with "name" and "value". */
	public static void mapToJsonStream(Map<String, String> map, JsonGenerator json) {
		// The caller must have opened an array and must close it; the map {a=1} writes
		// {"name":"a","value":"1"}.
		for (Map.Entry<String, String> e : map.entrySet()) {
			json.writeStartObject();
			json.write("name", e.getKey());
			// A null value becomes an explicit JSON null rather than a missing field.
			if (e.getValue() != null)
				json.write("value", e.getValue());
			else
				json.writeNull("value");
			json.writeEnd();
		}
	}
}
