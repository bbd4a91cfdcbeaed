package com.zalmerel.spine.huvendor;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Process-wide state: settings and data live for the run, storage is kept across launches in
 * the app's shared preferences, and cached requests are kept in storage until answered.
 */
public class MIStorage {

	private static MIStorage storageManager = null;

	public Context context = null;
	public HashMap settings = new HashMap();
	public HashMap storage = new HashMap();
	public HashMap data = new HashMap();

	public static MIStorage sharedManager() {
		if (storageManager == null) {
			storageManager = new MIStorage();
		}
		return storageManager;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private SharedPreferences preferences() {
		// read() needs setContext first. save() does nothing without a context.
		return context.getSharedPreferences("mispine_storage", Context.MODE_PRIVATE);
	}

	public void read() {
		String saved = preferences().getString("storage", null);
		// With nothing saved yet, the in-memory storage is left as it is.
		if (saved == null) {
			return;
		}
		try {
			// Storage is cleared before parsing, so an unreadable saved value leaves it empty.
			storage.clear();
			storage.putAll(MIJsonHelper.toMap(new JSONObject(saved)));
		} catch (JSONException e) {
			MIUtils.log("HUSpine", "stored state unreadable: " + e.getMessage());
		}
	}

	public void save() {
		if (context == null) {
			return;
		}
		// Values must be ones JSONObject can write; nested maps and lists are written as objects
		// and arrays.
		preferences().edit().putString("storage", new JSONObject(storage).toString()).apply();
	}

	/**
	 * Keeps a request under key until its response handler clears it with a null request.
	 */
	public void cache(String key, HashMap request) {
		// The requests map lives inside storage, so cached requests are saved with it and survive
		// launches.
		HashMap requests = (HashMap) storage.get("requests");
		if (requests == null) {
			requests = new HashMap();
			storage.put("requests", requests);
		}
		if (request == null) {
			requests.remove(key);
		} else {
			requests.put(key, request);
		}
		save();
	}
}
