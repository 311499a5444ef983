/*
 * Holds one push message as set once in the constructor: the sender string and a key-to-value map,
 * kept as passed in without a copy.
 */
package app.push;

import java.util.Map;

/**
 * A push message: the sender and its data.
 */
public class PushMessage {
	private final String from;
	private final Map<String, String> data;

	public PushMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = data;
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}
}
