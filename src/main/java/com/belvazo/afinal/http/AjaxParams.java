/*
 * Collects a request's parameters in insertion order and gives them either as the live map, for
 * form bodies, or as a URL-encoded UTF-8 query.
 */
package com.belvazo.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request, in the order they were put.
 */
public class AjaxParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null key or value is dropped. Putting an existing key replaces its value but keeps its
        // first position.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * Returns the backing map itself, so any change to it changes these parameters.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * The parameters as a URL query, without the leading "?".
     */
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // & goes before every pair except the first, so {a=1, b=x y} gives "a=1&b=x+y".
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query.toString();
    }
}
