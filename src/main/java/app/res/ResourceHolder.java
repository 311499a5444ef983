/*
 * Wraps one arbitrary value in a serializable, publicly writable holder.
 */
package app.res;

import java.io.Serializable;

public class ResourceHolder implements Serializable{
	/**
	 * Serializing succeeds only when this is null or serializable.
	 */
	public Object value;
}
