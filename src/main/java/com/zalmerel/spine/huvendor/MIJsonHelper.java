package com.zalmerel.spine.huvendor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns parsed JSON into plain collections: objects become HashMap, arrays ArrayList, whole
 * numbers that fit stay Integer and JSON null becomes null.
 */
public class MIJsonHelper {

	public static HashMap toMap(JSONObject json) throws JSONException {
		HashMap map = new HashMap();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(json.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// The JSON null sentinel becomes plain null, so map.get cannot tell a JSON null from a
		// missing key.
		if (value == JSONObject.NULL) {
			return null;
		}
		// 42 as a Long becomes Integer 42. 3000000000 does not fit an int and stays Long.
		if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
			return ((Long) value).intValue();
		}
		return value;
	}
}
