package app.media;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import app.http.HttpCallback;

public abstract class JsonResponseHandler extends HttpCallback {

	public JsonResponseHandler(String key) {
		this.key = key;
	}

	List results = null;
	String key;

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		try {
			// Any exception from parsing or from either callback is caught and only logged.
			results = MediaHelper.parseJsonList(response, key);

			if (!results.isEmpty()) {
				// onItemParsed gets only the first entry, cast to HashMap, and runs before
				// onListParsed. An empty list reaches onListParsed only.
				onItemParsed((HashMap) results.get(0));
			}

			onListParsed(results);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray array) {
		super.onFailure(statusCode, headers, throwable, array);
	}

	public void onListParsed(List results) {
	}

	public void onItemParsed(HashMap map) {
	}

}
