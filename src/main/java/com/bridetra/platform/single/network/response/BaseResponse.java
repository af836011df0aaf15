package com.bridetra.platform.single.network.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the SDK server. Subtypes take out the fields of their request's answer.
 */
public class BaseResponse {
	/** The whole answer. */
	public JSONObject json;

	public void parse(JSONObject json) throws JSONException {
		// Subtypes call this first, so json holds the whole answer for them too.
		this.json = json;
	}
}
