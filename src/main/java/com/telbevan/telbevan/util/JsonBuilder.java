package com.telbevan.telbevan.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * JSONObject that keeps entries in a LinkedHashMap, so toString writes keys in insertion order.
 */
public final class JsonBuilder extends JSONObject {

	private LinkedHashMap<String, Object> values;

	public JsonBuilder() {
		values = new LinkedHashMap<String, Object>();
	}

	public JsonBuilder(LinkedHashMap<String, Object> linkedHashMap) {
		// The given map is stored as is. Later changes to it show up in the output. A null map
		// makes put throw and toString return null.
		values = linkedHashMap;
	}

	public final JSONObject put(String key, boolean value) throws JSONException {
		super.put(key, value);
		return this;
	}

	public final JSONObject put(String key, double value) throws JSONException {
		super.put(key, value);
		return this;
	}

	public final JSONObject put(String key, int value) throws JSONException {
		super.put(key, value);
		return this;
	}

	public final JSONObject put(String key, long value) throws JSONException {
		super.put(key, value);
		return this;
	}

	public final JSONObject put(String key, Object value) throws JSONException {
		if (key == null)
			throw new JSONException("Null key");
		// A null value deletes the key rather than storing JSON null.
		if (value != null) {
			// NaN and infinities are rejected before storing, since JSON text has no form for
			// them.
			checkFinite(value);
			values.put(key, value);
		} else {
			this.remove(key);
		}
		return this;
	}

	public final Object remove(String key) {
		return values.remove(key);
	}

	private static void checkFinite(Object value) throws JSONException {
		if (value == null) {
			return;
		}

		if (value instanceof Double) {
			Double d = (Double) value;
			if (d.isInfinite() || d.isNaN()) {
				throw new JSONException(
						"JSON does not allow non-finite numbers.");
			}
		} else if (value instanceof Float) {
			Float f = (Float) value;
			if (f.isInfinite() || f.isNaN()) {
				throw new JSONException(
						"JSON does not allow non-finite numbers.");
			}
		}
	}

	// Serializes the entries in insertion order; returns null if a value cannot be serialized.
	@Override
	public final String toString() {
		try {
			Iterator<String> keys = values.keySet().iterator();
			StringBuffer sb = new StringBuffer("{");

			while (keys.hasNext()) {
				// A length above 1 means an entry already follows "{", so a comma separator is
				// needed.
				if (sb.length() > 1) {
					sb.append(',');
				}
				Object key = keys.next();
				sb.append(JSONObject.quote(key.toString()));
				sb.append(':');
				sb.append(valueToString(values.get(key)));
			}
			sb.append('}');
			return sb.toString();
		} catch (Exception e) {
			// Any failure, such as a non-finite number nested inside a value, gives null instead
			// of an exception.
			return null;
		}
	}

	/**
	 * Make a JSON text of an object value. Numbers, booleans, JSON objects and
	 * arrays use their own text, maps and collections are wrapped in a
	 * JSONObject or JSONArray, anything else is quoted.
	 * 
	 * @param value
	 *            The value to be serialized.
	 * @return the JSON text of the value.
	 * @throws JSONException
	 *             If the value is or contains an invalid number.
	 */
	private static String valueToString(Object value) throws JSONException {
		String str;
		// value.equals(null) catches JSONObject.NULL, which reports itself equal to null and is
		// written as null.
		if (value == null || value.equals(null)) {
			str = "null";
		} else if (value instanceof JSONStringer) {
			Object o;
			try {
				o = ((JSONStringer) value).toString();
			} catch (Exception e) {
				throw new JSONException(e.getMessage());
			}
			// A result that is not a String, including null, is rejected.
			if (o instanceof String) {
				str = (String) o;
			} else {
				throw new JSONException("Bad value from toJSONString: " + o);
			}
		} else if (value instanceof Number) {
			str = numberToString((Number) value);
		} else if (value instanceof Boolean || value instanceof JSONObject
				|| value instanceof JSONArray) {
			str = value.toString();
		} else if (value instanceof Map) {
			str = new JSONObject((Map<?, ?>) value).toString();
		} else if (value instanceof Collection) {
			str = new JSONArray((Collection<?>) value).toString();
		} else {
			// Anything else, such as a Character or a custom object, is written as its quoted
			// toString text.
			str = quote(value.toString());
		}
		return str;
	}
}
