/*
 * Adapts the async HTTP library's JSON handler for list replies. On success it turns the response
 * into a list via MediaHelper.parseJsonList under the key given at construction. It then calls
 * onItemParsed with the first row and onListParsed with the whole list; every failure overload is
 * routed to a single JSONArray form.
 */
package app.media;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;

public abstract class JsonResponseHandler extends JsonHttpResponseHandler {

	public JsonResponseHandler(String key) {
		this.key = key;
	}

	/**
	 * Holds the list from the latest successful response; it stays null until one arrives.
	 */
	List results = null;
	String key;

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		try {
			// Any exception here, including one thrown by a subclass callback, is caught and
			// printed, so it never reaches the HTTP library.
			results = MediaHelper.parseJsonList(response, key);

			// onItemParsed is skipped for an empty list, but onListParsed is still called with it.
			if (!results.isEmpty()) {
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

	/**
	 * Every failure, whatever its body, reaches the JSONArray form above.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
		onFailure(statusCode, headers, throwable, (JSONArray) null);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
		// The plain-text body of the failed response is discarded.
		onFailure(statusCode, headers, throwable, (JSONArray) null);
	}

	/**
	 * Both hooks are no-ops by default, so subclasses override only the one they need.
	 */
	public void onListParsed(List results) {
	}

	public void onItemParsed(HashMap map) {
	}

}
