// Stands in for one servlet of the app's backend: answers one request by name (see BackendStub).
package com.ixsarix.stub;

public interface Handler {
    /** Returns a String (JSON, or XML if it starts with "<"), a byte[] (image/png), a Reply, or null (404). */
    Object handle(Request r) throws Exception;
}
