// Stands in for the servlet request the app's backend receives: servlet name, host, path, method, parameters, body.
package com.ixsarix.stub;

import java.util.Map;

public class Request {
    public final String name, host, path, method;
    public final Map<String, String> params;
    public final byte[] body;

    public Request(String name, String host, String path, String method, Map<String, String> params, byte[] body) {
        this.name = name;
        this.host = host;
        this.path = path;
        this.method = method;
        this.params = params;
        this.body = body;
    }

    public String param(String k) {
        return params.get(k);
    }

    public int intParam(String k, int dflt) {
        try {
            return Integer.parseInt(params.get(k).trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params;
    }
}
