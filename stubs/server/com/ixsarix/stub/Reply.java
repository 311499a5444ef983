// Stands in for a backend servlet's raw HTTP answer (status, content type, body) when a String or PNG won't do.
package com.ixsarix.stub;

import java.nio.charset.StandardCharsets;

public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] bytes;

    public Reply(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public Reply(int status, String contentType, String text) {
        this(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }
}
