package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for xUtils' request parameters: query-string parameters for the URL and files sent as
 * the parts of a multipart/form-data body.
 */
public class RequestParams {

    private final StringBuilder query = new StringBuilder();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void addQueryStringParameter(String name, String value) {
        try {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only files here; xUtils' addBodyParameter also takes String values, sent as form fields.
     */
    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    /**
     * @return the URL with the query-string parameters appended
     */
    public String appendQuery(String url) {
        return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * Writes the files as a multipart/form-data body with the given boundary.
     */
    public void writeMultipart(OutputStream out, String boundary) throws IOException {
        byte[] buffer = new byte[8192];
        for (Map.Entry<String, File> part : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + part.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(part.getValue())) {
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
