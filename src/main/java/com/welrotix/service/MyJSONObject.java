/*
 * A JSONObject whose getJSONObject returns null instead of throwing when the key is missing or not
 * an object.
 */
package com.welrotix.service;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONObject extends JSONObject {

	@Override
	public JSONObject getJSONObject(String object)
	{
		try {
			return super.getJSONObject(object);
		} catch (JSONException e) {
			return null;
		}
	}

}
