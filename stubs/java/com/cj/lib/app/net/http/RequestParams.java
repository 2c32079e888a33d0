/*
 * Stand-in for the maker's app library (com.cj.lib.app), which no registry serves: the request's
 * form fields, kept in the order they were first put.
 */
package com.cj.lib.app.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }
}
