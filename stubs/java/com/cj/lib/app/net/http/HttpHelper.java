/*
 * Stand-in for the maker's app library (com.cj.lib.app), which no registry serves: the URL-encoded
 * form body of a request.
 */
package com.cj.lib.app.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {

    public static String buildPostData(RequestParams requestParams) {
        StringBuilder data = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : requestParams.params.entrySet()) {
                if (data.length() > 0) {
                    data.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                data.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return data.toString();
    }
}
